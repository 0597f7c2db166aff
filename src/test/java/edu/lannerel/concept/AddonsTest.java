/*
 * Robolectric tests of the add-ons (LMS) screens. They cover a student's list of a subject's items
 * with its video link, image zoom and attachment download, and a teacher's adding, editing and
 * deleting through AddAdons and Addons_List. The tests drive the screens from Home by tapping,
 * then check the rendered text, toasts, started intents and the service's stored rows. They fetch
 * those rows directly with GetDataFromSVC. The helpers chain in order: teacherHome chooses a
 * standard, addOns opens AddAdons and waits for its subjects, and teacherList opens the teacher's
 * list from there.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vincent.filepicker.activity.NormalFilePickActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.ImageZoom_Dialog;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.TouchImageView;
import edu.lannerel.utils.URLString;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Installs GalleryTest.PhoneMediaScanner as a Robolectric shadow for every test in this class.
 */
@Config(shadows = GalleryTest.PhoneMediaScanner.class)
public class AddonsTest extends AppTest {

    /** Waits for the list of the chosen subject and returns its rows, laid out. */
    private static ListView rows(Addons_List screen) {
        ListView list = screen.findViewById(R.id.listView);
        // The adapter is set only when the background load finishes, so this waits for it before
        // laying out the rows.
        waitFor(() -> list.getAdapter() != null);
        settle();
        shadowOf(list).populateItems();
        return list;
    }

    private static void pick(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Idling the main looper lets the spinner's selection listener run before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int offset) {
        // A date relative to today in the screens' dd-MM-yyyy display form. For example, offset -2
        // gives the day before yesterday.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    @Test
    public void studentSeesASubjectsAddOnsAndOpensThem() {
        Home home = home(true);
        tap(home, R.id.crdAddons);
        Addons_List screen = next(home, Addons_List.class);
        ListView list = rows(screen);
        // The first subject's three items, newest first, each with its date. The first two carry
        // attachments and the third a video link.
        assertEquals("LMS\nMathematics\nAlgebra chart\n" + day(-2) + "\nDownload attachment\nFractions worksheet\n" + day(-4)
                + "\nDownload attachment\nIntegers on the number line\n" + day(-6)
                + "\nhttps://www.youtube.com/watch?v=integers\n", text(screen));

        // Row 2's link opens as a view intent for the same address.
        list.getChildAt(2).findViewById(R.id.txtYoutube).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=integers", video.getDataString());

        // Tapping a row's image opens a zoom dialog, which loads the picture in the background.
        list.getChildAt(0).findViewById(R.id.img).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof ImageZoom_Dialog && zoom.isShowing());
        TouchImageView image = (TouchImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        zoom.dismiss();

        // The attachment is saved under the download folder at its server path, then opened with a
        // PDF view intent of that file.
        list.getChildAt(1).findViewById(R.id.layDownload).performClick();
        File saved = new File(URLString.getDownload(screen) + "/Uploads/Files/fractions_worksheet.pdf");
        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals("application/pdf", open[0].getType());
        assertEquals(Uri.fromFile(saved), open[0].getData());
        assertTrue(saved.length() > 0);

        // Position 2 is a subject with no items, which shows the empty message.
        pick(screen, R.id.spnSubject, 2);
        rows(screen);
        assertEquals("LMS\nEnglish\nNo LMS found\n", text(screen));
    }

    /** A teacher's Home, Standard-8 chosen on the screen Home asks for. */
    private static Home teacherHome() {
        Home home = home(false);
        Board_Standard_Activity board = next(home, Board_Standard_Activity.class);
        ExpandableListView boards = board.findViewById(R.id.expandableListView);
        waitFor(() -> boards.getExpandableListAdapter() != null);
        // Each board's child is itself an expandable list of mediums. Clicking the first medium's
        // first child chooses that standard.
        ExpandableListView mediums = (ExpandableListView) boards.getExpandableListAdapter().getChildView(0, 0, true, null, boards);
        mediums.getExpandableListAdapter().getChildView(0, 0, true, null, mediums).performClick();
        return home;
    }

    /** Home's Add-ons card: AddAdons for a teacher, its subjects loaded. */
    private static AddAdons addOns(Home home) {
        tap(home, R.id.crdAddons);
        AddAdons add = next(home, AddAdons.class);
        Spinner subjects = add.findViewById(R.id.spnSubject);
        waitFor(() -> subjects.getAdapter() != null);
        return add;
    }

    /** AddAdons' show button: the teacher's add-ons of the first subject. */
    private static Addons_List teacherList(AddAdons add) {
        tap(add, R.id.layShow);
        return next(add, Addons_List.class);
    }

    /** The service's add-ons of the teacher for a subject, as its rows. */
    private static JSONArray stored(String subjectId) throws Exception {
        // Calls the procedure storeA_GetAddOn in mode ED for teacher 501 through the same call the
        // app uses. The rows come back under ECOUNT.
        String reply = GetDataFromSVC.GetData("ED", "[" + OB.SetData("TeacherId", "501") + ","
                + OB.SetData("SubjectId", subjectId) + "]", "storeA_GetAddOn");
        return new JSONObject(reply).getJSONArray("ECOUNT");
    }

    /** Puts a file of size bytes on the phone's storage, where the picker finds it. */
    private static File onStorage(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Documents/" + name);
        file.getParentFile().mkdirs();
        // The bytes repeat a 15-character text, so size sets the file's length exactly. For
        // example, 3000 gives 200 repetitions.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) ("%PDF-1.4 notes ".charAt(i % 15));
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Attaches a file through the picker as the user does: opens it, checks the file, taps Done. */
    private static void attach(AddAdons add, File file) {
        tap(add, R.id.imgFileAttached);
        Intent request = shadowOf(add).getNextStartedActivity();
        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, request).setup().get();
        // The picker's content layout: child 1 is its file list, and child 0 is the button tapped
        // as Done.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) layout.getChildAt(1);
        shadowOf(files).populateItems();
        int row = shadowOf(files).findIndexOfItemContainingText(file.getName());
        files.performItemClick(files.getChildAt(row), row, row);
        layout.getChildAt(0).performClick();
        // The picker's result code and intent are handed back to AddAdons as the system would
        // return them.
        shadowOf(add).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void teacherAddsAnAddOnWithAnAttachment() throws Exception {
        File notes = onStorage("notes.pdf", 3000);
        Home home = teacherHome();
        AddAdons add = addOns(home);
        // Subject at position 1. Position 0 counts as none chosen, as the next test shows.
        pick(add, R.id.spnSubject, 1);
        ((EditText) add.findViewById(R.id.edTitle)).setText("Chapter 5 revision");
        ((EditText) add.findViewById(R.id.edYoutubeLink)).setText("https://youtu.be/revise5");
        tap(add, R.id.layDate);
        AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dates).getView()).updateDate(2026, 0, 5);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        attach(add, notes);
        // an upload that fails saves nothing, and the user is told
        service.failPath = "/upload";
        tap(add, R.id.laySave);
        settle();
        assertEquals("!Oops something went wrong please try again.", ShadowToast.getTextOfLatestToast());
        // Still three items for subject 101: the failed upload saved nothing.
        assertEquals(3, stored("101").length());
        // A path that no request matches, so uploads work again.
        service.failPath = "\0";
        tap(add, R.id.laySave);
        settle();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // The new item comes first in the service's rows.
        JSONObject saved = stored("101").getJSONObject(0);
        assertEquals("Chapter 5 revision", saved.getString("Title"));
        assertEquals("2026-01-05", saved.getString("CreatedDate"));
        // Fetching the stored attachment path from the service returns exactly the bytes of the
        // picked file.
        try (InputStream in = new URL(URLString.sServiceUrl + saved.getString("Attachment")).openStream()) {
            assertArrayEquals(Files.readAllBytes(notes.toPath()), in.readAllBytes());
        }
        Addons_List list = teacherList(addOns(home));
        rows(list);
        // The teacher's list shows the new item first, with its date in display form, above the
        // existing items.
        assertTrue(text(list), text(list).startsWith("LMS\nMathematics\nChapter 5 revision\n05-01-2026\n"
                + "https://youtu.be/revise5\nDownload attachment\nAlgebra chart\n"));
    }

    @Test
    public void addingRefusesNoSubjectNoTitleAnotherLinkAndABigFile() throws Exception {
        // The file is 4 × 1024 × 1024 + 512 × 1024 = 4718592 bytes, half a megabyte over the 4 MB
        // limit.
        File big = onStorage("big.pdf", 4 * 1024 * 1024 + 512 * 1024);
        AddAdons add = addOns(teacherHome());
        EditText title = add.findViewById(R.id.edTitle);
        EditText link = add.findViewById(R.id.edYoutubeLink);
        // Each save stops at the first failed check, in this order: subject, then title, then
        // link.
        tap(add, R.id.laySave);
        assertEquals("Please Select Subject", ShadowToast.getTextOfLatestToast());
        pick(add, R.id.spnSubject, 1);
        tap(add, R.id.laySave);
        assertEquals("Please Enter Title", title.getError().toString());
        title.setText("Chapter 6");
        link.setText("https://vimeo.com/42");
        tap(add, R.id.laySave);
        assertEquals("Please enter valid youtube link", link.getError().toString());
        // An oversized file is refused at attach time and leaves the attachment label empty.
        attach(add, big);
        assertEquals("File Size too large, only allow Maximum 4 MB.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) add.findViewById(R.id.txtAttached)).getText().toString());
        assertFalse(add.isFinishing());
        // None of the refused saves reached the service.
        assertEquals(3, stored("101").length());
    }

    @Test
    public void teacherEditsAnAddOnFromTheList() throws Exception {
        File big = onStorage("big.pdf", 4 * 1024 * 1024 + 512 * 1024);
        Addons_List list = teacherList(addOns(teacherHome()));
        View row = rows(list).getChildAt(0);
        // The edit icon is visible on rows of the teacher's list.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgEdit).getVisibility());
        row.findViewById(R.id.imgEdit).performClick();
        AddAdons edit = next(list, AddAdons.class);
        waitFor(() -> ((EditText) edit.findViewById(R.id.edTitle)).length() > 0);
        // In edit mode the form is filled with the item's subject, title, date and stored
        // attachment path.
        assertEquals("Add LMS\nMathematics\nAlgebra chart\n" + day(-2) + "\n/Uploads/Images/algebra_chart.jpg\nShow LMS\nSave\n",
                text(edit));
        ((EditText) edit.findViewById(R.id.edTitle)).setText("Algebra chart, part 2");
        // The refused file leaves the item's existing attachment in place, and the save keeps it.
        attach(edit, big);
        assertEquals("File Size too large, only allow Maximum 4 MB.", ShadowToast.getTextOfLatestToast());
        tap(edit, R.id.laySave);
        settle();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        JSONArray saved = stored("101");
        assertEquals(3, saved.length());
        assertEquals("Algebra chart, part 2", saved.getJSONObject(0).getString("Title"));
        assertEquals("/Uploads/Images/algebra_chart.jpg", saved.getJSONObject(0).getString("Attachment"));
        // Editing keeps the item's original created date.
        assertEquals(LocalDate.now().minusDays(2).toString(), saved.getJSONObject(0).getString("CreatedDate"));
    }

    @Test
    public void teacherDeletesAnAddOnAfterConfirming() throws Exception {
        Addons_List list = teacherList(addOns(teacherHome()));
        ListView rows = rows(list);
        rows.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        // Cancelling first deletes nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(3, stored("101").length());
        rows.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        // Confirming deletes row 1, the Fractions worksheet, from both the list and the service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        shadowOf(rows).populateItems();
        assertFalse(text(list), text(list).contains("Fractions worksheet"));
        assertEquals(2, rows.getAdapter().getCount());
        assertFalse(stored("101").toString().contains("Fractions worksheet"));
    }
}
