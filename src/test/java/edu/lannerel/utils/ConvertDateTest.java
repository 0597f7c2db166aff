package edu.lannerel.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ConvertDateTest {

    @Test
    public void serviceAndScreenFormsRoundTrip() {
        // date picker text -> service form -> screen form -> service form (AddAdons, EditProfile)
        assertEquals("2024-03-05", ConvertDate.ddTOyy2("5-3-2024"));
        assertEquals("05-03-2024", ConvertDate.yyTOdd2("2024-03-05"));
        // A date in service form comes back unchanged through the screen form.
        assertEquals("2024-03-05", ConvertDate.ddTOyy2(ConvertDate.yyTOdd2("2024-03-05")));
        // Day and month are padded to two digits: "5-3-2024" becomes "05-03-2024".
        assertEquals("05-03-2024", ConvertDate.sameDMY("5-3-2024"));
    }

    @Test
    public void calendarFormsMatchWhatCallersCompareAndSplit() {
        // calendar adapters compare getDateToYMD(today) with sameYMD("y-M-d")
        assertEquals(ConvertDate.sameYMD("2024-3-5"),
                ConvertDate.getDateToYMD(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime()));
        // Parsed as an int, so the leading zero of "05" makes no difference.
        assertEquals(5, Integer.parseInt(ConvertDate.getDayFromYMD("2024-03-05")));
        // Event_Gallery splits day-month-year and reads the month as a number
        assertEquals("5-3-2024", ConvertDate.DTToDD("2024-03-05T10:30:00"));
    }
}
