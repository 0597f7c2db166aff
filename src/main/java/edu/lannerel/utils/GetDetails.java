/*
 * Small helpers for an app-scoped device id, a readable device description, and the current local
 * time in two day-first formats.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetDetails {
    // The IMEI needs a privileged permission; ANDROID_ID identifies the device for the app
    public static String getIMEI(Context context) {
        // The "" + turns a null ANDROID_ID into the text "null" instead of returning null.
        return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDEVICE() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static String getDateTimeDMY() {
        // 24-hour clock with seconds; Locale.ENGLISH keeps digits and separators the same on every
        // device locale.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static String getDateTimeDMY2() {
        // 12-hour clock with an AM/PM marker and no seconds; the English locale keeps the marker
        // in English.
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
    }
}
