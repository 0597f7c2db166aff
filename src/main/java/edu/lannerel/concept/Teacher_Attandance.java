/*
 * Lets a teacher take attendance for one class on the current date: it loads the teacher's classes
 * into a spinner, fetches the students of the chosen class, shows a searchable list where tapping
 * a row toggles present or absent, and posts the result to the service. ClassAsync fills the
 * spinner and then starts DataAsync. DataAsync loads every student into TempArray_Array marked
 * present and then starts SearchAsync, which copies the matching entries into Data_Array for the
 * list. The two lists hold the same HashMap objects, so a toggle made in the filtered view also
 * changes the full list that setCounter counts and SaveAsync sends. isRefresh keeps spinner
 * selection events from starting a fetch while a load is being set up.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below and is read and replaced by the four AsyncTask
 * subclasses, whose onPreExecute and onPostExecute callbacks run on the main thread while
 * doInBackground runs on a worker thread.
 */
public class Teacher_Attandance extends AppCompatActivity
{
    //Declare Global Variable
    LinearLayout layDate,laySaveNow;
    RelativeLayout layShowAttandance;
    TextView txtDate,txtTitle,txtTotal;
    EditText edSearch;

    /**
     * Every student of the selected class, in the order the service returned them; each map holds
     * name, id, roll number and an IsSelected flag of "1" (present) or "0" (absent). Saving and
     * the present counter read this list, not the filtered one.
     */
    ArrayList<HashMap<String, String>> TempArray_Array = new ArrayList<>();
    /**
     * The rows currently shown, i.e. the entries of TempArray_Array that match strSearch;
     * positions from list taps index into this list.
     */
    ArrayList<HashMap<String, String>> Data_Array = new ArrayList<>();
    /**
     * Class names in the same order as the spinner items, so the selected position picks the class
     * sent with the student query.
     */
    ArrayList<String> Class_Array = new ArrayList<>();

    Teacher_Attendance_Adapter teacher_attendance_adapter;
    ListView listView;
    Spinner spnClass;

    /**
     * One instance per task type; each call method replaces its instance before running, and
     * onDestroy cancels whichever instance is current.
     */
    DataAsync dataAsync;
    SaveAsync saveAsync;
    SearchAsync searchAsync;
    ClassAsync classAsync;

    //Static Variable
    public static final String Key_StudentName = "StudentName";
    public static final String Key_StudentId = "StudentId";
    public static final String Key_RollNo = "RollNo";
    public static final String Key_IsSelected = "IsSelected";
    public static final String Key_Class = "Class";

    //Normal Variable
    String strSearch = "";
    String strDate = "";
    /**
     * ClassAsync and DataAsync clear this around a student load and DataAsync's onPostExecute sets
     * it again, so selection events raised while the spinner adapter is attached or the list is
     * loading do not start another fetch.
     */
    boolean isRefresh = true;

    //Start Override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_attendance);

        //Set Status Bar Color
        SetStatusBar.set(this,R.color.colorPrimaryDark);

        //Add Activity
        TempData.Activity_Array.add(this);

        //Cast variable
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        txtDate = (TextView)findViewById(R.id.txtDate);
        listView = (ListView) findViewById(R.id.listView);

        //Set Title
        txtTitle.setText("Attendance");

        //Cast Variable
        edSearch = (EditText)findViewById(R.id.edSearch);
        layDate = (LinearLayout) findViewById(R.id.layDate);
        laySaveNow = (LinearLayout) findViewById(R.id.laySaveNow);
        layShowAttandance = (RelativeLayout) findViewById(R.id.layShowAttandance);
        listView = (ListView) findViewById(R.id.listView);
        spnClass = (Spinner) findViewById(R.id.spnClass);

        saveAsync = new SaveAsync();
        classAsync = new ClassAsync();

        // The date in the form the save request sends; it is fixed when the screen opens and shown
        // with its day name on a second line.
        strDate = ConvertDate.getCurrendDateYMD2();
        txtDate.setText(strDate+"\n"+ConvertDate.GetDayInString(strDate));

        //Toggle attendance of the tapped student
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                callSelect(i);
            }
        });

        layShowAttandance.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MyIntent.Goto(Teacher_Attandance.this,Teacher_Attandance_View.class);
            }
        });
        laySaveNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Saving is refused when the class has no students, so the service never receives
                // empty id and flag strings.
                if(TempArray_Array.size()!=0)
                {
                    callSave();
                }
                else
                    {
                    ToastMsg.mToastMsg(getApplicationContext(), "No Data for Save", 1);
                }

            }
        });
        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                if (isRefresh)
                {
                    callData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //To handel For Search
        edSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Every edit cancels any running search and filters again from the full list, so
                // the rows follow the latest text.
                strSearch = edSearch.getText().toString();
                callSearch();
            }
        });


        searchAsync = new SearchAsync();
        dataAsync = new DataAsync();

        // Starts the chain: classes, then students, then the filtered list.
        callClass();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(),this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when DrawerAction.isBack() returns true.
        if(DrawerAction.isBack())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every task field was assigned in onCreate, so none is null here; cancelling a task that
        // has already finished has no effect.
        if(!dataAsync.isCancelled())
        {
            dataAsync.cancel(true);
        }
        if(!searchAsync.isCancelled())
        {
            searchAsync.cancel(true);
        }
        if(!saveAsync.isCancelled())
        {
            saveAsync.cancel(true);
        }
        if(!classAsync.isCancelled())
        {
            classAsync.cancel(true);
        }
    }
    //End Override Method


    //Start User Define Method
    public void callData()
    {
        // An AsyncTask instance can execute only once, so each call cancels the previous task and
        // runs a fresh one; callClass, callSearch and callSave follow the same pattern.
        if(!dataAsync.isCancelled())
        {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callClass()
    {
        if(!classAsync.isCancelled())
        {
            classAsync.cancel(true);
        }
        classAsync = new ClassAsync();
        MyAsync.callAsync(classAsync);
    }

    public void callSearch()
    {
        if(!searchAsync.isCancelled())
        {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }


    public void callSave()
    {
        if(!saveAsync.isCancelled())
        {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);
    }

    /**
     * pos is a position in the shown, filtered list. Flipping the flag on this map changes the
     * same object held in TempArray_Array, so the toggle survives later searches and is included
     * when saving.
     */
    public void callSelect(int pos)
    {
        Log.e("poss","-"+pos);

        //Get Single Result
        HashMap<String, String> item = Data_Array.get(pos);
        if(item.get(Key_IsSelected).equals("1"))
        {
            item.put(Key_IsSelected,"0");
            Log.e("IsSelected ","-"+"0");

        }
        else
        {
            item.put(Key_IsSelected,"1");
            Log.e("IsSelected","-"+"1");

        }

        //Put Result Back
        Data_Array.set(pos,item);

        //Refresh Data
        teacher_attendance_adapter.notifyDataSetChanged();

        // Recounts over the full list, not only the visible rows.
        setCounter();
    }

    public void setCounter()
    {
        int presentCount = 0 ;
        for (int a = 0 ; a < TempArray_Array.size() ; a++)
        {
            HashMap<String,String> itemTemp = TempArray_Array.get(a);
            if(itemTemp.get(Key_IsSelected).equals("1"))
            {
                presentCount++;
            }
        }

        // Example: with 30 students loaded and two toggled to absent, the label reads "28/30
        // Student Present"; with no students it reads "0/0 Student Present".
        txtTotal.setText(presentCount+"/"+TempArray_Array.size()+" Student Present");
    }
    //End User Define Method

    //Start User Define Class
    private class ClassAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the main thread's StrictMode policy, since onPreExecute runs there, to permit
            // all operations.
            if (Build.VERSION.SDK_INT > 9)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Starts from an empty list so a repeated load does not append to old class names.
            Class_Array = new ArrayList<>();
            pd = new ProgressDialog(Teacher_Attandance.this);
            pd.setMessage("Please Wait...");
            // The user cannot dismiss the dialog, so it blocks the screen until onPostExecute
            // closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            List mPara = new ArrayList<>();
            mPara.add(OB.SetData("SchoolId",MySession.getLoginTeacherData(getApplicationContext(),"SchoolId")));
            mPara.add(OB.SetData("StandardId",MySession.getTeacherStandardID(getApplicationContext())));

            Log.e("Para Class"," "+mPara.toString());

            // The request sends the school and standard from the session; the reply is read as a
            // JSON object whose ECOUNT array holds one object per class with a Class field.
            Result = GetDataFromSVC.GetData("ED", mPara.toString(), "storeApp_GetClassList");


            Log.e("Result Class"," "+Result);

            // A reply without ECOUNT leaves the spinner empty; a parse error stops at the failing
            // element and keeps the classes added before it.
            try
            {
                JSONObject obj_outer = new JSONObject(Result);


                if (obj_outer.has("ECOUNT"))
                {
                    JSONArray jsonArray = obj_outer.getJSONArray("ECOUNT");

                    for(int i = 0 ; i < jsonArray.length() ; i++)
                    {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        Class_Array.add(obj.getString(Key_Class));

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
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing())
            {
                pd.dismiss();
            }

            // Cleared before the adapter is attached so the spinner's selection callback does not
            // start its own load; callData below does it instead.
            isRefresh = false;
            Log.e("Class Array","-"+Class_Array.size());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Teacher_Attandance.this,R.layout.spinner_text,Class_Array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnClass.setAdapter(adapter);

            callData();
        }
    }

    /**
     * Loads the students of the class chosen in the spinner and marks each one present by default.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "",strClass = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Both lists are replaced, not cleared, so the adapter built by an earlier search
            // keeps its old list until SearchAsync builds a new one.
            Data_Array = new ArrayList<>();
            TempArray_Array = new ArrayList<>();

            pd = new ProgressDialog(Teacher_Attandance.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // With no classes loaded strClass stays empty and is still sent.
            if(Class_Array.size()>0)
            {
                strClass = Class_Array.get(spnClass.getSelectedItemPosition());
            }
            isRefresh = false;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            List mPara = new ArrayList<>();
            mPara.add(OB.SetData("Class",strClass));
            mPara.add(OB.SetData("TeacherId",MySession.getLoginTeacherData(getApplicationContext(),"TeacherId")));
            mPara.add(OB.SetData("StandardId",MySession.getTeacherStandardID(getApplicationContext())));

            Log.e("Para Student"," "+mPara.toString());

            Result = GetDataFromSVC.GetData("ED", mPara.toString(), "storeApp_GetStudentListByTeacher");


            Log.e("Result Student"," "+Result);

            try {
                JSONObject obj_outer = new JSONObject(Result);


                if (obj_outer.has("ECOUNT")) {
                    JSONArray jsonArray = obj_outer.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        HashMap<String,String> tempHash = new HashMap<>();
                        tempHash.put(Key_StudentName, obj.getString(Key_StudentName));
                        tempHash.put(Key_StudentId, obj.getString(Key_StudentId));
                        tempHash.put(Key_RollNo, obj.getString(Key_RollNo));
                        // Every student starts as present; the teacher taps rows to mark absences.
                        tempHash.put(Key_IsSelected, "1");

                        TempArray_Array.add(tempHash);

                    }
                }
            } catch (Exception e) {
                // A parse error keeps the students read before the failing element.
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            isRefresh = true;
            // Removes the old rows; SearchAsync attaches a new adapter with the current filter
            // applied.
            listView.setAdapter(null);

            callSearch();
        }
    }

    /**
     * Filters TempArray_Array by strSearch in the background and then installs the result as the
     * list's data.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog pd;
        String Result = "";
        // this search's matches: the list shows them, and Data_Array takes them, when it is done
        ArrayList<HashMap<String, String>> Found;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            Found = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                for(int i = 0 ; i < TempArray_Array.size() ; i++)
                {
                    HashMap<String, String> tempHash = TempArray_Array.get(i);

                    // Matching is a case-insensitive substring test on the name, a space and the
                    // roll number: for name "N" and roll number "12" the text is "N 12", so typing
                    // "n 1" matches; an empty search keeps every student.
                    String nameAndRollNo = tempHash.get(Key_StudentName)+" "+tempHash.get(Key_RollNo);

                    if(nameAndRollNo.toLowerCase().contains(strSearch.toLowerCase())||strSearch.equals("")) {

                        // Adds the same map object, not a copy, which is what lets taps in the
                        // filtered list update TempArray_Array.
                        Found.add(tempHash);
                    }

                }

            }
            catch(Exception e)
            {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            Data_Array = Found;
            // A new adapter is built on each search because Data_Array now refers to a different
            // list.
            teacher_attendance_adapter = new Teacher_Attendance_Adapter(Teacher_Attandance.this,Data_Array);
            teacher_attendance_adapter.notifyDataSetChanged();
            listView.setAdapter(teacher_attendance_adapter);

            setCounter();
        }
    }

    /**
     * Sends the attendance of every loaded student, not only the visible ones, for strDate.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            pd = new ProgressDialog(Teacher_Attandance.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            String strStudent = "",strIsSelected = "";
            for(int i = 0 ; i < TempArray_Array.size() ; i++) {

                HashMap<String,String> temp = TempArray_Array.get(i);

                // Ids and flags are joined with "#" in the same order, so entry k of one string
                // belongs to entry k of the other; ids 11, 12, 13 with flags 1, 0, 1 give
                // "11#12#13" and "1#0#1".
                if(i==0)
                {
                    strStudent=temp.get(Key_StudentId);
                    strIsSelected=temp.get(Key_IsSelected);
                }
                else
                {
                    strStudent=strStudent+"#"+temp.get(Key_StudentId);
                    strIsSelected=strIsSelected+"#"+temp.get(Key_IsSelected);
                }
            }
            List mPara = new ArrayList<>();
            mPara.add(OB.SetData("TeacherId",MySession.getLoginTeacherData(getApplicationContext(),"TeacherId")));
            mPara.add(OB.SetData("SchoolId",MySession.getLoginTeacherData(getApplicationContext(),"SchoolId")));
            mPara.add(OB.SetData("StudentId",strStudent));
            mPara.add(OB.SetData("IsPresent",strIsSelected));
            mPara.add(OB.SetData("Day",ConvertDate.getDayFromYMD(strDate)));
            mPara.add(OB.SetData("AttendenceDate",strDate));

            Log.e("Para SaveAttendence"," "+mPara.toString());

            Result = GetDataFromSVC.GetData("ED", mPara.toString(), "storeApp_SaveAttendence");


            Log.e("Result SaveAttendence", " " + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Success is judged only by "success" appearing anywhere in the reply, ignoring case;
            // on success the screen closes with no transition animation, otherwise it stays open
            // with the marks intact for another try.
            if(Result.toLowerCase().contains("success"))
            {
                ToastMsg.mToastMsg(getApplicationContext(),"Successfully Saved",1);
                finish();
                overridePendingTransition(0,0);
            }
            else
            {
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again.",1);
            }
        }
    }
    //End User Define Class
}
