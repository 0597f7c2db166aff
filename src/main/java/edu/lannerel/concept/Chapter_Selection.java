/*
 * Lets the user pick chapters from an exam database whose path comes from the "SID" intent extra.
 * ChapterAsync fills TempData.Chapter_Selected_Array with every chapter read, each marked "0"
 * under Key_IsSelected, behind a progress dialog. It then binds that list to
 * Chapter_Selection_List_Adapter; click toggles one row's mark. The Done layout only finishes with
 * RESULT_OK and an intent without extras, so the choices stay in TempData.Chapter_Selected_Array.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;

public class Chapter_Selection extends AppCompatActivity {
    String subjectID = "";

    ListView listView;
    TextView txtTitle;
    ChapterAsync chapterAsync;
    Chapter_Selection_List_Adapter chapter_selection_list_adapter;
    LinearLayout layDone;

    /**
     * Map key for each chapter's selection flag: "1" when selected, "0" otherwise.
     */
    public static String Key_IsSelected = "IsSelected";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_selection);
        SetStatusBar.set(Chapter_Selection.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Chapter_Selection.this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        layDone  = (LinearLayout) findViewById(R.id.layDone);

        txtTitle.setText("Chapter Select");
        // Null when the starting intent has no "SID" extra; it is used only to locate the database
        // file.
        subjectID = getIntent().getStringExtra("SID");

        layDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // No extras are put in the result.
                Chapter_Selection.this.setResult(RESULT_OK, i);
                Chapter_Selection.this.finish();
                // Zero animation IDs close the screen without a transition.
                Chapter_Selection.this.overridePendingTransition(0, 0);
            }
        });

        // An unstarted instance that callChapter cancels and replaces; it exists so that
        // isCancelled is never called on null, here or in onDestroy.
        chapterAsync = new ChapterAsync();
        callChapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), Chapter_Selection.this);
    }

    @Override
    public void onBackPressed() {
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so no adapter is bound after destroy.
        if (!chapterAsync.isCancelled()) {
            chapterAsync.cancel(true);
        }
    }

    private class ChapterAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog proggressDialog;
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // A new shared list is assigned before the query, so a rerun starts empty instead of
            // adding duplicates.
            TempData.Chapter_Selected_Array = new ArrayList<HashMap<String, String>>();

            // Outside touches do not dismiss the dialog; onPostExecute dismisses it once the list
            // is ready.
            proggressDialog = new ProgressDialog(Chapter_Selection.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String dbName = URLString.getSubjectExamDBPath(Chapter_Selection.this.getApplicationContext(),subjectID);

            // Splits the full path at the last "/" into folder and file name, so "a/b/c.db" gives
            // "a/b" and "c.db". The path must contain a "/", since lastIndexOf returns -1
            // otherwise and substring(0, -1) throws.
            String path = dbName.substring(0, dbName.lastIndexOf("/"));
            String DBName = dbName.substring(dbName.lastIndexOf("/") + 1, dbName.length());
            MyDatabaseHelper_External databaseHelper_external = new MyDatabaseHelper_External(getApplicationContext(),path,DBName);
            // Rows are chosen by TempData.SubjectID, while the file was chosen by the subjectID
            // extra.
            Cursor cursor = databaseHelper_external.getChapterList(TempData.SubjectID);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(DBClass.C_C_ChapterId, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterId)));
                        map.put(DBClass.C_C_ChapterName, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterName)));
                        map.put(DBClass.C_C_ChapterCode, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterCode)));
                        // Every chapter starts unselected.
                        map.put(Key_IsSelected,"0");

                        TempData.Chapter_Selected_Array.add(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            databaseHelper_external.closeDB();
            databaseHelper_external.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            // The adapter is built over the shared list itself, so changes made by click show
            // after notifyDataSetChanged.
            chapter_selection_list_adapter = new Chapter_Selection_List_Adapter(Chapter_Selection.this, TempData.Chapter_Selected_Array);
            chapter_selection_list_adapter.notifyDataSetChanged();
            listView.setAdapter(chapter_selection_list_adapter);
        }
    }

    public void callChapter(){
        // Cancels any earlier load before starting a new one, so only one task fills the shared
        // list.
        if (!chapterAsync.isCancelled()) {
            chapterAsync.cancel(true);
        }
        chapterAsync = new ChapterAsync();
        MyAsync.callAsync(chapterAsync);
    }

    public void click(int i){
        HashMap<String, String> map = TempData.Chapter_Selected_Array.get(i);
        // Concatenating with "" makes a missing flag "null"; any value other than "1", including
        // "null" and "0", becomes "1".
        String sel = ""+map.get(Key_IsSelected);
        if(sel.equals("1")){
            map.put(Key_IsSelected, "0");
        }else{
            map.put(Key_IsSelected, "1");
        }
        // The map was changed in place, so set stores back the same object; the redraw shows the
        // new mark.
        TempData.Chapter_Selected_Array.set(i, map);
        // Needs onPostExecute to have run first, since chapter_selection_list_adapter is assigned
        // only there.
        chapter_selection_list_adapter.notifyDataSetChanged();
    }
}
