/*
 * Robolectric tests that open Home as a student or a teacher, tap the Timetable or Fees tile,
 * follow the started screen and compare its list rows to the school's seeded data. Rows are read
 * with ReportTest's rows helper, which gives each list item as its visible texts on one line. The
 * fee test edits the service's store through update and then taps the tile again, so that a new
 * Fees_Activity loads the changed data. update reaches the SchoolService's private db connection
 * by reflection and holds the service's monitor while it writes.
 */
package edu.lannerel.concept;

import static edu.lannerel.concept.ReportTest.rows;
import static edu.lannerel.concept.ReportTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import school.service.SchoolService;

/** Issue 12: the timetable (student and teacher) and a student's fees, from Home's tiles. */
public class TimetableFeesTest extends AppTest {

    /**
     * The seven day cards of one timetable row, in column order; the colour check reads every card
     * of every row through these ids.
     */
    private static final int[] DAYS = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7};

    @Test
    public void studentTimetableShowsTheClassSlotsMondayToSundayEachSubjectInItsColour() {
        TimeTable table = openTimetable(true);
        ListView list = table.findViewById(R.id.listView);
        // Each row is the slot time followed by the subject of each class day; Sunday's card adds
        // no text here.
        assertEquals(List.of("08:00 - 08:45 English Mathematics Science English Mathematics Science",
                "08:45 - 09:30 Mathematics Science English Mathematics Science English",
                "09:45 - 10:30 Science English Mathematics Science English Mathematics"), rows(list));
        // Maps each subject text to the first card colour seen for it, so that the same subject on
        // another day or in another slot must have the same colour.
        Map<String, Integer> colours = new HashMap<>();
        for (int row = 0; row < 3; row++) {
            View view = list.getAdapter().getView(row, null, list);
            for (int day : DAYS) {
                CardView card = view.findViewById(day);
                String subject = ((TextView) card.getChildAt(0)).getText().toString();
                int colour = card.getCardBackgroundColor().getDefaultColor();
                // For a subject not seen yet, getOrDefault returns the card's own colour, so its
                // first card always passes and only records the colour.
                assertEquals(subject, (int) colours.getOrDefault(subject, colour), colour);
                colours.put(subject, colour);
            }
        }
        // Four keys: the three subjects and the text on the free Sunday card; counting four
        // distinct values then requires each of them to have its own colour.
        assertEquals(4, colours.size()); // three subjects and the free Sunday
        assertEquals(4, colours.values().stream().distinct().count());
    }

    @Test
    public void teacherTimetableShowsTheTeachersPeriodsAcrossClasses() {
        TimeTable table = openTimetable(false);
        // As a teacher, Home lists that teacher's periods, each subject followed by its class;
        // rows with three entries have fewer teaching days in that slot.
        assertEquals(List.of("08:00 - 08:45 Mathematics 8-A Science 8-A Mathematics 8-A Science 8-A",
                "08:45 - 09:30 Mathematics 8-A Science 8-A Mathematics 8-A Science 8-A",
                "09:45 - 10:30 Science 8-A Mathematics 8-A Science 8-A Mathematics 8-A",
                "10:30 - 11:15 Mathematics 9-A Mathematics 9-A Mathematics 9-A",
                "11:15 - 12:00 Mathematics 9-A Mathematics 9-A Mathematics 9-A"),
                rows(table.findViewById(R.id.listView)));
    }

    @Test
    public void feesShowTheStructureAndWhatIsPaidAndPendingWithTotals() throws Exception {
        Home home = home(true);
        tapTile(home, "Fees");
        Fees_Activity fees = next(home, Fees_Activity.class);
        settle();
        assertEquals(List.of("Tuition Fee Quarterly 24000", "Transport Fee Monthly 9000", "Exam Fee Yearly 1500"),
                rows(fees.findViewById(R.id.listViewTotal)));
        assertEquals(List.of("Tuition Fee 18000 6000", "Transport Fee 9000 0", "Exam Fee 0 1500"),
                rows(fees.findViewById(R.id.listViewFees)));
        // Total, paid and pending joined by spaces: 24000 + 9000 + 1500 = 34500, paid 18000 + 9000
        // + 0 = 27000, and pending 6000 + 0 + 1500 = 7500.
        assertEquals("34500.00 27000.00 7500.00", totals(fees));
        assertTrue(!text(fees).contains("No fees found") && !text(fees).contains("No payments found"));

        // a standard without a fee structure: both lists show their note
        update(service, "DELETE FROM Fee");
        // A second tap starts a new Fees_Activity, which reads the fees again after the delete;
        // the first screen keeps its old rows.
        tapTile(home, "Fees");
        fees = next(home, Fees_Activity.class);
        settle();
        assertTrue(text(fees), text(fees).contains("No fees found") && text(fees).contains("No payments found"));
        // With no fee rows, every total is shown as "00.00".
        assertEquals("00.00 00.00 00.00", totals(fees));
    }

    /**
     * The flag goes to home, which opens Home as a student for true and as a teacher for false, as
     * the two timetable tests show.
     */
    private static TimeTable openTimetable(boolean student) {
        Home home = home(student);
        tapTile(home, "Timetable");
        TimeTable table = next(home, TimeTable.class);
        settle();
        return table;
    }

    private static String totals(Fees_Activity fees) {
        return ((TextView) fees.findViewById(R.id.txtTotalTotal)).getText() + " "
                + ((TextView) fees.findViewById(R.id.txtTotalPaid)).getText() + " "
                + ((TextView) fees.findViewById(R.id.txtTotalPending)).getText();
    }

    /** Changes the service stand-in's store directly (what the school's office would do on its side). */
    static void update(SchoolService service, String sql) throws Exception {
        // db is private in SchoolService, so it is read by reflection.
        Field field = SchoolService.class.getDeclaredField("db");
        field.setAccessible(true);
        Connection db = (Connection) field.get(service);
        // The write and its commit run inside the service's monitor, the same lock ReportTest
        // holds to keep the service's answers back, so no answer is sent between them.
        synchronized (service) {
            try (Statement statement = db.createStatement()) {
                statement.executeUpdate(sql);
            }
            // An explicit commit is made so that the service's next reads see the change.
            db.commit();
        }
    }
}
