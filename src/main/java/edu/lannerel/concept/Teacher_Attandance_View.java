/*
 * Shows a teacher the attendance of one class on one day, as a list of students with a present or
 * absent mark fetched from a remote service. onCreate fills the class spinner from the class list
 * saved in the session, and callClass then starts the first fetch. Picking a date in the dialog,
 * or picking another class once a fetch has finished, calls callAttendance again. Each fetch is a
 * fresh AttendanceAsync that cancels the one before it, reads the chosen class on the UI thread
 * and collects rows in the background into its own list. When it finishes, it swaps that list into
 * Data_Array and binds a new adapter.
 */
package edu.lannerel.concept;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher_Attandance_View extends AppCompatActivity
{
    ListView listView;
    TextView txtTitle;

    /**
     * These names are both the JSON field names read from each service row and the map keys that
     * Teacher_Attendance_View_Adapter reads back, so they must stay in step with the service.
     */
    public static final String Key_StudentId="StudentId",Key_StudentName="StudentName",Key_IsPresent="IsPresent",Key_RollNo="RollNo";
    /**
     * Each finished fetch replaces this list with a new one; rows are never appended to an
     * existing list.
     */
    ArrayList<HashMap<String,String>> Data_Array=new ArrayList<HashMap<String, String>>();
    Teacher_Attendance_View_Adapter teacher_attendance_view_adapter;
    /**
     * This holds the latest fetch. onCreate sets it before any call, so callAttendance and
     * onDestroy can always call isCancelled on it.
     */
    AttendanceAsync attendanceAsync;
    RelativeLayout layDate;
    TextView txtDate;
    /**
     * The one date the service is asked for. It is sent as both StartDate and EndDate, so every
     * fetch covers a single day.
     */
    String strDate="";
    Spinner spnClass;
    /**
     * Positions match the spinner items, because onPreExecute looks up the class by the spinner's
     * selected position.
     */
    ArrayList<String> Class_Array=new ArrayList<String>();
    /**
     * False while a fetch is running and true once it has finished. The spinner listener checks it
     * so that a selection event during a fetch does not start a second one.
     */
    boolean isRefresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_attandance_view);

        SetStatusBar.set(this,R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        txtTitle=(TextView) findViewById(R.id.txtTitle);
        listView=(ListView) findViewById(R.id.listView);
        spnClass=(Spinner) findViewById(R.id.spnClass);

        txtTitle.setText("Attendance");

        txtDate=(TextView) findViewById(R.id.txtDate);
        layDate=(RelativeLayout) findViewById(R.id.layDate);

        // This task is never executed. It only gives the first callAttendance something to cancel.
        attendanceAsync=new AttendanceAsync();

        // The screen opens on today's date. The label shows the ConvertDate display form, and
        // strDate keeps the form that is sent to the service.
        strDate= ConvertDate.getCurrendDateYMD2();
        txtDate.setText(ConvertDate.yyTOdd2(strDate));
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker();
            }
        });

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Selection events that come while isRefresh is false are dropped, including any
                // that arrive before the first fetch completes.
                if (isRefresh)
                {
                    callAttendance();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        callClass();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), Teacher_Attandance_View.this);
    }

    @Override
    public void onBackPressed()
    {
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    public void myDatePicker() {

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(Teacher_Attandance_View.this);
        final DatePicker myDatePicker = new DatePicker(Teacher_Attandance_View.this);

        aBuilder.setTitle("Set Date");
        aBuilder.setView(myDatePicker);
        aBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface p1, int p2) {

                int year = myDatePicker.getYear();
                // DatePicker months are zero-based, so the month gets one added. For example, day
                // 5 and month index 2 build the string 5-3-<year>, with no zero padding.
                int month = myDatePicker.getMonth();
                int day = myDatePicker.getDayOfMonth();
                month = month + 1;
                String str = day + "-" + month + "-" + year;

                // The shown date and strDate both come from the same d-m-yyyy string, so the label
                // and the request always agree.
                txtDate.setText(ConvertDate.sameDMY(str));
                strDate = ConvertDate.ddTOyy2(str);
                // A new date starts a fetch for the class that is selected at the time.
                callAttendance();
            }
        });

        aBuilder.show();
    }

    public void callClass()
    {

        try
        {
            // The saved class list is JSON whose "ECOUNT" array holds objects that each have a
            // "Class" string. If parsing fails, it is logged and the classes read so far are kept,
            // so the spinner may be partly filled or empty.
            JSONObject jsonObject=new JSONObject(MySession.getClassList(getApplicationContext()));
            if (jsonObject.has("ECOUNT"))
            {
                JSONArray jsonArray=jsonObject.getJSONArray("ECOUNT");

                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject object=jsonArray.getJSONObject(i);
                    // Classes are appended and the list is not cleared first. In the shown code,
                    // callClass runs only once, from onCreate.
                    Class_Array.add(object.getString("Class"));
                }
            }
        } catch (Exception e)
        {
            Log.e("Error",e.toString());
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(Teacher_Attandance_View.this, R.layout.spinner_text, Class_Array);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(arrayAdapter);

        // The fetch runs even when no class was loaded. In that case onPreExecute cannot find a
        // class, and strClass stays "".
        callAttendance();
    }

    @Override
    public  void onDestroy()
    {
        super.onDestroy();

        // cancel(true) interrupts the background work. A cancelled AsyncTask does not run
        // onPostExecute, so a closed screen is not rebound.
        if(!attendanceAsync.isCancelled()==true)
        {
            attendanceAsync.cancel(true);
        }
    }

    public void callAttendance()
    {
        // Cancelling the older task means its onPostExecute never runs. Because of that, a slow
        // earlier reply cannot overwrite the rows for a newer date or class.
        if(!attendanceAsync.isCancelled()==true)
        {
            attendanceAsync.cancel(true);
        }
        attendanceAsync=new AttendanceAsync();
        MyAsync.callAsync(attendanceAsync);
    }

    private class AttendanceAsync extends AsyncTask<Void,Void,Void>
    {
        /**
         * Each task has its own dialog. onPostExecute dismisses it only if the task was not
         * cancelled.
         */
        ProgressDialog proggressDialog;
        /**
         * strClass is read in onPreExecute on the UI thread, so doInBackground never touches the
         * spinner.
         */
        String Result="",strClass="";
        // this request's rows: Data_Array takes them when they are shown
        ArrayList<HashMap<String,String>> Found;

        @Override
        protected void onPreExecute()
        {

            // This lifts all StrictMode thread checks for the thread that runs onPreExecute, which
            // is the main thread.
            if (Build.VERSION.SDK_INT > 9)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // A new list per task means a cancelled task's partial rows never reach Data_Array.
            Found=new ArrayList<HashMap<String,String>>();
            proggressDialog = new ProgressDialog(Teacher_Attandance_View.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            try
            {
                // With no selection (position -1) or an empty Class_Array, get throws. The
                // exception is caught, and strClass keeps its default "".
                strClass=Class_Array.get(spnClass.getSelectedItemPosition());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Spinner refreshes stay blocked from here until this task's onPostExecute.
            isRefresh=false;

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            List para=new ArrayList();
            para.add(OB.SetData("StandardId",MySession.getTeacherStandardID(getApplicationContext())));
            para.add(OB.SetData("StartDate",strDate));
            para.add(OB.SetData("EndDate",strDate));
            para.add(OB.SetData("SchoolId",MySession.getLoginTeacherData(getApplicationContext(),"SchoolId")));
            para.add(OB.SetData("TeacherId",MySession.getLoginTeacherData(getApplicationContext(),"TeacherId")));
            para.add(OB.SetData("Class",strClass));

            Log.e("Para Attendence"," "+para.toString());

            // The whole parameter list goes to the service as the string form of the list.
            Result= GetDataFromSVC.GetData("ED",para.toString(),"storeApp_GetAttendence");

            Log.e("Result Attendence"," "+ Result);

            try
            {
                // A reply that is not JSON, or that has no "ECOUNT", leaves Found empty or partly
                // filled. No error message is shown; the list simply shows fewer rows.
                JSONObject jsonObject=new JSONObject(Result);

                if (jsonObject.has("ECOUNT"))
                {
                    JSONArray jsonArray=jsonObject.getJSONArray("ECOUNT");

                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject object=jsonArray.getJSONObject(i);
                        HashMap<String,String> map=new HashMap<String, String>();
                        // StudentId, StudentName and IsPresent are required. If any one is
                        // missing, a JSONException ends the loop through the outer catch, and only
                        // the rows already added are kept.
                        map.put(Key_StudentId,object.getString(Key_StudentId));
                        map.put(Key_StudentName,object.getString(Key_StudentName));
                        map.put(Key_IsPresent,object.getString(Key_IsPresent));
                        try
                        {
                            // RollNo is optional: a row without it gets "" and is still added.
                            map.put(Key_RollNo,object.getString(Key_RollNo));
                        }
                        catch (JSONException e)
                        {
                            map.put(Key_RollNo,"");
                            e.printStackTrace();
                        }

                        Found.add(map);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("Error",e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {

            if(proggressDialog.isShowing())
                proggressDialog.dismiss();

            // The new rows replace the old list as a whole, in one step on the UI thread.
            Data_Array=Found;
            teacher_attendance_view_adapter=new Teacher_Attendance_View_Adapter(Teacher_Attandance_View.this,Data_Array);
            teacher_attendance_view_adapter.notifyDataSetChanged();
            listView.setAdapter(teacher_attendance_view_adapter);

            // From now on a class change in the spinner starts a new fetch.
            isRefresh=true;
        }
    }
}
