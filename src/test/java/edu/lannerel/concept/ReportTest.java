package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Issue 9: the mark sheet and the progress report of a student, from Home's "ProgressReport" tile. */
public class ReportTest extends AppTest {

    @Test
    public void markSheetListsEachSubjectsTestsWithTotalsAndPercentages() {
        MarkSheet sheet = openReport(R.id.layMarkSheet, MarkSheet.class);
        settle();
        assertEquals(List.of("1 Mathematics 22/25 20/25 18/20 71/80 131/150",
                "2 Science 19/25 21/25 17/20 64/80 121/150",
                "3 English 23/25 24/25 19/20 70/80 136/150"), rows(sheet.findViewById(R.id.listView)));
        String screen = text(sheet);
        // The line breaks are part of the match: name, then standard and roll number.
        assertTrue(screen, screen.contains("Student: Riya Shah\nStandard-8  Roll No.:1\n"));
        // first 64/75, second 65/75, internal 54/60, final 205/240, all 388/450
        assertTrue(screen, screen.contains("Percentage\n85.33%\n86.67%\n90%\n85.42%\n86.22%\nResult\n86.22%\n"));
        assertTrue(screen, !screen.contains("No marks found"));
    }

    @Test
    public void markSheetOfATestNotYetHeldShowsItAsNoPercentage() throws Exception {
        // Zero out-of marks make the final test 0/0. It shows as 0% and is left out of the overall
        // total.
        service.execute("UPDATE MarkSheet SET FinalTestMark = 0, FinalTestOutOfMarkes = 0");
        MarkSheet sheet = openReport(R.id.layMarkSheet, MarkSheet.class);
        settle();
        // first 64/75, second 65/75, internal 54/60, final not held, all 183/210
        assertTrue(text(sheet), text(sheet).contains("Percentage\n85.33%\n86.67%\n90%\n0%\n87.14%\n"));
    }

    @Test
    public void progressReportDrawsABarAnExamScaledToTheChosenSubject() throws Exception {
        // English has one result that the service keeps without its out-of marks
        service.execute("INSERT INTO ExamResult(StudentId, SubjectId, CorrectMarks, InCorrectMarks, CorrectQue,"
                + " InCorrectQue, ExamDate) VALUES ('1001', '103', 1, 0, 4, 1, date('now'))");
        ProgressReport report = openReport(R.id.layProgressReport, ProgressReport.class);
        // Mathematics, the first subject: 6/10, 8/10 and 17.5/20
        Map<String, View> maths = bars(report, 3);
        assertTrue(text(report).contains("Mathematics"));
        float full = maths.get("17.5").getLayoutParams().height / 17.5f * 20; // the height of 20 marks, the top
        // A delta of 2 allows for rounding bar heights to whole pixels.
        assertEquals(full * 6 / 20, maths.get("6").getLayoutParams().height, 2);
        assertEquals(full * 8 / 20, maths.get("8").getLayoutParams().height, 2);
        // The colours are checked only at these points: 60% and 50% give orange, 87.5% gives
        // green.
        assertEquals(report.getResources().getColor(R.color.clr_p_Orande), color(maths.get("6"))); // 60%
        assertEquals(report.getResources().getColor(R.color.clr_p_Green), color(maths.get("17.5"))); // 87.5%

        // Science, out of 10: 5 and 7 fill half and 70% of the chart
        report.spnSubject.setSelection(1);
        Map<String, View> science = bars(report, 2);
        assertTrue(text(report).contains("Science"));
        // Science's bars are scaled against the same full height as Mathematics, so 5 out of 10 is
        // half of it.
        assertEquals(full * 5 / 10, science.get("5").getLayoutParams().height, 2);
        assertEquals(full * 7 / 10, science.get("7").getLayoutParams().height, 2);
        assertEquals(report.getResources().getColor(R.color.clr_p_Orande), color(science.get("5"))); // 50%

        // Mathematics, then Science again before Mathematics has loaded: only Science's bars are drawn
        List<Object> requests = new ArrayList<>();
        // Holding the service's lock keeps both requests waiting, so Mathematics is still
        // unanswered when Science is asked for.
        synchronized (service) { // holds the service's answers
            for (int subject : new int[]{0, 1}) {
                Dialog loading = ShadowDialog.getLatestDialog();
                report.spnSubject.setSelection(subject);
                // A new loading dialog shows that the request for this selection has started.
                waitFor(() -> ShadowDialog.getLatestDialog() != loading);
                requests.add(report.dataAsync);
            }
        }
        // Both answers must be in first. The late Mathematics answer must not redraw the chart.
        waitFor(() -> requests.stream().allMatch(AttendanceTest::done)); // both answers are in
        science = bars(report, 2);
        assertEquals(full * 5 / 10, science.get("5").getLayoutParams().height, 2);

        // English: its one result cannot be read
        report.spnSubject.setSelection(2);
        // A result with no out-of marks hides the chart and shows the no-exam text instead.
        waitFor(() -> report.txtNoExam.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, report.layMainLayout.getVisibility());
    }

    /** Taps Home's "ProgressReport" tile, then the dialog's option, and opens the screen it starts. */
    private static <T extends android.app.Activity> T openReport(int option, Class<T> screen) {
        Home home = home(true);
        tapTile(home, "ProgressReport");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        // Choosing an option closes the dialog.
        assertTrue(!dialog.isShowing());
        return next(home, screen);
    }

    static void tapTile(Home home, String tile) {
        // Tiles are found by their tag, which is the tile's name.
        View view = home.getWindow().getDecorView().findViewWithTag(tile);
        assertNotNull(tile, view);
        view.performClick();
        // Runs the work the click posted, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row of a list as its visible texts on one line. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A null convertView makes the adapter build each row fresh.
            collect(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString().trim().replace('\n', ' '));
        }
        return rows;
    }

    /** Waits for the chart of count exams; returns its bars by the marks shown on them, the fixed first bar first. */
    private static Map<String, View> bars(ProgressReport report, int count) {
        waitFor(() -> report.layFrizen.getVisibility() == View.VISIBLE && report.bar_adapter != null
                && report.bar_adapter.getCount() == count - 1);
        settle();
        Map<String, View> bars = new LinkedHashMap<>();
        // Bars are keyed by their mark text. Two bars with the same marks would share a key and
        // fail the size check below.
        bars.put(report.t2.getText().toString(), report.v);
        ViewGroup list = (ViewGroup) report.HV.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View bar = list.getChildAt(i);
            bars.put(((TextView) bar.findViewById(R.id.t2)).getText().toString(), bar.findViewById(R.id.v));
        }
        assertEquals(count, bars.size());
        return bars;
    }

    private static int color(View bar) {
        // Throws unless the bar's background is a plain ColorDrawable.
        return ((ColorDrawable) bar.getBackground()).getColor();
    }
}
