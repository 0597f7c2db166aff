/*
 * Turns each incoming Firebase data message into a stored notification record and a system
 * notification. onMessageReceived reads title, message, image and type from the data payload and
 * turns missing values into empty strings. It downloads the image if one is given, and continues
 * only when a student or teacher id is in the session. It then appends a record to
 * Notification_Data and calls sendNotificationNoti. That method picks the screen to open, makes
 * sure the channel exists on Android O and above, and posts the notification. onNewToken
 * subscribes the install to the "All" topic and saves the new token in MySession.
 */
package edu.lannerel.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import edu.lannerel.bps.R;
import edu.lannerel.concept.Addons_List;
import edu.lannerel.concept.Event_Gallery;
import edu.lannerel.concept.Fees_Activity;
import edu.lannerel.concept.ProgressReport;
import edu.lannerel.concept.Student_Attendence;
import edu.lannerel.concept.Student_Homework;
import edu.lannerel.utils.MySession;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String BROADCAST_ACTION = "com.discussboard.msg";
    /**
     * Keys looked up in the message's data payload; Key_type selects the target screen in
     * sendNotificationNoti.
     */
    public static final String Key_message = "message";
    public static final String Key_image = "image";
    public static final String Key_title = "title";
    public static final String Key_type = "type";


    private static final String TAG = "My Notification";

    Intent intent;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * The builder and createNotificationChannelForAndroidO both use this id, so on Android O and
     * above notifications go to the channel that method creates.
     */
    String NOTIFICATION_CHANNEL_ID = "BPS1";
    /**
     * Holds the bitmap downloaded for the current message and is reset to null on each message, so
     * an image from an earlier message is never reused.
     */
    Bitmap image;
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", "Token refreshed");
        // Subscribing on every token refresh keeps this install in the "All" topic, so messages
        // sent to that topic reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("All");
        MySession.setAccessToken(getApplicationContext(),s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "FCM Data: " + remoteMessage.getData());
        intent = new Intent(BROADCAST_ACTION);
        // Every field starts as "", so a failed lookup below leaves an empty value rather than
        // null.
        String message = "",title="",image="",type="";
        try {
            image = remoteMessage.getData().get(Key_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            message = remoteMessage.getData().get(Key_message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            title = remoteMessage.getData().get(Key_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Map.get returns null for an absent key; these lines turn null into "" so the equals
        // calls below cannot throw.
        image = image == null ? "" : image;
        message = message == null ? "" : message;
        title = title == null ? "" : title;
        try {

            // Concatenating with "" turns a missing type into the text "null"; the next line maps
            // that back to "". Example: a payload without "type" gives "null" and then "".
            type = "" + remoteMessage.getData().get(Key_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        type = type.equals("") || type.toLowerCase().equals("null") ? "" : type;

        this.image = null;
        // The download runs on the thread that delivered the message and blocks until it finishes;
        // a null result makes sendNotificationNoti use the plain style.
        if (!image.equals("") && !image.equals("null") ) {
            this.image = getBitmapFromURL(image);
        }

        if (!"".equals("") &&
                !"".toLowerCase().equals("null")) {

        }

        String stu_pk = "";
        try {
            // An absent id becomes the text "null" through the concatenation, and the check below
            // treats that the same as "".
            stu_pk = "" + MySession.getLoginData(getApplicationContext(), "StudentId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read here and passed on, because only students are routed to type-specific screens.
        boolean isStudent = MySession.getisStudent(getApplicationContext());
        String teacher_pk = "";
        try {
            teacher_pk = "" + MySession.getLoginTeacherData(getApplicationContext(), "TeacherId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only store and show the notification when a student or teacher is logged in
        if ((!stu_pk.equals("") && !stu_pk.toLowerCase().equals("null"))
                || (!teacher_pk.equals("") && !teacher_pk.toLowerCase().equals("null"))) {


            // Current time in milliseconds, stored as text in the "Time" field.
            String t = "" + System.currentTimeMillis();
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("NotificationTitle", title);
            map.put("Notification", message);
            map.put("Time", t);
            map.put("NotificationImage", image);
            map.put("Type", type);
            // Each new record starts as unread.
            map.put("IsRead", "0");
            list.add(map);
            Notification_Data.addNotiArray(getApplicationContext(), list);
            // Passes the bitmap for the big-picture style and the raw URL so the tapped screen
            // receives it in the extras.
            sendNotificationNoti(title, message, this.image, image, type,isStudent);
        }

    }

    public String decodeString(String strEncode) throws Exception {
        // Re-encodes with the platform default charset and decodes as UTF-8, so on Android, where
        // the default is UTF-8, the result equals the input.
        return new String(strEncode.getBytes(), "UTF-8");
    }

    private void sendNotificationNoti(String title, String body, Bitmap img, String imageUrl, String type,boolean isStudent) {
        Intent intent = null;
        // For students, type "1" to "6" opens homework, attendance, gallery, fees, progress report
        // or add-ons. Any other value, including "", opens Notification_List, and teachers always
        // get Notification_List.
        if (isStudent) {
            if (type.equals("1")) {
                intent = new Intent(this, Student_Homework.class);
            } else if (type.equals("2")) {
                intent = (new Intent(this, Student_Attendence.class));
            } else if (type.equals("3")) {
                intent = (new Intent(this, Event_Gallery.class));
            } else if (type.equals("4")) {
                intent = (new Intent(this, Fees_Activity.class));
            } else if (type.equals("5")) {

                intent = (new Intent(this, ProgressReport.class));
            } else if (type.equals("6")) {
                intent = (new Intent(this, Addons_List.class));
            } else {

                intent = (new Intent(this, Notification_List.class));
            }
        } else {
            intent = (new Intent(this, Notification_List.class));
        }


        // Only body, title and image URL are passed to the opened screen; type is not included.
        Bundle bundle = new Bundle();
        bundle.putString("Notification", body);
        bundle.putString("NotificationTitle", title);
        bundle.putString("NotificationImage", imageUrl);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Fetched before the channel is created because createNotificationChannelForAndroidO skips
        // creation when the manager is null.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannelForAndroidO();

        // An empty title or the text "null" falls back to the app name, so the notification never
        // shows a blank or "null" heading.
        title = title.equals("") || title.toLowerCase().equals("null") ? getApplicationContext().getResources().getString(R.string.app_name) : title;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int version = android.os.Build.VERSION.SDK_INT;
        // Vibration timings in milliseconds: the first value is a delay, then on and off
        // alternate. On Android O and above the channel's own pattern and lights apply instead.
        long[] pattern = {500, 500, 500, 500, 500};
        // With a bitmap the expanded notification shows the picture through BigPictureStyle;
        // otherwise it shows text only.
        if (img != null) {
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(img))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLights(Color.BLUE, 1, 1)
                    .setVibrate(pattern)
                    .setContentIntent(pendingIntent);

        } else {

            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setLights(Color.BLUE, 1, 1)
                    .setVibrate(pattern)
                    .setContentIntent(pendingIntent);


        }
        // The fixed id 0 makes each new notification replace the one already shown; earlier
        // messages remain only in Notification_Data.
        notificationManager.notify(0, notificationBuilder.build());
    }


    private void createNotificationChannelForAndroidO() {
        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not change its importance or other user-visible settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "BPS1",
                        NotificationManager.IMPORTANCE_HIGH);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationChannel.setDescription("BPS");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            // A permissive thread policy stops StrictMode from rejecting the network call below
            // when this runs on a thread that has a network check.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A MalformedURLException is an IOException, so a bad URL also returns null, and
        // decodeStream returns null when the data is not an image.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


}
