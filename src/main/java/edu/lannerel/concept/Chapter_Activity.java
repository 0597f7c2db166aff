/*
 * Shows the chapters of the subject held in TempData.SubjectMap, along with a watched-topics
 * percentage for that subject. SubjectAsync reads the hidden chapter IDs from the session JSON and
 * loads the subject's chapters from the local database. It drops the hidden ones and hands the
 * rest to Chapter_List_Adapter; tapping a row stores that chapter's map in TempData.ChapterMap and
 * opens Topic_List. Each onStart runs callWatch, which restarts WatchAsync to gather the watch
 * value of every topic in every chapter of the subject. WatchAsync then counts watched and
 * unwatched topics and passes the percentage to startAnimationThreadStuff1, which counts the
 * figure up on progress_view1 and txtPer.
 */
package edu.lannerel.concept;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.CircularProgressView;
import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.FloatToString;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chapter_Activity extends AppCompatActivity {
    TextView txtTitle ,txtPer,txtWatch,txtUnWatch;
    SubjectAsync subjectAsync;
    WatchAsync watchAsync;
    ListView listview;
    /**
     * Chapter IDs read from the session's hidden-chapter JSON, one map per ID holding only the
     * chapter ID key; rebuilt from empty by each SubjectAsync run.
     */
    ArrayList<HashMap<String, String>> HiddenChapter_Array = new ArrayList<>();
    /**
     * Visible chapters in list order; static, and replaced by each SubjectAsync run.
     */
    public static ArrayList<HashMap<String, String>> Chapter_Array = new ArrayList<>();
    ConnectionDetector cn;

    CircularProgressView progress_view1;
    Thread updateThread1;
    /**
     * Percentage shown so far by the count-up animation; reset to 0 by each
     * startAnimationThreadStuff1 call and raised only inside runnables posted to the UI thread.
     */
    Float myProgress1 = 0.0f;

    /**
     * Watch values of the current subject's topics, one map per topic; set to the finished task's
     * own list in WatchAsync.onPostExecute.
     */
    public static ArrayList<HashMap<String, String>> Watch_Array ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        // Registered in TempData.Activity_Array here and removed again in onDestroy.
        TempData.Activity_Array.add(this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Subject");
        txtPer = (TextView) findViewById(R.id.txtPer);
        txtWatch = (TextView) findViewById(R.id.txtWatch);
        txtUnWatch = (TextView) findViewById(R.id.txtUnWatch);

        progress_view1 =  (CircularProgressView) findViewById(R.id.progress_view1);

        cn = new ConnectionDetector(getApplicationContext());
        txtTitle.setText(TempData.SubjectMap.get(DBClass.C_S_SubjectName));
        listview = (ListView) findViewById(R.id.listview);
        subjectAsync = new SubjectAsync();
        // Created unstarted so that callWatch, which onStart runs after onCreate, and onDestroy
        // can call isCancelled on it without a null check; callWatch replaces it before anything
        // runs.
        watchAsync = new WatchAsync();
        MyAsync.callAsync(subjectAsync);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes Chapter_Array directly because the adapter was built over
                // that same list instance in onPostExecute.
                TempData.ChapterMap = Chapter_Array.get(position);
                MyIntent.Goto(Chapter_Activity.this, Topic_List.class);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the screen when DrawerAction.isBack allows it.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watch counts are rebuilt each time the screen becomes visible, such as on return
        // from Topic_List.
        callWatch();
        DrawerAction.Config(getWindow().getDecorView(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TempData.Activity_Array.remove(this);
        // Cancelled AsyncTasks get onCancelled instead of onPostExecute, so neither task touches
        // the list or the views after destroy.
        if (!subjectAsync.isCancelled()) {
            subjectAsync.cancel(true);
        }
        if (!watchAsync.isCancelled()) {
            watchAsync.cancel(true);
        }
    }

    private class SubjectAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            // Lifts the StrictMode thread checks for the UI thread, where onPreExecute runs.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Fresh lists are assigned before the background work starts, so a rerun starts empty
            // instead of appending to the last run's rows.
            Chapter_Array = new ArrayList<HashMap<String, String>>();
            HiddenChapter_Array = new ArrayList<HashMap<String, String>>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Expects a JSON object whose "ECOUNT" array holds objects with a "ChapterId";
                // without that key no chapter is hidden, and a parse error keeps only the IDs read
                // before the failing entry.
                String hc = MySession.getHiddenChapter(getApplicationContext());
                JSONObject jObject = new JSONObject(hc);
                if (jObject.has("ECOUNT")) {
                    JSONArray jChapterArray = jObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jChapterArray.length(); i++) {
                        JSONObject object = jChapterArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(DBClass.C_C_ChapterId, object.getString("ChapterId"));
                        HiddenChapter_Array.add(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }

            MyDatabaseHelper databaseHelper = new MyDatabaseHelper(getApplicationContext());
            // Chapters of the subject whose ID TempData.SubjectMap holds; the cursor's row order
            // becomes the list order.
            Cursor cursor = databaseHelper.getChapter(TempData.SubjectMap.get(DBClass.C_S_SubjectId));
            if (cursor.moveToFirst()) {
                do {
                    // a chapter whose hidden check fails is still listed
                    boolean isHidden = false;
                    try {
                        String ChapId = cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterId));
                        String ChapName = cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterName));

                        // Linear scan comparing IDs as strings, so "7" and "07" count as different
                        // chapters.
                        for (int i = 0; i < HiddenChapter_Array.size(); i++) {
                            if (ChapId.equals(HiddenChapter_Array.get(i).get(DBClass.C_C_ChapterId))) {
                                isHidden = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A row whose columns fail to read is skipped without ending the loop.
                    try {
                        if (!isHidden) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(DBClass.C_C_ChapterId, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterId)));
                            map.put(DBClass.C_C_ChapterName, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterName)));

                            map.put(DBClass.C_C_TopicCount, cursor.getString(cursor.getColumnIndex(DBClass.C_C_TopicCount)));
                            map.put(DBClass.C_C_ChapterCode, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterCode)));

                            Chapter_Array.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            databaseHelper.closeDB();
            databaseHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground and binds a new adapter over the list
            // filled in the background.
            Chapter_List_Adapter adapter = new Chapter_List_Adapter(Chapter_Activity.this, Chapter_Array);
            adapter.notifyDataSetChanged();
            listview.setAdapter(adapter);
        }
    }

    private class WatchAsync extends AsyncTask<Void, Void, Void> {
        // this count's own marks: two counts running at once do not add into one list
        ArrayList<HashMap<String, String>> watched = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Cleared before the count starts; the collected values reach Watch_Array only in
            // onPostExecute.
            Watch_Array = new ArrayList<HashMap<String, String>>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            MyDatabaseHelper databaseHelper;
            try {
                // If the helper cannot be created, the task returns with an empty list, which
                // onPostExecute reports as 0 watched, 0 unwatched and 0 percent.
                databaseHelper = new MyDatabaseHelper(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                Cursor cursor = databaseHelper.getChapter(TempData.SubjectMap.get(DBClass.C_S_SubjectId));
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            String cid = cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterId));
                            // One topic query per chapter; each topic row adds one map holding
                            // just its watch column, so the size of watched is the topic count
                            // over all chapters read.
                            Cursor c = databaseHelper.getTopic("" + cid);
                            if (c.moveToFirst()) {
                                do {
                                    // Failures are caught per topic row, per chapter and for the
                                    // whole query, so one bad row or chapter does not end the
                                    // count.
                                    try {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put(MyDatabaseHelper.C_T_Watch, c.getString(c.getColumnIndex(MyDatabaseHelper.C_T_Watch)));
                                        watched.add(map);
                                    } catch (Exception e) {
                                        Log.e("Watch Error", "-" + e.toString());
                                        e.printStackTrace();
                                    }
                                } while (c.moveToNext());
                            }
                            try {
                                c.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The helper is closed even when the chapter query failed.
            try {
                databaseHelper.closeDB();
                databaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The task's own list becomes the shared Watch_Array only once counting is done.
            Watch_Array = watched;
            int iWa = 0;
            int iUnWa = 0;
            for (int i = 0; i < Watch_Array.size(); i++) {
                String rc = "" + Watch_Array.get(i).get(MyDatabaseHelper.C_T_Watch);
                // Concatenating with "" turns a missing value into "null", so empty, "null" in any
                // case and "0" count as unwatched, and any other value counts as watched.
                if (rc.equals("") || rc.toLowerCase().equals("null") || rc.equals("0")) {
                    iUnWa++;
                } else {
                    iWa++;
                }
            }

            float dPro = 0;
            // An empty list leaves 0 percent instead of dividing by zero.
            if(Watch_Array.size()!=0) {
                // Integer division happens before the float store: 3 watched of 7 gives 300 / 7 =
                // 42, not 42.86. The floor of 1 keeps any watched topic visible: 1 of 150 gives
                // 100 / 150 = 0, raised to 1.
                dPro = iWa * 100 / Watch_Array.size();
                if (iWa > 0 && dPro < 1) {
                    dPro = 1;
                }
            }
            // Leaving indeterminate mode also makes later callWatch calls start their task at once
            // instead of after the delay.
            progress_view1.setIndeterminate(false);
            startAnimationThreadStuff1(dPro);

            txtWatch.setText("Watch ("+iWa+")");
            txtUnWatch.setText("Unwatch ("+iUnWa+")");
        }
    }

    public void callWatch(){
        // Stops a run still in progress so that two counts do not both set the views.
        if (!watchAsync.isCancelled()) {
            watchAsync.cancel(true);
        }

        // While the view is still indeterminate no percentage has been shown yet, and the new task
        // starts 2000 ms later through a handler on the UI thread.
        if(progress_view1.isIndeterminate()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    watchAsync = new WatchAsync();
                    MyAsync.callAsync(watchAsync);
                }
            }, 2000);
        }else{
            watchAsync = new WatchAsync();
            MyAsync.callAsync(watchAsync);
        }
    }

    public void startAnimationThreadStuff1(final float pro) {
        // Each call restarts from 0 and interrupts any running count-up thread so that only one
        // thread posts steps.
        myProgress1=0f;
        progress_view1.setVisibility(View.VISIBLE);
        if(updateThread1!=null&&updateThread1.isAlive()){
            updateThread1.interrupt();
        }

        // Created on the UI thread, so every runnable posted to it updates the views on that
        // thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress_view1.setProgress(0);
                progress_view1.startAnimation();
                updateThread1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every 250 ms the thread posts one step, which raises myProgress1 by up
                        // to 5 while it is not above pro; pro 12 gives 5, 10, then 13 with 12%
                        // shown. The loop stops when the view is full, when an interrupt is seen,
                        // or when myProgress1 has reached pro after a sleep.
                        while (progress_view1.getProgress() < progress_view1.getMaxProgress() && !Thread.interrupted()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // At 0 a plain "0" shows before this step's first increment
                                    // replaces it.
                                    if(myProgress1==0){
                                        txtPer.setText("0");
                                    }

                                    if(pro>=myProgress1) {
                                        for (int i = 0; i < 5; i++) {
                                            if(pro>=myProgress1) {
                                                myProgress1 += 1;
                                                txtPer.setText(FloatToString.GetData(myProgress1) + "%");
                                            }else {
                                                txtPer.setText(FloatToString.GetData(pro) + "%");
                                            }
                                        }
                                        progress_view1.setProgress(myProgress1);
                                    }else{
                                        txtPer.setText(FloatToString.GetData(pro) + "%");
                                        SetText();
                                    }
                                }
                            });
                            // SystemClock.sleep does not throw on interrupt; the flag stays set,
                            // so the loop's Thread.interrupted check notices it.
                            SystemClock.sleep(250);
                            if(myProgress1>=pro){
                                // The final text is always the exact pro value, even when the last
                                // step went one past it.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtPer.setText(FloatToString.GetData(pro) + "%");
                                        SetText();
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
                updateThread1.start();
            }
        }, 0);
    }

    public void SetText(){
    }


}
