/*
 * Robolectric tests of start-up and login: the permission request and its result, the login
 * screen's school details and the mail, dial and web intents its contacts start, where a student
 * or teacher goes after logging in, and how empty fields and a wrong password are refused.
 * waitForPicture is shared with the profile tests to wait for Picasso's image loads.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import edu.lannerel.utils.MySession;

public class LoginTest extends AppTest {

    /** Waits until Picasso has put the picture it fetched into the view (its batches wait on the clock). */
    static void waitForPicture(ImageView view) {
        // Each poll moves the simulated clock 50 ms so Picasso's batched delivery can run; the
        // wait ends once the view holds a BitmapDrawable.
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return view.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void startAsksForThePermissionsAndOpensLoginOnceAllowed() {
        // With every permission denied the start screen must ask instead of going on.
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity main = open(MainActivity.class);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertTrue(Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).containsAll(
                Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        // Nothing else starts while the request is open.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the user taps "Allow"
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the result handler as the system would after the dialog, with every permission
        // granted.
        main.onRequestPermissionsResult(7, PERMISSIONS, granted);
        next(main, Login.class);
    }

    @Test
    public void loginShowsTheSchoolWhoseContactsOpenMailDiallerAndBrowser() {
        Login login = next(open(MainActivity.class), Login.class);
        settle();
        String text = text(login);
        for (String detail : new String[]{"Bright Path School", "info@brightpath.school", "0265-2345678", "9825012345",
                "www.brightpath.school"}) {
            // The detail is the failure message, so a failure names what was missing.
            assertTrue(detail, text.contains(detail));
        }
        waitForPicture(login.findViewById(R.id.imgSchoolLogo));

        tap(login, R.id.layEmail);
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The school's address is the first recipient.
        assertEquals("info@brightpath.school", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(login, R.id.layContact2);
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9825012345", dial.getDataString());
        tap(login, R.id.layWebsite);
        assertEquals("http://www.brightpath.school", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void studentOnANewDeviceGoesToTheProfileAndOnAKnownOneHome() {
        loginStudent();
        // The login response fills the session: role, identifiers, password, hidden chapters,
        // feature flags and database version.
        assertTrue(MySession.getisStudent(app));
        assertEquals("1001", MySession.getLoginData(app, "StudentId"));
        assertEquals("riya123", MySession.getPassword(app));
        assertTrue(MySession.getHiddenChapter(app).contains("1013"));
        assertTrue(MySession.getIsFees(app));
        assertFalse(MySession.getIsChat(app));
        assertEquals(1, MySession.getDBVersion(app));

        MySession.setClearAll(app); // logged out: the service knows this phone now
        // After clearing the session, the same account now reaches Home directly.
        login(true, "riya", "riya123", Home.class);
    }

    @Test
    public void teacherOnANewDeviceGoesToTheProfileAndOnAKnownOneHome() {
        EditProfile_Teacher profile = loginTeacher();
        assertFalse(MySession.getisStudent(app));
        assertEquals("501", MySession.getLoginTeacherData(app, "TeacherId"));
        assertTrue(text(profile).contains("Anil Mehta"));

        MySession.setClearAll(app);
        // The same holds for the teacher: a second login after clearing goes straight to Home.
        login(false, "mehta", "mehta123", Home.class);
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServiceMessage() {
        Login login = next(open(MainActivity.class), Login.class);
        settle();
        EditText user = login.findViewById(R.id.edUsername);
        EditText password = login.findViewById(R.id.edPassword);
        // Counts dialogs so far; a request to the service would show another.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With both fields empty, the user name is checked first.
        tap(login, R.id.imgLogin);
        assertNotNull(user.getError());
        user.setText("riya");
        tap(login, R.id.imgLogin);
        assertNotNull(password.getError());
        assertEquals("no call to the service", dialogs, ShadowDialog.getShownDialogs().size());

        password.setText("wrong");
        tap(login, R.id.imgLogin);
        // The toast text comes from the service's answer, so the wait polls until it arrives.
        waitFor(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores no student, leaving the session value empty.
        assertEquals("", MySession.getLoginData(app, "StudentId"));
    }
}
