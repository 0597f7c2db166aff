/*
 * Starts the given activity class from an activity with a plain explicit Intent that has no
 * extras.
 */
package edu.lannerel.utils;

import android.app.Activity;
import android.content.Intent;

public class MyIntent {
    public static void Goto(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
