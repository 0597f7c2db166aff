/*
 * Saves the player's current video path and position, in ms, to the VideoLog preferences, writing
 * only when either differs from what is stored. Both values come from the shared TempData fields
 * that VideoPlayer_Activitty sets, so nothing is saved until a video has been opened there.
 */
package edu.lannerel.concept;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

// Records the last video the player played (TempData.PlayerVideoPath) and the position reached
// in it (TempData.PlayerDuration, ms) in the "VideoLog" preferences, once per new value.
public class VideoLog {

    static final String PREFERENCES_VideoLog = "VideoLog";
    static final String Share_VideoPath = "VideoPath";
    static final String Share_Duration = "Duration";

    public static void checkVideoLog(Context context) {
        // No video has been opened, so there is nothing to save.
        if (TempData.PlayerVideoPath == null || TempData.PlayerVideoPath.equals("")) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_VideoLog, Context.MODE_PRIVATE);
        String sLastPath = sharedPreferences.getString(Share_VideoPath, "");
        int iLastDuration = sharedPreferences.getInt(Share_Duration, 0);
        // Same path and position as already stored, so the write is skipped.
        if (sLastPath.equals(TempData.PlayerVideoPath) && iLastDuration == TempData.PlayerDuration) {
            return;
        }
        Log.e("VideoLog", TempData.PlayerVideoPath + " played to " + TempData.PlayerDuration + " ms");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Share_VideoPath, TempData.PlayerVideoPath);
        editor.putInt(Share_Duration, TempData.PlayerDuration);
        // apply() queues the write and returns without waiting for the disk.
        editor.apply();
    }
}
