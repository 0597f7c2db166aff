/*
 * Lists each student of the teacher's standard with their exam count and average, fetched once
 * when the screen opens. onCreate calls callResult, which cancels any earlier ResultAsync and
 * starts a new one. The task shows a progress dialog, asks the service for the result list in the
 * background and appends the rows to Data_Array. On completion it binds a new
 * Teacher_Exam_Result_List_Adapter and shows an error toast if the reply could not be parsed.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Teacher_Exam_Result extends AppCompatActivity
{

    /**
     * These names are both the JSON field names in each service row and the map keys that the list
     * adapter reads.
     */
    public static final String Key_StudentName="StudentName",Key_StudentId="StudentId",Key_AveragePer="AveragePer",Key_RollNo="RollNo",Key_TotalExam="TotalExam";
    ListView listView;

    TextView txtTitle;

    /**
     * Rows are appended and this list is never cleared, so each run of ResultAsync adds to
     * whatever earlier runs left.
     */
    ArrayList<HashMap<String,String>> Data_Array=new ArrayList<HashMap<String, String>>();
    Teacher_Exam_Result_List_Adapter teacher_exam_result_list_adapter;

    ResultAsync resultAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_exam_result);

        SetStatusBar.set(this,R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        txtTitle=(TextView)findViewById(R.id.txtTitle);
        listView=(ListView)findViewById(R.id.listView);

        txtTitle.setText("Student Result");

        // This task is never executed. It exists only so that callResult and onDestroy always have
        // a task to check.
        resultAsync=new ResultAsync();

        callResult();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), Teacher_Exam_Result.this);
    }

    @Override
    public void onBackPressed()
    {
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public  void onDestroy()
    {
        super.onDestroy();

        if(!resultAsync.isCancelled()==true)
        {
            resultAsync.cancel(true);
        }
        // onDestroy dismisses the current task's progress dialog as well as cancelling the task.
        resultAsync.proggressDialog.dismiss();
    }

    /**
     * Cancelling before starting a new task means at most one task's onPostExecute will bind the
     * list.
     */
    public void callResult()
    {
        if(!resultAsync.isCancelled()==true)
        {
            resultAsync.cancel(true);
        }
        resultAsync=new ResultAsync();
        MyAsync.callAsync(resultAsync);
    }

    private class ResultAsync extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog proggressDialog;
        String Result="";
        /**
         * isError is set only when parsing throws. A valid reply with no "ECOUNT" array gives an
         * empty list and no toast.
         */
        boolean isError=false;

        @Override
        protected void onPreExecute()
        {
            // This lifts all StrictMode thread checks for the main thread, where onPreExecute
            // runs.
            if (Build.VERSION.SDK_INT > 9)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            proggressDialog = new ProgressDialog(Teacher_Exam_Result.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            List para=new ArrayList();
            // The request sends only the teacher's standard, so the list covers the whole standard
            // rather than one class or date.
            para.add(OB.SetData("StandardId",MySession.getTeacherStandardID(getApplicationContext())));

            Log.e("ResultList Para","-"+para.toString());

            // Prefixing with "" turns a null reply into the text "null". That text is not a JSON
            // object, so parsing it throws, and isError shows the toast.
            Result=""+ GetDataFromSVC.GetData("ED",para.toString(),"storeApp_GetResultList");

            Log.e("ResultList","-"+ Result);

            try
            {
                JSONObject rootObj=new JSONObject(Result);

                if(rootObj.has("ECOUNT"))
                {
                    JSONArray ecount=rootObj.getJSONArray("ECOUNT");

                    for (int i=0;i<ecount.length();i++)
                    {
                        JSONObject obj=ecount.getJSONObject(i);

                        HashMap<String,String> map=new HashMap<String, String>();
                        // StudentName, StudentId, AveragePer and TotalExam are required. If any is
                        // missing, a JSONException stops the loop through the outer catch and sets
                        // isError, while the rows already appended remain.
                        map.put(Key_StudentName,obj.getString(Key_StudentName));
                        map.put(Key_StudentId,obj.getString(Key_StudentId));
                        map.put(Key_AveragePer,obj.getString(Key_AveragePer));
                        map.put(Key_TotalExam,obj.getString(Key_TotalExam));
                        try
                        {
                            // RollNo is optional: a missing value is stored as "" and the row is
                            // still kept.
                            map.put(Key_RollNo,obj.getString(Key_RollNo));
                        }
                        catch (JSONException js)
                        {
                            map.put(Key_RollNo,"");
                        }

                        Data_Array.add(map);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("Error",e.toString());
                isError=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if(proggressDialog.isShowing())
                proggressDialog.dismiss();

            // A new adapter is made over the same Data_Array each time, so it shows every row
            // collected so far.
            teacher_exam_result_list_adapter=new Teacher_Exam_Result_List_Adapter(Teacher_Exam_Result.this,Data_Array);
            teacher_exam_result_list_adapter.notifyDataSetChanged();
            listView.setAdapter(teacher_exam_result_list_adapter);
            // The toast comes after the list is bound, so any rows parsed before the error are
            // still shown.
            if(isError)
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again.",1);
        }
    }
}
