/*
 * Runs a timed multiple-choice test for one subject, from setup through scoring. A setup dialog
 * that cannot be cancelled first looks up the subject name and counts the questions available for
 * the chosen chapters. It also copies the exam name, question count, marks, minutes and incorrect
 * marks into activity fields. Starting loads questions from the subject's external database into
 * Exam_Array, shuffles each question's options and records which letter now holds the right one;
 * setImages then shows one question at a time as decoded Base64 images, and answer taps write the
 * chosen letter back into the same list. Submitting writes the exam and every answer to the result
 * database, tallies right and wrong answers, passes a summary to GetDataFromSVC.GetData for
 * student sessions, and opens ShowResult. The three tasks held in fields are replaced by fresh
 * instances on each run, and onDestroy cancels them.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import edu.lannerel.utils.ConverPIXtoDPI;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Exam_Test extends AppCompatActivity {

    /**
     * The question image plus up to seven option images. Options are lettered A to F and then H,
     * with no G, and the same lettering is used for the map keys, the layouts and the stored
     * selections.
     */
    ImageView imgQuestion,
            imgAnsA, imgAnsB, imgAnsC, imgAnsD, imgAnsE, imgAnsF, imgAnsH;

    /**
     * Each layAnsX is the tap target for one option and is hidden when that option has no image.
     * layMain holds the question area and stays GONE until the first question is shown.
     */
    RelativeLayout layAnsA, layAnsB, layAnsC, layAnsD, layAnsE, layAnsF, layAnsH, layMain;
    /**
     * Option backgrounds that setColor redraws to mark which option is selected.
     */
    RelativeLayout layAnsBGA, layAnsBGB, layAnsBGC, layAnsBGD, layAnsBGE, layAnsBGF, layAnsBGH;

    /**
     * txtSelectedChapter and txtNumberOfChapter sit in the setup dialog's layout and are bound in
     * StartDialog.onCreate, not in the activity's onCreate.
     */
    TextView txtTitle, txtNumberOfChapter, txtSelectedChapter;

    /**
     * Shows the 1-based position of the current question and "/total" for the loaded exam.
     */
    TextView txtCurrentQuestion, txtTotalQuestion;
    LinearLayout layPrevious, layNext;

    /**
     * One map per loaded question, keyed by MyDatabaseHelper_External column names. AnsRight holds
     * the letter of the correct option after shuffling, AnsSelected holds the letter the user
     * tapped ("" when none), and Ans holds the original correct text. GetExamAsync replaces this
     * list and fills it off the UI thread; the UI reads it only after that task's onPostExecute.
     */
    ArrayList<HashMap<String, String>> Exam_Array = new ArrayList<>();

    /**
     * Bitmaps currently on screen. setImages recycles each one before decoding the next question's
     * images, so only one question's pixels are held at a time.
     */
    Bitmap bitmapQuestion, bitmapA, bitmapB, bitmapC, bitmapD, bitmapE, bitmapF, bitmapH;

    /**
     * Index into Exam_Array of the question on screen. Only setImages assigns it; answer taps and
     * setColor read it.
     */
    int currentPoss;

    /**
     * Current instance of each task. An AsyncTask can execute only once, so the call* methods
     * build a new instance each time instead of re-running these.
     */
    GetExamAsync getExamAsync;
    GetCountAsync getCountAsync;
    GetSaveAsync getSaveAsync;

    /**
     * Request code for Chapter_Selection. onActivityResult does not check it and recounts on any
     * result.
     */
    int RequestCodeChapter = 1;

    /**
     * Submit control. It becomes visible once the last question is reached.
     */
    LinearLayout layShowResult;

    TextView txtTimer;

    /**
     * Number of questions available for the current chapter selection, set by GetCountAsync. Start
     * refuses to begin while this is 0.
     */
    int mQCount = 0;
    /**
     * Setup values copied as raw text from the dialog on Start. They are parsed only where a
     * number is needed: sTime in callTimer and sCorrectMarks in GetSaveAsync. sIncorrect is stored
     * and sent as text.
     */
    String sExamName = "", sQuestions = "", sCorrectMarks = "", sTime = "", sIncorrect = "";

    /**
     * Subject id from the "SID" extra. It is used to locate the subject's exam database and to
     * match the subject row.
     */
    String mSubjectID = "";

    /**
     * Binds views and listeners, creates idle task instances, shows the setup dialog and makes
     * sure the result tables exist. Nothing about the exam is loaded here; loading waits for Start
     * in the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_test);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        // Registers this activity in the shared TempData.Activity_Array list.
        TempData.Activity_Array.add(this);

        String apptitle = "Test";
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(apptitle);

        imgQuestion = findViewById(R.id.imgQuestion);

        imgAnsA = findViewById(R.id.imgAnsA);
        imgAnsB = findViewById(R.id.imgAnsB);
        imgAnsC = findViewById(R.id.imgAnsC);
        imgAnsD = findViewById(R.id.imgAnsD);
        imgAnsE = findViewById(R.id.imgAnsE);
        imgAnsF = findViewById(R.id.imgAnsF);
        imgAnsH = findViewById(R.id.imgAnsH);

        layAnsA = findViewById(R.id.layAnsA);
        layAnsB = findViewById(R.id.layAnsB);
        layAnsC = findViewById(R.id.layAnsC);
        layAnsD = findViewById(R.id.layAnsD);
        layAnsE = findViewById(R.id.layAnsE);
        layAnsF = findViewById(R.id.layAnsF);
        layAnsH = findViewById(R.id.layAnsH);

        layMain = findViewById(R.id.layMain);

        layAnsBGA = findViewById(R.id.layAnsBGA);
        layAnsBGB = findViewById(R.id.layAnsBGB);
        layAnsBGC = findViewById(R.id.layAnsBGC);
        layAnsBGD = findViewById(R.id.layAnsBGD);
        layAnsBGE = findViewById(R.id.layAnsBGE);
        layAnsBGF = findViewById(R.id.layAnsBGF);
        layAnsBGH = findViewById(R.id.layAnsBGH);

        txtTimer = findViewById(R.id.txtTimer);

        // Kept hidden until setImages shows the first question, so no empty question area appears
        // behind the setup dialog or when no questions load.
        layMain.setVisibility(View.GONE);
        mSubjectID = getIntent().getStringExtra("SID");
        txtCurrentQuestion = findViewById(R.id.txtCurrentQuestion);
        txtTotalQuestion = findViewById(R.id.txtTotalQuestion);

        layPrevious = findViewById(R.id.layPrevious);
        layNext = findViewById(R.id.layNext);
        layShowResult = findViewById(R.id.layShowResult);
        layShowResult.setVisibility(View.GONE);

        // setImages hides Previous at index 0 and Next at the last index, so these taps keep
        // currentPoss inside the list's bounds.
        layPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one question; setImages redraws it and restores its highlight from
                // the stored selection.
                setImages(currentPoss - 1);
            }
        });

        layNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImages(currentPoss + 1);
            }
        });

        // Records "A" as the answer in the current question's map, so the choice survives
        // navigation and is read by setColor and the save task. A later tap on another option
        // overwrites it. The handlers below do the same with their own letters.
        layAnsA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = Exam_Array.get(currentPoss);
                map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "A");
                Exam_Array.set(currentPoss, map);
                setColor();
            }
        });

        layAnsB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = Exam_Array.get(currentPoss);
                map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "B");
                Exam_Array.set(currentPoss, map);
                setColor();
            }
        });

        layAnsC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = Exam_Array.get(currentPoss);
                map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "C");
                Exam_Array.set(currentPoss, map);
                setColor();
            }
        });

        layAnsD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = Exam_Array.get(currentPoss);
                map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "D");
                Exam_Array.set(currentPoss, map);
                setColor();
            }
        });

        layAnsE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = Exam_Array.get(currentPoss);
                map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "E");
                Exam_Array.set(currentPoss, map);
                setColor();
            }
        });

        layAnsF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = Exam_Array.get(currentPoss);
                map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "F");
                Exam_Array.set(currentPoss, map);
                setColor();
            }
        });

        layAnsH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = Exam_Array.get(currentPoss);
                map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "H");
                Exam_Array.set(currentPoss, map);
                setColor();
            }
        });

        // Submits whatever answers are recorded at that moment. Unanswered questions are saved
        // with an empty selection.
        layShowResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSave();
            }
        });

        // Created up front but not executed, so the isCancelled checks in onDestroy and the call*
        // methods always have an instance, even if a task never ran.
        getExamAsync = new GetExamAsync();
        getCountAsync = new GetCountAsync();
        getSaveAsync = new GetSaveAsync();

        // The dialog can only be left through Start or Cancel, because outside taps and Back are
        // both disabled.
        StartDialog startDialog = new StartDialog(Exam_Test.this);
        startDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        startDialog.setCanceledOnTouchOutside(false);
        startDialog.setCancelable(false);
        startDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        startDialog.show();

        // Asks MyDatabaseHelper_Result to add its tables. A failure is only logged, and setup
        // continues.
        try {
            MyDatabaseHelper_Result mResult = new MyDatabaseHelper_Result(getApplicationContext());
            mResult.addTable();
            mResult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes the window's root view to DrawerAction.Config on every start.
        View mainView = getWindow().getDecorView();
        DrawerAction.Config(mainView, Exam_Test.this);
    }

    @Override
    public void onBackPressed() {
        // Back reaches the default handling, which finishes the activity, only when
        // DrawerAction.isBack() returns true; otherwise the press is consumed here.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Setup dialog for the test. It binds the activity's txtSelectedChapter and txtNumberOfChapter
     * fields, which GetCountAsync.onPostExecute writes to. That works because the first count is
     * started from this dialog's own onCreate, after the binding.
     */
    public class StartDialog extends Dialog {

        public Context c;

        LinearLayout laySelectChapter, layCancel, layStart;
        TextView txtSubject;
        AppCompatEditText edExamName, edQuestions, edCorrectMarks, edTime, edIncorrect;

        /**
         * Uses the MYDIALOG style and keeps the activity as its context.
         */
        public StartDialog(Activity activity) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.exam_test_dialog);

            laySelectChapter = findViewById(R.id.laySelectChapter);
            layCancel = findViewById(R.id.layCancel);
            layStart = findViewById(R.id.layStart);

            txtSelectedChapter = findViewById(R.id.txtSelectedChapter);
            txtNumberOfChapter = findViewById(R.id.txtNumberOfChapter);

            edExamName = findViewById(R.id.edExamName);
            edQuestions = findViewById(R.id.edQuestions);
            edCorrectMarks = findViewById(R.id.edCorrectMarks);
            edTime = findViewById(R.id.edTime);
            edIncorrect = findViewById(R.id.edIncorrect);

            txtSubject = findViewById(R.id.txtSubject);
            // The exam time defaults to ten minutes and can be edited.
            edTime.setText("10");

            // Clears the chapter selection and resets the label before opening Chapter_Selection,
            // so each visit starts from an empty selection. The count is refreshed in the
            // activity's onActivityResult when the picker returns.
            laySelectChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempData.Chapter_Selected_Array = new ArrayList<>();
                    txtSelectedChapter.setText("All Chapter");
                    Intent intent = new Intent(Exam_Test.this, Chapter_Selection.class);
                    intent.putExtra("SID", mSubjectID);
                    startActivityForResult(intent, RequestCodeChapter);
                }
            });

            // Cancel closes the whole test, not just the dialog, with no transition animation.
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Exam_Test.this.finish();
                    Exam_Test.this.overridePendingTransition(0, 0);
                    StartDialog.this.dismiss();
                }
            });

            layStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Copies the raw field text into the activity fields that callTimer and the
                    // tasks read later.
                    sExamName = edExamName.getText().toString();
                    sQuestions = edQuestions.getText().toString();
                    sCorrectMarks = edCorrectMarks.getText().toString();
                    sTime = edTime.getText().toString();
                    sIncorrect = edIncorrect.getText().toString();

                    // An empty Questions field means every available question; for example, with
                    // mQCount 25, sQuestions becomes "25". A typed value is passed as is, even
                    // when it is larger than the count.
                    if (sQuestions.equals("") || sQuestions.equals("null")) {
                        sQuestions = "" + mQCount;
                    }

                    // Checks run in this order: at least one question, then name, then marks, then
                    // time. The first failure puts an error on that field and keeps the dialog
                    // open, and incorrect marks are not checked. GetCountAsync.onPreExecute zeroes
                    // mQCount, so pressing Start while a count is still running shows the
                    // no-questions toast.
                    if (mQCount > 0) {

                        if (!sExamName.equals("")) {
                            if (!sCorrectMarks.equals("")) {
                                if (!sTime.equals("")) {
                                    // callExam starts the load and the dialog closes at once; the
                                    // task's progress dialog covers the wait.
                                    callExam();
                                    StartDialog.this.dismiss();

                                } else {
                                    edTime.setError("Please Enter Exam Time");
                                    edTime.requestFocus();
                                }

                            } else {
                                edCorrectMarks.setError("Please Enter Correct Marks");
                                edCorrectMarks.requestFocus();
                            }

                        } else {
                            edExamName.setError("Please Enter Exam Name");
                            edExamName.requestFocus();
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "No Questions Available, Please Select Different Chapter", 1);
                    }
                }
            });

            // Seeds the subject id before the lookup, so later queries have an id even if no
            // subject row matches.
            TempData.SubjectID = mSubjectID;
            // The lookup's onPostExecute resets the chapter selection and only then starts the
            // first count, so that count always sees an empty selection.
            new SubjectAsync().execute();
        }

        /**
         * Finds the subject row whose id equals mSubjectID and copies its id and name into
         * TempData.
         */
        private class SubjectAsync extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so this thread policy applies to that
                // thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Splits the database path at the last '/': "/x/y/s.db" gives dbPath "/x/y" and
                // dbName "s.db". The path must contain a '/', because without one substring(0, -1)
                // throws. The same split appears in each task below.
                String filePath = URLString.getSubjectExamDBPath(getApplicationContext(), mSubjectID);
                String dbPath = filePath.substring(0, filePath.lastIndexOf("/"));
                String dbName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                MyDatabaseHelper_External myDB = new MyDatabaseHelper_External(getApplicationContext(), dbPath, dbName);
                Cursor cursor = myDB.getSubject();

                // Scans every subject row instead of querying by id, and if several rows match,
                // the last one wins. An exception on a row, such as a null mSubjectID making
                // equals throw, is logged and the scan continues.
                if (cursor.moveToFirst()) {
                    do {
                        try {

                            String SubjectId = mSubjectID;

                            String ID = cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectId));
                            if (SubjectId.equals(ID)) {
                                TempData.SubjectID = cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectId));
                                TempData.SubjectName = cursor.getString(cursor.getColumnIndex(DBClass.C_S_SubjectName));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }

                // Closes the cursor first, then both database handles.
                cursor.close();
                myDB.closeDB();
                myDB.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Shows the matched name; if no row matched, whatever TempData.SubjectName already
                // held is shown.
                txtSubject.setText(TempData.SubjectName);

                // Clears the chapter selection so the first count covers an empty selection;
                // callGetCount then fills in "Available Questions".
                TempData.Chapter_Selected_Array = new ArrayList<>();
                callGetCount();
            }
        }
    }

    /**
     * Starts a countdown of sTime minutes that updates txtTimer once per second. Unparsable sTime
     * falls back to 1 minute, and "10" gives 600000 ms. The product is computed as an int, so any
     * value above 35791 minutes wraps before it becomes the long parameter. The timer is not
     * stored anywhere and runs until it finishes.
     */
    public void callTimer() {
        int mInt = 1;
        try {
            mInt = Integer.parseInt(sTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        new CountDownTimer(mInt * 60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Each tick shows the remaining time formatted by callTimeFormate.
                txtTimer.setText(callTimeFormate(millisUntilFinished));
            }

            // Reaching zero only changes the label; submitting still goes through layShowResult.
            public void onFinish() {
                txtTimer.setText("done!");
            }
        }.start();
    }

    /**
     * Formats milliseconds as HH:MM:SS by subtracting whole hours from the minutes and whole
     * minutes from the seconds. For 3725000 ms this gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5
     * s, so "01:02:05". Leftover milliseconds are dropped.
     */
    public String callTimeFormate(long millis) {
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                        millis))
        );
        return hms;
    }

    /**
     * Moves to question i and redraws it: it updates the index and navigation, frees the previous
     * bitmaps, decodes and sizes the new images, then re-applies the highlight. i must be between
     * 0 and size − 1, because Exam_Array.get(i) throws otherwise.
     */
    public void setImages(int i) {
        currentPoss = i;
        layMain.setVisibility(View.VISIBLE);

        txtCurrentQuestion.setText("" + (i + 1));

        // On the last question, Next is hidden and submit is shown. The else branch does not hide
        // submit, so once the last question has been reached, submit stays visible when going
        // back. In a one-question exam, both Next and Previous are hidden and submit shows at
        // once.
        if (currentPoss == Exam_Array.size() - 1) {
            layNext.setVisibility(View.GONE);
            layShowResult.setVisibility(View.VISIBLE);

        } else {
            layNext.setVisibility(View.VISIBLE);
        }

        if (currentPoss == 0) {
            layPrevious.setVisibility(View.GONE);

        } else {
            layPrevious.setVisibility(View.VISIBLE);
        }

        // Each recycle has its own try block. On the first call the fields are null, so recycle
        // throws a NullPointerException; catching it lets the other releases and the decoding
        // still run.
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

        }
        // Decoded fresh from the map's Base64 text on every visit; nothing is cached between
        // visits.
        bitmapQuestion = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_Question));

        // Options are drawn only when the question image decodes; otherwise the else branch clears
        // everything.
        if (bitmapQuestion != null) {
            imgQuestion.setImageBitmap(bitmapQuestion);

            // mLen is the width from ConverPIXtoDPI.getWidth minus one margin. The question image
            // gets its own width plus 200 unless that reaches mLen, in which case it fills the
            // parent. For example, with mLen 1000, a 600-wide question gets 800, while a 900-wide
            // one gives 1100 ≥ 1000 and so gets MATCH_PARENT.
            int w = ConverPIXtoDPI.getWidth(getApplicationContext());
            int marginSide = Math.round(getApplicationContext().getResources().getDimension(R.dimen.margin));
            int imgLength = bitmapQuestion.getWidth() + 200;
            int mLen = (w - marginSide);
            LinearLayout.LayoutParams qParam;
            if (mLen <= imgLength) {
                qParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

            } else {
                qParam = new LinearLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            imgQuestion.setLayoutParams(qParam);
            // Option slots that GetExamAsync left as "" decode to null, so their layouts are
            // hidden; a question with three options shows only A to C.
            bitmapA = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_AnsA));
            if (bitmapA != null) {
                layAnsA.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams qParam1;
                // Same sizing rule as the question, with 100 added instead of 200 and compared
                // against the same mLen.
                imgLength = bitmapA.getWidth() + 100;
                if (mLen <= imgLength) {
                    qParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    qParam1 = new RelativeLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                imgAnsA.setLayoutParams(qParam1);
                imgAnsA.setImageBitmap(bitmapA);

            } else {
                layAnsA.setVisibility(View.GONE);
            }

            bitmapB = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_AnsB));
            if (bitmapB != null) {
                layAnsB.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams qParam1;
                imgLength = bitmapB.getWidth() + 100;
                if (mLen <= imgLength) {
                    qParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    qParam1 = new RelativeLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                imgAnsB.setLayoutParams(qParam1);
                imgAnsB.setImageBitmap(bitmapB);
            } else {
                layAnsB.setVisibility(View.GONE);
            }

            bitmapC = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_AnsC));
            if (bitmapC != null) {
                layAnsC.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams qParam1;
                imgLength = bitmapC.getWidth() + 100;
                if (mLen <= imgLength) {
                    qParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    qParam1 = new RelativeLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                imgAnsC.setLayoutParams(qParam1);
                imgAnsC.setImageBitmap(bitmapC);
            } else {
                layAnsC.setVisibility(View.GONE);
            }

            bitmapD = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_AnsD));
            if (bitmapD != null) {
                layAnsD.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams qParam1;
                imgLength = bitmapD.getWidth() + 100;
                if (mLen <= imgLength) {
                    qParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    qParam1 = new RelativeLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                imgAnsD.setLayoutParams(qParam1);
                imgAnsD.setImageBitmap(bitmapD);
            } else {
                layAnsD.setVisibility(View.GONE);
            }

            bitmapE = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_AnsE));
            if (bitmapE != null) {
                layAnsE.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams qParam1;
                imgLength = bitmapE.getWidth() + 100;
                if (mLen <= imgLength) {
                    qParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    qParam1 = new RelativeLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                imgAnsE.setLayoutParams(qParam1);
                imgAnsE.setImageBitmap(bitmapE);
            } else {
                layAnsE.setVisibility(View.GONE);
            }

            bitmapF = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_AnsF));
            if (bitmapF != null) {
                layAnsF.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams qParam1;
                imgLength = bitmapF.getWidth() + 100;
                if (mLen <= imgLength) {
                    qParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    qParam1 = new RelativeLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                imgAnsF.setLayoutParams(qParam1);
                imgAnsF.setImageBitmap(bitmapF);
            } else {
                layAnsF.setVisibility(View.GONE);
            }

            bitmapH = getImageToBase64(Exam_Array.get(i).get(MyDatabaseHelper_External.C_IQ_AnsH));
            if (bitmapH != null) {
                layAnsH.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams qParam1;
                imgLength = bitmapH.getWidth() + 100;
                if (mLen <= imgLength) {
                    qParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    qParam1 = new RelativeLayout.LayoutParams(imgLength, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                imgAnsH.setLayoutParams(qParam1);
                imgAnsH.setImageBitmap(bitmapH);
            } else {
                layAnsH.setVisibility(View.GONE);
            }
        } else {
            // With no decodable question image, the view is cleared and every option is hidden, so
            // this question cannot be answered by tapping, but navigation still works.
            imgQuestion.setImageBitmap(null);
            layAnsA.setVisibility(View.GONE);
            layAnsB.setVisibility(View.GONE);
            layAnsC.setVisibility(View.GONE);
            layAnsD.setVisibility(View.GONE);
            layAnsE.setVisibility(View.GONE);
            layAnsF.setVisibility(View.GONE);
            layAnsH.setVisibility(View.GONE);
        }
        // Re-applies the stored selection highlight for the question now on screen.
        setColor();
    }

    /**
     * Resets all seven option backgrounds to the bordered style, then fills the one whose letter
     * matches AnsSelected. Prefixing with "" turns a missing value into "null", which is why both
     * "" and "null" are treated as no selection.
     */
    public void setColor() {
        HashMap<String, String> map = Exam_Array.get(currentPoss);

        String mAnsRight = "" + map.get(MyDatabaseHelper_External.C_IQ_AnsRight);
        String mAnsSelected = "" + map.get(MyDatabaseHelper_External.C_IQ_AnsSelected);

        layAnsBGA.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGB.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGC.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGD.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGE.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGF.setBackgroundResource(R.drawable.gray_boarder_curv);
        layAnsBGH.setBackgroundResource(R.drawable.gray_boarder_curv);

        if (!mAnsSelected.equals("") && !mAnsSelected.equals("null")) {
            if (mAnsSelected.equals("A")) {
                layAnsBGA.setBackgroundResource(R.drawable.gray_curv);
            } else if (mAnsSelected.equals("B")) {
                layAnsBGB.setBackgroundResource(R.drawable.gray_curv);
            } else if (mAnsSelected.equals("C")) {
                layAnsBGC.setBackgroundResource(R.drawable.gray_curv);
            } else if (mAnsSelected.equals("D")) {
                layAnsBGD.setBackgroundResource(R.drawable.gray_curv);
            } else if (mAnsSelected.equals("E")) {
                layAnsBGE.setBackgroundResource(R.drawable.gray_curv);
            } else if (mAnsSelected.equals("F")) {
                layAnsBGF.setBackgroundResource(R.drawable.gray_curv);
            } else if (mAnsSelected.equals("H")) {
                layAnsBGH.setBackgroundResource(R.drawable.gray_curv);
            }
        }
    }

    /**
     * Decodes Base64 text with DEFAULT flags, then builds a bitmap with BitmapFactory. null, ""
     * and "null" return null without decoding. BitmapFactory also returns null for bytes that are
     * not an image, and callers treat null as "no image". Malformed Base64 makes Base64.decode
     * throw IllegalArgumentException, which is not caught here.
     */
    public Bitmap getImageToBase64(String mImage) {
        byte[] decodeByte;
        Bitmap image = null;

        if (mImage != null && !mImage.equals("") && !mImage.equals("null")) {
            decodeByte = Base64.decode(mImage, Base64.DEFAULT);
            image = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
        }
        return image;
    }

    /**
     * cancel(true) also interrupts a background thread that is still running. A cancelled
     * AsyncTask gets onCancelled instead of onPostExecute, so no view updates or ShowResult launch
     * follow.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!getExamAsync.isCancelled()) {
            getExamAsync.cancel(true);
        }
        if (!getCountAsync.isCancelled()) {
            getCountAsync.cancel(true);
        }
        if (!getSaveAsync.isCancelled()) {
            getSaveAsync.cancel(true);
        }
    }

    /**
     * Cancels any earlier load and hands a fresh instance to MyAsync.callAsync, because an
     * AsyncTask instance can execute only once.
     */
    public void callExam() {
        if (!getExamAsync.isCancelled()) {
            getExamAsync.cancel(true);
        }
        getExamAsync = new GetExamAsync();
        MyAsync.callAsync(getExamAsync);
    }

    /**
     * Loads up to sQuestions questions for the subject and the selected chapters, shuffles each
     * question's options into letter slots, then shows the first question and starts the timer.
     */
    private class GetExamAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Exam_Array is replaced before loading, so a repeated load starts empty; the
            // background step then adds to this new list.
            Exam_Array = new ArrayList<>();

            // Outside taps cannot dismiss the progress dialog; onPostExecute closes it.
            proggressDialog = new ProgressDialog(Exam_Test.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String filePath = URLString.getSubjectExamDBPath(getApplicationContext(), mSubjectID);
            String dbPath = filePath.substring(0, filePath.lastIndexOf("/"));
            String dbName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            MyDatabaseHelper_External myDB = new MyDatabaseHelper_External(getApplicationContext(), dbPath, dbName);

            // Builds a quoted id list from entries flagged "1": selected ids 3 and 7 give
            // "'3','7'". Entries with any other flag are skipped, and the result is "" when
            // nothing is flagged. GetCountAsync and GetSaveAsync use the same builder.
            String mCHID = "";
            for (int i = 0; i < TempData.Chapter_Selected_Array.size(); i++) {
                String mISS = "" + TempData.Chapter_Selected_Array.get(i).get(Chapter_Selection.Key_IsSelected);
                if (mISS.equals("1")) {
                    String Sid = TempData.Chapter_Selected_Array.get(i).get(DBClass.C_C_ChapterId);

                    if (mCHID.equals("")) {
                        mCHID = "'" + Sid + "'";
                    } else {
                        mCHID = mCHID + ",'" + Sid + "'";
                    }
                }
            }

            // sQuestions is passed as text for the limit; getQuestionWithLimit decides which rows
            // come back and in what order.
            Cursor cursor = myDB.getQuestionWithLimit(TempData.SubjectID, mCHID, sQuestions);

            Log.e("cursor Size", "-" + cursor.getCount());
            if (cursor.moveToFirst()) {

                do {
                    // A row that throws is logged and skipped, so Exam_Array can end up with fewer
                    // entries than the cursor returned.
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        String mQue = "" + cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_Question));

                        map.put(MyDatabaseHelper_External.C_IQ_QuestionId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_QuestionId)));
                        map.put(MyDatabaseHelper_External.C_IQ_Question, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_Question)));

                        // The stored first option is the correct answer
                        String mRightAns = cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsA));

                        // C_IQ_Ans keeps the original correct text. The option keys are cleared to
                        // "" so that slots not filled below stay empty and are hidden by
                        // setImages.
                        map.put(MyDatabaseHelper_External.C_IQ_Ans, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsA)));
                        map.put(MyDatabaseHelper_External.C_IQ_AnsA, "");
                        map.put(MyDatabaseHelper_External.C_IQ_AnsB, "");
                        map.put(MyDatabaseHelper_External.C_IQ_AnsC, "");
                        map.put(MyDatabaseHelper_External.C_IQ_AnsD, "");
                        map.put(MyDatabaseHelper_External.C_IQ_AnsE, "");
                        map.put(MyDatabaseHelper_External.C_IQ_AnsF, "");
                        map.put(MyDatabaseHelper_External.C_IQ_AnsH, "");

                        map.put(MyDatabaseHelper_External.C_IQ_AnsSelected, "");
                        map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "");

                        map.put(MyDatabaseHelper_External.C_IQ_ChapterId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_ChapterId)));
                        map.put(MyDatabaseHelper_External.C_IQ_PostDate, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_PostDate)));
                        map.put(MyDatabaseHelper_External.C_IQ_QueNo, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_QueNo)));
                        map.put(MyDatabaseHelper_External.C_IQ_SubjectId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_SubjectId)));
                        map.put(MyDatabaseHelper_External.C_IQ_StandardId, cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External
                                .C_IQ_StandardId)));

                        // Gathers the seven stored options, drops those that are null or "" (a
                        // null becomes "null" after concatenation, and a literal "null" option is
                        // dropped too), then shuffles the rest.
                        ArrayList<String> arrRandom = new ArrayList<>();
                        ArrayList<String> arrList = new ArrayList<>();

                        arrRandom.add(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsA)));
                        arrRandom.add(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsB)));
                        arrRandom.add(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsC)));
                        arrRandom.add(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsD)));
                        arrRandom.add(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsE)));
                        arrRandom.add(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsF)));
                        arrRandom.add(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_External.C_IQ_AnsH)));

                        for (int i = 0; i < arrRandom.size(); i++) {
                            String mTag = "" + arrRandom.get(i);
                            if (!mTag.equals("") && !mTag.equals("null")) {
                                arrList.add(mTag);
                            }
                        }
                        Collections.shuffle(arrList);

                        // Deals the shuffled options into slots A to F and then H, and sets
                        // AnsRight to the slot whose text equals the stored first option. For
                        // example, options x (right), y and z shuffled to [z, x, y] give AnsA z,
                        // AnsB x, AnsC y and AnsRight "B". If two options share the right text,
                        // the later slot wins. If the stored first option is null, equals throws
                        // and the catch drops the question.
                        for (int i = 0; i < arrList.size(); i++) {
                            String mOption = "" + arrList.get(i);
                            if (i == 0) {
                                map.put(MyDatabaseHelper_External.C_IQ_AnsA, mOption);
                                if (mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "A");
                                }
                            } else if (i == 1) {
                                map.put(MyDatabaseHelper_External.C_IQ_AnsB, mOption);
                                if (mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "B");
                                }
                            } else if (i == 2) {
                                map.put(MyDatabaseHelper_External.C_IQ_AnsC, mOption);
                                if (mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "C");
                                }
                            } else if (i == 3) {
                                map.put(MyDatabaseHelper_External.C_IQ_AnsD, mOption);
                                if (mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "D");
                                }
                            } else if (i == 4) {
                                map.put(MyDatabaseHelper_External.C_IQ_AnsE, mOption);
                                if (mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "E");
                                }
                            } else if (i == 5) {
                                map.put(MyDatabaseHelper_External.C_IQ_AnsF, mOption);
                                if (mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "F");
                                }
                            } else if (i == 6) {
                                map.put(MyDatabaseHelper_External.C_IQ_AnsH, mOption);
                                if (mRightAns.equals(mOption)) {
                                    map.put(MyDatabaseHelper_External.C_IQ_AnsRight, "H");
                                }
                            }
                        }

                        Exam_Array.add(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
            myDB.closeDB();
            myDB.close();
            return null;
        }

        /**
         * With nothing loaded, the total shows "/0", layMain stays hidden and no timer starts.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            txtTotalQuestion.setText("/" + Exam_Array.size());
            if (Exam_Array.size() != 0) {
                // The first question is shown before the countdown starts, so the timer begins
                // with the list ready.
                setImages(0);
                callTimer();
            }
        }
    }

    /**
     * Same replace-and-run pattern as callExam. It runs after the subject lookup and again on
     * every return from another activity.
     */
    public void callGetCount() {
        if (!getCountAsync.isCancelled()) {
            getCountAsync.cancel(true);
        }
        getCountAsync = new GetCountAsync();
        MyAsync.callAsync(getCountAsync);
    }

    /**
     * Counts every question for the subject and the selected chapters, with no limit, into
     * mQCount.
     */
    private class GetCountAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Zeroed on the UI thread before counting, so Start cannot act on a stale count while
            // this task runs.
            mQCount = 0;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String filePath = URLString.getSubjectExamDBPath(getApplicationContext(), mSubjectID);
            String dbPath = filePath.substring(0, filePath.lastIndexOf("/"));
            String dbName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            MyDatabaseHelper_External myDB = new MyDatabaseHelper_External(getApplicationContext(), dbPath, dbName);
            String mCHID = "";

            for (int i = 0; i < TempData.Chapter_Selected_Array.size(); i++) {
                String mISS = "" + TempData.Chapter_Selected_Array.get(i).get(Chapter_Selection.Key_IsSelected);
                if (mISS.equals("1")) {
                    String Sid = TempData.Chapter_Selected_Array.get(i).get(DBClass.C_C_ChapterId);

                    if (mCHID.equals("")) {
                        mCHID = "'" + Sid + "'";
                    } else {
                        mCHID = mCHID + ",'" + Sid + "'";
                    }
                }
            }

            // getQuestion returns full rows, of which only the count is used; if getCount throws,
            // mQCount stays 0.
            Cursor cursor = myDB.getQuestion(TempData.SubjectID, mCHID);
            try {
                mQCount = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            myDB.closeDB();
            myDB.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The chapter label depends on the list size, not on the flags, so a selection with
            // entries but none flagged "1" still reads "Selected Chapter".
            txtNumberOfChapter.setText("Available Questions: " + mQCount);
            if (TempData.Chapter_Selected_Array.size() == 0) {
                txtSelectedChapter.setText("All Chapter");
            } else {
                txtSelectedChapter.setText("Selected Chapter");
            }
        }
    }

    /**
     * Same replace-and-run pattern as callExam, for the submit step.
     */
    public void callSave() {
        if (!getSaveAsync.isCancelled()) {
            getSaveAsync.cancel(true);
        }
        getSaveAsync = new GetSaveAsync();
        MyAsync.callAsync(getSaveAsync);
    }

    /**
     * Stores the finished exam and its answers, scores it, passes a summary to
     * GetDataFromSVC.GetData for student sessions, then opens ShowResult.
     */
    private class GetSaveAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            proggressDialog = new ProgressDialog(Exam_Test.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String filePath = URLString.getSubjectExamDBPath(getApplicationContext(), mSubjectID);
            String dbPath = filePath.substring(0, filePath.lastIndexOf("/"));
            String dbName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            MyDatabaseHelper_External myDB = new MyDatabaseHelper_External(getApplicationContext(), dbPath, dbName);
            MyDatabaseHelper_Result mResult = new MyDatabaseHelper_Result(getApplicationContext());

            // mCHID is a quoted id list and mCHName a plain comma-joined name list. With no
            // selection, every chapter of the subject is listed: chapters 3 "Alg" and 7 "Geo" give
            // "'3','7'" and "Alg,Geo".
            String mCHID = "", mCHName = "";
            if (TempData.Chapter_Selected_Array.size() == 0) {
                Cursor cursor = null;
                try {
                    cursor = myDB.getChapterList(TempData.SubjectID);
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                HashMap<String, String> map = new HashMap<>();

                                map.put(DBClass.C_C_ChapterId, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterId)));
                                map.put(DBClass.C_C_ChapterName, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterName)));
                                map.put(DBClass.C_C_ChapterCode, cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterCode)));

                                String Sid = "" + cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterId));
                                String mName = "" + cursor.getString(cursor.getColumnIndex(DBClass.C_C_ChapterName));

                                if (mCHID.equals("")) {
                                    mCHID = "'" + Sid + "'";
                                    mCHName = "" + mName;
                                } else {
                                    mCHID = mCHID + ",'" + Sid + "'";
                                    mCHName = mCHName + "," + mName;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.close();

            } else {
                // With a selection present, only entries flagged "1" are included.
                for (int i = 0; i < TempData.Chapter_Selected_Array.size(); i++) {
                    String mISS = "" + TempData.Chapter_Selected_Array.get(i).get(Chapter_Selection.Key_IsSelected);
                    if (mISS.equals("1")) {
                        String Sid = TempData.Chapter_Selected_Array.get(i).get(DBClass.C_C_ChapterId);
                        String Sname = TempData.Chapter_Selected_Array.get(i).get(DBClass.C_C_ChapterName);

                        if (mCHID.equals("")) {
                            mCHID = "'" + Sid + "'";
                            mCHName = Sname;
                        } else {
                            mCHID = mCHID + ",'" + Sid + "'";
                            mCHName = mCHName + "," + Sname;
                        }
                    }
                }
            }

            // Everything below sits in one try block. A failure skips the remaining steps, but
            // onPostExecute still runs and opens ShowResult.
            try {
                // The current time in milliseconds becomes the exam's key, shared by the exam row
                // and every answer row.
                String mUid = "" + System.currentTimeMillis();
                mResult.addExam(mUid, sExamName,
                        MySession.getLoginData(getApplicationContext(), "StandardId"),
                        TempData.SubjectID,
                        TempData.SubjectName,
                        TempData.SubjectLanType,
                        mCHID,
                        sCorrectMarks,
                        sIncorrect,
                        sTime
                );

                // Summary map that is published through TempData.Result_Map after the answer loop.
                HashMap<String, String> map = new HashMap<>();
                map.put(MyDatabaseHelper_Result.C_E_UID, mUid);
                map.put(MyDatabaseHelper_Result.C_E_ExamName, sExamName);
                map.put(MyDatabaseHelper_Result.C_E_StandardId, MySession.getLoginData(getApplicationContext(), "StandardId"));

                map.put(MyDatabaseHelper_Result.C_E_SubjectId, TempData.SubjectID);
                map.put(MyDatabaseHelper_Result.C_E_SubjectName, TempData.SubjectName);
                map.put(MyDatabaseHelper_Result.C_E_SubjectLanType, TempData.SubjectLanType);

                map.put(MyDatabaseHelper_Result.C_E_ChapterId, "" + mUid);
                map.put(MyDatabaseHelper_Result.C_E_CorrectMarks, sCorrectMarks);
                map.put(MyDatabaseHelper_Result.C_E_Incorrect, sIncorrect);
                map.put(MyDatabaseHelper_Result.C_E_Time, sTime);

                // The external question database is closed here; the rest uses only mResult and
                // Exam_Array.
                myDB.close();

                // An answered question counts as correct when its selected letter equals AnsRight
                // and as incorrect otherwise; unanswered questions count as neither. With 10
                // questions, 6 right, 2 wrong and 2 skipped, this gives 6 and 2.
                int mCorrectQue = 0, mInCorrectQue = 0;
                for (int i = 0; i < Exam_Array.size(); i++) {
                    HashMap<String, String> MapD = Exam_Array.get(i);

                    // One row per question, holding the shuffled options, the right letter and the
                    // selected letter.
                    mResult.addExamResult(
                            mUid,
                            MapD.get(MyDatabaseHelper_External.C_IQ_QuestionId),
                            MapD.get(MyDatabaseHelper_External.C_IQ_Question),
                            MapD.get(MyDatabaseHelper_External.C_IQ_QueNo),
                            MapD.get(MyDatabaseHelper_External.C_IQ_Ans),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsA),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsB),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsC),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsD),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsE),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsF),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsH),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsRight),
                            MapD.get(MyDatabaseHelper_External.C_IQ_AnsSelected)
                    );

                    String mSelected = "" + MapD.get(MyDatabaseHelper_External.C_IQ_AnsSelected);
                    String mRight = "" + MapD.get(MyDatabaseHelper_External.C_IQ_AnsRight);

                    if (!mSelected.equals("") && !mSelected.equals("null")) {
                        if (mSelected.equals(mRight)) {
                            mCorrectQue = mCorrectQue + 1;
                        } else {
                            mInCorrectQue = mInCorrectQue + 1;
                        }
                    }

                }

                TempData.Result_Map = map;
                mResult.closeDB();
                mResult.close();

                // TotalMarks is the marks per correct answer times the number of questions: "2"
                // with 10 questions gives 20.0. mQue is set after the parse, so unparsable marks
                // leave both values 0 in the report.
                int mQue = 0;
                float mTMarks = 0;
                try {
                    float mCM = Float.parseFloat(sCorrectMarks);
                    mQue = Exam_Array.size();
                    mTMarks = mCM * mQue;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The summary goes out only for student sessions; otherwise the results stay
                // local.
                if (MySession.getisStudent(getApplicationContext())) {

                    // Each parameter is built with OB.SetData, and the list is sent as its
                    // toString form "[a, b, ...]". The reply is kept in Result and only logged.
                    List<String> arrPara = new ArrayList<>();
                    arrPara.add(OB.SetData("StudentId", MySession.getLoginData(getApplicationContext(), "StudentId")));
                    arrPara.add(OB.SetData("UID", "" + mUid));
                    arrPara.add(OB.SetData("StandardId", MySession.getLoginData(getApplicationContext(), "StandardId")));

                    arrPara.add(OB.SetData("SubjectId", TempData.SubjectID));
                    arrPara.add(OB.SetData("SubjectName", TempData.SubjectName));
                    arrPara.add(OB.SetData("LanType", TempData.SubjectLanType));
                    arrPara.add(OB.SetData("SubLanType", TempData.SubjectLanType));

                    arrPara.add(OB.SetData("Chapter", "" + mCHID));
                    arrPara.add(OB.SetData("ChapterName", mCHName));
                    arrPara.add(OB.SetData("CorrectMarks", "" + sCorrectMarks));
                    arrPara.add(OB.SetData("InCorrectMarks", "" + sIncorrect));
                    arrPara.add(OB.SetData("TotalMarks", "" + mTMarks));
                    arrPara.add(OB.SetData("CorrectQue", "" + mCorrectQue));
                    arrPara.add(OB.SetData("InCorrectQue", "" + mInCorrectQue));
                    arrPara.add(OB.SetData("TotalQue ", "" + mQue));
                    arrPara.add(OB.SetData("Duration", "" + sTime));

                    Log.e("Exam Para", " " + arrPara.toString());
                    Result = GetDataFromSVC.GetData("ED", arrPara.toString(), "storeApp_SaveResult");
                    Log.e("Exam Result", " " + Result);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After the progress dialog closes, ShowResult opens with IsSubmit true and this
            // activity finishes, so Back does not return to the test.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            Intent intent = new Intent(Exam_Test.this, ShowResult.class);
            intent.putExtra("IsSubmit", true);
            Exam_Test.this.startActivity(intent);
            Exam_Test.this.finish();
            Exam_Test.this.overridePendingTransition(0, 0);
        }
    }

    /**
     * Recounts after any returning activity, whatever the request or result code, so the count
     * matches TempData.Chapter_Selected_Array as it is on return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callGetCount();
    }
}
