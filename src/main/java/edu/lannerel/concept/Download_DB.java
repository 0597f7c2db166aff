/*
 * Refreshes the app's local database from the service. DownloadAsync first copies each topic's
 * non-empty watch value from the current database into the static Watch_Array. It then deletes the
 * file at URLString.getDBPath and streams Concept.zip from the service into that path. If a file
 * results, update() runs createDataBase, clears two session flags and starts SubscribedAsync. That
 * task adds columns, applies per-subject keys fetched from the service to demo and topic rows,
 * writes the saved watch values back, sets the update flag, finishes every activity in
 * TempData.Activity_Array and opens Home; with no file, an error toast is shown and the screen
 * closes.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Download_DB extends AppCompatActivity {

    /**
     * Each task is replaced by a new instance before every run, since an AsyncTask can execute
     * only once; onDestroy cancels whichever instances are current.
     */
    DownloadAsync downloadAsync;
    SubscribedAsync subscribedAsync;
    ConnectionDetector cn;
    URL url;

    /**
     * Relative path; onCreate prefixes URLString.sServiceUrl, and doInBackground then replaces
     * spaces with %20 before building the URL.
     */
    String mUrl = "/Data/Concept.zip";
    /**
     * Set in doInBackground to the destination from URLString.getDBPath and read again in
     * onPostExecute to choose between update() and the error toast.
     */
    String FileName = "";

    public static String Key_SubjectId = "SubjectId";
    public static String Key_PWKey = "PWKey";
    /**
     * Static so the watch values gathered by DownloadAsync before the file is replaced are still
     * available to SubscribedAsync, which writes each entry back.
     */
    public static ArrayList<HashMap<String, String>> Watch_Array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_db);
        Window window = this.getWindow();
        try {
            // Asks the window to switch the screen on while this activity shows; a failure here is
            // only logged, so the update still starts.
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering this activity lets SubscribedAsync finish it along with the other registered
        // screens once the update completes.
        TempData.Activity_Array.add(Download_DB.this);


        // The field initializer supplies the relative part again for each new activity instance,
        // so the prefix is applied once per instance.
        mUrl = URLString.sServiceUrl + mUrl;

        cn = new ConnectionDetector(getApplicationContext());
        // Instances exist from the start so onDestroy and the call methods can test isCancelled()
        // before any run has happened.
        downloadAsync = new DownloadAsync();
        subscribedAsync = new SubscribedAsync();
        callUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!downloadAsync.isCancelled()) {
            downloadAsync.cancel(true);
        }
        if (!subscribedAsync.isCancelled()) {
            subscribedAsync.cancel(true);
        }
    }

    /**
     * Cancels the current download task unless it is already cancelled, then starts a fresh one
     * through MyAsync.callAsync2.
     */
    public void callUpdate() {
        if (!downloadAsync.isCancelled()) {
            downloadAsync.cancel(true);
        }
        downloadAsync = new DownloadAsync();
        MyAsync.callAsync2(downloadAsync);
    }

    /**
     * Same replace-and-start pattern as callUpdate, started through MyAsync.callAsync; it is
     * reached only from update() after createDataBase succeeds.
     */
    public void callSubscribed() {
        if (!subscribedAsync.isCancelled()) {
            subscribedAsync.cancel(true);
        }
        subscribedAsync = new SubscribedAsync();
        MyAsync.callAsync(subscribedAsync);
    }

    /**
     * Downloads the archive in the background and reports whole-number percentages to a
     * non-cancelable dialog; it returns null in every case, and the outcome is judged only by
     * whether a file exists at FileName afterwards.
     */
    private class DownloadAsync extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Download_DB.this);
            pd.setTitle("Please Do Not Close App While Updating.");
            pd.setMessage("Updating...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Emptied before each collection pass so entries from an earlier run do not
            // accumulate.
            Watch_Array = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... aurl) {

            try {
                MyDatabaseHelper myDbHelper;
                myDbHelper = new MyDatabaseHelper(getApplicationContext());
                Cursor topicCursor = myDbHelper.getTopicAll();
                // Keeps topics whose watch value is not empty, not the text null in any case, and
                // not 0; the "" prefix turns a null column into the string null, which the second
                // check drops. For values "3", "NULL", "0" and "", only "3" is kept.
                if (topicCursor.moveToFirst()) {

                    do {
                        try {
                            String Watch = "" + topicCursor.getString(topicCursor.getColumnIndex(MyDatabaseHelper.C_T_Watch));
                            if (!Watch.equals("")) {
                                if (!Watch.toLowerCase().equals("null")) {
                                    if (!Watch.equals("0")) {
                                        HashMap<String, String> map = new HashMap<String, String>();

                                        map.put(MyDatabaseHelper.C_T_TopicId, topicCursor.getString(topicCursor.getColumnIndex(MyDatabaseHelper.C_T_TopicId)));
                                        map.put(MyDatabaseHelper.C_T_Watch, topicCursor.getString(topicCursor.getColumnIndex(MyDatabaseHelper.C_T_Watch)));

                                        Watch_Array.add(map);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure on any row ends the scan, so the topics after it are not
                            // collected.
                            break;
                        }
                    } while (topicCursor.moveToNext());
                }
                topicCursor.close();
                myDbHelper.closeDB();
                myDbHelper.close();
            } catch (Exception e) {
                // If the database cannot be read, the download still goes ahead with Watch_Array
                // empty or partial.
                e.printStackTrace();
            }

            try {
                url = new URL(mUrl.replaceAll(" ", "%20"));
                Log.e("Url", "-" + url);
            } catch (MalformedURLException e) {
                Log.e("Url Error", "" + e.toString());
            }


            // The old file at this path is removed before the connectivity check, so without a
            // connection no file remains and onPostExecute reports failure.
            FileName = URLString.getDBPath(getApplicationContext());

            try {
                File file = new File(FileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The parent directory is everything before the last slash, for example a/b/c.db
                // gives a/b; it is created if missing so RandomAccessFile can open the target.
                String str_FilePath = FileName.substring(0, FileName.lastIndexOf("/"));
                File file = new File(str_FilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                Log.e("File Error", "" + e.toString());
            }

            if (cn.isConnectingToInternet()) {
                Log.e("URL", "" + url.toString());
                try {

                    int count = 0;
                    long downloaded = 0;

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    File file = new File(FileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    connection.setUseCaches(false);
                    connection.setDefaultUseCaches(false);
                    // Connecting gives up after 14 seconds and any single read after 20 seconds;
                    // either timeout lands in the catch below.
                    connection.setConnectTimeout(14 * 1000);
                    connection.setReadTimeout(20 * 1000);

                    connection.connect();

                    // A Content-Range such as bytes 100-199/200 resumes at byte 100: substring(6)
                    // drops the "bytes " prefix, and the part before the dash becomes downloaded.
                    // If that part has stray characters, the retry keeps only its digits.
                    String contentRange = connection.getHeaderField("content-range");

                    if (contentRange != null) {
                        String range[] = contentRange.substring(6).split("-");
                        try {
                            downloaded = java.lang.Long.valueOf(range[0]);
                        } catch (NumberFormatException e) {
                            Log.e("Download Error 1", e.toString());
                            downloaded = java.lang.Long.valueOf(range[0].replaceAll("[^0-9]", ""));
                        }
                    }

                    // Without a range the transfer starts from byte 0, so any file at the target
                    // is removed first.
                    if (contentRange == null) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    InputStream inRaw = null;

                    if (connection.getResponseCode() >= 400) {
                        return null; // an error reply is no database: no file, nothing installed
                    } else {
                        inRaw = connection.getInputStream();
                    }

                    // Expected size is the resume offset plus the body length, for example 0 +
                    // 2048; after the first 1024-byte block, per is 100*1024/2048 = 50.
                    long total = downloaded + connection.getContentLength();
                    BufferedInputStream in = new BufferedInputStream(inRaw);
                    // Writing starts at the resume offset, which stays 0 unless the server sent a
                    // range.
                    RandomAccessFile out = new RandomAccessFile(file, "rw");
                    out.seek(downloaded);

                    byte data[] = new byte[1024];
                    int per = 0;
                    // Reading ends at end of stream or once the computed percentage equals 100.
                    while ((count = in.read(data, 0, 1024)) != -1 && per != 100) {

                        downloaded += count;
                        out.write(data, 0, count);

                        per = (int) (100 * downloaded / total);
                        // Each block publishes the running percentage as text, which
                        // onProgressUpdate parses back.
                        publishProgress("" + per);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    Log.e("Download Error 2", "" + e.toString());
                    // a broken download is no database: the installed one stays
                    new File(FileName).delete();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            int per = 0;
            try {
                // A non-numeric value leaves per at 0, so the dialog shows 0% instead of failing.
                per = Integer.parseInt(progress[0]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            pd.setMessage(per + "% Updating...");

        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // File existence is the only success test: an error status, no connection or a failed
            // transfer all leave no file here.
            boolean DBFile = false;
            try {
                File file = new File(FileName);
                DBFile = file.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DBFile) {
                update();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops Something Went Wrong Please Try again.", 1);
                finish();
            }
        }
    }


    /**
     * Runs createDataBase, then resets IsUpdateTable and IsAddColumn to empty so both count as
     * pending until later steps set them to 1. If createDataBase throws IOException,
     * callSubscribed is skipped and the activity stays open with no dialog.
     */
    public void update() {
        try {
            MyDatabaseHelper mDbHelper = new MyDatabaseHelper(getApplicationContext());
            mDbHelper.createDataBase();
            mDbHelper.closeDB();
            mDbHelper.close();
            MySession.setIsUpdateTable(getApplicationContext(), "");
            MySession.setIsAddColumn(getApplicationContext(), "");
            callSubscribed();
        } catch (IOException mIOException) {
            mIOException.printStackTrace();
        }
    }

    /**
     * IsAddColumn becomes 1 only when addColumn completes; any exception is logged and the flag
     * stays empty.
     */
    public void addColumn(MyDatabaseHelper mDbHelper) {
        try {
            mDbHelper.addColumn();
            MySession.setIsAddColumn(getApplicationContext(), "1");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception mIOException) {
                mIOException.printStackTrace();
            }
        }
    }

    /**
     * Completes the update on a background thread in order: addColumn, subject keys from the
     * service, keys pushed to each subject's chapters' topics, then the saved watch values. Each
     * stage has its own try, so one failure does not stop the rest.
     */
    private class SubscribedAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        ArrayList<HashMap<String, String>> Key_Array;

        @Override
        protected void onPreExecute() {
            // Permits all operations under the calling thread's StrictMode policy when the SDK
            // level is above 9.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            Key_Array = new ArrayList<>();
            pd = new ProgressDialog(Download_DB.this);
            pd.setMessage("Configuring...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            MyDatabaseHelper mDbHelper = new MyDatabaseHelper(getApplicationContext());
            // Runs first, before any of the key and watch updates below.
            addColumn(mDbHelper);
            if (cn.isConnectingToInternet()) {
                List<String> returnArray = new ArrayList<String>();
                // The request carries SubjectId 0 as its single parameter, built by OB.SetData and
                // sent as the list's string form to the storeA_GetVideoKey method.
                returnArray.add(OB.SetData(Key_SubjectId, "0"));
                String key = GetDataFromSVC.GetData("ED", returnArray.toString(), "storeA_GetVideoKey");
                // The "" prefix turns a null reply into the text null, which fails JSON parsing
                // and is swallowed below, leaving Key_Array empty.
                String key2 = "" + key;
                Log.e("SubjectKeyResult", "key-" + key2.length());
                try {
                    JSONObject jmain = new JSONObject(key2);
                    // Expects an object whose ECOUNT array holds objects with SubjectId and PWKey.
                    // A reply without ECOUNT yields no keys, and a bad entry stops the loop with
                    // the keys read so far kept.
                    if (jmain.has("ECOUNT")) {
                        JSONArray jarrayMain = jmain.getJSONArray("ECOUNT");
                        for (int ii = 0; ii < jarrayMain.length(); ii++) {
                            JSONObject jobjInner = jarrayMain.getJSONObject(ii);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_SubjectId, jobjInner.getString(Key_SubjectId));
                            map.put(Key_PWKey, jobjInner.getString(Key_PWKey));
                            Key_Array.add(map);
                        }
                    }
                } catch (Exception e) {
                }
            }
            try {
                for (int k = 0; k < Key_Array.size(); k++) {
                    String SubjectId = "" + Key_Array.get(k).get(Key_SubjectId);
                    String PWKey = "" + Key_Array.get(k).get(Key_PWKey);
                    mDbHelper.updateDemo(SubjectId, PWKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                for (int k = 0; k < Key_Array.size(); k++) {
                    String SubjectId = "" + Key_Array.get(k).get(Key_SubjectId);
                    String PWKey = "" + Key_Array.get(k).get(Key_PWKey);
                    // Every chapter of a subject gets that subject's key through updateTopic; a
                    // failure on one chapter row is logged and the next row is tried.
                    Cursor chapterCursor = mDbHelper.getChapter(SubjectId);
                    if (chapterCursor.moveToFirst()) {
                        do {
                            try {
                                String ChapterId = "" + chapterCursor.getString(chapterCursor.getColumnIndex(DBClass.C_C_ChapterId));
                                mDbHelper.updateTopic(ChapterId, PWKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (chapterCursor.moveToNext());
                    }
                    chapterCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
               // Reads the topics of the chapter held in TempData.ChapterMap and only logs their
               // count and names; nothing read here is stored.
               Cursor topicCursor = mDbHelper.getTopic(TempData.ChapterMap.get(DBClass.C_C_ChapterId));
                Log.e("cursor","key -"+topicCursor.getCount());

                if (topicCursor.moveToFirst()) {
                    do {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(DBClass.C_T_TName, topicCursor.getString(topicCursor.getColumnIndex(DBClass.C_T_TName)));
                            Log.e("C_T_TName","key -"+map.get(DBClass.C_T_TName));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (topicCursor.moveToNext());
                }
                topicCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Each saved watch value goes to both the topic and the demo record of its
                // TopicId.
                for (int k = 0; k < Watch_Array.size(); k++) {
                    String Watch = "" + Watch_Array.get(k).get(MyDatabaseHelper.C_T_Watch);
                    String TopicId = "" + Watch_Array.get(k).get(MyDatabaseHelper.C_T_TopicId);
                    mDbHelper.watchTopic(TopicId, "" + Watch);
                    mDbHelper.watchDemo(TopicId, "" + Watch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mDbHelper.closeDB();
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // IsUpdateTable becomes 1 only here, after every background stage has run.
                MySession.setIsUpdateTable(getApplicationContext(), "1");

                ToastMsg.mToastMsg(getApplicationContext(), "Update Data Successfully", 1);
                try {
                    // Finishes every registered activity, this one included, then replaces the
                    // list so it keeps no finished activities.
                    for (int k = 0; k < TempData.Activity_Array.size(); k++) {
                        try {
                            TempData.Activity_Array.get(k).finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    TempData.Activity_Array = new ArrayList<>();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(Download_DB.this, Home.class);
                startActivity(i);

                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Zero animations make the switch to Home immediate.
                overridePendingTransition(0, 0);
            } catch (Exception mIOException) {
                mIOException.printStackTrace();
            }
        }
    }
}
