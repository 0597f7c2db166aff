/*
 * Converts dp values to pixels using the display density, and gives the screen width in pixels.
 */
package edu.lannerel.utils;

import android.content.Context;

public class ConverPIXtoDPI {
    // dp -> px
    public static int PIXtoDPI(Context context, int dp) {
        // For example, 16 dp at density 2.625 rounds to 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // screen width in px
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
