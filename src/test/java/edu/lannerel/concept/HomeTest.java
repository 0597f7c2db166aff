/*
 * Robolectric tests of the Home screen for student and teacher sessions: which screen or dialog
 * each tile and menu entry opens, the teacher's standard picker, how stored sessions fare on a
 * failed or refused background login, and the prompts for a newer content database or app. Some
 * tests seed the session through MySession before opening Home. Static helpers turn each tap into
 * the started screen's short class name or the shown dialog's class name, so tests compare plain
 * string lists. started() pops the next started intent, so each call consumes exactly one.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.lannerel.utils.MySession;

public class HomeTest extends AppTest {

    /** Waits until Home's background sync is over. */
    static Home synced(Home home) {
        // tempAsync is cast to AsyncTask; the wait ends only when its status reaches FINISHED.
        waitFor(() -> ((AsyncTask<?, ?, ?>) home.tempAsync).getStatus() == AsyncTask.Status.FINISHED);
        return home;
    }

    /** The intent of the screen that the last tap on {@code from} started. */
    static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        // Each intent found here is removed from the shadow's queue, so two calls never return the
        // same intent.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    static String screen(Intent intent) {
        // For example "edu.lannerel.concept.Login" becomes "Login"; a class in another package
        // keeps its full name.
        return intent.getComponent().getClassName().replace("edu.lannerel.concept.", "");
    }

    static String label(View view, int id) {
        // Throws ClassCastException if the view under id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps each tile Home shows, in order; the screen it opens, or the dialog it shows. */
    static List<String> tapTiles(Home home) {
        List<String> opened = new ArrayList<>();
        // Eight tile slots in screen order; empty or hidden ones are skipped, which is why a
        // student gets eight entries and a teacher six.
        for (int id : new int[]{R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay4, R.id.lay5, R.id.lay6, R.id.lay7, R.id.lay8}) {
            ViewGroup lay = home.findViewById(id);
            if (lay.getChildCount() == 0 || !lay.isShown()) {
                continue;
            }
            // Dialogs already shown are counted first, so one opened by this tap shows up as
            // growth, and get(dialogs) is the first it opened.
            int dialogs = ShadowDialog.getShownDialogs().size();
            lay.getChildAt(0).performClick();
            // Runs the work the click posted before anything is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getShownDialogs().size() > dialogs) {
                Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
                opened.add(dialog.getClass().getSimpleName());
                settle();
                // Dismissed so it can't be counted against the next tile.
                dialog.dismiss();
            } else {
                // No new dialog means the tap must have started a screen; consuming its intent
                // keeps it from the next tile's check.
                opened.add(screen(started(home)));
            }
        }
        return opened;
    }

    @Test
    public void studentHomeShowsTheHeaderAndTheTilesOfTheSchoolMenuEachOpeningItsScreen() {
        Home home = home(true);
        // The header shows the student's name, a standard label and the standard.
        assertTrue(text(home).contains("Riya Shah\nStd: \n8\n"));
        LoginTest.waitForPicture(home.findViewById(R.id.imgUserName));

        // Entries follow the slots lay1 to lay8; the exam and report tiles open dialogs, the rest
        // screens.
        assertEquals(Arrays.asList("Student_Homework", "Subject", "Exam_Subject_Dialog", "Student_Attendence",
                "Event_Gallery", "Fees_Activity", "TimeTable", "ReportOptionDialog"), tapTiles(home));
        tap(home, R.id.crdAddons);
        assertEquals("Addons_List", screen(started(home)));
    }

    @Test
    public void teacherHomeOpensTheTeacherScreensAndProfile() {
        Home home = home(false);
        // A teacher with no standard chosen is sent to the standard picker first.
        assertEquals("Board_Standard_Activity", screen(started(home))); // no standard chosen yet
        assertTrue(text(home).contains("Anil Mehta\n"));

        assertEquals(Arrays.asList("Teacher_Homework", "Subject", "Exam_Subject_Dialog", "Teacher_Attandance",
                "Event_Gallery", "TimeTable"), tapTiles(home));
        tap(home, R.id.crdAddons);
        assertEquals("AddAdons", screen(started(home)));
        tap(home, R.id.imgMenu);
        // Only the teacher's menu lists class results; the student menu test asserts its absence.
        assertTrue(text(home).contains("Class Result"));
        tap(home, R.id.txtMenuProfile);
        assertEquals("EditProfile_Teacher", screen(started(home)));
    }

    @Test
    public void teacherPicksBoardMediumAndStandardWhichHomeShowsAndFetchesItsClasses() {
        synced(home(false));
        // A second Home is kept in a controller so its lifecycle can be cycled after the pick.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Board_Standard_Activity board = next(synced(controller.get()), Board_Standard_Activity.class);
        assertEquals("Please select standard", ShadowToast.getTextOfLatestToast());
        settle();

        ExpandableListView list = board.findViewById(R.id.expandableListView);
        ExpandableListAdapter boards = list.getExpandableListAdapter();
        // One board holds one medium, which nests its own ExpandableListView of two standards.
        assertEquals(1, boards.getGroupCount());
        assertEquals("CBSE", label(boards.getGroupView(0, true, null, list), R.id.txtBoardName));
        ExpandableListView media = (ExpandableListView) boards.getChildView(0, 0, true, null, list);
        ExpandableListAdapter standards = media.getExpandableListAdapter();
        assertEquals("English Medium", label(standards.getGroupView(0, true, null, media), R.id.txtMediumName));
        assertEquals(2, standards.getChildrenCount(0));
        // Child 1 of the first medium is the second standard.
        View nine = standards.getChildView(0, 1, true, null, media);
        assertEquals("Standard-9", label(nine, R.id.txtStandardName));
        nine.performClick();
        // Picking a standard closes the picker.
        assertTrue(board.isFinishing());

        // Cycling the lifecycle is how Home is shown again after the picker closes.
        controller.pause().stop().restart().start().resume(); // back on Home
        assertTrue(text(controller.get()).contains("Anil Mehta\nStandard-9\n"));
        // Home then fetches the chosen standard's classes, stored in the session as JSON.
        waitFor(() -> MySession.getClassList(app).contains("\"DivisionId\":\"21\""));
    }

    @Test
    public void aUserTheServiceNoLongerHasIsLoggedOut() {
        // A stored student id that the test service does not know.
        MySession.setLoginResult(app, "{\"ECOUNT\":[{\"StudentId\":\"9999\",\"SchoolId\":\"1\",\"StandardId\":\"1\"}]}");
        MySession.setisStudent(app, "1");
        MySession.setIsUpdateTable(app, "1");
        MySession.setDBVersion(app, "1");
        Home home = next(open(MainActivity.class), Home.class);
        // Home sends the user to Login and empties the stored login result.
        assertEquals("Login", screen(started(home)));
        assertEquals("", MySession.getLoginResult(app));
    }

    @Test
    public void aFailedBackgroundReLoginKeepsTheSession() {
        // the password was changed on another phone
        MySession.setIsUpdateTable(app, "1");
        MySession.setDBVersion(app, "1");
        MySession.setLoginResult(app, "{\"ECOUNT\":[{\"StudentId\":\"1001\",\"SchoolId\":\"1\",\"StandardId\":\"1\","
                + "\"UserName\":\"riya\",\"Password\":\"old\"}]}");
        MySession.setisStudent(app, "1");
        // Home logs in again in the background with the stored old password; when that fails, the
        // stored student id stays.
        synced(open(Home.class));
        assertEquals("1001", MySession.getLoginData(app, "StudentId"));

        MySession.setLoginTeacherResult(app, "{\"ECOUNT\":[{\"TeacherId\":\"501\",\"SchoolId\":\"1\","
                + "\"UserName\":\"mehta\",\"Password\":\"old\"}]}");
        MySession.setisStudent(app, "0");
        MySession.setTeacherStandardID(app, "1", "Standard-8");
        synced(open(Home.class));
        // The same holds for a teacher session.
        assertEquals("501", MySession.getLoginTeacherData(app, "TeacherId"));
    }

    @Test
    public void aNewerContentDatabaseOpensDownloadAndANewerAppAsksForTheUpdate() throws Exception {
        synced(home(true));
        // The stored database version drops to 0 and the service reports app version 43, so Home
        // both opens the download and asks about the update.
        MySession.setDBVersion(app, "0");
        service.setAppVersion(43);
        Home home = open(Home.class);
        assertEquals("Download_DB", screen(started(home)));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        // Gathers the text of the dialog's views into shown.
        collect(update.getWindow().getDecorView(), shown);
        assertTrue(shown.toString().contains("Do you want to Update App?"));
        // The positive button opens the app's store page.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=edu.lannerel.bps", started(home).getDataString());
    }

    @Test
    public void aPendingContentDatabaseLeavesHomeForTheDownloadAtOnce() {
        // A student logged in with the database not yet downloaded.
        loginStudent();
        Home first = open(Home.class);
        assertEquals("Download_DB", screen(started(first)));
        assertTrue(first.isFinishing());
        // the Home that is left neither syncs nor starts the video download service; the next Home does
        assertEquals(AsyncTask.Status.PENDING, ((AsyncTask<?, ?, ?>) first.tempAsync).getStatus());
        assertNull(shadowOf(first).getNextStartedService());
    }

    @Test
    public void menuOpensItsPagesAndBackClosesIt() {
        Home home = synced(home(true));
        tap(home, R.id.imgMenu);
        String menu = text(home);
        for (String page : new String[]{"Profile", "Contact Us", "Exam Result", "Update MCQ", "Update Animation",
                "Rate Us", "Share Us", "LogOut"}) {
            assertTrue(page, menu.contains(page));
        }
        assertFalse(menu.contains("Class Result"));
        // Back closes the open menu and leaves Home running.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertFalse(text(home).contains("Rate Us"));

        assertEquals("EditProfile", screen(menuPage(home, R.id.txtMenuProfile)));
        assertEquals("Download_DB", screen(menuPage(home, R.id.txtMenuUpdateAnimation)));
        assertEquals("market://details?id=edu.lannerel.bps", menuPage(home, R.id.txtMenuRateUs).getDataString());
        Intent share = menuPage(home, R.id.txtMenuShareUs);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=edu.lannerel.bps",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap(home, R.id.imgMenu);
        tap(home, R.id.txtMenuUpdateMCQ);
        // The last Exam_Subject_Dialog shown, since reduce keeps the later of each pair.
        Exam_Subject_Dialog mcq = (Exam_Subject_Dialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof Exam_Subject_Dialog).reduce((a, b) -> b).get();
        // Opened from the menu, the dialog is in update mode.
        assertTrue(mcq.isUpdate);
        settle();
        mcq.dismiss();

        tap(home, R.id.imgMenu);
        tap(home, R.id.txtMenuContactUs);
        ContactUs contact = next(home, ContactUs.class);
        String text = text(contact);
        for (String detail : new String[]{"Bright Path School", "12 Lake Road\nNear City Park\nVadodara",
                "0265-2345678", "9825012345", "info@brightpath.school", "www.brightpath.school"}) {
            assertTrue(detail, text.contains(detail));
        }
        LoginTest.waitForPicture(contact.findViewById(R.id.imgSchoolBG));
        LoginTest.waitForPicture(contact.findViewById(R.id.imgSchoolIcon));
        // Back in the contact screen closes only that screen.
        tap(contact, R.id.imgBack);
        assertTrue(contact.isFinishing());

        tap(home, R.id.imgMenu);
        tap(home, R.id.txtMenuLogOut);
        assertEquals("Login", screen(started(home)));
        assertTrue(home.isFinishing());
        // Logging out empties the stored login result and finishes Home.
        assertEquals("", MySession.getLoginResult(app));
    }

    /**
     * Opens the menu, taps the page and returns the intent that tap started.
     */
    static Intent menuPage(Activity activity, int page) {
        tap(activity, R.id.imgMenu);
        tap(activity, page);
        return started(activity);
    }
}
