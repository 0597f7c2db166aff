/*
 * Formats a float with at most two decimals and no trailing zeros, using English symbols so the
 * decimal separator is always a dot.
 */
package edu.lannerel.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FloatToString {
    // 80.0 -> "80", 75.456 -> "75.46"
    public static String GetData(float value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }
}
