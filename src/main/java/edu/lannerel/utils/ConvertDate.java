/*
 * Converts date strings between fixed patterns using the English locale, returning the input
 * unchanged when it cannot be parsed. It also formats the current date and epoch milliseconds.
 */
package edu.lannerel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertDate {

    // Dates go to the service and back as yyyy-MM-dd; screens show dd-MM-yyyy
    private static String convert(String data, String from, String to) {
        try {
            // parse reads from the start and ignores trailing text, so "2020-01-05 10:30" reads as
            // the date alone. Parsing is lenient by default, so "2020-13-01" rolls over to January
            // 2021.
            Date date = new SimpleDateFormat(from, Locale.ENGLISH).parse(data);
            return new SimpleDateFormat(to, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the original text is returned, never null.
            return data;
        }
    }

    public static String getCurrendDateYMD2() {
        return getDateToYMD(new Date());
    }

    public static String getDateToYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    public static String yyTOdd2(String data) {
        return convert(data, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    public static String ddTOyy2(String data) {
        return convert(data, "dd-MM-yyyy", "yyyy-MM-dd");
    }

    public static String yyTOdd3(String data) {
        return convert(data, "yyyy-MM-dd", "dd-MM-yy");
    }

    // "2020-1-5" -> "2020-01-05"
    public static String sameYMD(String data) {
        return convert(data, "yyyy-MM-dd", "yyyy-MM-dd");
    }

    // "5-1-2020" -> "05-01-2020"
    public static String sameDMY(String data) {
        return convert(data, "dd-MM-yyyy", "dd-MM-yyyy");
    }

    public static String getDayFromYMD(String data) {
        return convert(data, "yyyy-MM-dd", "dd");
    }

    public static String getMonthFromYMD(String data) {
        // With the English locale, "2020-01-05" becomes "January-2020".
        return convert(data, "yyyy-MM-dd", "MMMM-yyyy");
    }

    public static String GetDayInString(String data) {
        // For example, "2020-01-05" becomes "Sunday".
        return convert(data, "yyyy-MM-dd", "EEEE");
    }

    // Event date (yyyy-MM-dd, time part ignored) -> "d-M-yyyy"
    public static String DTToDD(String data) {
        return convert(data, "yyyy-MM-dd", "d-M-yyyy");
    }

    public static String MiliToDT(String data) {
        try {
            // Formats epoch ms in the device time zone on a 12-hour clock with AM/PM; non-numeric
            // input is returned unchanged.
            return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date(Long.parseLong(data)));
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }
}
