/*
 * Number-formatting helpers that trim a zero fraction from a decimal string, round a double to at
 * most two decimals, and round to the nearest long.
 */
package edu.lannerel.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DoubleToString {

    public static String removeAfterDot(String data) {
        String s = data.substring(data.lastIndexOf(".") + 1, data.length());
        // For "12.00" the text after the last dot is "00", so "12" is returned, while "12.50"
        // comes back unchanged.
        if (s.equals("0") || s.equals("00")) {
            return data.substring(0, data.lastIndexOf("."));
        } else {
            return data;
        }
    }

    public static double convertTwo(double value) {
        // Locale.US forces a dot separator so Double.valueOf can parse the text back, e.g. 3.14159
        // becomes "3.14" and then 3.14.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(value));
    }

    public static long round(double l) {
        return Math.round(l);

    }
}
