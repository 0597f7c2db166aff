/*
 * Shows the homework entries for one day and lets the user step a day forward or back or pick a
 * date; users who are not students also filter by a class chosen in a spinner. strCurrentDate is
 * the shared state, and every date change ends in setDate, which updates the header and starts a
 * fresh DataAsync through callData after cancelling the previous one. Class names come from a JSON
 * string cached in the session; ClassAsync fetches a new list, rewrites that cache, and rebuilds
 * the spinner only when the cache was empty when it finished. DataAsync builds its request from
 * session values and the selected class, turns each returned row into a map keyed by the Key_
 * constants, and hands the maps to Student_Homework_List_Adapter, whose attachment taps come back
 * to callDownload.
 */
package edu.lannerel.concept;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Student_Homework extends AppCompatActivity {

    ListView listView;
    ImageView imgPrev, imgNext;
    TextView txtTitle;
    TextView txtDay, txtMonthYear;
    LinearLayout layCal;

    /**
     * Each key is both the JSON field name read from the homework response and the map key the
     * list adapter reads back, so renaming one changes both sides.
     */
    public static final String Key_HId = "HId";
    public static final String Key_StudentId = "StudentId";
    public static final String Key_TeacherId = "TeacherId";
    public static final String Key_SchoolId = "SchoolId";
    public static final String Key_StandardId = "StandardId";
    public static final String Key_SubjectId = "SubjectId";
    public static final String Key_Details = "Details";
    public static final String Key_HomeWorkDate = "HomeWorkDate";
    public static final String Key_TeacherName = "TeacherName";
    public static final String Key_SubjectName = "SubjectName";
    public static final String Key_ImagePath = "ImagePath";
    public static final String Key_ImagePath2 = "ImagePath2";
    public static final String Key_ImagePath3 = "ImagePath3";
    public static final String Key_ImagePath4 = "ImagePath4";
    public static final String Key_ImagePath5 = "ImagePath5";


    /**
     * Expected in yyyy-MM-dd form, the pattern callNext and callPrevious parse; it is also sent as
     * the date parameter of the homework request.
     */
    String strCurrentDate = "";

    /**
     * Reassigned to the Rows list of each new DataAsync in its onPreExecute, so it always refers
     * to the list of the latest load.
     */
    ArrayList<HashMap<String, String>> Data_Array = new ArrayList<HashMap<String, String>>();

    /**
     * Both tasks are created in onCreate before any use, so onDestroy, callData and callClassAsync
     * can call isCancelled and cancel without null checks.
     */
    DataAsync dataAsync;
    ClassAsync classAsync;

    ArrayList<String> Class_Array = new ArrayList<String>();
    RelativeLayout laySpn;
    Spinner spnClass;
    /**
     * True until the spinner's first selection callback; lets the first callClass load the day
     * itself while that automatic first selection is skipped.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_homework);
        SetStatusBar.set(Student_Homework.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Student_Homework.this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        txtTitle.setText("Homework");

        imgPrev = (ImageView) findViewById(R.id.imgPrev);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        txtDay = (TextView) findViewById(R.id.txtDay);
        txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);
        layCal = (LinearLayout) findViewById(R.id.layCal);

        laySpn = (RelativeLayout) findViewById(R.id.laySpn);
        spnClass = (Spinner) findViewById(R.id.spnClass);

        strCurrentDate = ConvertDate.getCurrendDateYMD2();

        dataAsync = new DataAsync();
        classAsync = new ClassAsync();


        // Students get only their own homework, so the class filter is hidden; the teacher request
        // sends the selected class instead.
        if(MySession.getisStudent(getApplicationContext())){
            laySpn.setVisibility(View.GONE);
        }else{
            laySpn.setVisibility(View.VISIBLE);
        }


        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNext();
            }
        });

        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPrevious();
            }
        });

        layCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker();
            }
        });

        // The class request starts first, then callClass builds the spinner at once from whatever
        // is cached and, on this first call, loads the current day.
        callClassAsync();
        callClass();

    }

    @Override
    public void onStart() {
        super.onStart();
        //================== Drawer
        DrawerAction.Config(Student_Homework.this.getWindow().getDecorView(), Student_Homework.this);
    }

    @Override
    public void onBackPressed() {

        // Back leaves the screen only when DrawerAction.isBack returns true.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    public void callClass() {

        // rebuilt on every call, so the list is not duplicated when called again after loading
        Class_Array.clear();

        try {
            // "All" is always index 0, so spinner positions match Class_Array indices, which
            // DataAsync reads back; the cache is expected as an object whose ECOUNT array holds
            // objects with a Class field. An empty or unparseable cache is only logged, leaving
            // "All" as the single entry.
            Class_Array.add("All");

            Log.e("ClassList", "-" + MySession.getClassList(getApplicationContext()));

            JSONObject obj = new JSONObject(MySession.getClassList(getApplicationContext()));
            if (obj.has("ECOUNT")) {

                JSONArray jsonArray = obj.getJSONArray("ECOUNT");
                for (int a = 0; a < jsonArray.length(); a++) {

                    JSONObject json = jsonArray.getJSONObject(a);

                    Class_Array.add(json.getString("Class"));

                }
            }
        } catch (Exception e) {

            Log.e("Error", e.toString());
        }

        // A new adapter is built on each call over the rebuilt Class_Array.
        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(Student_Homework.this, R.layout.spinner_text, Class_Array);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(classAdapter);

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // the first selection is fired by the spinner itself; the date is already set then
                if(!isFirst){

                    setDate();
                }

                isFirst = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Only the first call loads the day directly; on later calls, such as the one after
        // ClassAsync fills an empty cache, loading is left to the selection listener.
        if(isFirst){

            setDate();

        }

    }

    public void myDatePicker() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Student_Homework.this);

        // Setting Dialog Title
        DatePicker datepicker = new DatePicker(Student_Homework.this);
        alertDialog.setTitle("Set Date");

        alertDialog.setView(datepicker);

        // Setting Positive "Ok" Button
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // DatePicker months are zero-based, hence the increment: picker month 0
                        // becomes 1 for January. The day-month-year string has no zero padding and
                        // is converted by ConvertDate.ddTOyy2 into the stored form.
                        int Year = datepicker.getYear();
                        int Month = datepicker.getMonth();
                        int Day = datepicker.getDayOfMonth();
                        Month++;
                        String myDate = Day + "-" + Month + "-" + Year;

                        strCurrentDate = ConvertDate.ddTOyy2(myDate);

                        setDate();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    public void setDate() {

        txtDay.setText(ConvertDate.getDayFromYMD(strCurrentDate));
        txtMonthYear.setText(ConvertDate.getMonthFromYMD(strCurrentDate));

        callData();
    }

    public void callNext() {

        try {
            // Calendar.add rolls over month and year, so the last day of a month moves to the
            // first of the next. If parsing fails the date stays as it was and setDate still
            // reloads that same day.
            SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date newDate = postFormater.parse(strCurrentDate);

            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            c.add(Calendar.DATE, 1);

            strCurrentDate = postFormater.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        setDate();
    }

    public void callPrevious() {

        try {
            SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date newDate = postFormater.parse(strCurrentDate);

            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            // Same steps as callNext with one day subtracted; the first of a month goes back to
            // the last day of the previous month.
            c.add(Calendar.DATE, -1);

            strCurrentDate = postFormater.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        setDate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) also interrupts a running background thread, and AsyncTask does not call
        // onPostExecute for a cancelled task, so no late result reaches the destroyed screen.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);

        }

        if (!classAsync.isCancelled()) {
            classAsync.cancel(true);

        }

    }

    //----------------------------------------------------------------------------------------------
    public void callClassAsync() {

        // An AsyncTask instance can run only once, so any earlier request is cancelled and a new
        // instance is made for each call.
        if (!classAsync.isCancelled()) {
            classAsync.cancel(true);
        }

        classAsync = new ClassAsync();
        MyAsync.callAsync(classAsync);

    }

    private class ClassAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        String Result = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }


            // The blocking progress dialog appears only with no cached class list; otherwise the
            // spinner already shows cached classes while the refresh runs.
            if (MySession.getClassList(getApplicationContext()).equals("")) {

                pd = new ProgressDialog(Student_Homework.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List list = new ArrayList();


                list.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                list.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));

                Log.e("Para Student", " " + list.toString());
                // If the call throws, Result stays empty, and onPostExecute treats that as failure
                // because it lacks "Class".
                Result = GetDataFromSVC.GetData("ED", list.toString(), "storeApp_GetClassList");
                Log.e("Result Student", " " + Result);

            } catch (Exception ex) {
                ex.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Containing "Class" is the only test that the response is a class list before it is
            // cached. The spinner is rebuilt only in this branch; with an existing cache the new
            // list takes effect the next time callClass runs.
            if (MySession.getClassList(getApplicationContext()).equals("")) {
                if (Result.contains("Class")) {
                    MySession.setClassList(getApplicationContext(), Result);
                }

                callClass();
            } else {
                // update cache
                if (Result.contains("Class")) {
                    MySession.setClassList(getApplicationContext(), Result);
                }
            }

        }
    }

    //----------------------------------------------------------------------------------------------
    public void callData() {

        // Cancelling the earlier load keeps a slow response for a previous day or class from
        // replacing the list of the current one.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);

    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";
        String sClass = "";
        // this load's own rows: a cancelled load still running adds nothing to the next one's list
        ArrayList<HashMap<String, String>> Rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            Data_Array = Rows;
            try {
                // The class is read here on the UI thread so the background thread never touches
                // the spinner; on failure sClass stays empty, and position 0 sends "All".
                sClass = Class_Array.get(spnClass.getSelectedItemPosition());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Clears the list at once so the previous day's rows are not shown while the new ones
            // load.
            listView.setAdapter(null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List list = new ArrayList();

                if (MySession.getisStudent(getApplicationContext())) {

                    list.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                    list.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));
                    list.add(OB.SetData("Class", MySession.getLoginData(getApplicationContext(), "Class")));
                    list.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));

                } else {

                    list.add(OB.SetData("TeacherId", MySession.getLoginTeacherData(getApplicationContext(), "TeacherId")));
                    list.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
                    list.add(OB.SetData("Class", sClass));
                    list.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));


                }
                list.add(OB.SetData("Date ", strCurrentDate));

                Log.e("HomeWork Para", "-" + list.toString());

                // Result starts empty, so the concatenation holds just the service response.
                Result = Result + GetDataFromSVC.GetData("ED", list.toString(), "storeApp_GetHomeWork");

                Log.e("HomeWork Result", "-" + Result);

                // The catch encloses the whole loop, so a row missing any of the fields stops
                // parsing there and only the rows before it are shown.
                try {

                    JSONObject obj = new JSONObject(Result);
                    if (obj.has("ECOUNT")) {

                        JSONArray jsonArray = obj.getJSONArray("ECOUNT");
                        for (int a = 0; a < jsonArray.length(); a++) {

                            JSONObject json = jsonArray.getJSONObject(a);

                            HashMap<String, String> map = new HashMap<>();

                            map.put(Key_HId, json.getString(Key_HId));
                            map.put(Key_StudentId, json.getString(Key_StudentId));
                            map.put(Key_TeacherId, json.getString(Key_TeacherId));
                            map.put(Key_SchoolId, json.getString(Key_SchoolId));
                            map.put(Key_StandardId, json.getString(Key_StandardId));
                            map.put(Key_SubjectId, json.getString(Key_SubjectId));
                            map.put(Key_Details, json.getString(Key_Details));
                            map.put(Key_HomeWorkDate, json.getString(Key_HomeWorkDate));
                            map.put(Key_TeacherName, json.getString(Key_TeacherName));
                            map.put(Key_SubjectName, json.getString(Key_SubjectName));
                            map.put(Key_ImagePath, json.getString(Key_ImagePath));
                            map.put(Key_ImagePath2, json.getString(Key_ImagePath2));
                            map.put(Key_ImagePath3, json.getString(Key_ImagePath3));
                            map.put(Key_ImagePath4, json.getString(Key_ImagePath4));
                            map.put(Key_ImagePath5, json.getString(Key_ImagePath5));


                            Rows.add(map);
                        }
                    }

                } catch (Exception ex) {
                    Log.e("Error", ex.toString());
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Data_Array is this task's Rows, which stays empty if the request or parsing failed,
            // leaving the list blank.
            Student_Homework_List_Adapter adapter = new Student_Homework_List_Adapter(Student_Homework.this, Data_Array);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }
    }

    /**
     * Opens the download dialog for one attachment path; both listener callbacks are left empty
     * here.
     */
    public void callDownload(String sPath) {

        Downloading_Dialog dialog = new Downloading_Dialog(Student_Homework.this, sPath, new Downloading_Dialog.onSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOpen(String type) {

            }
        });
        dialog.show();

    }

//----------------------------------------------------------------------------------------------

}
