/*
 * Shows a subject's practice questions one at a time, with each question and option held as base64
 * image text. A background task reads every question from the subject's downloaded exam database
 * into Exam_Array, one map per question. It shuffles each question's options and records which
 * letter now holds the right one, and when it finishes it shows the first question. setImages
 * moves to a position and draws the question and its options, and setColor colours the borders and
 * the answer line from the map's selected and right letters. Each question takes a choice only
 * once, so the first tap stays.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

// Practice: the subject's questions one at a time; a tap on an option tells whether it is right.
public class Exam_Practice extends AppCompatActivity {

    /**
     * Letters, Columns, LayIds and ImgIds run in parallel: index i names the same option slot in
     * each, so all four must keep the same order and the same length of seven.
     */
    static final String[] Letters = {"A", "B", "C", "D", "E", "F", "H"};
    static final String[] Columns = {MyDatabaseHelper_External.C_IQ_AnsA, MyDatabaseHelper_External.C_IQ_AnsB,
            MyDatabaseHelper_External.C_IQ_AnsC, MyDatabaseHelper_External.C_IQ_AnsD, MyDatabaseHelper_External.C_IQ_AnsE,
            MyDatabaseHelper_External.C_IQ_AnsF, MyDatabaseHelper_External.C_IQ_AnsH};
    static final int[] LayIds = {R.id.layAnsA, R.id.layAnsB, R.id.layAnsC, R.id.layAnsD, R.id.layAnsE, R.id.layAnsF, R.id.layAnsH};
    static final int[] ImgIds = {R.id.imgAnsA, R.id.imgAnsB, R.id.imgAnsC, R.id.imgAnsD, R.id.imgAnsE, R.id.imgAnsF, R.id.imgAnsH};

    TextView txtTitle, txtCurrentQuestion, txtTotalQuestion, txtAnswer;
    LinearLayout layMain, layPrevious, layNext;
    ImageView imgQuestion;
    /**
     * Filled in onCreate, index by index, from LayIds and ImgIds, so these arrays are sized to
     * match those seven entries.
     */
    LinearLayout[] layAns = new LinearLayout[7];
    ImageView[] imgAns = new ImageView[7];

    /**
     * Holds one map per question: its id, the question image, the seven option columns after
     * shuffling, the selected letter ("" until answered) and the right letter. onPreExecute
     * replaces it with a new list for each load.
     */
    ArrayList<HashMap<String, String>> Exam_Array = new ArrayList<>();
    /**
     * Index into Exam_Array of the question on screen. The option, previous and next listeners and
     * setColor all read it.
     */
    int currentPoss;
    String mSubjectID = "";
    GetExamAsync getExamAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_practice);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        // Used both to find the subject's exam database file and to pick its questions in the
        // query.
        mSubjectID = getIntent().getStringExtra("SID");

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Practice");
        txtCurrentQuestion = (TextView) findViewById(R.id.txtCurrentQuestion);
        txtTotalQuestion = (TextView) findViewById(R.id.txtTotalQuestion);
        txtAnswer = (TextView) findViewById(R.id.txtAnswer);
        layMain = (LinearLayout) findViewById(R.id.layMain);
        layPrevious = (LinearLayout) findViewById(R.id.layPrevious);
        layNext = (LinearLayout) findViewById(R.id.layNext);
        imgQuestion = (ImageView) findViewById(R.id.imgQuestion);

        for (int i = 0; i < LayIds.length; i++) {
            // Copied into a final local so that each listener keeps its own slot's letter.
            final String sLetter = Letters[i];
            layAns[i] = (LinearLayout) findViewById(LayIds[i]);
            imgAns[i] = (ImageView) findViewById(ImgIds[i]);
            layAns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored in the current question's map, so it survives moving
                    // away and back, and setImages redraws from it.
                    HashMap<String, String> map = Exam_Array.get(currentPoss);
                    String sSelected = "" + map.get(MyDatabaseHelper_External.C_IQ_AnsSelected);
                    // Only an unanswered question takes a choice. Once a letter is stored, further
                    // taps change nothing. The "" prefix above turns an absent key into the text
                    // "null", which also counts as answered.
                    if (sSelected.equals("")) {
                        map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, sLetter);
                        setColor();
                    }
                }
            });
        }

        // setImages hides previous and next at the two ends, so these taps never step outside
        // Exam_Array.
        layPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImages(currentPoss - 1);
            }
        });

        layNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImages(currentPoss + 1);
            }
        });

        // Stays hidden until the first question is drawn. With no questions, setImages is never
        // called and it stays hidden.
        layMain.setVisibility(View.GONE);
        getExamAsync = new GetExamAsync();
        // MyAsync runs the task on the thread pool rather than the serial queue.
        MyAsync.callAsync(getExamAsync);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes AsyncTask skip onPostExecute, so the task does not draw into this
        // screen's views after it is destroyed.
        if (!getExamAsync.isCancelled()) {
            getExamAsync.cancel(true);
        }
    }

    /**
     * Shows the question at poss, which must be a valid index into Exam_Array. For example, with
     * 10 questions, poss 9 shows "10" and hides next, and poss 0 hides previous. With a single
     * question both are hidden.
     */
    public void setImages(int poss) {
        currentPoss = poss;
        layMain.setVisibility(View.VISIBLE);
        txtCurrentQuestion.setText("" + (poss + 1));
        layNext.setVisibility(poss == Exam_Array.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        layPrevious.setVisibility(poss == 0 ? View.INVISIBLE : View.VISIBLE);

        HashMap<String, String> map = Exam_Array.get(poss);
        imgQuestion.setImageBitmap(getImageToBase64(map.get(MyDatabaseHelper_External.C_IQ_Question)));
        for (int i = 0; i < Columns.length; i++) {
            // An empty option decodes to null, so its row is hidden. Because the shuffle packs the
            // filled options into the first slots, a four-option question shows only A to D.
            Bitmap bitmap = getImageToBase64(map.get(Columns[i]));
            imgAns[i].setImageBitmap(bitmap);
            layAns[i].setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        }
        // Redraws the borders from this question's stored answer, replacing the colours of the
        // question shown before.
        setColor();
    }

    /**
     * Colours the option borders for the question at currentPoss. Before an answer all are grey.
     * After one, the right letter's slot gets the green border and a wrongly chosen slot the red
     * one. For example, with right C and chosen A, C is green, A is red, the rest are grey, and
     * the line names C as the right answer.
     */
    public void setColor() {
        HashMap<String, String> map = Exam_Array.get(currentPoss);
        String sRight = "" + map.get(MyDatabaseHelper_External.C_IQ_AnsRight);
        String sSelected = "" + map.get(MyDatabaseHelper_External.C_IQ_AnsSelected);

        for (int i = 0; i < Letters.length; i++) {
            int iBack = R.drawable.gray_boarder_curv;
            if (!sSelected.equals("")) {
                if (Letters[i].equals(sRight)) {
                    iBack = R.drawable.green_boarder_curv;
                } else if (Letters[i].equals(sSelected)) {
                    iBack = R.drawable.red_boarder_curv;
                }
            }
            layAns[i].setBackgroundResource(iBack);
        }

        // The result line appears only once an answer is stored.
        if (sSelected.equals("")) {
            txtAnswer.setVisibility(View.GONE);
        } else {
            txtAnswer.setVisibility(View.VISIBLE);
            if (sSelected.equals(sRight)) {
                txtAnswer.setText("Right Answer");
                txtAnswer.setTextColor(0xFF388E3C);
            } else {
                txtAnswer.setText("Wrong Answer, the right answer is " + sRight);
                txtAnswer.setTextColor(0xFFD32F2F);
            }
        }
    }

    /**
     * Turns base64 text into a bitmap. Returns null for null, empty or "null" text. It also
     * returns null when decoding throws, or when BitmapFactory cannot read the bytes as an image.
     */
    public Bitmap getImageToBase64(String mImage) {
        Bitmap image = null;
        // The text "null" appears where a value was built as "" plus a null string.
        if (mImage != null && !mImage.equals("") && !mImage.equals("null")) {
            try {
                byte[] decodeByte = Base64.decode(mImage, Base64.DEFAULT);
                image = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    private class GetExamAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // A fresh list is created on the main thread for each load, before doInBackground
            // fills it.
            Exam_Array = new ArrayList<>();
            proggressDialog = new ProgressDialog(Exam_Practice.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The path is split at its last slash into folder and file name, which
                // MyDatabaseHelper_External takes separately. For example, …/files/Exam/12.db
                // gives …/files/Exam and 12.db.
                String filePath = URLString.getSubjectExamDBPath(getApplicationContext(), mSubjectID);
                String dbPath = filePath.substring(0, filePath.lastIndexOf("/"));
                String dbName = filePath.substring(filePath.lastIndexOf("/") + 1);
                MyDatabaseHelper_External myDB = new MyDatabaseHelper_External(getApplicationContext(), dbPath, dbName);
                Cursor cursor = myDB.getQuestion(mSubjectID, "");
                Log.e("cursor Size", "-" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        // A row that throws is skipped, and the remaining rows still load.
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(MyDatabaseHelper_External.C_IQ_QuestionId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_QuestionId)));
                            map.put(MyDatabaseHelper_External.C_IQ_Question, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_Question)));
                            map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "");
                            map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "");

                            // The stored first option is the correct answer; the options are shown shuffled
                            String mRightAns = "" + cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsA));
                            // Only non-empty options are kept, so an absent option never takes a
                            // slot.
                            ArrayList<String> arrList = new ArrayList<>();
                            for (int i = 0; i < Columns.length; i++) {
                                String mTag = "" + cursor.getString(cursor.getColumnIndex(Columns[i]));
                                if (!mTag.equals("") && !mTag.equals("null")) {
                                    arrList.add(mTag);
                                }
                            }
                            Collections.shuffle(arrList);
                            for (int i = 0; i < Columns.length; i++) {
                                // The filled options go into the first slots in shuffled order,
                                // and the remaining slots get "". The slot whose text equals the
                                // stored first option gives the right letter. For example, options
                                // p, q, r shuffled to r, p, q put p, the right one, in slot B. If
                                // two options share the text, the later slot wins.
                                String mOption = i < arrList.size() ? arrList.get(i) : "";
                                map.put(Columns[i], mOption);
                                if (!mOption.equals("") && mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, Letters[i]);
                                }
                            }
                            Exam_Array.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                // Closed once every row has been read, including when the cursor is empty.
                cursor.close();
                myDB.closeDB();
                myDB.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            // The total is shown as "/n" next to the current number, for example "3" then "/10".
            txtTotalQuestion.setText("/" + Exam_Array.size());
            // With no questions nothing is drawn, since setImages needs index 0 to exist.
            if (Exam_Array.size() != 0) {
                setImages(0);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "No Questions Available", 1);
            }
        }
    }
}
