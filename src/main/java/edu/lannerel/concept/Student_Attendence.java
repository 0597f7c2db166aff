/*
 * Shows a month grid of a student's attendance, with holidays and the current day marked, and lets
 * the user step between months. Choosing a month runs setDate, which calls callData. DataAsync
 * fetches that month's attendance and holidays from the service into the static AttendanceArray,
 * and when it finishes it calls callCalendar. CalendarAsync then builds the static CalendarArray
 * of day cells and hands it to Attendence_Calendar_Adapter on the grid. The fields mm and yy hold
 * the month being shown and are read by both tasks, and each cell is a map of string values under
 * the Key_ constants.
 */
package edu.lannerel.concept;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyGridview;
import edu.lannerel.utils.MySession;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Student_Attendence extends AppCompatActivity {
    TextView txtTitle;

    /**
     * Only drives the month and year header labels; setDate moves it to the first of the chosen
     * month during navigation.
     */
    Calendar _calendar;
    ImageView imgPrevMonth, imgNextMonth,imgRight;
    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";
    MyGridview calendarView;
    /**
     * Cells of the grid in display order, rebuilt by CalendarAsync and passed to the adapter;
     * being static, it is shared by every instance of this screen.
     */
    public static ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<HashMap<String, String>>();
    /**
     * Per-day results for the shown month, with index 0 holding day 1; it has 31 entries once
     * DataAsync has run, and CalendarAsync reads it by day number.
     */
    public static ArrayList<HashMap<String, String>> AttendanceArray = new ArrayList<HashMap<String, String>>();
    public static final String Key_Day = "Day";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Month = "Month";
    public static final String Key_Year = "Year";
    public static final String Key_Date = "Date";
    /**
     * Cell value is "1", "0" or empty, taken from the day's attendance flag; it is empty for
     * padding cells and for dates after today.
     */
    public static final String Key_Attandance = "Attandance";
    /**
     * Cell codes set by CalendarAsync: "0" previous-month padding, "-1" Sunday, "1" today, "2"
     * other day of the month, "-2" holiday, "3" next-month padding.
     */
    public static final String Key_DayType = "DayType";
    public static final String Key_IsHoliday="IsHoliday";

    String[] weekdays = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    String[] months = { "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December" };
    /**
     * Non-leap lengths indexed 0 to 11; CalendarAsync adds the leap day itself.
     */
    int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * Makes padding day numbers start at 1 rather than 0.
     */
    private static final int DAY_OFFSET = 1;
    /**
     * month runs 1 to 12 and is changed by goPrevMonth and goNextMonth; the Temp fields keep
     * today's date for marking the current day and cutting off future attendance.
     */
    int day, month, year, currentDayTemp, currentMonthTemp, currentYearTemp;
    /**
     * mm (1 to 12) and yy are copied from the last setDate call and are the month both background
     * tasks work on.
     */
    int daysInMonth, currentDayOfMonth, currentWeekDay, mm, yy;
    ConnectionDetector cn;
    TextView txtCurrentDay, txtCalanderMonth, txtCalanderYear, txtCurrentMonthYear;

    private final DateFormat mdateFormatter = new DateFormat();
    Attendence_Calendar_Adapter attendenceCalendarAdapter;

    String sSelectedDate = "";

    CalendarAsync calendarAsync;
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_attendence);

        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        txtTitle = findViewById(R.id.txtTitle);

        txtTitle.setText("Attendance");
        imgPrevMonth = findViewById(R.id.imgPrevMonth);
        imgNextMonth = findViewById(R.id.imgNextMonth);
        txtCalanderMonth = findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = findViewById(R.id.txtCalanderYear);
        txtCurrentDay = findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear = findViewById(R.id.txtCurrentMonthYear);

        calendarAsync = new CalendarAsync();
        dataAsync = new DataAsync();
        cn = new ConnectionDetector(getApplicationContext());
        calendarView = findViewById(R.id.calendarView);
        calendarView.setExpanded(true);

        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so one is added to keep month in the 1 to 12 range used
        // everywhere else here.
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);
        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;
        txtCurrentDay.setText(day + "");

        txtCurrentMonthYear.setText(getMonthAsString(currentMonthTemp - 1)
                + "-" + currentYearTemp);
        sSelectedDate = ConvertDate.sameYMD(year + "-" + month + "-" + day);

        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevMonth();
            }
        });

        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextMonth();
            }
        });

        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Loads the current month; false leaves _calendar untouched because it already holds
        // today.
        setDate(month, year, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), this);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen when DrawerAction.isBack returns true; otherwise the press
        // is consumed.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Formats the header from _calendar, so it shows the chosen month only after setDate has moved
     * _calendar.
     */
    public void setSelectedMonthYear() {
        txtCalanderMonth.setText(DateFormat.format(monthTemplate,
                _calendar.getTime()));
        txtCalanderYear.setText(DateFormat
                .format(yearTemplate, _calendar.getTime()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps a still-running load from reaching onPostExecute and touching the
        // views of a destroyed screen.
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so a fresh task is made per request; cancelling the
     * earlier one keeps its onPostExecute from starting a grid build for a month no longer shown.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Same replace-and-run pattern as callData; it is called only from DataAsync.onPostExecute, so
     * the grid is built after the month's data arrives.
     */
    public void callCalendar() {
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        calendarAsync = new CalendarAsync();
        MyAsync.callAsync(calendarAsync);
    }

    /**
     * Steps back one month, wrapping from January (1) to December of the previous year.
     */
    public void goPrevMonth() {
        if (month <= 1) {
            month = 12;
            year--;

        } else {
            month--;

        }
        setDate(month, year, true);
    }

    /**
     * mm is 1 to 12. Records the month for the tasks, refreshes the header and starts the load
     * chain; isUpdateAPI only controls whether _calendar moves.
     */
    public void setDate(int mm, int yy, boolean isUpdateAPI) {
        if (isUpdateAPI) {
            // Calendar months are 0-based, hence mm - 1; day 1 keeps the date valid in every
            // month.
            _calendar.set(yy, mm - 1, 1);
        }

        // A fresh instance holds the present moment, so this records today's day of month and
        // weekday, which CalendarAsync uses to mark the current day.
        Calendar calMonthStart = Calendar.getInstance();
        setCurrentDayOfMonth(calMonthStart.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calMonthStart.get(Calendar.DAY_OF_WEEK));

        setSelectedMonthYear();

        this.mm = mm;
        this.yy = yy;

        callData();
    }

    public void goNextMonth() {

        // Month 12 wraps to January of the next year; otherwise the month just advances.
        if (month > 11) {
            month = 1;
            year++;
        } else {
            month++;
        }
        setDate(month, year, true);
    }

    /**
     * Builds the grid cells for month mm of year yy. It first adds leading days of the previous
     * month so the first day sits under its weekday, then every day of the month with its type and
     * attendance, then trailing days of the next month.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread, so this relaxes that thread's StrictMode
            // policy to permit every operation.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // A new list each run, so the adapter from the previous build keeps its own list.
            CalendarArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // m is the 0-based month used for array lookups and for GregorianCalendar.
            int m = mm - 1;
            daysInMonth = getNumberOfDaysOfMonth(m);

            GregorianCalendar calMonthStart = new GregorianCalendar(yy, m, 1); // year, month - 1, day of month
            int previousMonth = 11;
            int daysInPreviousMonth = 11;
            int nextMonth = 11;
            int previousMonthYear = 11;
            int nextMonthYear = 11;
            // Works out the neighbour months with year wrap: for m = 11 (December) the next month
            // is 0 of yy + 1, and for m = 0 (January) the previous month is 11 of yy - 1.
            if (m == 11) {
                previousMonth = (m - 1);
                daysInPreviousMonth = getNumberOfDaysOfMonth(previousMonth);
                previousMonthYear = yy;

                nextMonth = 0;
                nextMonthYear = yy + 1;
            } else if (m == 0) {
                previousMonth = 11;
                previousMonthYear = yy - 1;
                daysInPreviousMonth = getNumberOfDaysOfMonth(previousMonth);
                nextMonth = 1;
                nextMonthYear = yy;
            } else {
                previousMonth = (m - 1);
                previousMonthYear = yy;
                daysInPreviousMonth = getNumberOfDaysOfMonth(previousMonth);
                nextMonth = (m + 1);
                nextMonthYear = yy;
            }
            // Number of leading padding cells: DAY_OF_WEEK is 1 for Sunday, so a month starting on
            // Wednesday (4) gives 3.
            int currentWeekDay = calMonthStart.get(Calendar.DAY_OF_WEEK) - 1;

            // Show the date of leap year
            if ((calMonthStart.isLeapYear(calMonthStart.get(Calendar.YEAR)))) {
                // The table has 28 for February, so in a leap year one day is added to February
                // when it is shown, and to the previous month's length when March is shown.
                if (mm == 2) // if february month
                    daysInMonth = daysInMonth + 1;
                else if (mm == 3) // if march month
                    daysInPreviousMonth = daysInPreviousMonth + 1;

            }

            // Print Previous month days
            for (int i = 0; i < currentWeekDay; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Counts up to the last day of the previous month: with 31 days and 3 leading
                // cells, the day is 31 - 3 + 1 + i, giving 29, 30 and 31.
                map.put(Key_Day, ""
                        + (daysInPreviousMonth - currentWeekDay + DAY_OFFSET + i));
                map.put(Key_MonthString, ""
                        + String.valueOf(getMonthAsString(previousMonth)));
                map.put(Key_Month, "" + String.valueOf(previousMonth + 1));
                map.put(Key_Year, "" + String.valueOf(previousMonthYear));

                map.put(Key_Attandance, "");
                map.put(Key_DayType, "0");
                CalendarArray.add(map);
            }

            // Print current month days.
            for (int i = 1; i <= daysInMonth; i++) {
                // One cell per day of the shown month; i is the 1-based day.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Day, "" + i);
                map.put(Key_MonthString, ""
                        + String.valueOf(getMonthAsString(m)));
                map.put(Key_Month, "" + String.valueOf(m + 1));

                map.put(Key_Year, "" + String.valueOf(yy));

                String strRealDate = i + "-" + (m + 1) + "-" + yy;
                strRealDate = ConvertDate.ddTOyy2(strRealDate) + "";

                GregorianCalendar tempMonthStart = new GregorianCalendar(yy, m, i);
                // DAY_OF_WEEK is 1-based and weekdays is 0-based, hence the minus one.
                String strDayOfWeek = weekdays[tempMonthStart.get(Calendar.DAY_OF_WEEK) - 1] + "";

                map.put(Key_DayType, "1");
                // Key_Date is set only for cells of the shown month; padding cells have none.
                String sDateForCheckDay = ConvertDate.sameYMD((yy + "-" + (m + 1) + "-" + i) + "");
                map.put(Key_Date, sDateForCheckDay + "");
                // Sunday takes precedence over today, and both are replaced below by "-2" when the
                // day is a holiday.
                if (strDayOfWeek.equals("Sun")) {
                    // Sunday
                    map.put(Key_DayType, -1 + "");

                } else if (i == getCurrentDayOfMonth() && m == (currentMonthTemp - 1) && currentYearTemp == yy) {
                    // Current
                    map.put(Key_DayType, 1 + "");
                } else {
                    // Normal month
                    map.put(Key_DayType, 2 + "");
                }

                Date currentDate = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = null;
                try {
                    // d1 is today, using the day of month recorded by setDate; SimpleDateFormat
                    // accepts the unpadded month and day built here.
                    d1 = df.parse(currentYearTemp + "-" + currentMonthTemp + "-" + getCurrentDayOfMonth());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date d2 = null;
                try {
                    // d2 is this cell's date, parsed from the ConvertDate result.
                    d2 = df.parse(sDateForCheckDay);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String sPresentAbsent = "";
                try {
                    // The attendance flag is stored under the Day key of this day's entry; any
                    // failure leaves the empty string, which yields no attendance.
                    sPresentAbsent = Student_Attendence.AttendanceArray.get(i - 1).get("Day");
                } catch (Exception ce) {
                    ce.printStackTrace();
                }

                String sIsHoliday = "";
                try {
                    sIsHoliday = Student_Attendence.AttendanceArray.get(i - 1).get("IsHoliday");
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
                // A holiday flag from DataAsync overrides the Sunday, today and normal codes.
                if (sIsHoliday.equals("1")) {
                    map.put(Key_DayType, "-2");
                }
                // Attendance status
                map.put(Key_Attandance, "");
                // Only "1" and "0" are kept; any other value leaves attendance empty.
                if (sPresentAbsent.equals("1")) {
                    map.put(Key_Attandance, "1");
                } else if (sPresentAbsent.equals("0")) {
                    map.put(Key_Attandance, "0");
                } else {
                    map.put(Key_Attandance, "");
                }

                // A cell after today loses any attendance value, while today and earlier days keep
                // theirs.
                if (d1.before(d2)) {
                    // No attendance for future dates
                    map.put(Key_Attandance, "");
                }
                CalendarArray.add(map);
            }

            // Print next month days
            for (int i = 0; i < (CalendarArray.size() % 7); i++) {
                // Adds as many trailing cells as the remainder of the count by 7: with 3 leading
                // cells and 30 month cells, 33 % 7 = 5, so days 1 to 5 of the next month are
                // added.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Day, "" + (i + DAY_OFFSET));
                map.put(Key_MonthString, ""
                        + String.valueOf(getMonthAsString(nextMonth)));
                map.put(Key_Month, "" + String.valueOf(nextMonth + 1));
                map.put(Key_Year, "" + String.valueOf(nextMonthYear));

                map.put(Key_DayType, "3");
                map.put(Key_Attandance, "");
                CalendarArray.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the grid adapter is replaced here with one over the
            // freshly built list.
            attendenceCalendarAdapter = new Attendence_Calendar_Adapter(
                    Student_Attendence.this, CalendarArray);
            attendenceCalendarAdapter.notifyDataSetChanged();
            calendarView.setAdapter(attendenceCalendarAdapter);
        }
    }

    /**
     * @param month
     * 0-11 [0-Jan],[11-Dec]
     */
    private String getMonthAsString(int month) {
        // Throws ArrayIndexOutOfBoundsException outside 0 to 11.
        return months[month];
    }

    /**
     * @param day
     * 0-6 [0-Sun][1-Mon][2-Tue][3-Wed][4-Thu][5-Fri][6-Sat]
     */
    private String getWeekDayAsString(int day) {
        return weekdays[day];
    }

    /**
     * @param month
     * 0-11 [0-Jan],[11-Dec]
     */
    private int getNumberOfDaysOfMonth(int month) {
        // Same 0 to 11 range; February always returns 28 here.
        return daysOfMonth[month];
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    public void callSelectedDate() {

    }

    /**
     * Fetches the month's attendance and holiday dates from the service while a non-cancelable
     * progress dialog is shown, fills AttendanceArray, then triggers the grid build.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;
        /**
         * Set only when the attendance reply cannot be parsed, and reported to the user as a
         * toast.
         */
        boolean isError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Student_Attendence.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // Replaced here, on the main thread, before doInBackground adds its 31 entries.
            AttendanceArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Attendence
            for (int i = 1; i <= 31; i++) {
                // Placeholders for days 1 to 31, so set(d, ...) below and reads by day number in
                // CalendarAsync stay within range even when the service returns nothing.
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_Day, "");
                map.put(Key_IsHoliday, "0");
                AttendanceArray.add(map);
            }

            String sStartDate, sEndDate;

            sStartDate = yy + "-" + mm + "-01";
            // The month is unpadded; for mm = 2 the range runs from yy-2-01 to yy-2-28, or to
            // yy-2-29 in a leap year, since getActualMaximum gives the real month length.
            sEndDate = yy + "-" + mm + "-" + new GregorianCalendar(yy, mm - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);

            try {
                List<String> data = new ArrayList<>();
                // Parameters are built by OB.SetData, with the school and student ids read through
                // MySession.getLoginData, and sent as the list's toString form.
                data.add(OB.SetData("StartDate", sStartDate + ""));
                data.add(OB.SetData("EndDate", sEndDate + ""));
                data.add(OB.SetData("SchoolId", MySession
                        .getLoginData(
                                Student_Attendence.this
                                        .getApplicationContext(),
                                "SchoolId")));
                data.add(OB.SetData("StudentId ", MySession
                        .getLoginData(
                                Student_Attendence.this
                                        .getApplicationContext(),
                                "StudentId")));

                Log.e("Attendence Para", "" + "-" + data.toString());
                Result = GetDataFromSVC.GetData("ED",
                        data.toString(), "storeApp_GetAttendence") + "";
                Log.e("Attendence Result", "" + "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    JSONArray jsonArray;
                    // A reply without an ECOUNT array leaves the placeholders in place.
                    if (jsonObject.has("ECOUNT")) {
                        jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject json = jsonArray.getJSONObject(j);

                            // Each row supplies Day1 to Day31, and a missing key gives an empty
                            // value. With several rows, each one overwrites all 31 entries, so the
                            // last row decides.
                            for (int i = 1; i <= 31; i++) {
                                int d = i - 1; // start from 0

                                HashMap<String, String> mapAttendence = new HashMap<String, String>();
                                try {
                                    mapAttendence.put(Key_Day, json.getString("Day" + i) + "");
                                } catch (JSONException e) {
                                    mapAttendence.put(Key_Day, "");
                                    e.printStackTrace();
                                }
                                // Holiday flags are reset here and filled in by the second call.
                                mapAttendence.put(Key_IsHoliday, "0");
                                AttendanceArray.set(d, mapAttendence);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    // Triggers the error toast; the holiday call still runs.
                    isError = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Check holiday
            try {
                // Same date range and ids as the attendance call, sent to the holiday service.
                List<String> data = new ArrayList<>();
                data.add(OB.SetData("StartDate", sStartDate + ""));
                data.add(OB.SetData("EndDate", sEndDate + ""));
                data.add(OB.SetData("SchoolId", MySession
                        .getLoginData(
                                Student_Attendence.this
                                        .getApplicationContext(),
                                "SchoolId")));
                data.add(OB.SetData("StudentId ", MySession
                        .getLoginData(
                                Student_Attendence.this
                                        .getApplicationContext(),
                                "StudentId")));

                Log.e("IsHoliday Para", "-" + data.toString());
                String Result = GetDataFromSVC.GetData("ED",
                        data.toString(), "storeApp_GetIsHoliday") + "";
                Log.e("IsHoliday Result", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    JSONArray jsonArray;
                    if (jsonObject.has("ECOUNT")) {
                        jsonArray = jsonObject.getJSONArray("ECOUNT");
                        // Marks entry i as a holiday when any returned HolidayDate falls on day i
                        // + 1; the inner loop stops at the first match.
                        for (int i = 0; i < AttendanceArray.size(); i++) {
                            HashMap<String, String> map = AttendanceArray
                                    .get(i);
                            int j = i + 1;
                            for (int h = 0; h < jsonArray.length(); h++) {
                                JSONObject json = jsonArray.getJSONObject(h);
                                String s = ConvertDate.getDayFromYMD(json.getString("HolidayDate"));
                                int hday = 0;
                                try {
                                    // A day that cannot be parsed leaves hday at 0, which matches
                                    // no entry since j runs from 1.
                                    hday = Integer.parseInt(s);
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }

                                if (j == hday) {
                                    map.put(Key_IsHoliday, "1");
                                    break;
                                }
                            }
                            AttendanceArray.set(i, map);
                        }
                    }
                } catch (Exception e) {
                    // A bad holiday reply is only logged and shows no toast.
                    Log.e("Error", e.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the toast and the grid build, whether or not an error occurred.
            if (pd.isShowing())
                pd.dismiss();
            if (isError)
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);

            // Builds the grid only now, so CalendarAsync reads this month's attendance and
            // holidays.
            callCalendar();
        }
    }
}
