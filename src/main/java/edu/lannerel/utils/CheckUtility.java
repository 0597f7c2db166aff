/*
 * Tells whether the screen is in the large or xlarge size class, so callers can switch to bigger
 * cells.
 */
package edu.lannerel.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class CheckUtility {
    // Large and xlarge screens (tablets) get the bigger cells
    public static boolean isChangeSize(Activity activity, boolean isChange) {
        // The mask keeps only the size class; on smaller screens isChange is returned as it was
        // passed in.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isChange = true;
        }
        return isChange;
    }
}
