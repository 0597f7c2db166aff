package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the exam results stored on the device. Tapping a row opens that result in ShowResult.
 */
public class Exam_Result_List extends AppCompatActivity {

    ListView listViewResult;
    TextView txtTitle;
    /**
     * Replaced in onPreExecute on every load. Row positions index into the list handed to the
     * current adapter.
     */
    ArrayList<HashMap<String, String>> Exam_Array = new ArrayList<HashMap<String, String>>();
    GetExamAsync getExamAsync;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_result_list);
        SetStatusBar.set(Exam_Result_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Exam_Result_List.this);
        listViewResult=(ListView)findViewById(R.id.listViewResult);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText("Exam Result");
        // Created without being started, so callExam and onDestroy always have a task to check.
        getExamAsync = new GetExamAsync();
        listViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row, keyed by result column names, is passed through TempData rather
                // than the intent.
                TempData.Result_Map=Exam_Array.get(position);
                Intent intent=new Intent(Exam_Result_List.this,ShowResult.class);
                intent.putExtra("IsSubmit",false);
                startActivity(intent);
            }
        });
        callExam();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), Exam_Result_List.this);
    }

    @Override
    public void onBackPressed() {
        if(DrawerAction.isBack()) { super.onBackPressed(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!getExamAsync.isCancelled()) {
            getExamAsync.cancel(true);
        }
        // Closed here so the dialog is not left attached to the destroyed activity's window.
        getExamAsync.proggressDialog.dismiss();
    }

    /**
     * Cancels any load still running before starting a new one, so two tasks never fill Exam_Array
     * at once.
     */
    public void callExam() {
        if (!getExamAsync.isCancelled()) {
            getExamAsync.cancel(true);
        }
        getExamAsync = new GetExamAsync();
        MyAsync.callAsync(getExamAsync);
    }

    private class GetExamAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";
        int iTotal = 0, iSelected = 0, iCorrect = 0, iWrong = 0, iSkipped = 0;

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Reset on the UI thread before the background work starts, so a reload does not
            // duplicate rows.
            Exam_Array = new ArrayList<HashMap<String, String>>();
            proggressDialog = new ProgressDialog(Exam_Result_List.this);
            proggressDialog.setMessage("Please Wait...");
            // Only outside touches are blocked. The back key can still close the dialog.
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg) {
            try {
                MyDatabaseHelper_Result myDatabaseHelper_result = new MyDatabaseHelper_Result(getApplicationContext());
                Cursor cursor = myDatabaseHelper_result.getExam();
                // Counts every row, including rows that the inner catch later skips.
                iTotal = cursor.getCount();
                if (cursor.moveToFirst()) {
                    do {
                        // A row that fails to read is dropped, and the remaining rows still load.
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(MyDatabaseHelper_Result.C_E_id, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_id)));
                            map.put(MyDatabaseHelper_Result.C_E_UID, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_UID)));
                            map.put(MyDatabaseHelper_Result.C_E_StandardId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_StandardId)));
                            map.put(MyDatabaseHelper_Result.C_E_SubjectId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_SubjectId)));
                            map.put(MyDatabaseHelper_Result.C_E_SubjectName, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_SubjectName)));
                            map.put(MyDatabaseHelper_Result.C_E_SubjectLanType, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_SubjectLanType)));
                            map.put(MyDatabaseHelper_Result.C_E_ChapterId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_ChapterId)));
                            map.put(MyDatabaseHelper_Result.C_E_ExamName, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_ExamName)));

                            map.put(MyDatabaseHelper_Result.C_E_Incorrect, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_Incorrect)));
                            map.put(MyDatabaseHelper_Result.C_E_CorrectMarks, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_CorrectMarks)));
                            map.put(MyDatabaseHelper_Result.C_E_Time, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_E_Time)));
                            Exam_Array.add(map);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                myDatabaseHelper_result.closeDB();
                myDatabaseHelper_result.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The dialog may already be gone if it was closed with the back key.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            Exam_Result_List_adpter adapter = new Exam_Result_List_adpter(Exam_Result_List.this,Exam_Array);
            adapter.notifyDataSetChanged();
            listViewResult.setAdapter(adapter);
        }
    }
}
