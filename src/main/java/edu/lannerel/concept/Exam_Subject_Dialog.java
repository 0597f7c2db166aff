/*
 * Shows a non-cancellable dialog where the user picks a subject and gets either the local exam
 * database or an offer to download one. On creation SubjectAsync loads the subjects for the
 * logged-in standard from the local database into a spinner whose index 0 is a placeholder.
 * Picking a real subject starts DownloadExamDBAsync. That task reports a usable local file through
 * onSelect, or it finds the database path in SharedPreferences or from the web service, caches it,
 * and shows its size. The Download button then builds the file URL from the cached path and hands
 * it to onDownload, and Cancel calls onCancel. The chosen subject id travels through the shared
 * field sSubjectID.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Exam_Subject_Dialog extends Dialog {

    Spinner spnSubject;
    LinearLayout laySizeMain,layDownload,layCancel;
    TextView txtSize;
    ProgressBar progressBar;

    /**
     * When true, DownloadExamDBAsync ignores any local file and cached path, so the path is always
     * fetched again from the service.
     */
    boolean isUpdate=false;

    /**
     * Kept index-aligned with Subject_Name_Array and with the spinner positions, so a spinner
     * position finds its subject row directly.
     */
    ArrayList<HashMap<String, String>> Subject_Array = new ArrayList<>();
    ArrayList<String> Subject_Name_Array = new ArrayList<>();
    /**
     * The Activity from which this dialog is shown.
     */
    public Activity mActivity;
    private onSelectListener onSelectListener;

    /**
     * A transparent window background lets the layout draw its own frame, and both cancel flags
     * force the user to leave through the Cancel or Download buttons.
     */
    public Exam_Subject_Dialog(Activity activity, boolean isUpdate, onSelectListener listenr) {
        super(activity, R.style.MYDIALOG);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mActivity = activity;
        this.isUpdate=isUpdate;
        onSelectListener = listenr;
    }
    /**
     * Stores the server-side database path per subject under the key "ExamDB_" plus the subject
     * id, in the private "ExamDB_Session" preferences.
     */
    public void setExamDB(String ExamDB,String SubjectId){
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("ExamDB_Session", Context.MODE_PRIVATE).edit();
        editor.putString("ExamDB_"+SubjectId, ExamDB);
        editor.apply();
    }
    /**
     * Returns an empty string when no path has been stored for this subject; callers treat "" as
     * not known yet.
     */
    public String getExamDB(String SubjectId){
            String ExamDatabase="";
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("ExamDB_Session", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("ExamDB_"+SubjectId)) {
            ExamDatabase = sharedPreferences.getString("ExamDB_"+SubjectId,"");
        }
        return ExamDatabase;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_subject_dialog);

        spnSubject= (Spinner) findViewById(R.id.spnSubject);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        laySizeMain= (LinearLayout) findViewById(R.id.laySizeMain);
        layDownload= (LinearLayout) findViewById(R.id.layDownload);
        layCancel= (LinearLayout) findViewById(R.id.layCancel);
        txtSize= (TextView) findViewById(R.id.txtSize);

        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button dismisses the dialog before calling the listener, so the listener
                // runs with the dialog already closing.
                dismiss();
                onSelectListener.onCancel();
            }
        });
        layDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ExamDB= getExamDB(sSubjectID);
                // The check ignores case, so "Maths.DB" is left as is while "Maths" becomes
                // "Maths.db".
                if (!ExamDB.toLowerCase().contains(".db")){
                    ExamDB+=".db";
                }
                String URL = URLString.sServiceUrl + "/"+ExamDB;
                dismiss();
                onSelectListener.onDownload(URL,sSubjectID);
            }
        });

        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder with id "0", so reselecting it clears the size
                // panel without starting a lookup.
                sSubjectID =Subject_Array.get(position).get(DBClass.C_S_SubjectId);

                laySizeMain.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                if (!sSubjectID.equals("")&&!sSubjectID.equals("0")){
                    new DownloadExamDBAsync().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        laySizeMain.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        new SubjectAsync().execute();
    }
    /**
     * Example: 1536 bytes gives exp = 1, prefix "k" and "1.5 kB"; any value under 1024, including
     * -1, is returned as plain bytes such as "-1 B".
     */
    public String humanReadableByteCount(long bytes, boolean si) {
        // The divisor is 1024 in both modes; si only changes the unit prefix
        int unit = 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre =  (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    private class DownloadExamDBAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Copies the selected id when the task is created, so a later spinner change does not
         * alter the subject this run works on.
         */
        String sSubjectID=Exam_Subject_Dialog.this.sSubjectID;
        String DBPath="";
        boolean isData = false,isExamDB=false;
        boolean isExam=false;
        String fileSize="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            progressBar.setVisibility(View.VISIBLE);
            // Reads the cached path on the UI thread before the background work, so a path found
            // earlier skips the service call.
            DBPath=getExamDB(sSubjectID);
        }

        @Override
        protected Void doInBackground(Void... param) {
            // With isUpdate false, a local file counts as usable only if its subject, chapter and
            // question queries all return rows.
            if (!isUpdate){
                File f = new File(URLString.getSubjectExamDBPath(mActivity, sSubjectID));
                if (f.exists()) {
                    try {
                        String filePath =URLString.getSubjectExamDBPath(mActivity, sSubjectID);
                        // Splits the full path at the last slash, so "/x/y/a.db" gives the
                        // directory "/x/y" and the name "a.db" that the helper takes separately.
                        String pathOnly = filePath.substring(0,filePath.lastIndexOf("/"));
                        String fileName = filePath.substring(filePath.lastIndexOf("/")+1,filePath.length());


                        MyDatabaseHelper_External Exam_dbOpenHelper = new MyDatabaseHelper_External(mActivity,pathOnly,fileName);
                        Cursor subjectlast =null,chapterlast=null,questionlast=null;

                        // A failing query leaves its cursor null, which the check below treats the
                        // same as an empty table.
                        try {
                            subjectlast= Exam_dbOpenHelper.getSubjectLast();
                            chapterlast=Exam_dbOpenHelper.getChapterLast();
                            questionlast=Exam_dbOpenHelper.getQuestionLast();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        if (subjectlast!=null&&subjectlast.getCount()!=0&&chapterlast!=null&&chapterlast.getCount()!=0&&questionlast!=null&&questionlast.getCount()!=0){
                            isExam=true;
                        }
                        else {
                            isExam=false;
                        }
                        // Cursors and the helper are closed whether or not the content check
                        // passed.
                        if (subjectlast!=null) subjectlast.close();
                        if (chapterlast!=null) chapterlast.close();
                        if (questionlast!=null) questionlast.close();
                        Exam_dbOpenHelper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    isExam=false;
                }
            }
            else {
                isExam=false;
                DBPath="";
            }

            if (isExam==false){
                isData=false;
                try {
                    // The service is asked only when no path was cached, or always in update mode,
                    // because DBPath was cleared above.
                    if (DBPath.equals("")||DBPath.equals("null")){
                        try {
                            List inputData = new ArrayList();
                            inputData.add(OB.SetData("SubjectId",sSubjectID));
                            Log.e("Path Para", "-" + inputData.toString());
                            String data = "" + GetDataFromSVC.GetData("ED", inputData.toString(), "storeA_GetDbPath");

                            Log.e("Path Result", "-" + data);
                            JSONObject jsonObject = new JSONObject(data);

                            JSONArray jsonArray = null;
                            if (jsonObject.has("ECOUNT")) {
                                jsonArray = jsonObject.getJSONArray("ECOUNT");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);

                                    String ExamDBPath = "" + jsonObject1.getString("DBPath");

                                    // Blank entries, the literal "null" and any text containing
                                    // "path not set" are skipped; if several entries are valid,
                                    // the last one is cached and kept.
                                    if (!ExamDBPath.equals("")&&!ExamDBPath.toLowerCase().equals("null")&&!ExamDBPath.toLowerCase().contains("path not set")){
                                        setExamDB(ExamDBPath,sSubjectID);
                                        DBPath=ExamDBPath;
                                    }
                                }
                            }
                        }
                        catch (Exception e){
                            Log.e("Error",e.toString());
                        }
                    }
                    if (!DBPath.equals("")&&!DBPath.equals("null")){
                        File f = new File(URLString.getSubjectExamDBPath(mActivity, sSubjectID));
                        if (!f.exists()) {

                            isExamDB = true;
                        }

                        // Example: a DBPath of "Maths" becomes the service URL followed by
                        // "/Maths.db", and spaces are then encoded as %20.
                        String fileUrl = DBPath.toLowerCase().contains(".db")
                                ? URLString.sServiceUrl + "/"+DBPath
                                : URLString.sServiceUrl + "/"+DBPath+".db";
                        try {
                            URL url = new URL(fileUrl.replaceAll(" ", "%20"));
                            Log.e("Url","-"+url);
                            URLConnection urlConnection = url.openConnection();
                            urlConnection.connect();

                            // Only the connection's reported content length is read here; the file
                            // body is fetched later by whatever handles onDownload.
                            long file_size = urlConnection.getContentLength();
                            Log.e("file_size","-"+file_size);
                            Log.e("file_size","-"+humanReadableByteCount(file_size, true));
                            fileSize=humanReadableByteCount(file_size, true);
                        }
                        catch (MalformedURLException e) {
                            Log.e("Url Error",e.toString());
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else {
                isData=true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);

            // A missing path is checked before isData, shows a toast and resets the spinner to the
            // placeholder, whose id "0" does not start another lookup.
            if (DBPath.equals("")||DBPath.equals("null")){
                laySizeMain.setVisibility(View.GONE);
                ToastMsg.mToastMsg(mActivity,"No Database found please try again",1);
                spnSubject.setSelection(0);
            }
            else {
                if (isData){
                    dismiss();
                    // A usable local database closes the dialog at once; otherwise the size panel
                    // is shown so the user can choose Download.
                    onSelectListener.onSelect(sSubjectID);
                }
                else {
                    laySizeMain.setVisibility(View.VISIBLE);
                    txtSize.setText("Database Size: "+fileSize);
                }
            }
        }
    }

    private class SubjectAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";
        boolean isBuy=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // New lists are made before each load so that a repeated load does not append to the
            // old entries.
            Subject_Array = new ArrayList<>();
            Subject_Name_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // The placeholder goes in first in both lists, giving index 0 the prompt text and a
            // subject id of "0".
            Subject_Name_Array.add("Tap to select subject");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(DBClass.C_S_SubjectId, "0");
            map.put(DBClass.C_S_SubjectName, "");
            map.put(DBClass.C_S_ImagePath, "");
            map.put(DBClass.C_S_RateId, "");
            map.put(DBClass.C_S_RateName, "");
            map.put(DBClass.C_S_Rate, "");
            map.put(DBClass.C_S_Detail, "");
            map.put(DBClass.C_S_PWKey, "");

            Subject_Array.add(map);


            Cursor cursor;
            try {
                Log.e("cursor",""+1);
                MyDatabaseHelper myDatabaseHelper = new MyDatabaseHelper(mActivity);
                // Subjects are filtered by the StandardId saved in the login session.
                cursor = myDatabaseHelper.getSubject(MySession.getLoginData(mActivity, "StandardId"));
                Log.e("cursor","-"+cursor.getCount());
                if (cursor.moveToFirst()) {

                    do {
                        try {
                            HashMap<String, String> hasmap = new HashMap<String, String>();

                            hasmap.put(DBClass.C_S_SubjectId, cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectId)));
                            hasmap.put(DBClass.C_S_SubjectName, cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectName)));
                            hasmap.put(DBClass.C_S_ImagePath, cursor.getString(cursor.getColumnIndex(DBClass.C_S_ImagePath)));
                            hasmap.put(DBClass.C_S_RateId, cursor.getString(cursor.getColumnIndex(DBClass.C_S_RateId)));
                            hasmap.put(DBClass.C_S_RateName, cursor.getString(cursor.getColumnIndex(DBClass.C_S_RateName)));
                            hasmap.put(DBClass.C_S_Rate, cursor.getString(cursor.getColumnIndex(DBClass.C_S_Rate)));
                            hasmap.put(DBClass.C_S_Detail, cursor.getString(cursor.getColumnIndex(DBClass.C_S_Detail)));
                            hasmap.put(DBClass.C_S_PWKey, cursor.getString(cursor.getColumnIndex(DBClass.C_S_PWKey)));

                            // Both lists are appended only after every column is read, so a row
                            // whose lookup throws is left out of both and the lists stay aligned.
                            Subject_Name_Array.add( cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectName)));
                            Subject_Array.add(hasmap);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());

                }
                // The cursor and helper are closed only when the loop finishes; an exception above
                // skips these lines and leaves the lists with only the rows already added.
                cursor.close();
                myDatabaseHelper.closeDB();
                myDatabaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error", "-" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Setting the adapter on the UI thread makes the spinner select position 0, which
            // fires the selection listener with the placeholder id.
            ArrayAdapter<String> aa = new ArrayAdapter<String>(mActivity, R.layout.spinner_text, Subject_Name_Array);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(aa);

        }
    }

    /**
     * Written by the spinner listener, read by the Download button and copied by each
     * DownloadExamDBAsync.
     */
    String sSubjectID="";
    /**
     * Callbacks from the dialog: onSelect when a local database passes the content check,
     * onDownload with the full file URL after Download is tapped, and onCancel after Cancel.
     */
    public interface onSelectListener {

        public void onSelect(String SubjectId);
        public void onDownload(String URL,String SubjectId);
        public void onCancel();

    }
}
