/*
 * Shows a finished exam's questions one at a time, with the user's chosen answer and the right one
 * marked in colour. onCreate binds the views, hides the main panel and starts GetExamAsync. That
 * task reads the result rows into Exam_Array off the UI thread, then shows question 0 on the UI
 * thread. From then on, the Previous and Next buttons call setImages with a neighbouring index.
 * setImages swaps the decoded Base64 images and sizes their views, then setColor paints the answer
 * borders from the stored selected and right answers.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConverPIXtoDPI;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowResult_Details extends AppCompatActivity {

    /**
     * Zero-based index into Exam_Array of the question on screen. Only setImages writes it;
     * setColor and both click listeners read it.
     */
    int currentPoss;
    /**
     * One map per result row, keyed by the database column-name constants. onPreExecute replaces
     * it with a fresh list, and doInBackground fills it before any index is read.
     */
    ArrayList<HashMap<String, String>> Exam_Array = new ArrayList<>();
    /**
     * The decoded images stay in fields so the next setImages call can recycle them before it
     * decodes the next question's images.
     */
    Bitmap bitmapQuestion, bitmapA, bitmapB, bitmapC, bitmapD, bitmapE, bitmapF, bitmapH;
    TextView txtTitle, txtExamName, txtCurrentQuestion, txtTotalQuestion, txtExamMarks;
    LinearLayout layPrevious, layNext;
    ImageView imgQuestion, imgAnsA, imgAnsB, imgAnsC, imgAnsD, imgAnsE, imgAnsF, imgAnsH;
    RelativeLayout layMain, layAnsA, layAnsB, layAnsC, layAnsD, layAnsE, layAnsF, layAnsH;
    /**
     * Border containers whose background setColor sets. They are separate from the layAnsX rows,
     * which setImages shows or hides.
     */
    RelativeLayout layAnsBGA, layAnsBGB, layAnsBGC, layAnsBGD, layAnsBGE, layAnsBGF, layAnsBGH;
    /**
     * The current loading task. callExam replaces it and onDestroy cancels it.
     */
    GetExamAsync getExamAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_result_details);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Result Details");

        imgQuestion = (ImageView) findViewById(R.id.imgQuestion);
        imgAnsA = (ImageView) findViewById(R.id.imgAnsA);
        imgAnsB = (ImageView) findViewById(R.id.imgAnsB);
        imgAnsC = (ImageView) findViewById(R.id.imgAnsC);
        imgAnsD = (ImageView) findViewById(R.id.imgAnsD);
        imgAnsE = (ImageView) findViewById(R.id.imgAnsE);
        imgAnsF = (ImageView) findViewById(R.id.imgAnsF);
        imgAnsH = (ImageView) findViewById(R.id.imgAnsH);

        layAnsA = (RelativeLayout) findViewById(R.id.layAnsA);
        layAnsB = (RelativeLayout) findViewById(R.id.layAnsB);
        layAnsC = (RelativeLayout) findViewById(R.id.layAnsC);
        layAnsD = (RelativeLayout) findViewById(R.id.layAnsD);
        layAnsE = (RelativeLayout) findViewById(R.id.layAnsE);
        layAnsF = (RelativeLayout) findViewById(R.id.layAnsF);
        layAnsH = (RelativeLayout) findViewById(R.id.layAnsH);
        layMain = (RelativeLayout) findViewById(R.id.layMain);

        layAnsBGA = (RelativeLayout) findViewById(R.id.layAnsBGA);
        layAnsBGB = (RelativeLayout) findViewById(R.id.layAnsBGB);
        layAnsBGC = (RelativeLayout) findViewById(R.id.layAnsBGC);
        layAnsBGD = (RelativeLayout) findViewById(R.id.layAnsBGD);
        layAnsBGE = (RelativeLayout) findViewById(R.id.layAnsBGE);
        layAnsBGF = (RelativeLayout) findViewById(R.id.layAnsBGF);
        layAnsBGH = (RelativeLayout) findViewById(R.id.layAnsBGH);

        // Stays hidden until setImages first runs. If the result has no rows, setImages is never
        // called and the panel never appears.
        layMain.setVisibility(View.GONE);

        txtCurrentQuestion = (TextView) findViewById(R.id.txtCurrentQuestion);
        txtTotalQuestion = (TextView) findViewById(R.id.txtTotalQuestion);
        layPrevious = (LinearLayout) findViewById(R.id.layPrevious);
        layNext = (LinearLayout) findViewById(R.id.layNext);
        txtExamName = (TextView) findViewById(R.id.txtExamName);
        txtTotalQuestion = (TextView) findViewById(R.id.txtTotalQuestion);


        layPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Previous is hidden at index 0, so this click can only happen when currentPoss -
                // 1 is still a valid index.
                setImages((currentPoss - 1));
            }
        });


        layNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next is hidden on the last question, so currentPoss + 1 never runs past the end
                // of Exam_Array.
                setImages((currentPoss + 1));
            }
        });


        // Builds an instance before callExam runs, so callExam and onDestroy can call isCancelled
        // on it without a null check.
        getExamAsync = new GetExamAsync();

        callExam();
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = this.getWindow().getDecorView();
        DrawerAction.Config(view, this);
    }

    @Override
    public void onBackPressed() {
        // Back navigation goes ahead only when DrawerAction.isBack() returns true; otherwise the
        // press is ignored here.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }


    /**
     * Shows question poss: it updates the counter and navigation buttons, frees the previous
     * bitmaps, decodes and sizes the new images, and finally recolours the borders. poss must be a
     * valid index into Exam_Array.
     */
    public void setImages(int poss) {
        currentPoss = poss;
        layMain.setVisibility(View.VISIBLE);
        // Shown one-based, so index 0 displays as "1", next to the "/N" total set in
        // onPostExecute.
        txtCurrentQuestion.setText("" + (poss + 1));

        // With a single question, index 0 is both first and last, so both Previous and Next are
        // hidden.
        if (currentPoss == (Exam_Array.size() - 1)) {
            layNext.setVisibility(View.GONE);
        } else {
            layNext.setVisibility(View.VISIBLE);
        }
        if (currentPoss == 0) {
            layPrevious.setVisibility(View.GONE);
        } else {
            layPrevious.setVisibility(View.VISIBLE);
        }

        // On the first call, and for any answer slot left null last time, recycle throws
        // NullPointerException. The catch only logs it, and the fields are then overwritten below.
        try {
            bitmapQuestion.recycle();
            bitmapQuestion = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bitmapA.recycle();
            bitmapA = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bitmapB.recycle();
            bitmapB = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bitmapC.recycle();
            bitmapC = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bitmapD.recycle();
            bitmapD = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bitmapE.recycle();
            bitmapE = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bitmapF.recycle();
            bitmapF = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bitmapH.recycle();
            bitmapH = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The question image decides everything: if it is missing or cannot be decoded, the else
        // branch blanks it and hides all seven answer rows, without looking at the answer columns.
        bitmapQuestion = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_Question)));
        if (bitmapQuestion != null) {

            imgQuestion.setImageBitmap(bitmapQuestion);
            LinearLayout.LayoutParams params;
            // maxWidth minus the margin dimension gives screenSize. The question view and every
            // answer view below compare their widths against this one value.
            int maxWidth = ConverPIXtoDPI.getWidth(getApplicationContext());
            int margin = Math.round(getApplicationContext().getResources().getDimension(R.dimen.margin));

            // Images wider than the available space are stretched to match the parent instead
            int forSetWidth = (bitmapQuestion.getWidth() + 200);
            // Example: maxWidth 1080 and margin 32 give screenSize 1048. A 900-pixel question
            // gives 1100, which is at least 1048, so it uses MATCH_PARENT. A 700-pixel question
            // gives 900, so it gets a fixed width of 900.
            int screenSize = maxWidth - margin;
            if (screenSize <= forSetWidth) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams(forSetWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            imgQuestion.setLayoutParams(params);

            RelativeLayout.LayoutParams ll;


            bitmapA = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_AnsA)));
            if (bitmapA != null) {
                layAnsA.setVisibility(View.VISIBLE);
                // Answer images add 100 pixels of width instead of the question's 200. With
                // screenSize 1048, an answer wider than 947 pixels fills the parent.
                int forSetWidth1 = bitmapA.getWidth() + 100;
                if (screenSize <= forSetWidth1) {
                    ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    ll = new RelativeLayout.LayoutParams(forSetWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                imgAnsA.setLayoutParams(ll);
                imgAnsA.setImageBitmap(bitmapA);
            } else {
                // A missing or undecodable answer hides its whole row, so questions with fewer
                // options show only the rows that have images.
                layAnsA.setVisibility(View.GONE);
            }


            bitmapB = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_AnsB)));
            if (bitmapB != null) {
                layAnsB.setVisibility(View.VISIBLE);

                int forSetWidth1 = bitmapB.getWidth() + 100;
                if (screenSize <= forSetWidth1) {
                    ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    ll = new RelativeLayout.LayoutParams(forSetWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                imgAnsB.setLayoutParams(ll);
                imgAnsB.setImageBitmap(bitmapB);
            } else {
                layAnsB.setVisibility(View.GONE);
            }

            bitmapC = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_AnsC)));
            if (bitmapC != null) {
                layAnsC.setVisibility(View.VISIBLE);
                int forSetWidth1 = bitmapC.getWidth() + 100;
                if (screenSize <= forSetWidth1) {
                    ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    ll = new RelativeLayout.LayoutParams(forSetWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                imgAnsC.setLayoutParams(ll);
                imgAnsC.setImageBitmap(bitmapC);

            } else {
                layAnsC.setVisibility(View.GONE);
            }

            bitmapD = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_AnsD)));
            if (bitmapD != null) {
                layAnsD.setVisibility(View.VISIBLE);
                int forSetWidth1 = bitmapD.getWidth() + 100;
                if (screenSize <= forSetWidth1) {
                    ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    ll = new RelativeLayout.LayoutParams(forSetWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                imgAnsD.setLayoutParams(ll);
                imgAnsD.setImageBitmap(bitmapD);

            } else {
                layAnsD.setVisibility(View.GONE);
            }

            bitmapE = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_AnsE)));
            if (bitmapE != null) {
                layAnsE.setVisibility(View.VISIBLE);
                int forSetWidth1 = bitmapE.getWidth() + 100;
                if (screenSize <= forSetWidth1) {
                    ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    ll = new RelativeLayout.LayoutParams(forSetWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                imgAnsE.setLayoutParams(ll);
                imgAnsE.setImageBitmap(bitmapE);
            } else {
                layAnsE.setVisibility(View.GONE);
            }

            bitmapF = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_AnsF)));
            if (bitmapF != null) {
                layAnsF.setVisibility(View.VISIBLE);
                int forSetWidth1 = bitmapF.getWidth() + 100;
                if (screenSize <= forSetWidth1) {
                    ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    ll = new RelativeLayout.LayoutParams(forSetWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                imgAnsF.setLayoutParams(ll);
                imgAnsF.setImageBitmap(bitmapF);
            } else {
                layAnsF.setVisibility(View.GONE);
            }

            bitmapH = getImageToBase64(Exam_Array.get(poss).get((MyDatabaseHelper_External.C_IQ_AnsH)));
            if (bitmapH != null) {
                layAnsH.setVisibility(View.VISIBLE);
                int forSetWidth1 = bitmapH.getWidth() + 100;
                if (screenSize <= forSetWidth1) {
                    ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    ll = new RelativeLayout.LayoutParams(forSetWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                imgAnsH.setLayoutParams(ll);
                imgAnsH.setImageBitmap(bitmapH);
            } else {
                layAnsH.setVisibility(View.GONE);
            }

        } else {
            // Clearing the question view drops any bitmap set for an earlier question, which was
            // recycled above.
            imgQuestion.setImageBitmap(null);
            layAnsA.setVisibility(View.GONE);
            layAnsB.setVisibility(View.GONE);
            layAnsC.setVisibility(View.GONE);
            layAnsD.setVisibility(View.GONE);
            layAnsE.setVisibility(View.GONE);
            layAnsF.setVisibility(View.GONE);
            layAnsH.setVisibility(View.GONE);
        }

        // Runs last because it reads currentPoss, which was set at the top of this method.
        setColor();
    }

    /**
     * Paints the seven answer borders for currentPoss. All start gray. A correct pick turns green.
     * A wrong pick turns red, and the right answer turns green. A skipped question stays all gray.
     */
    public void setColor() {

        HashMap<String, String> mapData = Exam_Array.get(currentPoss);

        // Concatenating with "" turns a missing or null value into the text "null". The checks
        // below therefore compare against "null" as well as "".
        String getAnsRight = "" + mapData.get(MyDatabaseHelper_External.C_IQ_AnsRight);
        String getAnsSelected = "" + mapData.get(MyDatabaseHelper_External.C_IQ_AnsSelected);

        // Every border is reset first, so colours from the previous question never carry over.
        layAnsBGA.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGB.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGC.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGD.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGE.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGF.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGH.setBackgroundResource(R.drawable.gray_boarder_curv);


        // No answer was selected, so the question counts as skipped and every border stays gray.
        if (getAnsSelected.equals("") || getAnsSelected.equals("null")) {

        } else {

            if (getAnsRight.equals(getAnsSelected)) {
                if (getAnsSelected.equals("A")) {
                    layAnsBGA.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsSelected.equals("B")) {
                    layAnsBGB.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsSelected.equals("C")) {
                    layAnsBGC.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsSelected.equals("D")) {
                    layAnsBGD.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsSelected.equals("E")) {
                    layAnsBGE.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsSelected.equals("F")) {
                    layAnsBGF.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsSelected.equals("H")) {
                    layAnsBGH.setBackgroundResource(R.drawable.green_boarder_curv);
                }
            } else {

                // Example: right "B" and selected "D". Border D turns red, then border B turns
                // green. If the selected letter is not one of A to H, no red border is drawn.
                if (getAnsSelected.equals("A")) {
                    layAnsBGA.setBackgroundResource(R.drawable.red_boarder_curv);
                } else if (getAnsSelected.equals("B")) {
                    layAnsBGB.setBackgroundResource(R.drawable.red_boarder_curv);
                } else if (getAnsSelected.equals("C")) {
                    layAnsBGC.setBackgroundResource(R.drawable.red_boarder_curv);
                } else if (getAnsSelected.equals("D")) {
                    layAnsBGD.setBackgroundResource(R.drawable.red_boarder_curv);
                } else if (getAnsSelected.equals("E")) {
                    layAnsBGE.setBackgroundResource(R.drawable.red_boarder_curv);
                } else if (getAnsSelected.equals("F")) {
                    layAnsBGF.setBackgroundResource(R.drawable.red_boarder_curv);
                } else if (getAnsSelected.equals("H")) {
                    layAnsBGH.setBackgroundResource(R.drawable.red_boarder_curv);
                }


                // This runs after the red step, so the right answer's border is green even when
                // the selection matches no letter.
                if (getAnsRight.equals("A")) {
                    layAnsBGA.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsRight.equals("B")) {
                    layAnsBGB.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsRight.equals("C")) {
                    layAnsBGC.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsRight.equals("D")) {
                    layAnsBGD.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsRight.equals("E")) {
                    layAnsBGE.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsRight.equals("F")) {
                    layAnsBGF.setBackgroundResource(R.drawable.green_boarder_curv);
                } else if (getAnsRight.equals("H")) {
                    layAnsBGH.setBackgroundResource(R.drawable.green_boarder_curv);
                }
            }
        }

    }


    /**
     * Returns null for a null, empty or "null" string, or when BitmapFactory cannot decode the
     * bytes. Callers treat null as "no image" and hide the matching view.
     */
    public Bitmap getImageToBase64(String name) {
        Bitmap imageBitmap = null;
        if (name == null || name.equals("") || name.equals("null")) {

        } else {
            // Base64.decode throws IllegalArgumentException on malformed input. Nothing here
            // catches it, so it reaches the caller.
            byte[] decodedImage = Base64.decode(name, Base64.DEFAULT);
            imageBitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
        }
        return imageBitmap;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops a load still in progress, so onPostExecute does not
        // run against a destroyed activity.
        if (!getExamAsync.isCancelled()) {
            getExamAsync.cancel(true);
        }

    }


    public void callExam() {
        // An AsyncTask instance can be executed only once. Any earlier task is cancelled and a new
        // one is built for every call.
        if (!getExamAsync.isCancelled()) {
            getExamAsync.cancel(true);
        }

        getExamAsync = new GetExamAsync();
        // Execution is handed to MyAsync.callAsync instead of calling execute directly.
        MyAsync.callAsync(getExamAsync);
    }

    private class GetExamAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Shown from onPreExecute until onPostExecute, with outside touches disabled, while the
         * rows load.
         */
        ProgressDialog proggressDialog;
        String Result = "";


        /**
         * Per-run tallies filled during doInBackground: each row adds one to either iSkipped or
         * iSelected, and each selected row adds one to either iCorrect or iWrong.
         */
        int iTotal = 0, iSelected = 0, iCorrect = 0, iWrong = 0, iSkipped = 0;

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // A new list is created on the UI thread before loading, so rows from a cancelled
            // earlier run cannot mix with this run's rows.
            Exam_Array = new ArrayList<HashMap<String, String>>();
            proggressDialog = new ProgressDialog(ShowResult_Details.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                MyDatabaseHelper_Result mDb = new MyDatabaseHelper_Result(getApplicationContext());

                // Rows are fetched for the exam whose UID is stored in TempData.Result_Map under
                // C_E_UID.
                Cursor cursor = mDb.getExamResult(TempData.Result_Map.get(MyDatabaseHelper_Result.C_E_UID));


                Log.e("cursor Size", "-" + cursor.getCount());
                // The cursor's count, taken before any row is read, so it includes rows that later
                // fail and are not added.
                iTotal = cursor.getCount();
                if (cursor.moveToFirst()) {
                    do {
                        // A failure on one row skips that row only; the loop goes on with the next
                        // row.
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put(MyDatabaseHelper_Result.C_IQ_QuestionId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_QuestionId)));
                            map.put(MyDatabaseHelper_Result.C_IQ_Question, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_Question)));
                            map.put(MyDatabaseHelper_Result.C_IQ_Ans, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_Ans)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsA, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsA)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsB, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsB)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsC, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsC)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsD, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsD)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsE, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsE)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsF, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsF)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsH, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsH)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsSelected, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsSelected)));
                            map.put(MyDatabaseHelper_Result.C_IQ_AnsRight, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsRight)));

                            // Read again with "" in front, so a null column becomes "null" and
                            // matches the skipped test below.
                            String AnsSelected = "" + cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsSelected));
                            String AnsRight = "" + cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsRight));


                            // Example: selected "null" counts as skipped. Selected "C" with right
                            // "C" counts as selected and correct. Selected "C" with right "A"
                            // counts as selected and wrong.
                            if (AnsSelected.equals("") || AnsSelected.equals("null")) {
                                iSkipped++;
                            } else {
                                iSelected++;

                                if (AnsSelected.equals(AnsRight)) {
                                    iCorrect++;
                                } else {
                                    iWrong++;
                                }
                            }


                            // Added only after every column read above succeeds, so each map in
                            // Exam_Array holds all twelve keys.
                            Exam_Array.add(map);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());

                }
                // Reached only when nothing above throws; an exception jumps to the outer catch,
                // and the list keeps whatever rows were added so far.
                cursor.close();
                mDb.closeDB();
                mDb.close();

            } catch (Exception e) {
                e.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // Dismissed only if still showing. The dialog is always created in onPreExecute, so it
            // is never null here.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            // Uses the number of rows actually loaded, not iTotal. For 25 loaded rows this shows
            // "/25" beside the current-question counter.
            txtTotalQuestion.setText("/" + Exam_Array.size());

            // With no rows, setImages is skipped. That avoids Exam_Array.get(0) on an empty list
            // and leaves the main panel hidden.
            if (Exam_Array.size() != 0) {
                setImages(0);
            }

            // A missing exam name is shown as the text "null", because of the string
            // concatenation.
            txtExamName.setText("" + TempData.Result_Map.get(MyDatabaseHelper_Result.C_E_ExamName));


        }
    }
}
