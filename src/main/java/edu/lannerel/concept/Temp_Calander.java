/*
 * Shows one month of attendance as a grid, with buttons to step to the previous or next month.
 * onCreate records today, wires the buttons and calls setDate for the current month. setDate
 * updates the header, stores displayMonth and displayYear and starts DataAsync, whose
 * onPostExecute starts CalendarAsync. CalendarAsync fills the static CalendarArray with one map
 * per grid cell, covering the end of the previous month, every day of the shown month and the
 * start of the next month up to a full week. Attendance and holiday flags for each day come from
 * the static AttendanceArray.
 */
package edu.lannerel.concept;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.ConvertDate;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyGridview;
import edu.lannerel.utils.SetStatusBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Temp_Calander extends AppCompatActivity {
	
	private static final int DAY_OFFSET = 1;
	
	/**
	 * Keys of each cell map; CalendarAsync writes Day, MonthString, Month and Year as string
	 * literals with the same text.
	 */
	public static final String Key_Day = "Day";
	public static final String Key_MonthString = "MonthString";
	public static final String Key_Month = "Month";
	public static final String Key_Year = "Year";
	
	/**
	 * Cell value is "1", "0" or ""; the source value is read from each AttendanceArray entry under
	 * the Day key, not under this one.
	 */
	public static final String Key_Attandance = "Attandance";
	
	public static final String Key_DayType = "DayType";
	
	public static final String Key_IsHoliday = "IsHoliday";
	public static final String Key_Date = "Date";
	
	
	
	/**
	 * Replaced by a new list in each CalendarAsync onPreExecute, filled in doInBackground and then
	 * handed to the adapter; once filled, its size is a multiple of 7.
	 */
	public static ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<HashMap<String,String>>();
	/**
	 * Read by position: entry i-1 supplies the attendance and IsHoliday values of day i of the
	 * shown month.
	 */
	public static ArrayList<HashMap<String, String>> AttendanceArray = new ArrayList<HashMap<String,String>>();
	
	
	TextView txtTitle, txtCalanderYear, txtCalanderMonth;

	Calendar _calendar;
	/**
	 * month is 1-12 and, with year, is changed only by goNextMonth and goPrevMonth.
	 */
	int day,month,year;
	/**
	 * Today's date captured once in onCreate, month 1-based; used to mark today and to blank
	 * attendance on future days.
	 */
	int currentDayTemp,currentMonthTemp,currentYearTemp;
	
	
	ImageView imgRight, imgPrevMonth, imgNextMonth;
	
	TextView txtCurrentDay,txtCurrentMonthYear;
	
	
	Temp_Calendar_Adapter tempCalendarAdapter;
	
	
	// Month (1-12) and year currently shown in the grid
	int displayMonth;
	
	int displayYear;
	

	MyGridview calendarView;

	int daysInMonth;
	String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat" };
	String[] months = new String[] { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	/**
	 * February is listed as 28 days; CalendarAsync adds the leap day itself.
	 */
	int[] daysOfMonth = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
			30, 31 };

	int currentWeekDay;

	private final DateFormat mdateFormatter = new DateFormat();

	String monthTemplate = "MMMM";
	String yearTemplate = "yyyy";

	// Conectivity detector class
	ConnectionDetector cn;
	
	
	String sSelectedDate="";
	
	
	CalendarAsync calendarAsync;
	
	DataAsync dataAsync;
	
	
	@SuppressLint("MissingInflatedId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_attendence);
		
		SetStatusBar.set(this,R.color.colorPrimaryDark);
		
		
		TempData.Activity_Array.add(this);
		
		
		//Title
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("Attendance");
		

		
		imgPrevMonth = (ImageView) this.findViewById(R.id.imgPrevMonth);
		imgNextMonth = (ImageView) this.findViewById(R.id.imgNextMonth);

		txtCalanderMonth = (TextView) this.findViewById(R.id.txtCalanderMonth);
		txtCalanderYear = (TextView) this.findViewById(R.id.txtCalanderYear);
		
		txtCurrentDay = (TextView) this.findViewById(R.id.txtCurrentDay);
		txtCurrentMonthYear = (TextView) this.findViewById(R.id.txtCurrentMonthYear);
		
		calendarAsync = new CalendarAsync();
		
		dataAsync = new DataAsync();
		
		cn = new ConnectionDetector(getApplicationContext());
		
		
		calendarView = (MyGridview) this.findViewById(R.id.calendarView);
		
		calendarView.setExpanded(true);

		// Initialised
		_calendar = Calendar.getInstance(Locale.getDefault());
		day = _calendar.get(Calendar.DATE);
		// Calendar.MONTH is 0-based, so one is added to keep month in 1-12 as setDate expects.
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);
		
		currentDayTemp = day;
		currentMonthTemp = month;
		currentYearTemp = year;
		
		txtCurrentDay.setText(day+"");
		txtCurrentMonthYear.setText(getMonthAsString(currentMonthTemp-1)+"-"+currentYearTemp);
				

		sSelectedDate = ConvertDate.sameYMD(year+"-"+month+"-"+day);
		
		
		//ImageView click Listener
		imgPrevMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPrevMonth();

			}

		});

		//ImageView click Listener
		imgNextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				goNextMonth();

			}
		});
		
		
		// Gridview selected item Listener
		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
					
			}
		});
		
		
		// false leaves _calendar at today, which already lies in this month, so the header is
		// right without moving it.
		setDate(month, year, false);
		

	}
	
	@Override
	public void onStart() {
		super.onStart();
		DrawerAction.Config(getWindow().getDecorView(),this);
		
	}
	@Override
	public void onBackPressed() {
	    if(DrawerAction.isBack()){
	        super.onBackPressed();
	    }
	}
	
	
	
	//Shows the selected month and year as header.
	public void setSelectedMonthYear() {
			txtCalanderMonth.setText(DateFormat.format(monthTemplate,
					_calendar.getTime()));
			txtCalanderYear.setText(DateFormat.format(yearTemplate,
					_calendar.getTime()));
			
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so no dialog or adapter work reaches the
		// destroyed activity; cancelling a finished task just returns false.
		if(!calendarAsync.isCancelled()){
			calendarAsync.cancel(true);
		}
		if(!dataAsync.isCancelled()){
			dataAsync.cancel(true);
		}
	}
	
	
	public void callData(){
		if(!dataAsync.isCancelled()){
			dataAsync.cancel(true);
		}
		// A fresh instance is needed because an AsyncTask can execute only once.
		dataAsync = new DataAsync();
		MyAsync.callAsync(dataAsync);
		
	}
	
	public void callCalendar(){
		if(!calendarAsync.isCancelled()){
			calendarAsync.cancel(true);
		}
		calendarAsync = new CalendarAsync();
		MyAsync.callAsync(calendarAsync);
	}
	
	
	/**
	 * Shows a non-cancellable progress dialog, does no background work, then dismisses it and
	 * starts CalendarAsync, so the grid is built only after this task finishes.
	 */
	@SuppressLint("StaticFieldLeak")
	private class DataAsync extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog progressDialog;
		
		String Result = "";
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progressDialog = new ProgressDialog(Temp_Calander.this);
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			return null;
		}


		@Override
		protected void onPostExecute(Void voids){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			callCalendar();
		
		}


	
	}
	
	
	
	@SuppressWarnings("unchecked")
	@SuppressLint("StaticFieldLeak")
	private class CalendarAsync extends AsyncTask<Void, Void, Void> {

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				// permitAll lifts StrictMode checks for the calling thread, which for onPreExecute
				// is the UI thread.
				StrictMode.setThreadPolicy(policy);
			}
			
			
			// A new list is made before the background fill, so the adapter of the previous run
			// keeps its own list.
			CalendarArray = new ArrayList<HashMap<String,String>>();
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			
			int CalendarMonth, CalendarYear;
			int PreviousMonth, PreviousYear;
			int DaysInPreviousMonth;
			
			int NextMonth, NextYear;
			
			
			daysInMonth = getNumberOfDaysOfMonth(displayMonth - 1);// minus 1 because of "JAN" index
			
			
			
			CalendarMonth = displayMonth - 1;
			CalendarYear = displayYear;
			
			

			GregorianCalendar cal = new GregorianCalendar(displayYear,
					displayMonth - 1, 1);
			
			// Previous and next month as 0-based indices
			if (displayMonth == 12) {
				PreviousMonth = displayMonth - 2;
				DaysInPreviousMonth = getNumberOfDaysOfMonth(PreviousMonth);
				PreviousYear = displayYear;
				NextMonth = 0; // because java calendar use month 0-11
				NextYear = displayYear + 1;
				
			} else if (displayMonth == 1) {
				
				PreviousMonth = 11;
				DaysInPreviousMonth = getNumberOfDaysOfMonth(PreviousMonth);
				PreviousYear = displayYear - 1;
				NextMonth = displayMonth;// this month in java will start month
											// from zero
				NextYear = displayYear;
				
			} else {
				PreviousMonth = displayMonth - 2;
				DaysInPreviousMonth = getNumberOfDaysOfMonth(PreviousMonth);
				PreviousYear = displayYear;
				NextMonth = displayMonth;
				NextYear = displayYear;
				
			}

			// Weekday of the 1st, Sunday 0 to Saturday 6, which is also the number of leading
			// cells taken from the previous month.
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
			
			
			// A leap year adds a day to February when it is shown, or to the previous-month count
			// when March is shown, since that count is then February's.
			if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
				if (displayMonth == 2) {
					++daysInMonth;
				} else if (displayMonth == 3) {
					++DaysInPreviousMonth;
				}
			}

			for (int i = 0; i < currentWeekDay; i++) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				// Example: if the 1st is a Wednesday, currentWeekDay is 3, and with a 30-day
				// previous month the leading cells are days 28, 29 and 30.
				map.put("Day", ""+(DaysInPreviousMonth - currentWeekDay + 1 + i));
				map.put("MonthString", ""+getMonthAsString(PreviousMonth));
				map.put("Month", ""+String.valueOf((PreviousMonth+1)));
				map.put("Year", ""+PreviousYear);
				map.put(Key_Attandance, "");
				
				map.put(Key_DayType, "0");
				
				 
				
				CalendarArray.add(map);
				

			}

			
			// Main
			for (int i = 1; i <= daysInMonth; i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("Day", ""+i);
				map.put("MonthString", ""+getMonthAsString(CalendarMonth));
				map.put("Month", ""+String.valueOf((CalendarMonth+1)));
				map.put("Year", ""+displayYear);
				
				String Column = ""+ConvertDate.ddTOyy2(i+"-"+(CalendarMonth+1)+"-"+displayYear);
				
				
				GregorianCalendar ccall = new GregorianCalendar(displayYear,
						CalendarMonth, i);
				
				// DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes the weekdays array.
				String WeekDay = "" + weekdays[ccall.get(Calendar.DAY_OF_WEEK) - 1];
				
				
				//0 Previous month, 1 Today, 2 Other day, 3 Next month, -1 Sunday, -2 Holiday
				
				map.put(Key_DayType, "1");
				
				String SelecttedDate =  displayYear+"-"+(CalendarMonth+1)+"-"+i;
				SelecttedDate = ConvertDate.sameYMD(SelecttedDate);
				map.put(Key_Date, ""+SelecttedDate);
				
				if(WeekDay.equals("Sun")){
					
					map.put(Key_DayType, "-1");
					
				}else{
						// Today is marked only when day, month and year all match; Sunday takes
						// precedence, and a holiday flag set below overrides both.
						if (i == getCurrentDayOfMonth()
								&& CalendarMonth == (currentMonthTemp-1) && currentYearTemp == displayYear) {
							
							
							map.put(Key_DayType, "1");
						}
						else{
							map.put(Key_DayType, "2");
						}
					
				}
				
				
				Date date = new Date();
				SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
				
				Date dateObj1,dateObj2;
				
				
				try {
					// Today as yyyy-MM-dd; single-digit months and days still parse because dashes
					// separate the fields.
					dateObj1 = curFormater.parse(currentYearTemp+"-"+currentMonthTemp+"-"+getCurrentDayOfMonth());
				} catch (ParseException e) {
					e.printStackTrace();
					dateObj1 = null;
				}
				try {
					dateObj2 = curFormater.parse(SelecttedDate);
				} catch (ParseException e) {
					e.printStackTrace();
					dateObj2 = null;
				}
				
				

				String sAtt="";
				String sHoliday="";
				try{
					
					// The attendance flag is read from the entry's Day key; an index past the end
					// of AttendanceArray throws, which is caught and leaves the day unmarked.
					sAtt = AttendanceArray.get(i-1).get(Key_Day);
					
				}catch(Exception e){
					e.printStackTrace();
					sAtt = "";
				}
				
				try{
					
					sHoliday = AttendanceArray.get(i-1).get(Key_IsHoliday);
					
				}catch(Exception e){
					e.printStackTrace();
					sHoliday = "";
				}
				
				if(sHoliday.equals("1")){
					map.put(Key_DayType, "-2");
				}
				
				map.put(Key_Attandance, "");
				
				// Any value other than "1" or "0" leaves attendance empty.
				if(sAtt.equals("1")){
					map.put(Key_Attandance, "1");
				}else if(sAtt.equals("0")){
					map.put(Key_Attandance, "0");
				}else{
					map.put(Key_Attandance, "");
				}
				
				// No attendance for days after today
				if(dateObj2.after(dateObj1)){
					map.put(Key_Attandance, "");
				}
					

				CalendarArray.add(map);
				
				
			}
			
			
			//For Next month, fill up to a full week
			for (int i = 0; i < CalendarArray.size() % 7; i++) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("Day", ""+(i+1));
				map.put("MonthString", ""+getMonthAsString(NextMonth));
				map.put("Month", ""+String.valueOf((NextMonth+1)));
				map.put("Year", ""+NextYear);
				
				
				map.put(Key_DayType, "3");
				
				 
				
				map.put(Key_Attandance, "");
				
				CalendarArray.add(map);
				
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the fill and gives the grid a new adapter over the
			// finished list.
			tempCalendarAdapter = new Temp_Calendar_Adapter(Temp_Calander.this, CalendarArray);
			tempCalendarAdapter.notifyDataSetChanged();
			calendarView.setAdapter(tempCalendarAdapter);
		
		}
	}

	
	/**
	 * month is 1-12. With setDate true, _calendar moves to the first of that month so the header
	 * follows. Today's day of month is refreshed on each call, then DataAsync and CalendarAsync
	 * run in turn.
	 */
	public void setDate(int month, int year, boolean setDate) {
		// month = CURRENT MONTH USING CALENDAR

		if (setDate) {
			_calendar.set(year, month - 1, 1);
		}

		Calendar c = Calendar.getInstance();
		setCurrentDayOfMonth(c.get(Calendar.DAY_OF_MONTH)); 
		setCurrentWeekDay(c.get(Calendar.DAY_OF_WEEK));
		
		setSelectedMonthYear();
		
		

		this.displayMonth = month;
		this.displayYear = year;

		callData();
	}

	

	// When button next is pressed
	public void goNextMonth() {
		// A month above 11 is December, which wraps to January of the next year.
		if (this.month > 11) {
			/** Next Year */
			this.month = 1;
			this.year++;
		} else {
			/** Next Month */
			this.month = this.month + 1;
		}
		setDate(this.month, this.year, true);
	}

	// when button previous is pressed
	public void goPrevMonth() {
		// January wraps back to December of the previous year.
		if (this.month <= 1) {

			/** Previous Year */
			this.month = 12;
			this.year--;

		} else {
			/** Previous Month */
			this.month = this.month - 1;
		}
		setDate(this.month, this.year, true);

	}

	// get Months through Array
	private String getMonthAsString(int i) {
		// i is 0-based; a value outside 0-11 throws ArrayIndexOutOfBoundsException.
		return months[i];
	}

	// days in the month at index i (February without leap day)
	private int getNumberOfDaysOfMonth(int i) {
		return daysOfMonth[i];
	}

	// Return Current Day
	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDay) {
		this.currentDayOfMonth = currentDay;
	}

	public void setCurrentWeekDay(int currentWeekDay) {
		this.currentWeekDay = currentWeekDay;
	}

	/**
	 * Set from a fresh Calendar on every setDate call, so it is today's day of month, not a day of
	 * the shown month.
	 */
	int currentDayOfMonth;

	
	
	public String Date2DMY(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		return dateFormat.format(date);
	}
	/**
	 * Returns null when the text does not parse; SimpleDateFormat is lenient by default, so an
	 * out-of-range day or month rolls over instead of failing.
	 */
	public Date DMY2Date(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date convertedDate = null;
		try {
			convertedDate = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDate;
	}
	
	public String Date2YMD(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}
	public Date YMD2Date(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date convertedDate = null;
		try {
			convertedDate = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDate;
	}
	
	
	
	/**
	 * Formats the day as two digits and parses it back, giving a number from 1 to 31.
	 */
	public int Date2dd(Date date) {
		
		return Integer.parseInt(new SimpleDateFormat("dd").format(date));
	}
	public int Date2MM(Date date) {
		
		return Integer.parseInt(new SimpleDateFormat("MM").format(date));
	}
	public int Date2yyyy(Date date) {
		
		return Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
	}
	
	
	/**
	 * Converts dd-MM-yyyy text to yyyy-MM-dd and returns an empty string on a parse failure or any
	 * other exception, such as null input.
	 */
	public static String dmy2ymd(String dmy) {
		
		
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {

			String tempDate = dmy;
			String tempLocalTime;

			Date date = inputFormat.parse(tempDate);
			Date temp = date;
			tempLocalTime = outputFormat.format(temp);
			
			return tempLocalTime;

		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			return "";
		}

	}
	/**
	 * Reverse of dmy2ymd, with the same empty-string result on failure.
	 */
	public static String ymd2dmy(String ymd) {
		
		
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
		try {

			String tempDate = ymd;
			String tempLocalTime;

			Date date = inputFormat.parse(tempDate);
			Date temp = date;
			tempLocalTime = outputFormat.format(temp);
			
			return tempLocalTime;

		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			return "";
		}

	}
	
}
