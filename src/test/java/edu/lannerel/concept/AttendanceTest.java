/*
 * Drives the attendance screens end to end as a student and as a teacher, and checks them against
 * the data the service is seeded with. Each test reaches a screen through Home's tiles, waits on
 * that screen's own AsyncTask fields through done, and then reads back what is drawn. rows renders
 * a marking list as text with a +/- mark per row, and drawn renders the student calendar as one
 * letter per day. seeded builds the calendar that the seeding rules in its comment call for, so
 * the two strings can be compared whole. stored asks the service directly what a save wrote, so
 * that check does not rest on the screen alone.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import edu.lannerel.utils.GetDataFromSVC;

public class AttendanceTest extends AppTest {

    @Test
    public void studentSeesTheMonthAndTurnsToThePreviousAndNextMonth() {
        // This is the student's Home, then the Attendance tile; tile waits for the calendar's
        // progress dialog to close before the first check.
        Student_Attendence calendar = tile(home(true), "Attendance", Student_Attendence.class);
        YearMonth month = YearMonth.now();
        assertEquals(seeded(month, null), drawn(calendar, month));
        View today = cell(calendar, LocalDate.now().getDayOfMonth(), month);
        // Today's cell is marked by the water_round background rather than by a text colour, so
        // the check reads the day layout's drawable.
        assertEquals(R.drawable.water_round, shadowOf(today.findViewById(R.id.layDay).getBackground()).getCreatedFromResId());

        tap(calendar, R.id.imgPrevMonth);
        // One tap back draws last month, which has its own holiday on the 15th and holds the start
        // of the seeded marks.
        assertEquals(seeded(month.minusMonths(1), null), drawn(calendar, month.minusMonths(1)));
        tap(calendar, R.id.imgNextMonth);
        // The first forward tap returns to this month; waiting for its loads before the second tap
        // keeps two month loads from overlapping.
        loaded(calendar);
        tap(calendar, R.id.imgNextMonth);
        // Next month lies wholly after today, so seeded expects only Sundays and no marks.
        assertEquals(seeded(month.plusMonths(1), null), drawn(calendar, month.plusMonths(1)));
    }

    @Test
    public void teacherMarksTodayAndTheStudentsCalendarShowsIt() throws Exception {
        // teacherHome leaves the teacher on a Home whose standard is already Standard-8, so the
        // Attendance tile opens the marking screen directly.
        Home home = teacherHome();
        Teacher_Attandance marking = tile(home, "Attendance", Teacher_Attandance.class);
        TextView total = marking.findViewById(R.id.txtTotal);
        ListView list = marking.findViewById(R.id.listView);
        // the class spinner's first selection may load the list once more
        Spinner classes = marking.findViewById(R.id.spnClass);
        // The spinner's first selection is delivered after layout and can start the list load
        // again, so the wait needs a finished layout as well as all three tasks finished.
        waitFor(() -> !classes.isLayoutRequested() && done(marking.classAsync) && done(marking.dataAsync)
                && done(marking.searchAsync));
        // Before anything is tapped, every student of the class counts as present.
        assertEquals("3/3 Student Present", total.getText().toString());
        assertEquals("1 Riya Shah +|2 Aarav Patel +|3 Diya Joshi +|", rows(list));

        // The search narrows the shown rows but keeps the marks held for all students.
        search(marking, "riya");
        assertEquals("1 Riya Shah +|", rows(list));
        // A row tap toggles that student's mark, and the total follows: present to absent takes
        // 3/3 to 2/3.
        shadowOf(list).performItemClick(0);
        assertEquals("1 Riya Shah -|", rows(list));
        assertEquals("2/3 Student Present", total.getText().toString());
        // The search also matches the number at the start of a row: "3" leaves only Diya Joshi.
        search(marking, "3");
        assertEquals("3 Diya Joshi +|", rows(list));
        shadowOf(list).performItemClick(0);
        // A second tap on the same row toggles it back to present, so the total stays at 2/3.
        shadowOf(list).performItemClick(0);
        assertEquals("2/3 Student Present", total.getText().toString());
        search(marking, "");
        // Clearing the search shows all rows again, and Riya's absence is kept.
        assertEquals("1 Riya Shah -|2 Aarav Patel +|3 Diya Joshi +|", rows(list));

        tap(marking, R.id.laySaveNow);
        // The screen finishes once the save has been answered by the service.
        waitFor(marking::isFinishing);
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        String today = LocalDate.now().toString();
        // The service keeps IsPresent as 0 for absent and 1 for present, keyed by student id; only
        // 1001 was toggled to absent.
        assertEquals("1001=0 1002=1 1003=1 ", stored("A", today));

        // Logging out from the teacher's Home leads to Login, so home(true) below signs the
        // student in on the same device.
        logout(home);
        Student_Attendence calendar = tile(home(true), "Attendance", Student_Attendence.class);
        // Today's cell now shows the absence the teacher saved, which is why seeded is given the
        // "0" mark.
        assertEquals(seeded(YearMonth.now(), "0"), drawn(calendar, YearMonth.now()));
    }

    @Test
    public void teacherViewsAClassOnAChosenDate() {
        Teacher_Attandance marking = tile(teacherHome(), "Attendance", Teacher_Attandance.class);
        tap(marking, R.id.layShowAttandance);
        Teacher_Attandance_View view = next(marking, Teacher_Attandance_View.class);
        ListView list = view.findViewById(R.id.listView);
        Spinner classes = view.findViewById(R.id.spnClass);
        waitFor(() -> !classes.isLayoutRequested() && done(view.attendanceAsync));
        // nobody is marked yet today
        assertEquals("1 Riya Shah -|2 Aarav Patel -|3 Diya Joshi -|", rows(list));

        // the 7th or 13th of last month, a school day on which Riya was absent (seed.sql)
        LocalDate day = YearMonth.now().minusMonths(1).atDay(7);
        // Since 1001 % 6 == 5, (day + 1001) % 6 == 0 exactly when day % 6 == 1, so the 7th and the
        // 13th are both absent days for 1001; when the 7th is a Sunday, adding 6 gives the 13th, a
        // Saturday.
        day = day.getDayOfWeek() == DayOfWeek.SUNDAY ? day.plusDays(6) : day;
        pickDate(view, R.id.layDate, day);
        waitFor(() -> done(view.attendanceAsync));
        // The picked date is shown as dd-MM-yyyy, so the 7th reads with a leading 07 and a
        // two-digit month.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), ((TextView) view.findViewById(R.id.txtDate)).getText().toString());
        // On that day only Riya is absent and the other two are present.
        assertEquals("1 Riya Shah -|2 Aarav Patel +|3 Diya Joshi +|", rows(list));

        // Standard-8 has two classes; choosing the second one reloads the list, which holds Kabir
        // Desai alone, present on that date.
        assertEquals(2, classes.getCount());
        classes.setSelection(1);
        waitFor(() -> !classes.isLayoutRequested() && done(view.attendanceAsync));
        assertEquals("1 Kabir Desai +|", rows(list));
    }

    /** Logs the teacher in, picks Standard-8 where Home asks for a standard, and opens the app again. */
    static Home teacherHome() {
        // On the teacher's first start, Home asks for a standard by opening
        // Board_Standard_Activity once its tempAsync has finished.
        Home home = home(false);
        waitFor(() -> done(home.tempAsync));
        Board_Standard_Activity board = next(home, Board_Standard_Activity.class);
        settle();
        ExpandableListView boards = board.findViewById(R.id.expandableListView);
        waitFor(() -> boards.getExpandableListAdapter() != null);
        // Each child row of the board list is itself an ExpandableListView of media, whose own
        // first child row is a standard; getChildView builds each row the way the list would draw
        // it.
        ExpandableListView media = (ExpandableListView) boards.getExpandableListAdapter().getChildView(0, 0, true, null, boards);
        View standard = media.getExpandableListAdapter().getChildView(0, 0, true, null, media);
        assertEquals("Standard-8", ((TextView) standard.findViewById(R.id.txtStandardName)).getText().toString());
        // Choosing a standard finishes the board screen.
        standard.performClick();
        assertTrue(board.isFinishing());
        // Started from MainActivity again, the app now goes straight to Home because a standard is
        // stored.
        Home again = next(open(MainActivity.class), Home.class);
        waitFor(() -> done(again.tempAsync));
        return again;
    }

    static <T extends Activity> T tile(Home home, String name, Class<T> screen) {
        // Home's tiles are found by their tag string, such as "Attendance".
        home.getWindow().getDecorView().findViewWithTag(name).performClick();
        T opened = next(home, screen);
        settle();
        return opened;
    }

    /** Taps the date and sets the date picker that opens to day. */
    static void pickDate(Activity screen, int id, LocalDate day) {
        tap(screen, id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button hands the picked date to the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** LogOut from the screen's menu, which leads to Login. */
    static void logout(Activity screen) {
        tap(screen, R.id.imgMenu);
        tap(screen, R.id.txtMenuLogOut);
        // Only the start of Login is checked; Login is not opened here.
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void search(Teacher_Attandance marking, String text) {
        ((EditText) marking.findViewById(R.id.edSearch)).setText(text);
        // Setting the text starts the screen's search task, and the wait ends once that task has
        // finished.
        waitFor(() -> done(marking.searchAsync));
    }

    /** Each row's texts and its mark: + present, - absent. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // When no adapter is set yet, the result is an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built through the adapter, so rows scrolled off the screen are read as
            // well.
            View row = adapter.getView(i, null, list);
            collect(row, out);
            ImageView mark = row.findViewById(R.id.imgCHK);
            // A row counts as present only when its check image was made from R.drawable.check;
            // any other drawable reads as absent.
            boolean present = shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.check;
            out.append(present ? "+|" : "-|");
        }
        // Newlines between a row's texts become spaces, so a row reads as "1 Riya Shah +|".
        return out.toString().replace('\n', ' ');
    }

    /** What the service stored for a class of Standard-8 on a date: StudentId=IsPresent. */
    private static String stored(String cls, String date) throws Exception {
        // Asks the service for the attendance it keeps for standard 1 at school 1 on the given
        // class and date, sent as a list of column name and column data pairs.
        String reply = GetDataFromSVC.GetData("ED", "[{\"ColumnName\":\"StandardId\",\"ColumnData\":\"1\"},"
                + "{\"ColumnName\":\"StartDate\",\"ColumnData\":\"" + date + "\"},{\"ColumnName\":\"SchoolId\",\"ColumnData\":\"1\"},"
                + "{\"ColumnName\":\"Class\",\"ColumnData\":\"" + cls + "\"}]", "storeApp_GetAttendence");
        // Each row under "ECOUNT" becomes "StudentId=IsPresent " with a trailing space, so "1001=0
        // " is one absent student; when there are no rows, the result is empty.
        JSONArray rows = new JSONObject(reply).getJSONArray("ECOUNT");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            out.append(rows.getJSONObject(i).getString("StudentId")).append('=')
                    .append(rows.getJSONObject(i).getString("IsPresent")).append(' ');
        }
        return out.toString();
    }

    /** The header and the days of the month as the calendar draws them: P present, A absent, H holiday, S Sunday. */
    private static String drawn(Student_Attendence calendar, YearMonth month) {
        // The header joins the calendar's month and year texts, so it lines up with seeded's "MMMM
        // yyyy:" header.
        StringBuilder out = new StringBuilder(((TextView) calendar.findViewById(R.id.txtCalanderMonth)).getText() + " "
                + ((TextView) calendar.findViewById(R.id.txtCalanderYear)).getText() + ":");
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            int colour = ((TextView) cell(calendar, day, month).findViewById(R.id.txtDay)).getCurrentTextColor();
            // A day's mark is read from its text colour. Black is a plain day and gives no letter,
            // and any other colour gives "?", so an unexpected colour fails the comparison.
            out.append(' ').append(day).append(colour == color(R.color.clr_Paid_Green) ? "P"
                    : colour == color(R.color.clr_UnPaid_Red) ? "A" : colour == color(R.color.clr_Cerulean) ? "H"
                    : colour == color(R.color.clr_Gray) ? "S" : colour == color(R.color.clr_Black) ? "" : "?");
        }
        return out.toString();
    }

    /** The cell of a day of the shown month (after the days of the month before). */
    private static View cell(Student_Attendence calendar, int day, YearMonth month) {
        GridView grid = calendar.findViewById(R.id.calendarView);
        // The adapter is read only after both loads have finished, so the cells hold the month's
        // data.
        loaded(calendar);
        // getValue runs from Monday 1 to Sunday 7, and % 7 turns Sunday into 0, so the grid starts
        // its weeks on Sunday: a month that begins on a Wednesday has 3 cells before it, and its
        // 1st sits at position 3.
        int before = month.atDay(1).getDayOfWeek().getValue() % 7;
        return grid.getAdapter().getView(before + day - 1, null, grid);
    }

    /** Waits until the month's attendance and then its calendar are loaded. */
    private static void loaded(Student_Attendence calendar) {
        // Both tasks must be FINISHED; a finished task has already run its onPostExecute.
        waitFor(() -> done(calendar.dataAsync) && done(calendar.calendarAsync));
    }

    /**
     * The month as seed.sql has it: holidays on the 10th and 26th of this month and the 15th of last month;
     * 1001 present on school days from the first of last month to yesterday, absent when (day + 1001) % 6 == 0.
     * todayMark: what was marked today since, or null.
     */
    private static String seeded(YearMonth month, String todayMark) {
        LocalDate today = LocalDate.now();
        // Locale.US keeps the month name in English whatever the default locale is, to match the
        // header the app draws.
        StringBuilder out = new StringBuilder(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)) + ":");
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            LocalDate date = month.atDay(day);
            // The 10th and 26th are holidays only in the current month, and the 15th only in last
            // month; other months have none.
            boolean holiday = month.equals(YearMonth.now()) ? day == 10 || day == 26
                    : month.equals(YearMonth.now().minusMonths(1)) && day == 15;
            // Marks run from the first of last month up to yesterday; because 1001 % 6 == 5, days
            // 1, 7, 13, 19, 25 and 31 give A and every other day gives P.
            String mark = date.isBefore(today) && !date.isBefore(today.withDayOfMonth(1).minusMonths(1))
                    ? ((day + 1001) % 6 == 0 ? "A" : "P") : date.equals(today) && "0".equals(todayMark) ? "A" : "";
            // A holiday outranks a Sunday and a Sunday outranks any mark, since each cell shows a
            // single colour.
            out.append(' ').append(day).append(holiday ? "H" : date.getDayOfWeek() == DayOfWeek.SUNDAY ? "S" : mark);
        }
        return out.toString();
    }

    static boolean done(Object task) {
        // AsyncTask sets FINISHED only after onPostExecute returns, so a finished task's screen
        // updates are already applied; a task not yet run still reads PENDING.
        return ((AsyncTask<?, ?, ?>) task).getStatus() == AsyncTask.Status.FINISHED;
    }

    private static int color(int id) {
        // Resolves the colour resource to the same int form that getCurrentTextColor returns.
        return RuntimeEnvironment.getApplication().getColor(id);
    }
}
