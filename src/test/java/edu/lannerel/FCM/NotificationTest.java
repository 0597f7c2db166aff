/*
 * Robolectric tests of the app's push handling. Messages built as a topic data payload go straight
 * to MyFirebaseMessagingService.onMessageReceived. The tests then check the single posted
 * notification, the screen its tap opens, and the pushes Notification_Data stores. They also cover
 * token registration and the notification list screen. They log in through AppTest's helpers
 * first, except where the logged-out case is under test.
 */
package edu.lannerel.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.lannerel.bps.R;
import edu.lannerel.concept.Addons_List;
import edu.lannerel.concept.AppTest;
import edu.lannerel.concept.Event_Gallery;
import edu.lannerel.concept.Fees_Activity;
import edu.lannerel.concept.ProgressReport;
import edu.lannerel.concept.Student_Attendence;
import edu.lannerel.concept.Student_Homework;
import edu.lannerel.utils.MySession;
import school.service.SchoolService;

/** Issue 15: pushes handed to the app's messaging service as Google's delivery would, and the notification list. */
public class NotificationTest extends AppTest {

    @Test
    public void pushForALoggedInStudentIsStoredAndItsTapOpensTheScreenOfItsType() {
        loginStudent();
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Push types 1 to 7 map to these screens in order, so type n is checked against screens[n
        // - 1].
        Class<?>[] screens = {Student_Homework.class, Student_Attendence.class, Event_Gallery.class,
                Fees_Activity.class, ProgressReport.class, Addons_List.class, Notification_List.class};
        // Each push replaces the one showing, so posted() finds exactly one notification, the
        // latest.
        for (int type = 1; type <= screens.length; type++) {
            fcm.onMessageReceived(push("Title " + type, "Message " + type, "", "" + type));
            assertEquals(screens[type - 1].getName(), target(posted()));
        }
        // After the loop, the notification showing is the seventh push's.
        assertEquals("Title 7", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message 7", posted().extras.getString(Notification.EXTRA_TEXT));
        List<HashMap<String, String>> stored = Notification_Data.readNotiArray(app);
        // All seven pushes are kept, oldest first, each stored unread (IsRead 0) with its type.
        assertEquals(7, stored.size());
        assertEquals("Title 1|Message 1|1|0", stored.get(0).get("NotificationTitle") + "|"
                + stored.get(0).get("Notification") + "|" + stored.get(0).get("Type") + "|" + stored.get(0).get("IsRead"));
    }

    @Test
    public void pushWithNobodyLoggedInIsDroppedAndATeachersOpensTheList() {
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(push("Homework", "Exercise 4", "", "1"));
        // With nobody logged in, the push is neither shown nor stored.
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
        assertTrue(Notification_Data.readNotiArray(app).isEmpty());

        loginTeacher();
        fcm.onMessageReceived(push("", "Staff meeting moved to 3 PM", "", "1"));
        // A teacher's push opens the list even though its type is 1, which for a student opens
        // homework.
        assertEquals(Notification_List.class.getName(), target(posted()));
        // no title: the app's name stands in
        assertEquals(app.getString(R.string.app_name), posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, Notification_Data.readNotiArray(app).size());
    }

    @Test
    public void newTokenSubscribesToAllAndIsRegisteredAtTheNextLogin() throws Exception {
        // The new token is saved in the session, and the app subscribes to topic All. The token
        // reaches the service's Device table only once a student logs in.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-riya-1");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("All"));
        assertEquals("token-riya-1", MySession.getAccessToken(app));
        loginStudent();
        assertEquals("token-riya-1", query("SELECT Registration FROM Device WHERE StudentId = '1001'"));
    }

    @Test
    public void notificationListShowsTheSchoolsNoticesAndTheStoredPushes() throws Exception {
        loginStudent();
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A push with an image and an empty type.
        fcm.onMessageReceived(push("Sports Day", "Bring your kit.", service.url() + "/Images/Events/sports_day.jpg", ""));
        posted().contentIntent.send(); // the user taps the notification
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // An empty type opens the notification list.
        assertEquals(Notification_List.class.getName(), tapped.getComponent().getClassName());
        Notification_List list = Robolectric.buildActivity(Notification_List.class, tapped).setup().get();
        settle();

        ListView listView = list.findViewById(R.id.listView);
        // populateItems lays out the rows so that text() can read them.
        shadowOf(listView).populateItems();
        String screen = text(list);
        // the school's and Standard-8's notices, newest first, then the push with its time
        assertTrue(screen, screen.contains("Sports Day practice starts next week.\n"
                + "Standard-8: bring your science project file on Monday.\nSchool remains closed on Founders Day.\n"
                + "Sports Day\nBring your kit.\nOn: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        assertTrue(screen, !screen.contains("Standard-9") && !screen.contains("Staff meeting")
                && !screen.contains("No notifications"));
        // Three notices from the service plus the one stored push.
        assertEquals(4, listView.getAdapter().getCount());
        // The notice rows hide their image. The push's row, last, shows its picture.
        assertEquals(View.GONE, image(listView, 0));
        assertEquals(View.VISIBLE, image(listView, 3));
    }

    @Test
    public void aPushWithoutAnImageShowsNoPictureOfAnEarlierOne() {
        loginStudent();
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(push("Sports Day", "Bring your kit.", service.url() + "/Images/Events/sports_day.jpg", ""));
        assertNotNull(posted().extras.get(Notification.EXTRA_PICTURE));
        // The second push has no image, so it must not carry over the first one's picture.
        fcm.onMessageReceived(push("Holiday", "School remains closed tomorrow.", "", ""));
        assertEquals("Holiday", posted().extras.getString(Notification.EXTRA_TITLE));
        assertNull(posted().extras.get(Notification.EXTRA_PICTURE));
    }

    /**
     * Builds a message as a topic send carries it: four string data keys, where an empty value
     * means the field was not given.
     */
    private static RemoteMessage push(String title, String message, String image, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", message);
        data.put("image", image);
        data.put("type", type);
        return new RemoteMessage("/topics/All", data);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification showing (the app posts each under the same id). */
    private Notification posted() {
        List<Notification> all = shadowOf(manager()).getAllNotifications();
        // More than one notification would mean a push was posted under a new id.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * The activity class that the notification's tap would start, read from the intent saved in
     * its PendingIntent.
     */
    private static String target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * Builds a fresh view for the row at position row and returns the visibility of its image.
     */
    private static int image(ListView listView, int row) {
        return listView.getAdapter().getView(row, null, listView).findViewById(R.id.img).getVisibility();
    }

    /** The first value that a query finds in the service stand-in's store. */
    private String query(String sql) throws Exception {
        // The method is private, so it is reached by reflection and made accessible before the
        // call.
        Method value = SchoolService.class.getDeclaredMethod("value", String.class);
        value.setAccessible(true);
        return (String) value.invoke(service, sql);
    }
}
