/*
 * Shows one student's exam results for a chosen subject as a bar chart with a labelled vertical
 * scale. onCreate works out chart sizes from the screen height, builds an empty chart frame and
 * starts SubjectAsync, which fills the subject spinner. Picking a subject stores its id and starts
 * DataAsync. DataAsync rebuilds the frame, fetches the results, scales each mark against the
 * highest out-of mark (TotalSlab), and then draws the first result as a fixed animated bar and
 * passes the rest to a horizontal list. Each new load cancels the previous task of the same kind.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConverPIXtoDPI;
import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.FloatToString;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.HorizontalListView;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.VerticalTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgressReport extends AppCompatActivity {

    Spinner spnSubject;

    ProgressDialog Progress;

    DataAsync dataAsync;
    SubjectAsync subjectAsync;
    /**
     * Result rows from the last DataAsync run; an empty list means the "no exam" message is shown
     * instead of the chart.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    RelativeLayout layMainLayout;
    TextView txtNoExam;
    /**
     * Holds the subject rows, while subjectArray holds their names in the same order, so a spinner
     * position is also an index into this list.
     */
    ArrayList<HashMap<String, String>> subjectListArray = new ArrayList<>();
    ArrayList<String> subjectArray = new ArrayList<>();
    /**
     * Stays empty until the spinner reports a selection, and is sent as the subject filter of the
     * results call.
     */
    String sSubjectID = "";

    /**
     * Grows the fixed first bar upward from its bottom edge; it is built once in onCreate and
     * reused on every load.
     */
    public Animation anim;
    public TextView t;
    public TextView t2;
    public LinearLayout lay_Buble, layFrizen;
    public View vBG;
    Bar_Adapter bar_adapter;
    /**
     * Bars for every result after the first, each a map of date, colour code, marks text and
     * height, given to Bar_Adapter.
     */
    ArrayList<HashMap<String, String>> BarArray = new ArrayList<>();


    /**
     * Most of these keys are read from the service rows, and some are reused as map keys for the
     * adapter; Key_BarColor and Key_BarSize appear only in the adapter maps.
     */
    public static final String Key_ExamDate = "ExamDate";
    public static final String Key_BarColor = "BarColor";
    public static final String Key_Percentage = "Percentage";
    public static final String Key_Markes = "Markes";
    public static final String Key_OutOfMarkes = "OutOfMarkes";
    public static final String Key_BarSize = "BarSIZE";
    public static final String Key_SubjectId = "SubjectId";
    public static final String Key_SubjectName = "SubjectName";
    /**
     * Date, height, marks text and colour code of the first result, kept as strings by DataAsync
     * for onPostExecute to apply to the fixed bar.
     */
    String mExamDate = "";
    String mBarSize = "";
    String mMraks = "";
    String mBarColor = "";


    RelativeLayout layChart2, v;
    int HVSize = 0;
    HorizontalListView HV;
    LinearLayout layChart;
    /**
     * dpHeight is the screen height in dp less 150; dpHeight2 is that less one scale row, and bar
     * heights are scaled against it.
     */
    float dpHeight, dpWidth, dpHeight2;
    /**
     * These defaults are replaced in onCreate before any chart is drawn.
     */
    int TGap = 50, CGap = 30, BGap = 10;
    /**
     * Number of scale rows, counting the baseline row, so the scale has slab - 1 equal steps.
     */
    int slab = 6;
    /**
     * Highest out-of marks among the current results; it sets both the bar scale and the top label
     * of the axis.
     */
    int TotalSlab = 0;

    String ExamID = "";
    VerticalTextView txtMarks;
    TextView txtRollNumber;
    Animation fadeInAnimation, fadeoutAnimation;
    ImageView imgIntro;

    /**
     * Makes the intro image visible when the fade-in starts, then starts the fade-out one second
     * after the fade-in ends.
     */
    Animation.AnimationListener animationListenerIn = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            imgIntro.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Created in the animation callback on the main thread, so the delayed Runnable runs
            // on the main thread even though it is posted from the new thread.
            final Handler threadHandler = new Handler();


            new Thread() {
                public void run() {

                    threadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgIntro.startAnimation(fadeoutAnimation);
                        }
                    }, 1000);

                }
            }.start();
        }
    };


    /**
     * Removes the intro image from the layout once the fade-out finishes.
     */
    Animation.AnimationListener animationListenerOut = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            imgIntro.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_report);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(this);

        ((TextView) findViewById(R.id.txtTitle)).setText("Progress Report");
        spnSubject = (Spinner) findViewById(R.id.spnSubject);
        layMainLayout = (RelativeLayout) findViewById(R.id.layMainLayout);
        txtNoExam = (TextView) findViewById(R.id.txtNoExam);

        dataAsync = new DataAsync();
        subjectAsync = new SubjectAsync();

        // Setting a non-empty adapter in SubjectAsync selects its first item, so this listener
        // also starts the first data load.
        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexing subjectListArray by the spinner position is correct because the spinner
                // adapter is built from subjectArray in the same order.
                sSubjectID = subjectListArray.get(position).get(Key_SubjectId);
                callData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Scales only Y, from 0 to 1, around a pivot at the view's bottom (1.0 relative), so the
        // bar rises from the baseline; fillAfter keeps it at full height afterwards.
        anim = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1);
        anim.setFillAfter(true);
        anim.setDuration(700);


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Divides by density to turn the screen size in pixels into dp.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        // 150 dp are taken off the height used for the chart.
        dpHeight = dpHeight - 150;

        Log.e("Height", " " + dpHeight);
        Log.e("Width", " " + dpWidth);
        TGap = ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 33);
        // CGap is worked out in dp before it is converted, so dpHeight2 stays in dp units; for
        // example, dpHeight 600 gives CGap 100 and dpHeight2 500.
        CGap = Math.round(dpHeight / slab);
        dpHeight2 = dpHeight - CGap;
        CGap = ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), CGap);
        Log.e("Gap", " " + CGap);

        BGap = ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 25);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnimation.setAnimationListener(animationListenerIn);
        fadeoutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeoutAnimation.setAnimationListener(animationListenerOut);

        // The empty frame must exist before any task runs, because DataAsync and createChart write
        // into the views bound here.
        callFirst();
        callSubject();
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), this);
    }

    @Override
    public void onBackPressed() {
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Clears the bar fields and inflates a new chart layout in place of any old one, then rebinds
     * every chart view field to it. Views from a previous subject are therefore dropped, and
     * createChart always adds its rows to a fresh layChart.
     */
    public void callFirst() {
        mExamDate = "";
        mBarColor = "";
        mMraks = "";
        mBarSize = "";

        layMainLayout.removeAllViews();

        RelativeLayout layOuter = (RelativeLayout) View.inflate(this, R.layout.bar_layout, null);

        imgIntro = (ImageView) layOuter.findViewById(R.id.imgIntro);
        txtMarks = (VerticalTextView) layOuter.findViewById(R.id.txtMarks);
        txtRollNumber = (TextView) layOuter.findViewById(R.id.txtRollNumber);
        txtRollNumber.setVisibility(View.GONE);
        txtMarks.setVisibility(View.GONE);
        layChart = (LinearLayout) layOuter.findViewById(R.id.layChart);
        layChart2 = (RelativeLayout) layOuter.findViewById(R.id.layChart2);
        HV = (HorizontalListView) layOuter.findViewById(R.id.HV);
        t = (TextView) layOuter.findViewById(R.id.t);
        t2 = (TextView) layOuter.findViewById(R.id.t2);
        lay_Buble = (LinearLayout) layOuter.findViewById(R.id.lay_Buble);
        layFrizen = (LinearLayout) layOuter.findViewById(R.id.layFrizen);
        v = (RelativeLayout) layOuter.findViewById(R.id.v);

        vBG = layOuter.findViewById(R.id.vBG);

        imgIntro.setVisibility(View.GONE);

        layMainLayout.addView(layOuter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task that has already finished is not marked cancelled either, so cancel is also
        // called on it and has no effect.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!subjectAsync.isCancelled()) {
            subjectAsync.cancel(true);
        }
    }

    /**
     * The running task is cancelled so that its onPostExecute does not draw a stale subject. A new
     * instance is then needed because an AsyncTask can run only once.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSubject() {
        if (!subjectAsync.isCancelled()) {
            subjectAsync.cancel(true);
        }
        subjectAsync = new SubjectAsync();
        MyAsync.callAsync(subjectAsync);
    }

    /**
     * Loads the subject list for the current school and standard, and fills the spinner on the UI
     * thread.
     */
    private class SubjectAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProgressReport.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // The lists are reset on the UI thread before the background step refills them.
            subjectListArray = new ArrayList<HashMap<String, String>>();
            subjectArray = new ArrayList<String>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                List<String> columnJsonList = new ArrayList<String>();

                // Students take both ids from their own login data, while teachers take the school
                // from teacher login data and the standard from a separate session value.
                if (MySession.getisStudent(getApplicationContext())) {
                    columnJsonList.add(OB.SetData("SchoolId", MySession.getLoginData(getApplicationContext(), "SchoolId")));
                    columnJsonList.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));
                } else {
                    columnJsonList.add(OB.SetData("SchoolId", MySession.getLoginTeacherData(getApplicationContext(), "SchoolId")));
                    columnJsonList.add(OB.SetData("StandardId", MySession.getTeacherStandardID(getApplicationContext())));
                }

                Log.e("Subject Para", "-" + columnJsonList.toString());
                Result = GetDataFromSVC.GetData("ED", columnJsonList.toString(), "storeA_GetSubject");
                Log.e("Subject Result", "-" + Result);

                subjectListArray = GetJsonData.getData(Result, "ECOUNT");

                // The names are added in row order, which keeps spinner positions aligned with
                // subjectListArray.
                for (int j = 0; j < subjectListArray.size(); j++) {
                    HashMap<String, String> mData = subjectListArray.get(j);
                    subjectArray.add(mData.get(Key_SubjectName));
                }

            } catch (Exception e) {
                // A failure leaves the lists as filled up to that point, so the spinner can get a
                // partial or empty list; an empty spinner selects nothing, so no data load
                // follows.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The guard with try/catch covers a dialog that is no longer attached, such as
                // after the activity has gone.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayAdapter<String> adapterNote = new ArrayAdapter<String>(ProgressReport.this, R.layout.spinner_text, subjectArray);
            adapterNote.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spnSubject.setAdapter(adapterNote);

        }
    }

    /**
     * Fetches the selected subject's results, turns each one into a bar height and colour in the
     * background, and draws the chart on the UI thread.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd1;
        String Result = "";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pd1 = new ProgressDialog(ProgressReport.this);
            pd1.setMessage("Please Wait...");
            pd1.setCancelable(true);
            pd1.setCanceledOnTouchOutside(false);
            pd1.show();

            // Rebuilds the chart frame before new data arrives, which removes the previous
            // subject's axis and bars.
            callFirst();

            dataArray = new ArrayList<HashMap<String, String>>();
            BarArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                List<String> columnJsonList = new ArrayList<String>();
                columnJsonList.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                columnJsonList.add(OB.SetData(Key_SubjectId, sSubjectID));

                Log.e("Result Para", "-" + columnJsonList.toString());
                Result = GetDataFromSVC.GetData("ED", columnJsonList.toString(), "storeA_9Results");
                Log.e("Result Result", "-" + Result);
                // If the task was cancelled while waiting on the service, it stops before parsing;
                // onPostExecute will then not run.
                if (isCancelled()) {
                    return null;
                }

                dataArray = GetJsonData.getData(Result, "ECOUNT");

                // every bar of the subject is scaled against the subject's highest out-of marks
                TotalSlab = 0;
                for (HashMap<String, String> mapMax : dataArray) {
                    // A non-integer value throws here, and the catch below then empties dataArray.
                    TotalSlab = Math.max(TotalSlab, Integer.parseInt(mapMax.get(Key_OutOfMarkes)));
                }

                for (int i = 0; i < dataArray.size(); i++) {

                    HashMap<String, String> mapData = dataArray.get(i);

                    String mClearData = "";
                    Float mMerkes = Float.parseFloat(mapData.get(Key_Markes));
                    Log.e("TotalSlab", "-" + TotalSlab);

                    String eDate = ConvertDate.yyTOdd3(mapData.get(Key_ExamDate));
                    Float per = Float.parseFloat(mapData.get(Key_Percentage));

                    String Color = "2";

                    // Sets the colour code used by getMyColor: 49 gives "1" (red), 60 gives "2"
                    // (orange), and 69.5 gives "3" (green), because only values up to 69.00 count
                    // as "2".
                    if (per <= 49.00) {
                        Color = "1";
                    } else if (per <= 69.00) {
                        Color = "2";
                    } else {
                        Color = "3";
                    }

                    mClearData = "" + FloatToString.GetData(mMerkes);

                    // The height in dp is worked out first and then converted; for example,
                    // dpHeight2 500, TotalSlab 100 and marks 72 give 500/100*72 = 360.
                    int Height = Math.round((dpHeight2 / TotalSlab) * mMerkes);
                    int h_Pixel = ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), Height);

                    // the first result is drawn as the fixed bar, the rest go to the list
                    if (i == 0) {
                        mExamDate = eDate;
                        mBarColor = Color;
                        mMraks = mClearData;
                        mBarSize = "" + h_Pixel;
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(Key_ExamDate, eDate);
                        map.put(Key_BarColor, Color);
                        map.put(Key_Markes, mClearData);
                        map.put(Key_BarSize, "" + h_Pixel);

                        BarArray.add(map);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // An empty dataArray makes onPostExecute show the "no exam" view, so any partly
                // built BarArray is not displayed.
                dataArray = new ArrayList<HashMap<String, String>>();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (pd1.isShowing()) {
                    pd1.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-empty dataArray means the loop finished with no exception, so the first-bar
            // fields were set and the parseInt calls below have values to read.
            if (dataArray.size() > 0) {
                layMainLayout.setVisibility(View.VISIBLE);
                txtNoExam.setVisibility(View.GONE);

                // Draws the scale into the frame rebuilt in onPreExecute, using the gaps computed
                // in onCreate.
                createChart(TGap, CGap, BGap);

                Animation anim1 = AnimationUtils.loadAnimation(ProgressReport.this.getApplicationContext(), R.anim.slide_up);

                int margin = ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 10);
                int width = ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 30);

                t.setText(mExamDate);
                t2.setText(mMraks);

                // mBarSize already holds converted units, so it is used as the bar height
                // directly.
                int v_height = Integer.parseInt(mBarSize);
                int barColor = Integer.parseInt(mBarColor);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, v_height);
                params.setMargins(margin, 0, margin, 0);
                v.setLayoutParams(params);
                v.setBackgroundColor(getMyColor(barColor));

                layFrizen.setVisibility(View.VISIBLE);
                v.startAnimation(anim);
                lay_Buble.startAnimation(anim1);

                bar_adapter = new Bar_Adapter(ProgressReport.this, BarArray, false, false);
                bar_adapter.notifyDataSetChanged();

                HV.setAdapter(bar_adapter);

                txtMarks.setVisibility(View.VISIBLE);
                txtRollNumber.setVisibility(View.VISIBLE);

                // Set to INVISIBLE first; the fade-in listener shows the image, and after a second
                // the fade-out hides it.
                imgIntro.setVisibility(View.INVISIBLE);
            /* start fade in animation */
                imgIntro.startAnimation(fadeInAnimation);


            } else {
                layMainLayout.setVisibility(View.GONE);
                txtNoExam.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds the vertical scale: a top spacer of TGap, then slab rows from TotalSlab down to 0 in
     * equal integer steps, with the bottom row at half height, then a BGap spacer and a base line
     * in layChart2. HVSize adds up the same heights and sets the bar list's height, so that bars
     * and scale share the same baseline.
     */
    public void createChart(int TGap, int CGap, int BGap) {

        View vLine, vDirection;

        LinearLayout.LayoutParams params, params2;

        LinearLayout layBar = new LinearLayout(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, TGap);
        layBar.setGravity(Gravity.LEFT);
        layBar.setOrientation(LinearLayout.HORIZONTAL);
        layBar.setLayoutParams(params);
        layChart.addView(layBar);

        HVSize = TGap;

        int tExam = TotalSlab;
        // Integer division; for example, TotalSlab 100 gives a step of 20 and labels 100, 80, 60,
        // 40, 20 and a blank for 0.
        int SubExamSlab = tExam / (slab - 1);


        for (int i = slab - 1; i >= 0; i--) {

            LinearLayout layInner = new LinearLayout(this);

            // The baseline row is half a gap high, with its content at the bottom, so the axis
            // ends at the base line; HVSize ends as TGap + 5 * CGap + CGap / 2.
            if (i == 0) {
                int baseLineCGap = CGap / 2;

                layInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, baseLineCGap));
                layInner.setGravity(Gravity.BOTTOM);
                layInner.setOrientation(LinearLayout.HORIZONTAL);
                HVSize = HVSize + baseLineCGap;
            } else {
                layInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CGap));
                layInner.setGravity(Gravity.CENTER);
                layInner.setOrientation(LinearLayout.HORIZONTAL);

                HVSize = HVSize + CGap;
            }

            TextView txtText = new TextView(this);
            txtText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // A label that reaches 0 is left blank.
            if (tExam == 0) {
                txtText.setText("");
            } else {
                txtText.setText("" + tExam);
            }

            tExam = tExam - SubExamSlab;
            txtText.setTextSize(14.00f);
            txtText.setTextColor(getResources().getColor(R.color.clr_Black));

            vLine = new View(this);
            params2 = new LinearLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 10), ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 1));
            params2.setMargins(5, 0, 0, 0);
            vLine.setLayoutParams(params2);

            // Only the bottom row has no tick, because the base line drawn below marks it.
            if (i != 0) {
                vLine.setBackgroundColor(getResources().getColor(R.color.clr_Black));
            }

            vDirection = new View(this);
            // One full-height line per row; stacked, they form the continuous vertical axis.
            vDirection.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT));
            vDirection.setBackgroundColor(getResources().getColor(R.color.clr_Black));

            layInner.addView(txtText);
            layInner.addView(vLine);
            layInner.addView(vDirection);

            layChart.addView(layInner);
        }

        LinearLayout layBaseBar = new LinearLayout(this);
        layBaseBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, BGap));

        layChart.addView(layBaseBar);


        View vBase = new View(this);
        // A full-width line sitting BGap above the bottom of layChart2, which matches the height
        // of the spacer added just above.
        RelativeLayout.LayoutParams mParamsBase = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ConverPIXtoDPI.PIXtoDPI(getApplicationContext(), 1));
        mParamsBase.setMargins(0, 0, 0, BGap);
        mParamsBase.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vBase.setLayoutParams(mParamsBase);
        vBase.setBackgroundColor(getResources().getColor(R.color.clr_Black));
        layChart2.addView(vBase);

        // Makes the bar list exactly as tall as the scale rows above the BGap spacer.
        params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, HVSize);
        HV.setLayoutParams(params2);
    }

    /**
     * Maps colour code 1 to red and 2 to orange; any other value, including 3, gives green.
     */
    public int getMyColor(int s) {
        if (s == 1) {
            return getResources().getColor(R.color.clr_p_Red);
        } else if (s == 2) {
            return getResources().getColor(R.color.clr_p_Orande);
        } else {
            return getResources().getColor(R.color.clr_p_Green);
        }

    }
}
