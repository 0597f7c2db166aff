/*
 * Loads the class list for the logged-in teacher's school and standard from a remote service and
 * shows it in a list view. onCreate registers the activity in TempData.Activity_Array, finds its
 * views and starts a ClassAsync through callClass. That task clears Data_Array, shows a progress
 * dialog, sends the two ids to the service, parses the reply's "ECOUNT" array into maps keyed by
 * StudentId and, back on the UI thread, binds a new adapter over the list. onDestroy cancels the
 * task so it does not outlive the screen.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Class_Selection extends AppCompatActivity {

    TextView txtTitle;
    /**
     * Replaced with a fresh list in each task's onPreExecute, filled on the background thread and
     * handed to the adapter in onPostExecute.
     */
    ArrayList<HashMap<String, String>> Data_Array = new ArrayList<>();
    /**
     * Holds the latest task; it is never null after onCreate, so onDestroy and callClass can call
     * isCancelled without a check.
     */
    ClassAsync classAsync;
    Chapter_Selection_List_Adapter chapter_selection_list_adapter;
    ListView listView;
    EditText edSearch;
    /**
     * Used both as the JSON field read from each reply entry and as the key in each row map.
     */
    public static final String Key_StudentId="StudentId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_selection);
        SetStatusBar.set(Class_Selection.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Class_Selection.this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        edSearch = (EditText) findViewById(R.id.edSearch);

        txtTitle.setText("Class Select");

        // This placeholder task is never run; callClass cancels it and starts a new one.
        classAsync = new ClassAsync();
        callClass();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), Class_Selection.this);
    }

    public void onBackPressed() {
        // DrawerAction.isBack decides whether the press may leave the screen; when it returns
        // false the press stops here.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so no adapter is
        // bound to a destroyed activity.
        if (!classAsync.isCancelled())
            classAsync.cancel(true);
    }

    /**
     * An AsyncTask instance can execute only once, so each reload cancels the old task and builds
     * a new one before handing it to MyAsync.callAsync.
     */
    public void callClass(){
        if (!classAsync.isCancelled())
            classAsync.cancel(true);
        classAsync = new ClassAsync();
        MyAsync.callAsync(classAsync);
    }

    private class ClassAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            // permitAll lifts StrictMode's checks for the UI thread, which runs onPreExecute; the
            // SDK check skips the call on older versions.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // A new list means a rerun does not append to old rows, and the list held by a
            // previous adapter is left as it was.
            Data_Array = new ArrayList<>();
            proggressDialog = new ProgressDialog(Class_Selection.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List objnamevaluepair = new ArrayList<>();

            objnamevaluepair.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
            objnamevaluepair.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
            Log.e("Para Student", " " + objnamevaluepair.toString());
            // The service receives the parameter list's toString form together with the method
            // name.
            Result = GetDataFromSVC.GetData("ED", objnamevaluepair.toString(), "storeApp_GetClassList");
            Log.e("Result Student", " " + Result);
            try {
                // If the reply is not valid JSON or an entry lacks StudentId, the exception is
                // logged and the loop stops, keeping only the rows added so far; for example, a
                // bad third entry leaves two rows.
                JSONObject mainobj = new JSONObject(Result);
                // A reply without "ECOUNT" leaves the list empty, so the list view shows no rows.
                if (mainobj.has("ECOUNT")) {
                    JSONArray jarray = mainobj.getJSONArray("ECOUNT");
                    for (int j = 0; j < jarray.length(); j++) {
                        JSONObject jobj = jarray.getJSONObject(j);
                        HashMap<String, String> stu = new HashMap<>();

                        stu.put(Key_StudentId, jobj.getString(Key_StudentId));
                        Data_Array.add(stu);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissing only when shown avoids dismissing a dialog the user has already closed
            // with back.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            chapter_selection_list_adapter = new Chapter_Selection_List_Adapter(Class_Selection.this, Data_Array);
            chapter_selection_list_adapter.notifyDataSetChanged();
            listView.setAdapter(chapter_selection_list_adapter);
        }
    }
}
