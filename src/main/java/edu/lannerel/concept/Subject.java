/*
 * Shows the subjects for the StandardId value in MySession's login data, and opens
 * Chapter_Activity for the subject that is tapped. onCreate sets up the views and the click
 * listener, then calls callSubject. callSubject cancels any earlier SubjectAsync and starts a new
 * one through MyAsync. That task rebuilds Subject_Array from a database cursor off the UI thread
 * and gives the list to a Subject_List_Adapter in onPostExecute. The click handler reads the same
 * field by position and passes the chosen row on through TempData.SubjectMap.
 */
package edu.lannerel.concept;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

public class Subject extends AppCompatActivity {
    TextView txtTitle;
    ListView listView;
    ArrayList<HashMap<String, String>> Subject_Array=new ArrayList<HashMap<String, String>>();
    SubjectAsync subjectAsync;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subject);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);

        txtTitle.setText("Subject");
        
        // Makes an unstarted task so callSubject and onDestroy can call isCancelled on a non-null
        // field. callSubject then cancels this task and replaces it.
        subjectAsync=new SubjectAsync();

    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes the list that Subject_Array currently holds. onPreExecute of
                // a reload swaps in a new list, so the index matches the shown rows only when that
                // field is the list passed to the adapter.
                TempData.SubjectMap= Subject_Array.get(i);
                MyIntent.Goto(Subject.this, Chapter_Activity.class);
            }
        });

       callSubject();

    }

    @Override public void onStart() {
        super.onStart();
        // Runs on every onStart, so the drawer setup is repeated after coming back from another
        // screen.
        DrawerAction.Config(getWindow().getDecorView(), this);
    }

    @Override
    public void onBackPressed() {
        // The press is consumed unless DrawerAction.isBack() returns true, so the activity does
        // not finish in that case.
        if(DrawerAction.isBack())
        {
            super.onBackPressed();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) returns false without effect on a task that has already finished, so the
        // check only skips tasks that were already cancelled.
        if(!subjectAsync.isCancelled()) {
            subjectAsync.cancel(true);
        }
    }
    
    
    public void callSubject(){
        // A cancelled AsyncTask skips onPostExecute, so only the newest task sets the adapter. An
        // AsyncTask instance can execute only once, so a new one is made on each call.
        if(!subjectAsync.isCancelled()) {
            subjectAsync.cancel(true);
        }
        subjectAsync=new SubjectAsync();
        MyAsync.callAsync(subjectAsync);
    }

    private class SubjectAsync extends AsyncTask<Void, Void, Void> {
        String Result="";
        boolean isBuy=false;
        @Override protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the permissive policy applies to that thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        	// A new list is made here, so rows from an earlier load are not carried over. An
        	// adapter built earlier keeps its reference to the old list.
        	Subject_Array=new ArrayList<HashMap<String, String>>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.e("cursor","1");
                MyDatabaseHelper dbHelper=new MyDatabaseHelper(getApplicationContext());
                // Each cursor row becomes one HashMap keyed by DBClass column constants, and the
                // adapters read back the same keys.
                Cursor cursor=dbHelper.getSubject(MySession.getLoginData(getApplicationContext(), "StandardId"));
                Log.e("cursor", "-"+cursor.getCount());
                // An empty cursor fails moveToFirst, which leaves the list empty and the adapter
                // with zero rows.
                if (cursor.moveToFirst()) {
                    do {
                        // A row that throws is dropped and the loop goes on to the next row.
                        try {
                             HashMap<String, String> hashMap =new HashMap<String, String>();

                            hashMap.put(DBClass.C_S_SubjectId, cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectId)));
                            Log.e("Subject ID", "-"+cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectId)));
                            Log.e("SubjectName", "-"+cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectName)));
                            hashMap.put(DBClass.C_S_SubjectName, cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectName)));
                            hashMap.put(DBClass.C_S_ImagePath, cursor.getString(cursor.getColumnIndex(DBClass.C_S_ImagePath)));
                            hashMap.put(DBClass.C_S_RateId, cursor.getString(cursor.getColumnIndex(DBClass.C_S_RateId)));
                            hashMap.put(DBClass.C_S_RateName, cursor.getString(cursor.getColumnIndex(DBClass.C_S_RateName)));
                            hashMap.put(DBClass.C_S_Rate, cursor.getString(cursor.getColumnIndex(DBClass.C_S_Rate)));
                            hashMap.put(DBClass.C_S_Detail, cursor.getString(cursor.getColumnIndex(DBClass.C_S_Detail)));
                            hashMap.put(DBClass.C_S_PWKey, cursor.getString(cursor.getColumnIndex(DBClass.C_S_PWKey)));
                            Subject_Array.add(hashMap);

                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
                // If an exception is thrown earlier, the outer catch logs it and returns null.
                // onPostExecute still runs with the rows collected so far.
                cursor.close();
                dbHelper.closeDB();
                dbHelper.close();
            }
            catch (Exception ex){
                ex.printStackTrace();
                Log.e("Error", "-"+ex.getMessage());
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {

            Subject_List_Adapter adapter=new Subject_List_Adapter(Subject.this, Subject_Array);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }
    }
  
}
