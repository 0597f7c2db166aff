/*
 * Shows a student's mark sheet. A background task calls the remote service, builds one row map per
 * subject with marks and maximum marks for four tests plus their totals, and keeps running sums
 * across subjects. When it finishes, it hands the rows to MarkSheet_Adapter and shows an overall
 * percentage per test. The Key_ strings link the two steps: they name the JSON fields read from
 * the response and the map keys the adapter reads back. callData always replaces the running task,
 * and onDestroy cancels it.
 */
package edu.lannerel.concept;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ExpandableHeightListView;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkSheet extends AppCompatActivity {
    /**
     * Each key is used both as a JSON field name in the response and as a row map key in
     * MarkSheet_Adapter, so changing one value changes both.
     */
    public static String Key_SubjectName = "SubjectName";
    public static String Key_ExamDate = "ExamDate";
    public static String Key_FistTestMark = "FistTestMark";
    public static String Key_SecodeTestMark = "SecodeTestMark";
    public static String Key_InternalTestMark = "InternalTestMark";
    public static String Key_FinalTestMark = "FinalTestMark";
    public static String Key_FistTestOutOfMarkes = "FistTestOutOfMarkes";
    public static String Key_SecodeTestOutOfMarkes = "SecodeTestOutOfMarkes";
    public static String Key_InternalTestOutOfMarkes = "InternalTestOutOfMarkes";
    public static String Key_FinalTestOutOfMarkes = "FinalTestOutOfMarkes";
    public static String Key_FistTestPer = "FistTestPer";
    public static String Key_SecodeTestPer = "SecodeTestPer";
    public static String Key_InternalTestPer = "InternalTestPer";
    public static String Key_FinalTestPer = "FinalTestPer";
    public static String Key_Total = "Total";
    public static String Key_TotalOutOf = "TotalOutOf";
    /**
     * Replaced in onPreExecute, filled on the background thread, and read in onPostExecute after
     * the work is done.
     */
    ArrayList<HashMap<String, String>> data_Array = new ArrayList<>();
    DataAsync dataAsync;
    ExpandableHeightListView listView;
    TextView txtNoData, txtStudentName, txtSTD, txtSchoolName, txtFirstPer, txtSecondPer, txtInternalPer, txtFinalPer, txtTotalPer, txtTotalPR;
    LinearLayout layContain;
    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 87.5 gives "87.5", 40.0 gives
     * "40" and 66.666 gives "66.67".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_sheet);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        
        TextView txtTitle = findViewById(R.id.txtTitle);
        listView = findViewById(R.id.listView);
        listView.setExpanded(true);
        txtFirstPer = findViewById(R.id.txtFirstPer);
        txtSecondPer = findViewById(R.id.txtSecondPer);
        txtInternalPer = findViewById(R.id.txtInternalPer);
        txtFinalPer = findViewById(R.id.txtFinalPer);
        txtTotalPer = findViewById(R.id.txtTotalPer);
        txtNoData = findViewById(R.id.txtNoData);
        txtSchoolName = findViewById(R.id.txtSchoolName);
        txtStudentName = findViewById(R.id.txtStudentName);
        txtSTD = findViewById(R.id.txtSTD);
        txtTotalPR = findViewById(R.id.txtTotalPR);
        layContain = findViewById(R.id.layContain);
        
        // Both views stay hidden until onPostExecute chooses between the list and the no-data
        // text.
        txtNoData.setVisibility(View.GONE);
        layContain.setVisibility(View.GONE);
        
        txtTitle.setText("Mark Sheet");
        txtSchoolName.setText("School: " + MySession.getLoginData(getApplicationContext(), "SchoolName"));
        txtStudentName.setText("Student: " + MySession.getLoginData(getApplicationContext(), "StudentName"));
        txtSTD.setText(MySession.getLoginData(getApplicationContext(), "StandardName") + "  Roll No.:" +
                MySession.getLoginData(getApplicationContext(), "RollNo"));
        
        // A task object exists before callData runs, so callData can call isCancelled and cancel
        // on it.
        dataAsync = new DataAsync();
        callData();
    }
    
    @Override
    public void onBackPressed() {
        if (DrawerAction.isBack())
            super.onBackPressed();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), this);
    }
    
    @SuppressLint("StaticFieldLeak")
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        /**
         * Running sums over all subjects. The first five hold obtained marks per test and overall,
         * and the Out fields hold the matching maximum marks. They start at zero for each fetch
         * because callData builds a new task.
         */
        float fFirstPer = 0.0f, fSecondPer = 0.0f, fInternalPer = 0.0f, fFinalPer = 0.0f, fTotalPer = 0.0f;
        float fFirstOutPer = 0.0f, fSecondOutPer = 0.0f, fInternalOutPer = 0.0f, fFinalOutPer = 0.0f, fTotalOutPer = 0.0f;
        
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(MarkSheet.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Replaces the calling UI thread's StrictMode policy with one that permits everything;
            // the condition holds on every API level above 9.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // A fresh list means a repeated fetch does not append to rows from an earlier one.
            data_Array = new ArrayList<>();
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List aList_Columns = new ArrayList<>();
                // StudentId is sent only for a student session; otherwise the parameter list goes
                // out empty.
                if (MySession.getisStudent(getApplicationContext())) {
                    aList_Columns.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                }
                
                Log.e("MarkSheet Para", "-" + aList_Columns.toString());
                // This local Result is separate from the task's Result field, which stays empty.
                String Result = GetDataFromSVC.GetData("ED", aList_Columns.toString(), "storeA_GetMarkSheet");
                Log.e("MarkSheet Menu", "-" + Result);
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // Without an ECOUNT array no rows are added, and onPostExecute shows the
                    // no-data text. A parse error, such as a missing key for getString, ends the
                    // loop. Rows added before the error are kept, and their marks stay in the
                    // sums.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            
                            map.put(Key_SubjectName, object.getString(Key_SubjectName));
                            map.put(Key_ExamDate, object.getString(Key_ExamDate));
                            
                            // Obtained Marks
                            String sFTM = object.getString(Key_FistTestMark);
                            String sSTM = object.getString(Key_SecodeTestMark);
                            String sITM = object.getString(Key_InternalTestMark);
                            String sFnTM = object.getString(Key_FinalTestMark);
                            
                            // OutOf Marks
                            String sOFTM = object.getString(Key_FistTestOutOfMarkes);
                            String sOSTM = object.getString(Key_SecodeTestOutOfMarkes);
                            String sOITM = object.getString(Key_InternalTestOutOfMarkes);
                            String sOFnTM = object.getString(Key_FinalTestOutOfMarkes);
                            
                            // Marks In Per
                            String sFPer = object.getString(Key_FistTestPer);
                            String sSPer = object.getString(Key_SecodeTestPer);
                            String sIPer = object.getString(Key_InternalTestPer);
                            String sFnPer = object.getString(Key_FinalTestPer);
                            
                            // getFloat turns text that is not a number into 0, so a mark such as
                            // "AB" counts as 0 obtained and a missing maximum adds nothing to the
                            // out-of sums.
                            float nFTM = getFloat(sFTM);
                            float nOFTM = getFloat(sOFTM);
                            
                            float nSTM = getFloat(sSTM);
                            float nOSTM = getFloat(sOSTM);
                            
                            float nITM = getFloat(sITM);
                            float nOITM = getFloat(sOITM);
                            
                            float nFnTM = getFloat(sFnTM);
                            float nOFnTM = getFloat(sOFnTM);
                            
                            // Total
                            float nTotalM = nFTM + nSTM + nITM + nFnTM;
                            float nTotalOut = nOFTM + nOSTM + nOITM + nOFnTM;
                            
                            // Global Total
                            fFirstPer += nFTM;
                            fSecondPer += nSTM;
                            fInternalPer += nITM;
                            fFinalPer += nFnTM;
                            fTotalPer += nTotalM;
                            
                            fFirstOutPer += nOFTM;
                            fSecondOutPer += nOSTM;
                            fInternalOutPer += nOITM;
                            fFinalOutPer += nOFnTM;
                            fTotalOutPer += nTotalOut;
                            
                            map.put(Key_FistTestMark, decimalFormat.format(nFTM));
                            map.put(Key_SecodeTestMark, decimalFormat.format(nSTM));
                            map.put(Key_InternalTestMark, decimalFormat.format(nITM));
                            map.put(Key_FinalTestMark, decimalFormat.format(nFnTM));
                            
                            map.put(Key_FistTestOutOfMarkes, decimalFormat.format(nOFTM));
                            map.put(Key_SecodeTestOutOfMarkes, decimalFormat.format(nOSTM));
                            map.put(Key_InternalTestOutOfMarkes, decimalFormat.format(nOITM));
                            map.put(Key_FinalTestOutOfMarkes, decimalFormat.format(nOFnTM));
                            
                            // The per-test percentages from the service are stored as received,
                            // without parsing or reformatting.
                            map.put(Key_FistTestPer, sFPer);
                            map.put(Key_SecodeTestPer, sSPer);
                            map.put(Key_InternalTestPer, sIPer);
                            map.put(Key_FinalTestPer, sFnPer);
                            
                            map.put(Key_Total, decimalFormat.format(nTotalM));
                            map.put(Key_TotalOutOf, decimalFormat.format(nTotalOut));
                            
                            data_Array.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void unused) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The list and totals are shown only when at least one subject row was parsed.
            if (data_Array.size() > 0) {
                MarkSheet_Adapter adapter = new MarkSheet_Adapter(MarkSheet.this, data_Array);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                txtNoData.setVisibility(View.GONE);
                layContain.setVisibility(View.VISIBLE);
                
                // Each percentage is summed obtained over summed maximum times 100, and 0 when the
                // maximum sum is 0 to avoid dividing by zero. For example, 35 out of 40 gives
                // 87.5%.
                float fPerF = fFirstOutPer == 0 ? 0 : (fFirstPer / fFirstOutPer) * 100;
                float fPerS = fSecondOutPer == 0 ? 0 : (fSecondPer / fSecondOutPer) * 100;
                float fPerI = fInternalOutPer == 0 ? 0 : (fInternalPer / fInternalOutPer) * 100;
                float fPerFn = fFinalOutPer == 0 ? 0 : (fFinalPer / fFinalOutPer) * 100;
                float fPerT = fTotalOutPer == 0 ? 0 : (fTotalPer / fTotalOutPer) * 100;
                
                txtFirstPer.setText(decimalFormat.format(fPerF) + "%");
                txtSecondPer.setText(decimalFormat.format(fPerS) + "%");
                txtInternalPer.setText(decimalFormat.format(fPerI) + "%");
                txtFinalPer.setText(decimalFormat.format(fPerFn) + "%");
                txtTotalPer.setText(decimalFormat.format(fPerT) + "%");
                // txtTotalPR shows the same overall percentage as txtTotalPer.
                txtTotalPR.setText(decimalFormat.format(fPerT) + "%");
            } else {
                layContain.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * An AsyncTask can run only once, so each fetch needs a new instance. A cancelled task gets
     * onCancelled instead of onPostExecute, so the earlier task's results do not reach the views.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        dataAsync.execute();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onPostExecute from running against this screen's views after it is
        // destroyed.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }
    
    /**
     * Parses a mark or maximum, e.g. "12.5" gives 12.5, while "" or "AB" gives 0 after printing
     * the stack trace.
     */
    public float getFloat(String s) {
        float f = 0.0f;
        try {
            f = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return f;
    }
}
