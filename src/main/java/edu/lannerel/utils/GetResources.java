/*
 * Thin wrappers that read a colour or a drawable resource by id through ContextCompat, which picks
 * the right platform call for each Android version.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class GetResources {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
