/*
 * Shows the score of the exam described by TempData.Result_Map. onCreate fills the title, exam
 * name and submitted note from the map and the IsSubmit extra, then runs ResultAsync. ResultAsync
 * loads that exam's question rows by UID from MyDatabaseHelper_Result and counts skipped, right
 * and wrong answers off the main thread. onPostExecute turns the counts into a score using the
 * map's marks and shows them. Details opens ShowResult_Details; the top bar comes from
 * DrawerAction in onStart, and back first closes its menu.
 */
package edu.lannerel.concept;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.SetStatusBar;

import java.text.DecimalFormat;

// The score of one exam of TempData.Result_Map (saved by Exam_Test, or picked in Exam_Result_List).
public class ShowResult extends AppCompatActivity {

    TextView txtTitle, txtSubmitted, txtExamName, txtScore, txtTotalQuestion, txtRight, txtWrong, txtSkipped;
    Button btnDetails;
    ResultAsync resultAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_result);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Result");

        txtSubmitted = (TextView) findViewById(R.id.txtSubmitted);
        txtExamName = (TextView) findViewById(R.id.txtExamName);
        txtScore = (TextView) findViewById(R.id.txtScore);
        txtTotalQuestion = (TextView) findViewById(R.id.txtTotalQuestion);
        txtRight = (TextView) findViewById(R.id.txtRight);
        txtWrong = (TextView) findViewById(R.id.txtWrong);
        txtSkipped = (TextView) findViewById(R.id.txtSkipped);
        btnDetails = (Button) findViewById(R.id.btnDetails);

        // The submitted note shows only when the starting intent set IsSubmit true; without the
        // extra it stays hidden.
        if (getIntent().getBooleanExtra("IsSubmit", false)) {
            txtSubmitted.setVisibility(View.VISIBLE);
        } else {
            txtSubmitted.setVisibility(View.GONE);
        }

        // Concatenating with "" turns a missing exam name into the text "null" instead of passing
        // null.
        txtExamName.setText("" + TempData.Result_Map.get(MyDatabaseHelper_Result.C_E_ExamName));

        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(ShowResult.this, ShowResult_Details.class);
            }
        });

        resultAsync = new ResultAsync();
        MyAsync.callAsync(resultAsync);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, not onCreate, so returning to this screen binds DrawerAction's static
        // menu and BoomMenu.mActivity to it again.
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
        // Cancelling keeps onPostExecute from running against a destroyed activity; true also
        // interrupts the background thread.
        if (!resultAsync.isCancelled()) {
            resultAsync.cancel(true);
        }
    }

    /**
     * A null, empty or non-numeric mark counts as 0; a missing Incorrect value therefore means
     * wrong answers cost nothing.
     */
    static float getFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private class ResultAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
         */
        int iTotal = 0, iCorrect = 0, iWrong = 0, iSkipped = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                MyDatabaseHelper_Result mDb = new MyDatabaseHelper_Result(getApplicationContext());
                Cursor cursor = mDb.getExamResult(TempData.Result_Map.get(MyDatabaseHelper_Result.C_E_UID));
                // Every row counts toward the total, skipped ones included, so they still add to
                // the maximum marks.
                iTotal = cursor.getCount();
                if (cursor.moveToFirst()) {
                    do {
                        // Concatenating with "" turns a null column into "null", which the next
                        // test treats as skipped, like an empty answer.
                        String AnsSelected = "" + cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsSelected));
                        String AnsRight = "" + cursor.getString(cursor.getColumnIndex(MyDatabaseHelper_Result.C_IQ_AnsRight));
                        if (AnsSelected.equals("") || AnsSelected.equals("null")) {
                            iSkipped++;
                        } else if (AnsSelected.equals(AnsRight)) {
                            iCorrect++;
                        } else {
                            iWrong++;
                        }
                    } while (cursor.moveToNext());
                }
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
            // each right answer earns the correct marks, each wrong one loses the incorrect marks
            float fCorrect = getFloat(TempData.Result_Map.get(MyDatabaseHelper_Result.C_E_CorrectMarks));
            float fIncorrect = getFloat(TempData.Result_Map.get(MyDatabaseHelper_Result.C_E_Incorrect));
            // Example: 10 questions, 6 right, 3 wrong, 1 skipped, marks 4 and 1 give a score of
            // 6*4 - 3*1 = 21 and a total of 10*4 = 40. The score goes below zero when wrong
            // answers outweigh right ones.
            float fScore = iCorrect * fCorrect - iWrong * fIncorrect;
            float fTotal = iTotal * fCorrect;
            Log.e("Result", "Score=" + fScore + "/" + fTotal);

            // Shows at most two decimals and drops trailing zeros: 21.0 prints as "21" and 7.5 as
            // "7.5".
            DecimalFormat df = new DecimalFormat("##.##");
            txtScore.setText("Score: " + df.format(fScore) + " / " + df.format(fTotal));
            txtTotalQuestion.setText("Total Questions: " + iTotal);
            txtRight.setText("Right: " + iCorrect);
            txtWrong.setText("Wrong: " + iWrong);
            txtSkipped.setText("Skipped: " + iSkipped);
        }
    }
}
