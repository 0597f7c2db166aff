/*
 * Keeps received notifications as one JSON array string under a single key in private
 * SharedPreferences, and reads it back as a list of string maps. addNotiArray rebuilds the whole
 * array from readNotiArray's result plus the new maps, then commits it. clearNoti removes the key,
 * so the next read starts again from an empty array.
 */
package edu.lannerel.FCM;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// The pushes kept on the device: a JSON array of the notification maps
// (NotificationTitle, Notification, Time, NotificationImage, Type, IsRead), oldest first
public class Notification_Data {
    public static final String PREFERENCES_Notification = "Notification";
    public static final String Share_NotiArray = "NotiArray";

    // Appends the given notifications to the stored ones
    public static void addNotiArray(Context context, ArrayList<HashMap<String, String>> list) {
        // The array is rebuilt from the parsed list, not by appending to the stored text. If the
        // stored text fails to parse, only what readNotiArray managed to read is written back.
        JSONArray array = new JSONArray();
        for (HashMap<String, String> map : readNotiArray(context)) {
            array.put(new JSONObject(map));
        }
        for (HashMap<String, String> map : list) {
            array.put(new JSONObject(map));
        }
        // commit() writes before returning, so a readNotiArray call right after sees the new
        // array.
        getPreferences(context).edit().putString(Share_NotiArray, array.toString()).commit();
    }

    public static ArrayList<HashMap<String, String>> readNotiArray(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            // The "[]" default gives an empty list when nothing is stored yet or after clearNoti.
            JSONArray array = new JSONArray(getPreferences(context).getString(Share_NotiArray, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString returns numbers and booleans as their text, so every map value is
                    // a String.
                    map.put(key, object.getString(key));
                }
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void clearNoti(Context context) {
        getPreferences(context).edit().remove(Share_NotiArray).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_Notification, Context.MODE_PRIVATE);
    }
}
