/*
 * Checks the app's exam flow against the service: downloading a subject's question database,
 * refusing a subject that has none, the test and practice screens, and the result lists. Each test
 * moves through the screens by taps, with pickSubject, download and openTest as the shared route
 * from Home's Exam/MCQ tile to a test. answer plays a started test from a list of right, wrong or
 * skipped answers, and option finds which shown option holds the right answer by reading the
 * downloaded database directly. Scores the app shows are compared with what the service keeps,
 * which results reads back.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.URLString;

public class ExamTest extends AppTest {

    /**
     * LETTERS and OPTIONS run in parallel: index i gives an option's letter and the layout a user
     * taps to choose it.
     */
    static final String[] LETTERS = {"A", "B", "C", "D"};
    static final int[] OPTIONS = {R.id.layAnsA, R.id.layAnsB, R.id.layAnsC, R.id.layAnsD};

    @Test
    public void subjectDownloadsOnceThenOffersPracticeOrTestAndUpdateDownloadsAgain() throws Exception {
        // The byte size the service sends for the Mathematics database is used both for the size
        // shown before the download and for the stored file's length after it.
        long served = new URL(service.url() + "/ExamDB/Maths8.db").openConnection().getContentLengthLong();
        // This is where the app keeps the downloaded database of subject 101, which is Mathematics
        // here.
        File exam = new File(URLString.getSubjectExamDBPath(app, "101"));
        Home home = home(true);
        Dialog dialog = pickSubject(home, 0, "Mathematics");
        Spinner subjects = dialog.findViewById(R.id.spnSubject);
        // The spinner starts with a prompt item at position 0, so the subjects begin at position
        // 1.
        assertEquals("[Tap to select subject, Mathematics, Science, English]", IntStream.range(0, subjects.getCount())
                .mapToObj(subjects::getItemAtPosition).collect(Collectors.toList()).toString());
        waitFor(() -> dialog.findViewById(R.id.laySizeMain).getVisibility() == View.VISIBLE);
        // The size is shown in kilobytes of 1024 bytes with one decimal, so 2560 bytes read as
        // "2.5 kB".
        assertTrue(text(dialog).contains("Database Size: " + String.format("%.1f kB", served / 1024.0)));
        // The returned Home is the one that Download_Exam starts, and later picks happen on it.
        home = download(home, dialog);
        assertEquals("MCQ Data Update Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(served, exam.length());

        // downloaded: the subject goes straight to the choice of Practice or Test
        Dialog again = pickSubject(home, 0, "Mathematics");
        // With the database present, the subject dialog closes on its own and the Practice/Test
        // choice becomes the latest dialog.
        waitFor(() -> !again.isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("Practice\nTest"));

        // Update MCQ offers the download again, and it replaces the stored database
        new FileOutputStream(exam).close();
        // Update MCQ in the top bar menu opens the same subject dialog.
        Dialog update = pickSubject(home, R.id.txtMenuUpdateMCQ, "Mathematics");
        waitFor(() -> update.findViewById(R.id.laySizeMain).getVisibility() == View.VISIBLE);
        download(home, update);
        assertEquals(served, exam.length());
    }

    @Test
    public void subjectWithoutExamDatabaseIsRefused() throws Exception {
        Home home = home(true);
        Dialog dialog = pickSubject(home, 0, "English");
        // The toast is waited on because the subject is checked only after the selection.
        waitFor(() -> "No Database found please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialog.findViewById(R.id.laySizeMain).getVisibility());
        // The selection returns to the prompt, so picking a subject afterwards still counts as a
        // new selection.
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.spnSubject)).getSelectedItemPosition());

        // a database the service answers "not found" for is reported as a failure and not kept
        service.execute("UPDATE Subject SET DBPath = 'ExamDB/Removed' WHERE SubjectId = '101'");
        ((Spinner) dialog.findViewById(R.id.spnSubject)).setSelection(1);
        waitFor(() -> dialog.findViewById(R.id.laySizeMain).getVisibility() == View.VISIBLE);
        download(home, dialog);
        assertEquals("!Oops Something Went Wrong Please Try again.", ShadowToast.getTextOfLatestToast());
        // The failed download leaves no file behind, so the subject does not count as downloaded.
        assertFalse(new File(URLString.getSubjectExamDBPath(app, "101")).exists());
    }

    @Test
    public void testOfPickedChaptersIsScoredStoredAndDetailed() throws Exception {
        Exam_Test test = openTest(downloadMaths());
        Dialog start = ShadowDialog.getLatestDialog();
        // All 6 questions of the database are available before any chapters are chosen.
        waitFor(() -> text(start).contains("Available Questions: 6"));

        start.findViewById(R.id.laySelectChapter).performClick();
        Chapter_Selection chapters = next(test, Chapter_Selection.class);
        settle();
        ListView list = chapters.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        // The chapter names are the texts that lie between the "Chapter Select" header and the
        // Done button.
        assertEquals("Integers\nFractions\nAlgebra\n", text(chapters).replaceAll("(?s).*Chapter Select\n", "")
                .replaceAll("(?s)Done.*", ""));
        // Taps the first two chapters, Integers and Fractions.
        list.getChildAt(0).findViewById(R.id.layClick).performClick();
        list.getChildAt(1).findViewById(R.id.layClick).performClick();
        tap(chapters, R.id.layDone);
        // The chapter screen's result is handed to the test screen through its shadow, which is
        // how the test screen receives it here.
        shadowOf(test).receiveResult(chapters.getIntent(), Activity.RESULT_OK, new Intent());
        // The two picked chapters hold 4 of the 6 questions.
        waitFor(() -> text(start).contains("Available Questions: 4"));

        // an empty exam name is refused
        ((EditText) start.findViewById(R.id.edCorrectMarks)).setText("2");
        ((EditText) start.findViewById(R.id.edIncorrect)).setText("0.5");
        start.findViewById(R.id.layStart).performClick();
        // The start is refused with an error on the name field, and the dialog stays open.
        assertEquals("Please Enter Exam Name", ((EditText) start.findViewById(R.id.edExamName)).getError());
        assertTrue(start.isShowing());

        ((EditText) start.findViewById(R.id.edExamName)).setText("Weekly Test");
        start.findViewById(R.id.layStart).performClick();
        // Right, wrong, skipped, right: 2 right at 2 marks make 4, less 0.5 for the one wrong
        // gives 3.5, out of 4 questions × 2 = 8.
        ShowResult result = answer(test, true, false, null, true);
        waitFor(() -> text(result).contains("Right: 2"));
        assertTrue(text(result), text(result).contains("Your exam is submitted\nWeekly Test\nScore: 3.5 / 8\n"
                + "Total Questions: 4\nRight: 2\nWrong: 1\nSkipped: 1\n"));

        // the service keeps the student's result with the same marks
        JSONArray rows = results();
        JSONObject saved = rows.getJSONObject(rows.length() - 1);
        // The newest result is the last row, and it holds the marks the app computed.
        assertEquals(4, rows.length());
        assertEquals("3.5 / 8", saved.getString("Markes") + " / " + saved.getString("OutOfMarkes"));

        tap(result, R.id.btnDetails);
        ShowResult_Details details = next(result, ShowResult_Details.class);
        settle();
        assertTrue(text(details), text(details).contains("Weekly Test"));
        // The details screen opens on question 1 of 4.
        assertTrue(text(details), text(details).contains("1\n/4\n"));
    }

    @Test
    public void practiceTellsWhetherTheChosenAnswerIsRight() {
        Home home = downloadMaths();
        pickSubject(home, 0, "Mathematics");
        // Mathematics is already downloaded, so the choice dialog appears instead of the download
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Home.ExamOptionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.layPractice).performClick();
        Exam_Practice practice = next(home, Exam_Practice.class);
        settle();
        // Practice takes all 6 questions and starts at question 1.
        assertTrue(text(practice), text(practice).contains("Question \n1\n/6\n"));

        // Choosing a wrong option of question 1 shows the letter of the right one.
        tap(practice, OPTIONS[option(practice.Exam_Array.get(0), false)]);
        assertTrue(text(practice), text(practice).contains("Wrong Answer, the right answer is "
                + LETTERS[option(practice.Exam_Array.get(0), true)]));
        tap(practice, R.id.layNext);
        // On question 2, the right option is chosen.
        tap(practice, OPTIONS[option(practice.Exam_Array.get(1), true)]);
        assertTrue(text(practice), text(practice).contains("2\n/6\n"));
        assertTrue(text(practice), text(practice).contains("Right Answer"));
    }

    @Test
    public void examResultInTheMenuListsPastExamsAndOpensTheirScore() throws Exception {
        Exam_Test test = openTest(downloadMaths());
        Dialog start = ShadowDialog.getLatestDialog();
        waitFor(() -> text(start).contains("Available Questions: 6"));
        ((EditText) start.findViewById(R.id.edExamName)).setText("Unit Test");
        ((EditText) start.findViewById(R.id.edQuestions)).setText("2");
        ((EditText) start.findViewById(R.id.edCorrectMarks)).setText("1");
        ((EditText) start.findViewById(R.id.edIncorrect)).setText("");
        start.findViewById(R.id.layStart).performClick();
        // One right and one wrong give a score of 1 out of 2.
        ShowResult submitted = answer(test, true, false);
        waitFor(() -> text(submitted).contains("Right: 1"));
        // the marks per wrong answer left empty: the service keeps the exam out of its 2 marks
        JSONArray saved = results();
        assertEquals("2", saved.getJSONObject(saved.length() - 1).getString("OutOfMarkes"));

        tap(submitted, R.id.imgMenu);
        tap(submitted, R.id.txtMenuExamResult);
        Exam_Result_List list = next(submitted, Exam_Result_List.class);
        settle();
        ListView rows = list.findViewById(R.id.listViewResult);
        shadowOf(rows).populateItems();
        // The list row shows the exam's name, its time and the marks it earned.
        assertTrue(text(list), text(list).contains("Unit Test\nExam Time: 10 Minutes\nMarks: 1\n"));
        // Tapping the row opens that exam's result again with the same score.
        shadowOf(rows).performItemClick(0);
        ShowResult result = next(list, ShowResult.class);
        waitFor(() -> text(result).contains("Right: 1"));
        assertTrue(text(result), text(result).contains("Result\nUnit Test\nScore: 1 / 2\nTotal Questions: 2\n"));
    }

    @Test
    public void classResultInTheTeachersMenuListsStudentsExamsAndAverages() {
        // For a teacher on a new device, Home first asks for a standard.
        Home home = home(false);
        Board_Standard_Activity standards = next(home, Board_Standard_Activity.class);
        settle();
        ExpandableListView boards = standards.findViewById(R.id.expandableListView);
        ExpandableListView mediums = (ExpandableListView) boards.getExpandableListAdapter()
                .getChildView(0, 0, true, null, boards);
        // Picks the first standard of the first medium of the first board, which finishes the
        // board screen.
        mediums.getExpandableListAdapter().getChildView(0, 0, true, null, mediums).performClick();

        tap(home, R.id.imgMenu);
        tap(home, R.id.txtMenuClassResult);
        Teacher_Exam_Result result = next(home, Teacher_Exam_Result.class);
        settle();
        // populateItems lays out the rows so their texts can be read; the averages are plain means
        // of the percentages: (60 + 80 + 87.5 + 50 + 70) / 5 = 69.5 and (40 + 90) / 2 = 65.0.
        shadowOf((ListView) result.findViewById(R.id.listView)).populateItems();
        // Riya: 60, 80, 87.5, 50 and 70 percent; Aarav: 40 and 90
        assertTrue(text(result), text(result).contains("Riya Shah\nTotalExam : 5\nAverage : 69.5\n"
                + "Aarav Patel\nTotalExam : 2\nAverage : 65.0\n"));
    }

    @Test
    public void aQuestionWithoutImageShowsNothingOfTheQuestionBefore() {
        Home home = downloadMaths();
        // the served database holds a question whose image is missing
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(URLString.getSubjectExamDBPath(app, "101"), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // Blanks the Question column of question 3 in the downloaded copy, so the screen has
            // nothing of its own to show there.
            db.execSQL("UPDATE ImportQuestionMaster SET Question = '' WHERE QuestionId = '3'");
        }
        Exam_Test test = openTest(home);
        Dialog start = ShadowDialog.getLatestDialog();
        waitFor(() -> text(start).contains("Available Questions: 6"));
        ((EditText) start.findViewById(R.id.edExamName)).setText("Revision");
        ((EditText) start.findViewById(R.id.edCorrectMarks)).setText("1");
        start.findViewById(R.id.layStart).performClick();
        settle();
        // Walks the test screen forward and back; no option is chosen, so all 6 questions are
        // submitted as skipped.
        walk(test);

        tap(test, R.id.layShowResult);
        ShowResult result = next(test, ShowResult.class);
        waitFor(() -> text(result).contains("Total Questions: 6"));
        tap(result, R.id.btnDetails);
        ShowResult_Details details = next(result, ShowResult_Details.class);
        settle();
        walk(details);
    }

    /** Goes to the last of the 6 questions and back to the first; no image shown on the way is a freed one. */
    private static void walk(Activity screen) {
        // There are eleven checks, one before each tap and one after the last: steps 0 to 4 tap
        // Next from question 1 to 6, and steps 5 to 9 tap Previous back to 1.
        for (int step = 0; step <= 10; step++) {
            assertNoFreedImage(screen.getWindow().getDecorView());
            if (step < 10) {
                tap(screen, step < 5 ? R.id.layNext : R.id.layPrevious);
            }
        }
    }

    private static void assertNoFreedImage(View view) {
        // A hidden view is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            // A recycled bitmap can no longer be drawn; a BitmapDrawable with no bitmap passes.
            assertTrue(shown == null || !shown.isRecycled());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertNoFreedImage(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The student's Mathematics results that the service keeps. */
    private static JSONArray results() throws Exception {
        // Selects student 1001 and subject 101; the list's toString joins the parts inside
        // brackets, which is the form the service call is given.
        List<String> para = new ArrayList<>();
        para.add(OB.SetData("StudentId", "1001"));
        para.add(OB.SetData("SubjectId", "101"));
        return new JSONObject(GetDataFromSVC.GetData("ED", para.toString(), "storeA_9Results")).getJSONArray("ECOUNT");
    }

    /** The texts a user sees in a dialog, one a line. */
    private static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        // Reads the dialog's own window, which is not part of the activity's decor view.
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Logs the student in and downloads the Mathematics exam database through the Exam/MCQ tile. */
    private Home downloadMaths() {
        Home home = home(true);
        Dialog dialog = pickSubject(home, 0, "Mathematics");
        // The size row appears once the subject's database has been found, and Download is tapped
        // only after that.
        waitFor(() -> dialog.findViewById(R.id.laySizeMain).getVisibility() == View.VISIBLE);
        return download(home, dialog);
    }

    /** Picks the downloaded Mathematics and then Test; the test's start dialog is the latest dialog. */
    private Exam_Test openTest(Home home) {
        pickSubject(home, 0, "Mathematics");
        // The subject is already downloaded, so the selection leads to the Practice/Test dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Home.ExamOptionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.layTest).performClick();
        return next(home, Exam_Test.class);
    }

    /** Taps Home's Exam/MCQ tile (or, with a menu id, that page of the top bar menu) and picks the subject. */
    private Dialog pickSubject(Activity screen, int menuId, String subject) {
        if (menuId == 0) {
            // Home's tiles carry their name as a tag.
            screen.getWindow().getDecorView().findViewWithTag("Exam/MCQ").performClick();
        } else {
            tap(screen, R.id.imgMenu);
            tap(screen, menuId);
        }
        // The subject dialog opened by the tap is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spnSubject);
        // The subjects load in the background, and the adapter is set once they arrive.
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each item equal to the subject is selected in turn, so the last match stands; no
            // match leaves the selection unchanged.
            if (spinner.getAdapter().getItem(i).equals(subject)) {
                spinner.setSelection(i);
            }
        }
        // Runs the posted selection callback so that the dialog reacts before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps Download in the subject dialog and follows Download_Exam back to Home. */
    private Home download(Activity screen, Dialog dialog) {
        dialog.findViewById(R.id.layDownload).performClick();
        // Download_Exam starts from the screen the dialog belongs to, and it starts Home when it
        // finishes.
        return next(next(screen, Download_Exam.class), Home.class);
    }

    /** Answers the started test's questions in turn (true: right, false: wrong, null: skip), submits it. */
    private ShowResult answer(Exam_Test test, Boolean... right) {
        settle();
        // The test must hold exactly as many questions as answers given: the label reads "/4" for
        // four answers.
        assertEquals("/" + right.length, test.txtTotalQuestion.getText().toString());
        for (int i = 0; i < right.length; i++) {
            if (right[i] != null) {
                // A null answer skips the tap on an option but still moves on to the next
                // question.
                tap(test, OPTIONS[option(test.Exam_Array.get(i), right[i])]);
            }
            // Next follows each question except the last, where Show Result submits the test.
            tap(test, i < right.length - 1 ? R.id.layNext : R.id.layShowResult);
        }
        return next(test, ShowResult.class);
    }

    /** The shown option of a question that is (or is not) its right answer, AnsA of the exam database. */
    private int option(HashMap<String, String> question, boolean right) {
        String path = URLString.getSubjectExamDBPath(app, "101");
        // Reads the right answer's text from AnsA of the downloaded database, keyed by the shown
        // question's id.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT AnsA FROM ImportQuestionMaster WHERE QuestionId = ?",
                     new String[]{question.get("QuestionId")})) {
            assertTrue(c.moveToFirst());
            for (int i = 0; i < LETTERS.length; i++) {
                // Returns the first shown option whose text equals AnsA when right is true, or
                // differs from it when right is false; if AnsA's text is shown as option C, right
                // gives 2 and wrong gives 0.
                if (c.getString(0).equals(question.get("Ans" + LETTERS[i])) == right) {
                    return i;
                }
            }
        }
        throw new AssertionError("no such option");
    }
}
