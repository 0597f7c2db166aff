package edu.lannerel.concept;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import edu.lannerel.utils.URLString;
import school.service.SchoolService;

/** Runs the app under Robolectric against a fresh school service stand-in, tapped through as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_DOCUMENTS,
            Manifest.permission.READ_PHONE_STATE};

    protected SchoolService service;
    protected Application app;
    /**
     * A cached pool starts a new thread whenever none is free, so a task blocked on the service
     * never queues behind another.
     */
    private final ExecutorService tasks = Executors.newCachedThreadPool();

    @Before
    public void startService() throws Exception {
        // Each test gets its own service, started here and stopped after it, so data written by
        // one test never reaches the next.
        service = SchoolService.start(0);
        // The field is static and outlives a test, so it is pointed at this test's service before
        // any screen opens.
        URLString.sServiceUrl = service.url();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the screens see a user who has already allowed these.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // a phone creates the providers of the manifest at the app's start; Robolectric does it on request
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Static state survives from test to test in the same JVM; clearing it makes each test a
        // fresh start of the app.
        TempData.Activity_Array.clear();
        // each test is a new start of the app: AsyncTasks left running by an earlier test do not hold up its own
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopService() {
        service.stop();
        // Interrupts tasks still running from this test; JUnit makes a new instance for each test,
        // so the next test gets a new pool.
        tasks.shutdownNow();
    }

    /** Lets posted work and AsyncTask results through until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Bounded at 20 seconds; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main-thread work posted so far, including results of finished background
            // tasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short sleep gives background threads time to progress instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no "Please Wait..." progress dialog is showing. */
    public static void settle() {
        // Also true when the latest dialog is some other kind, such as an alert, so only a
        // progress dialog is waited on.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen that a tap on {@code from} started, opened as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] intent = new Intent[1];
        // The started intent is consumed on reading, so it is kept from the call that returned it;
        // the array lets the lambda store it.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!intent[0].getComponent().getClassName().equals(expected.getName())) {
            fail("opened " + intent[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        // Built from that intent, so the new screen gets its extras as on a phone.
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** From the app's start to the screen after a login through the Login screen. */
    public static <T extends Activity> T login(boolean student, String userName, String password, Class<T> expected) {
        Login login = next(open(MainActivity.class), Login.class);
        settle();
        login.findViewById(student ? R.id.layStudent : R.id.layTeacher).performClick();
        ((EditText) login.findViewById(R.id.edUsername)).setText(userName);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.imgLogin).performClick();
        return next(login, expected);
    }

    /** Logs the seeded student in on a new device (which lands on the profile) and returns that screen. */
    public static EditProfile loginStudent() {
        return login(true, "riya", "riya123", EditProfile.class);
    }

    /** Logs the seeded teacher in on a new device (which lands on the profile) and returns that screen. */
    public static EditProfile_Teacher loginTeacher() {
        return login(false, "mehta", "mehta123", EditProfile_Teacher.class);
    }

    /**
     * Logs in (student or teacher) and opens Home as the profile's save does; on the first start Home fetches
     * the content database through Download_DB, which opens Home again. Returns that Home, settled.
     */
    public static Home home(boolean student) {
        if (student) {
            loginStudent();
        } else {
            loginTeacher();
        }
        Home first = open(Home.class);
        // A Home that finishes itself at once went on to Download_DB, which opens the Home that is
        // returned.
        Home home = first.isFinishing() ? next(next(first, Download_DB.class), Home.class) : first;
        settle();
        return home;
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Runs the click's posted work, so callers can assert on the result straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the screen, one a line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        // A hidden view hides its children too, so the whole branch is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so no blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
