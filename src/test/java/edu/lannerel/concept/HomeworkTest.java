/*
 * Robolectric tests drive the homework screens against the local test service: a student pages
 * through homework by day and downloads attachments, a teacher posts homework with picked files
 * that a student then sees, posting is validated and attachments are limited, and a teacher views
 * posted homework filtered by class. Private helpers wait for the screens' background loads,
 * replay the file picker's round trip, trigger a download and wait for its dialog to close, and
 * flatten a list into "|"-separated text so a whole list is checked with one string comparison.
 * Setting service.failPath or service.dropPath makes matching requests fail, so each test resets
 * them once the failure has been checked.
 */
package edu.lannerel.concept;

import static edu.lannerel.concept.AttendanceTest.done;
import static edu.lannerel.concept.AttendanceTest.logout;
import static edu.lannerel.concept.AttendanceTest.pickDate;
import static edu.lannerel.concept.AttendanceTest.teacherHome;
import static edu.lannerel.concept.AttendanceTest.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import edu.lannerel.utils.URLString;

public class HomeworkTest extends AppTest {

    /**
     * Expected rows in the format rows produces, each visible text followed by "|", so MATHS +
     * SCIENCE is the whole two-row list for the current day.
     */
    static final String MATHS = "Mathematics|Exercise 3.2: solve questions 1 to 10.|Anil Mehta|Attachment 1|";
    static final String SCIENCE = "Science|Draw and label a plant cell.|Anil Mehta|Attachment 1|Attachment 2|";

    @Test
    public void studentSeesADaysHomeworkAndDownloadsAnAttachment() throws Exception {
        Student_Homework homework = tile(home(true), "Home Work", Student_Homework.class);
        ListView list = homework.findViewById(R.id.listView);
        // Read once so every later day check compares against the same date.
        LocalDate today = LocalDate.now();
        // The list is filled in the background, so rows are only read after loaded returns.
        loaded(homework);
        assertEquals(MATHS + SCIENCE, rows(list));
        // back a day and forward again before that day has loaded: the list holds this day's homework alone
        tap(homework, R.id.imgPrev);
        // No loaded call sits between the two taps, so the earlier day's request can still be
        // running when today's starts.
        tap(homework, R.id.imgNext);
        loaded(homework);
        assertEquals(MATHS + SCIENCE, rows(list));
        tap(homework, R.id.imgPrev);
        loaded(homework);
        // The previous day holds a single row with no attachment texts.
        assertEquals("Mathematics|Learn the rules of integers.|Anil Mehta|", rows(list));
        tap(homework, R.id.imgNext);
        loaded(homework);
        // From the previous day, two steps forward land on tomorrow, which has no homework.
        tap(homework, R.id.imgNext);
        loaded(homework);
        // The day is shown zero-padded to two digits, so the 5th of a month reads "05".
        assertEquals(String.format("%02d", today.plusDays(1).getDayOfMonth()), text(homework, R.id.txtDay));
        assertEquals("", rows(list));
        // The calendar jumps straight back to today without stepping through the days.
        pickDate(homework, R.id.layCal, today);
        loaded(homework);
        assertEquals(String.format("%02d", today.getDayOfMonth()), text(homework, R.id.txtDay));
        assertEquals(MATHS + SCIENCE, rows(list));

        // the service fails to send the notes, then the connection drops at 99%: nothing is saved, the user is told
        service.failPath = "/Uploads/Files/cell_notes.pdf";
        // Row 1 is the Science row and txtAttachment2 its second attachment; a failed request
        // leaves no file at the saved path.
        assertFalse(download(list, 1, R.id.txtAttachment2).exists());
        assertEquals("!Oops something went wrong, please try again.", ShadowToast.getTextOfLatestToast());
        // Clears the failure so later requests for the notes succeed.
        service.failPath = "\0";
        service.dropPath = "/Uploads/Files/cell_notes.pdf";
        // The dropped connection leaves nothing at the saved path either, so a partly received
        // file is not kept there.
        assertFalse(download(list, 1, R.id.txtAttachment2).exists());
        service.dropPath = "\0";

        // an interrupted download left the first half of the Science notes; the download resumes from there
        byte[] notes = fetch("/Uploads/Files/cell_notes.pdf");
        // The temporary copy mirrors the server path under ConceptSchool/.Temp, which is where the
        // download is expected to find an earlier part.
        File partial = new File(Environment.getExternalStorageDirectory(), "ConceptSchool/.Temp/Uploads/Files/cell_notes.pdf");
        partial.getParentFile().mkdirs();
        // Keeps the first half by integer division, so a 10,001-byte file leaves 5,000 bytes and
        // the rest must come from the resumed request.
        Files.write(partial.toPath(), Arrays.copyOf(notes, notes.length / 2));
        File saved = download(list, 1, R.id.txtAttachment2);
        // The saved file sits under the download folder at the same relative path as on the
        // server.
        assertEquals(URLString.getDownload(app) + "/Uploads/Files/cell_notes.pdf", saved.getPath());
        // Equal bytes mean the resumed part was appended once, with nothing repeated or lost at
        // the join.
        assertArrayEquals(notes, Files.readAllBytes(saved.toPath()));
        // Once complete, the temporary copy is removed.
        assertFalse(partial.exists());
        // The finished file is passed to the media scanner so other apps can find it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        // a saved attachment is offered to open without a download
        list.getAdapter().getView(1, null, list).findViewById(R.id.txtAttachment2).performClick();
        // The click opens the dialog at once, so the latest dialog is the one for this attachment.
        Downloading_Dialog dialog = (Downloading_Dialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved To: " + saved.getPath(), ((TextView) dialog.findViewById(R.id.txtFilePath)).getText().toString());
        // The open card shows because the file is already on storage.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.crdOpen).getVisibility());
        dialog.findViewById(R.id.crdOpen).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void teacherPostsHomeworkWithAttachmentsAndTheStudentSeesIt() throws Exception {
        // Each file's bytes are kept so the student's downloads can be compared with them later.
        byte[] worksheet = file("Documents/rivers.pdf", 3000);
        byte[] map = file("Pictures/india_map.jpg", 5000);
        Home home = teacherHome();
        Teacher_Homework post = tile(home, "Home Work", Teacher_Homework.class);
        Spinner subjects = post.findViewById(R.id.spnSubject);
        Spinner classes = post.findViewById(R.id.spnClass);
        // More than one subject means the list holds real subjects beyond the "Select Subject"
        // prompt; the class task must also be done before the class spinner is read.
        waitFor(() -> subjects.getCount() > 1 && done(post.classAsync));
        assertEquals("[Select Subject, Mathematics, Science, English, Other]", items(subjects));
        assertEquals("[All, A, B]", items(classes));

        // Position 4 is "Other", which shows the field for typing a subject name.
        select(subjects, 4);
        assertEquals(View.VISIBLE, post.findViewById(R.id.laySubject).getVisibility());
        ((EditText) post.findViewById(R.id.edSubject)).setText("Geography");
        // Position 1 is class A; position 0 is "All".
        select(classes, 1);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The homework is set for tomorrow, so the student later steps one day forward to find it.
        pickDate(post, R.id.layDate, tomorrow);
        ((EditText) post.findViewById(R.id.edHomework)).setText("Mark the rivers on the map.");
        tap(post, R.id.imgFileAttached);
        pick(post, NormalFilePickActivity.class, "Documents/rivers.pdf");
        tap(post, R.id.imgImageAttached);
        pick(post, ImagePickActivity.class, "Pictures/india_map.jpg");
        // Attachments are labelled by kind and numbered in the order they were added.
        assertEquals("File Attachment 1|Image Attachment 2|", rows(post.findViewById(R.id.listViewAttach)));
        // an upload fails, then the save after the uploads: each is told, and the next save keeps both files
        for (String failing : new String[]{"/upload", "/svc/storeApp_HomeWork"}) {
            service.failPath = failing;
            tap(post, R.id.laySave);
            // settle lets the background work finish so the toast read is the one for this
            // attempt.
            settle();
            assertEquals("!Oops something went wrong please try again.", ShadowToast.getTextOfLatestToast());
        }
        // With no failure set the save goes through and the screen closes itself.
        service.failPath = "\0";
        tap(post, R.id.laySave);
        waitFor(post::isFinishing);
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());

        // Logs the teacher out so the student home can be opened on the same device.
        logout(home);
        Student_Homework homework = tile(home(true), "Home Work", Student_Homework.class);
        ListView list = homework.findViewById(R.id.listView);
        loaded(homework);
        tap(homework, R.id.imgNext);
        loaded(homework);
        // The typed subject name replaces "Other" in the student's list.
        assertEquals("Geography|Mark the rivers on the map.|Anil Mehta|Attachment 1|Attachment 2|", rows(list));
        // Byte-for-byte comparison with the files written on storage at the start.
        assertArrayEquals(worksheet, Files.readAllBytes(download(list, 0, R.id.txtAttachment1).toPath()));
        assertArrayEquals(map, Files.readAllBytes(download(list, 0, R.id.txtAttachment2).toPath()));
    }

    @Test
    public void postingIsRefusedWithoutSubjectOrDetailsAndTakesAtMostFiveFilesOf4Mb() throws Exception {
        // Five small documents, enough to reach the attachment limit.
        for (int i = 1; i <= 5; i++) {
            file("Documents/notes" + i + ".txt", 100);
        }
        // 4 × 1024 × 1024 + 512 × 1024 = 4,718,592 bytes, half a megabyte over the 4,194,304-byte
        // limit.
        file("Pictures/scan.jpg", 4 * 1024 * 1024 + 512 * 1024);
        Teacher_Homework post = tile(teacherHome(), "Home Work", Teacher_Homework.class);
        Spinner subjects = post.findViewById(R.id.spnSubject);
        EditText subject = post.findViewById(R.id.edSubject);
        EditText details = post.findViewById(R.id.edHomework);
        // Only the subject list is awaited, since the class spinner is not used in this test.
        waitFor(() -> subjects.getCount() > 1);

        // Details are filled but no subject is chosen, so the subject check is the one that fails.
        details.setText("Read chapter 4.");
        tap(post, R.id.laySave);
        assertEquals("Please Select Subject", ShadowToast.getTextOfLatestToast());
        // "Other" with an empty name field fails on the name field instead of with a toast.
        select(subjects, 4);
        tap(post, R.id.laySave);
        assertEquals("Please Enter Subject Name", subject.getError().toString());
        // With a real subject chosen, clearing the details makes the details check fail.
        select(subjects, 1);
        details.setText("");
        tap(post, R.id.laySave);
        assertEquals("Please Enter Homework Details", details.getError().toString());
        // None of the refused saves closes the screen.
        assertFalse(post.isFinishing());

        // a picture of 4.5 MB is refused
        tap(post, R.id.imgImageAttached);
        pick(post, ImagePickActivity.class, "Pictures/scan.jpg");
        assertEquals("File Size too large, only allow Maximum 4 MB.", ShadowToast.getTextOfLatestToast());
        // The refused picture is not added to the list.
        assertEquals("", rows(post.findViewById(R.id.listViewAttach)));
        // five documents fill the list; the picker is not opened again
        tap(post, R.id.imgFileAttached);
        // All five documents are picked in a single pass of the picker.
        pick(post, NormalFilePickActivity.class, "Documents/notes1.txt", "Documents/notes2.txt", "Documents/notes3.txt",
                "Documents/notes4.txt", "Documents/notes5.txt");
        assertEquals(5, ((ListView) post.findViewById(R.id.listViewAttach)).getAdapter().getCount());
        // A sixth attachment is refused by toast before any picker starts.
        tap(post, R.id.imgImageAttached);
        assertEquals("Only 5 attachments allows", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(post).getNextStartedActivity());
    }

    @Test
    public void teacherViewsPostedHomeworkByDateAndClass() {
        Teacher_Homework post = tile(teacherHome(), "Home Work", Teacher_Homework.class);
        // layShow opens the same list screen students use, here with a class spinner shown.
        tap(post, R.id.layShow);
        Student_Homework homework = next(post, Student_Homework.class);
        ListView list = homework.findViewById(R.id.listView);
        Spinner classes = homework.findViewById(R.id.spnClass);
        loaded(homework);
        assertEquals("[All, A, B]", items(classes));
        // Sunita Rao's English homework for B is not hers
        assertEquals(MATHS + SCIENCE, rows(list));
        // Position 2 is class B, where only the Science row remains.
        select(classes, 2);
        loaded(homework);
        assertEquals(SCIENCE, rows(list));
        // Stepping a day back keeps class B selected; that class has nothing on that day.
        tap(homework, R.id.imgPrev);
        loaded(homework);
        assertEquals("", rows(list));
        // Class A on the same earlier day shows the single Mathematics row.
        select(classes, 1);
        loaded(homework);
        assertEquals("Mathematics|Learn the rules of integers.|Anil Mehta|", rows(list));
    }

    /** Waits until the class list and the day's homework are loaded (and the class spinner's first selection is made). */
    private static void loaded(Student_Homework homework) {
        // While laySpn is hidden, as for a student, the spinner check passes at once; when it is
        // shown the spinner must have no pending layout before both background tasks are checked.
        waitFor(() -> (homework.laySpn.getVisibility() != View.VISIBLE || !homework.spnClass.isLayoutRequested())
                && done(homework.classAsync) && done(homework.dataAsync));
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // A spinner tells its listener of a new selection only after laying out, so waiting for
        // the layout makes sure the screen has reacted to the choice.
        waitFor(() -> !spinner.isLayoutRequested());
    }

    /** Chooses files in the picker that the tap started and hands its result back, as the phone does. */
    private static void pick(Activity from, Class<? extends Activity> picker, String... names) {
        // Takes the request the tap made, keeping its intent so the result can be matched to it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The tap must have started the expected picker class.
        assertEquals(picker.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // Runs the real picker activity on the intent the screen sent, so it sees the same extras.
        Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The Done button is found by its text.
        screen.getWindow().getDecorView().findViewsWithText(found, "Done", View.FIND_VIEWS_WITH_TEXT);
        Button done = (Button) found.get(0);
        // The file list is taken as the second child of the Done button's parent, which depends on
        // the picker's layout.
        ListView list = (ListView) ((ViewGroup) done.getParent()).getChildAt(1);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                // Each list item equal to a given name is clicked; a name with no match is skipped
                // silently and a name given twice is clicked twice.
                if (list.getItemAtPosition(i).equals(name)) {
                    shadowOf(list).performItemClick(i);
                }
            }
        }
        // Done finishes the picker, and its result is handed back to the screen as Android would.
        done.performClick();
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps an attachment of a row and waits for its download; returns the saved file. */
    private static File download(ListView list, int row, int attachment) {
        // getView builds a fresh row view, and clicking its attachment opens the download dialog.
        list.getAdapter().getView(row, null, list).findViewById(attachment).performClick();
        Downloading_Dialog dialog = (Downloading_Dialog) ShadowDialog.getLatestDialog();
        // The dialog closes on success and on failure, so the failing cases above also return
        // here.
        waitFor(() -> !dialog.isShowing());
        // The path is returned even when nothing was saved, which is why callers check exists().
        return new File(dialog.sfileInternalPath);
    }

    /** Each row's visible texts, separated by "|". */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet gives an empty string, the same as an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        // Newlines between a row's texts become "|", the separator used in MATHS and SCIENCE.
        return out.toString().replace('\n', '|');
    }

    private static String items(Spinner spinner) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        // List.toString gives "[a, b]", the form the spinner assertions expect.
        return items.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A file of random bytes on the phone's storage; returns its bytes. */
    private static byte[] file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable, and two files of the same size get
        // the same bytes.
        new Random(size).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private byte[] fetch(String path) throws Exception {
        // Reads the file straight from the service without going through the app.
        try (InputStream in = new URL(service.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
