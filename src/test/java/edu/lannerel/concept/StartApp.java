package edu.lannerel.concept;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): opens MainActivity as a phone does, against the school service stand-in,
 * allows the permissions it asks for as a user would, and prints the screen it lands on.
 * Not part of the default test run: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Denied first so MainActivity asks for them at setup, as on a first start.
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the user taps "Allow" in the permission dialog
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no permission dialog, so the user's answer is delivered by hand, with
        // every permission granted.
        main.onRequestPermissionsResult(7, PERMISSIONS, granted);

        Intent[] intent = new Intent[1];
        // The next screen can start later than this call, so poll until its intent appears.
        waitFor(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0])
                .setup().get();
        settle();
        System.out.println("== " + screen.getClass().getSimpleName() + " (school service at " + service.url() + ")");
        System.out.println(text(screen));
    }
}
