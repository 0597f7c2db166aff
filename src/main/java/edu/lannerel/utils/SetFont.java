/*
 * Loads a Typeface from the app's assets at the given path; the two constants name the asset paths
 * used.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.graphics.Typeface;

public class SetFont
{
    public static final String fLato = "fonts/lato_regular.ttf";
    public static final String fGuj = "fonts/guj.ttf";
    public static Typeface myFont(Context Ctx, String myFont){
        return  Typeface.createFromAsset(Ctx.getAssets(), myFont);
    }
}
