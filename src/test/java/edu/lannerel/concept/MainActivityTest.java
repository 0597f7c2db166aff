/*
 * Robolectric tests of where the start screen leads: to login with nobody stored, to Home with a
 * stored student login, and on to login even when permissions are denied.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.Arrays;

import edu.lannerel.utils.MySession;

public class MainActivityTest extends AppTest {

    @Test
    public void startWithNobodyLoggedInOpensLogin() {
        Login login = next(open(MainActivity.class), Login.class);
        waitFor(() -> text(login).contains("Bright Path School"));
    }

    @Test
    public void startWithAStoredStudentLoginOpensHome() {
        // A stored login result with a student record, plus the student flag, is enough for the
        // start screen to go to Home.
        MySession.setLoginResult(app, "{\"ECOUNT\":[{\"StudentId\":\"1001\",\"StandardId\":\"8\"}]}");
        MySession.setisStudent(app, "1");
        next(open(MainActivity.class), Home.class);
    }

    @Test
    public void startGoesOnWhenThePermissionsAreDenied() {
        // the user taps "Deny", or Android never grants the storage write
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity main = open(MainActivity.class);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every answer is denied, yet the start screen still moves on to Login.
        main.onRequestPermissionsResult(7, PERMISSIONS, denied);
        next(main, Login.class);
    }
}
