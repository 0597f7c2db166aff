/*
 * Wraps the app's single SQLite file, Concept.db, which is filled by copying in a downloaded
 * database file rather than by building a schema in code. It offers lookups and upserts over the
 * Subject, Chapter, Topic, Demo, Subscribed and Notification tables. Each query and write method
 * first calls openDataBase, which opens the shared db field once. When the file is missing,
 * openDataBase runs createDataBase to make an empty file through SQLiteOpenHelper and then
 * overwrite it with the downloaded copy. Read methods return raw Cursors and leave closing them to
 * the caller; the add methods look for an existing row by a key column and then update or insert.
 * addColumn adds the Watch columns that the watch methods read and write.
 */
package edu.lannerel.concept;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import edu.lannerel.utils.GetDetails;
import edu.lannerel.utils.URLString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLiteOpenHelper is used only to create the database file and in close; queries go through the
 * separate db handle opened by openDataBase. With version 1 and empty onCreate and onUpgrade, no
 * schema is built or migrated by the helper.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Handle opened directly with SQLiteDatabase.openDatabase; it is null until the first
	 * openDataBase call and is reused by every query while it stays open.
	 */
	SQLiteDatabase db;
	// The Android's default system path of your application database.
	String DB_PATH = null;
	/**
	 * Joined to DB_PATH to form the full file path, and also passed to the helper, so
	 * getWritableDatabase in createDataBase creates a file of this name.
	 */
	private static String DB_NAME = "Concept.db";
	/**
	 * Table names are spliced directly into SQL text, so they must stay exact SQLite identifiers.
	 */
	String T_Subject = "Subject";
	String T_Chapter = "Chapter";
	String T_Topic = "Topic";
	String T_Demo = "Demo";
	String T_Subscribed = "Subscribed";
	String T_Notification = "Notification";

	/**
	 * Every table's key column uses the same "_ID" string, so the per-table ID constants are
	 * interchangeable; deleteNotification relies on this by using C_C_ID on the Notification
	 * table.
	 */
	public static String C_S_ID = "_ID";
	public static String C_S_SubjectId = "SubjectId";
	public static String C_S_SubjectName = "SubjectName";
	public static String C_S_RateId = "RateId";
	public static String C_S_RateName = "RateName";
	public static String C_S_Rate = "Rate";
	public static String C_S_ImagePath = "ImagePath";
	public static String C_S_StandardId = "StandardId";
	/**
	 * Values are stored as text in mixed forms; getBuySubject treats 0, 'false' and 'False' as
	 * unlocked.
	 */
	public static String C_S_IsLocked = "IsLocked";
	public static String C_S_Detail = "Detail";
	public static String C_S_ExpiryDate = "ExpiryDate";
	public static String C_S_AddDate = "AddDate";
	public static String C_S_BuyDate = "BuyDate";
	public static String C_S_PWKey = "PWKey";
	public static String C_S_LanType = "LanType";

	public static String C_C_ID = "_ID";
	public static String C_C_ChapterId = "ChapterId";
	public static String C_C_ChapterName = "ChapterName";
	public static String C_C_ImagePath = "ImagePath";
	public static String C_C_TopicCount = "TopicCount";
	public static String C_C_SubjectId = "SubjectId";
	public static String C_C_ChapterCode = "ChapterCode";
	public static String C_C_LanType = "LanType";

	public static String C_T_ID = "_ID";
	public static String C_T_TopicId = "TopicId";
	public static String C_T_TopicName = "TopicName";
	public static String C_T_TopicDetail = "TopicDetail";
	public static String C_T_VideoPath = "VideoPath";
	public static String C_T_IsDemo = "IsDemo";
	public static String C_T_Duration = "Duration";
	public static String C_T_VSize = "VSize";
	public static String C_T_SubjectName = "SubjectName";
	public static String C_T_StandardName = "StandardName";
	public static String C_T_ThumbPath = "ThumbPath";
	public static String C_T_TName = "TName";
	public static String C_T_IsLocked = "IsLocked";
	public static String C_T_ChapterId = "ChapterId";
	public static String C_T_LanType = "LanType";
	public static String C_T_Watch = "Watch";

	public static String C_D_ID = "_ID";
	public static String C_D_TopicId = "TopicId";
	public static String C_D_TopicName = "TopicName";
	public static String C_D_TopicDetail = "TopicDetail";
	public static String C_D_VideoPath = "VideoPath";
	public static String C_D_IsDemo = "IsDemo";
	public static String C_D_Duration = "Duration";
	public static String C_D_VSize = "VSize";
	public static String C_D_SubjectName = "SubjectName";
	public static String C_D_StandardName = "StandardName";
	public static String C_D_ThumbPath = "ThumbPath";
	public static String C_D_TName = "TName";
	public static String C_D_IsLocked = "IsLocked";
	public static String C_D_ChapterName = "ChapterName";
	public static String C_D_SubjectId = "SubjectId";
	public static String C_D_LanType = "LanType";
	public static String C_D_Watch = "Watch";

	public static String C_SB_ID = "_ID";
	public static String C_SB_OrderId = "OrderId";
	public static String C_SB_BuyDate = "BuyDate";
	public static String C_SB_VideoExpDate = "VideoExpDate";
	public static String C_SB_Type = "Type";
	public static String C_SB_Rate = "Rate";
	public static String C_SB_CoupanCode = "CoupanCode";
	public static String C_SB_SubjectName = "SubjectName";
	public static String C_SB_IsEnglish = "IsEnglish";

	public static String C_N_ID = "_ID";
	public static String C_N_Notification = "Notification";
	public static String C_N_DateTime = "DateTime";

	/**
	 * Kept so copyDataBase can ask URLString for the location of the downloaded database file.
	 */
	private final Context context;

	public MyDatabaseHelper(Context context) {

		// Version 1 is fixed, so onUpgrade is never reached by a version change.
		super(context, DB_NAME, null, 1);
		this.context = context;

		// Takes the parent of the app's files directory and appends "databases/"; for example, an
		// app whose files directory is <appdir>/files gets <appdir>/databases/ as DB_PATH, which
		// always ends in a slash so DB_NAME can be appended directly.
		DB_PATH = context.getFilesDir().getParentFile().getPath()
				+ "/databases/";
	}

	// ********** Call Database Availability **********//
	public boolean isAvailableDB() {
		// Checks only that the databases directory exists, not Concept.db itself, so this returns
		// true once the directory is there even if the file has not been created.
		boolean status = false;
		File f = new File(DB_PATH);
		if (f.exists()) {
			status = true;
		}
		return status;
	}

	// ********** Create Database **********//
	public void createDataBase() throws IOException {

		// checkDataBase deletes any existing file and returns false, so the branch below always
		// runs and replaces the database.
		boolean status = checkDataBase();
		if (!status) {
			// getWritableDatabase makes an empty database file because onCreate adds nothing,
			// which gives copyDataBase a target to write into. The helper's handle is closed at
			// once so it is not holding the file while the file is overwritten.
			this.getWritableDatabase().close();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The IOException is rethrown as an Error, an unchecked throwable that the
				// IOException catch in openDataBase does not intercept.
				throw new Error("Error copying database");
			}
		}
	}

	// ********** Check Database **********//
	// Deletes any existing database file and always reports it as missing.
	private boolean checkDataBase() {
		// Never set to true, so callers always see the database as missing.
		boolean status = false;
		String myPath = DB_PATH + DB_NAME;
		try {
			File file = new File(myPath);
			// The result of delete is ignored; if deletion fails, createDataBase still goes on and
			// the copy overwrites the file.
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Copies the downloaded database file to the just created empty database
	 * in the system folder, from where it can be accessed and handled. This is
	 * done by transferring bytestream.
	 */

	private void copyDataBase() throws IOException {

		InputStream inputStream = null;
		try {
			// If the downloaded file does not exist, inputStream stays null and the method returns
			// before opening any output.
			File file = new File(URLString.getDBPath(context));
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inputStream == null) {
			return; // nothing downloaded yet: the new database stays empty
		}
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Uses a 1 MiB buffer, so a 2.5 MiB file takes at least three read and write passes.
		byte[] buffer = new byte[1024 * 1024];
		int length;
		// read returns -1 at end of file, which ends the loop; each pass writes exactly the number
		// of bytes read.
		while ((length = inputStream.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Flushes before closing so the whole copy is on disk before openDataBase opens the file.
		myOutput.flush();
		myOutput.close();
		inputStream.close();
	}

	public void openDataBase() throws SQLException {

		// status is true when no handle exists yet or the previous one was closed, so repeated
		// calls reuse a live handle instead of opening another one.
		boolean status = (this.db != null && this.db.isOpen()) ? false : true;

		if (status) {
			String myPath = DB_PATH + DB_NAME;
			try {
				File file = new File(myPath);
				// An existing file is opened read-write as it is, with no copy.
				if (file.exists())
					this.db = SQLiteDatabase.openDatabase(myPath, null,
							SQLiteDatabase.OPEN_READWRITE);
				else {
					try {
						// If nothing has been downloaded, createDataBase leaves an empty database,
						// and this open succeeds on a file that contains no tables.
						createDataBase();
						this.db = SQLiteDatabase.openDatabase(myPath, null,
								SQLiteDatabase.OPEN_READWRITE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Closes the direct handle first, then lets the helper close any handle it opened itself
	 * through getWritableDatabase.
	 */
	@Override
	public synchronized void close() {

		try {
			if (this.db != null) {
				this.db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.close();

	}

	/**
	 * Empty body: deleteAll, deleteSubject and CheckTable call this, so none of them recreates a
	 * table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes only the direct handle and swallows every exception, including the one raised when db
	 * is still null; the helper's own handle is left as it is.
	 */
	public void closeDB() {
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** TableName : Subject
	// ******************************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public Cursor getSubject(String stdid) {
		// String.valueOf turns a null stdid into the text "null", which is then matched literally;
		// if the query throws, the method returns null instead of a cursor.
		openDataBase();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM " + T_Subject + " WHERE "
					+ C_S_StandardId + " = ?" + " ORDER BY "
					+ C_S_ID + " ASC";
			cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(stdid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor getBuySubject() {
		openDataBase();
		// Takes no arguments and matches three stored spellings of "unlocked": 0, 'false' and
		// 'False'. Any other value, such as 'FALSE', counts as locked.
		String selectQuery = "SELECT * FROM " + T_Subject + " WHERE "

		+ C_S_IsLocked + " = 0 OR " + C_S_IsLocked + " = 'false' OR "
				+ C_S_IsLocked + " = 'False'" + " ORDER BY " + C_S_ID
				+ " ASC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** TableName : Chapter
	// *****************************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public Cursor getChapter(String subjectId) {
		// Rows come back in _ID order, which is the order in which addChapter first inserted them.
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Chapter + " WHERE "
				+ C_C_SubjectId + " = ?" + " ORDER BY "
				+ C_C_ID + " ASC";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(subjectId) });
		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** TableName : Topic
	// *********************************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public Cursor getTopic(String ChapterId) {
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Topic + " WHERE "
				+ C_T_ChapterId + " = ?" + " ORDER BY "
				+ C_T_ID + " ASC";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(ChapterId) });
		return cursor;
	}

	/**
	 * Has no WHERE or ORDER BY clause, so it returns every topic in whatever order SQLite
	 * produces.
	 */
	public Cursor getTopicAll() {
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Topic;
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** TableName : Demo
	// *******************************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public Cursor getDemo(String SubjectId) {
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Demo + " WHERE "
				+ C_D_SubjectId + " = ?" + " ORDER BY "
				+ C_D_ID + " ASC";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(SubjectId) });
		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** TableName : Subscribed
	// *************************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public Cursor getSubscribed() {
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Subscribed + " ORDER BY "
				+ C_SB_ID + " ASC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** TableName : Notification
	// **********************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public Cursor getNotification() {
		// Sorted by highest _ID first, so the notifications inserted most recently by
		// addNotification come first.
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Notification + " ORDER BY "
				+ C_N_ID + " DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Insert Data in TableName : Subject
	// *****************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void addSubject(String SubjectId, String SubjectName,
			String RateId, String RateName, String Rate, String ImagePath,
			String StandardId, String IsLocked, String Detail,
			String ExpiryDate, String BuyDate, String PWKey) {

		openDataBase();
		// Written to AddDate on both insert and update, so AddDate holds the time of the latest
		// call for that subject.
		String CurrentDate = GetDetails.getDateTimeDMY();
		String selectQuery = "SELECT * FROM " + T_Subject + " WHERE "
				+ C_S_SubjectId + " = ?";
		// This cursor is used only for its row count, to choose between insert and update.
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(SubjectId) });
		ContentValues values = new ContentValues();
		values.put(C_S_SubjectId, SubjectId);
		values.put(C_S_SubjectName, SubjectName);
		values.put(C_S_RateId, RateId);
		values.put(C_S_RateName, RateName);
		values.put(C_S_Rate, Rate);
		values.put(C_S_ImagePath, ImagePath);
		values.put(C_S_StandardId, StandardId);
		values.put(C_S_IsLocked, IsLocked);
		values.put(C_S_Detail, Detail);
		values.put(C_S_ExpiryDate, ExpiryDate);
		values.put(C_S_BuyDate, BuyDate);
		values.put(C_S_AddDate, CurrentDate);
		values.put(C_S_PWKey, PWKey);
		// Upsert keyed on SubjectId: if a row with SubjectId "12" already exists, every row with
		// that id has all the listed columns overwritten, while LanType, which is never set here,
		// keeps its value.
		if (cursor.getCount() == 0) {
			db.insert(T_Subject, null, values);
		} else {
			db.update(T_Subject, values, C_S_SubjectId + "=?",
					new String[] { String.valueOf(SubjectId) });
		}
	}

	// ///////////////// Function : SubjectId Wise Update//////////////
	public void updateSubject(String SubjectId, String IsLocked,
			String BuyDate, String ExpiryDate) {

		// Overwrites only lock state and dates, keeping the other columns. An unknown SubjectId
		// updates zero rows and inserts nothing.
		openDataBase();
		ContentValues values = new ContentValues();
		values.put(C_S_SubjectId, SubjectId);
		values.put(C_S_IsLocked, IsLocked);
		values.put(C_S_BuyDate, BuyDate);
		values.put(C_S_ExpiryDate, ExpiryDate);
		db.update(T_Subject, values, C_S_SubjectId + "=?",
				new String[] { String.valueOf(SubjectId) });
	}

	/**
	 * Gives the same TName to every Demo row of the subject, not to a single topic.
	 */
	public void updateDemo(String demo_subjectid, String maxValue) {

		openDataBase();
		ContentValues values = new ContentValues();
		values.put(C_D_TName, maxValue);
		db.update(T_Demo, values, C_D_SubjectId + "=?",
				new String[] { String.valueOf(demo_subjectid) });

	}

	/**
	 * Gives the same TName to every Topic row of the chapter.
	 */
	public void updateTopic(String topic_chapterid, String maxValue) {

		openDataBase();
		ContentValues values = new ContentValues();
		values.put(C_T_TName, maxValue);
		db.update(T_Topic, values, C_T_ChapterId + "=?",
				new String[] { String.valueOf(topic_chapterid) });

	}

	// to mark demo watch

	public void watchDemo(String DC_TopicId, String watch) {

		// Keyed by TopicId, and needs the Watch column that addColumn adds to the Demo table.
		openDataBase();
		ContentValues values = new ContentValues();
		values.put(C_D_Watch, watch);
		db.update(T_Demo, values, C_D_TopicId + "=?",
				new String[] { String.valueOf(DC_TopicId) });

	}

	/**
	 * Returns a one-column cursor of Watch values, or null if the query throws, for example when
	 * addColumn has not yet added the column.
	 */
	public Cursor getWatchDemo(String DC_TopicId) {
		openDataBase();
		Cursor cursor = null;
		try {

			final String selectQuery = "SELECT " + C_D_Watch + " FROM "
					+ T_Demo + " WHERE " + C_D_TopicId + " = ?";

			cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(DC_TopicId) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Same as watchDemo but on the Topic table; it also needs addColumn to have run.
	 */
	public void watchTopic(String DC_TopicId, String watch) {

		openDataBase();
		ContentValues values = new ContentValues();
		values.put(C_T_Watch, watch);
		db.update(T_Topic, values, C_T_TopicId + "=?",
				new String[] { String.valueOf(DC_TopicId) });

	}

	public Cursor getWatchTopic(String DC_TopicId) {
		openDataBase();
		Cursor cursor = null;
		try {

			final String selectQuery = "SELECT " + C_T_Watch + " FROM "
					+ T_Topic + " WHERE " + C_T_TopicId + " = ?";

			cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(DC_TopicId) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Insert Data in TableName : Chapter
	// ****************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void addChapter(String ChapterId, String ChapterName,
			String ImagePath, String TopicCount, String SubjectId,
			String ChapterCode) {

		// Upsert keyed on ChapterId, following the same count-then-insert-or-update pattern as
		// addSubject.
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Chapter + " WHERE "
				+ C_C_ChapterId + " = ?";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(ChapterId) });
		ContentValues values = new ContentValues();
		values.put(C_C_ChapterId, ChapterId);
		values.put(C_C_ChapterName, ChapterName);
		values.put(C_C_ImagePath, ImagePath);
		values.put(C_C_TopicCount, TopicCount);
		values.put(C_C_SubjectId, SubjectId);
		values.put(C_C_ChapterCode, ChapterCode);
		if (cursor.getCount() == 0) {
			db.insert(T_Chapter, null, values);
		} else {
			db.update(T_Chapter, values, C_C_ChapterId + "=?",
					new String[] { String.valueOf(ChapterId) });
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Insert Data in TableName : Topic
	// *****************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void addTopic(String TopicId, String TopicName, String TopicDetail,
			String VideoPath, String IsDemo, String Duration, String VSize,
			String SubjectName, String StandardName, String ThumbPath,
			String TName, String IsLocked, String ChapterId) {

		// Upsert keyed on TopicId. Watch is not in values, so a topic marked as watched keeps that
		// mark when the topic is synced again.
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Topic + " WHERE "
				+ C_T_TopicId + " = ?";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(TopicId) });
		ContentValues values = new ContentValues();
		values.put(C_T_TopicId, TopicId);
		values.put(C_T_TopicName, TopicName);
		values.put(C_T_TopicDetail, TopicDetail);
		values.put(C_T_VideoPath, VideoPath);
		values.put(C_T_IsDemo, IsDemo);
		values.put(C_T_Duration, Duration);
		values.put(C_T_VSize, VSize);
		values.put(C_T_SubjectName, SubjectName);
		values.put(C_T_StandardName, StandardName);
		values.put(C_T_ThumbPath, ThumbPath);
		values.put(C_T_TName, TName);
		values.put(C_T_IsLocked, IsLocked);
		values.put(C_T_ChapterId, ChapterId);
		if (cursor.getCount() == 0) {
			db.insert(T_Topic, null, values);
		} else {
			db.update(T_Topic, values, C_T_TopicId + "=?",
					new String[] { String.valueOf(TopicId) });
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Insert Data in TableName : Notification
	// ***********************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void addNotification(String Notification) {
		// Always inserts, with no duplicate check, so sending the same text twice gives two rows.
		openDataBase();
		String DateTime = GetDetails.getDateTimeDMY2();
		ContentValues values = new ContentValues();
		values.put(C_N_Notification, Notification);
		values.put(C_N_DateTime, DateTime);
		db.insert(T_Notification, null, values);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Insert Data in TableName : Demo
	// *******************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void addDemo(String TopicId, String TopicName, String TopicDetail,
			String VideoPath, String IsDemo, String Duration, String VSize,
			String SubjectName, String StandardName, String ThumbPath,
			String TName, String IsLocked, String ChapterName, String SubjectId) {

		// Upsert keyed on TopicId in the Demo table; as in addTopic, Watch is left out, so the
		// watched state survives an update.
		openDataBase();
		String selectQuery = "SELECT * FROM " + T_Demo + " WHERE "
				+ C_D_TopicId + " = ?";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(TopicId) });
		ContentValues values = new ContentValues();
		values.put(C_D_TopicId, TopicId);
		values.put(C_D_TopicName, TopicName);
		values.put(C_D_TopicDetail, TopicDetail);
		values.put(C_D_VideoPath, VideoPath);
		values.put(C_D_IsDemo, IsDemo);
		values.put(C_D_Duration, Duration);
		values.put(C_D_VSize, VSize);
		values.put(C_D_SubjectName, SubjectName);
		values.put(C_D_StandardName, StandardName);
		values.put(C_D_ThumbPath, ThumbPath);
		values.put(C_D_TName, TName);
		values.put(C_D_IsLocked, IsLocked);
		values.put(C_D_ChapterName, ChapterName);
		values.put(C_D_SubjectId, SubjectId);
		if (cursor.getCount() == 0) {
			db.insert(T_Demo, null, values);
		} else {
			db.update(T_Demo, values, C_D_TopicId + "=?",
					new String[] { String.valueOf(TopicId) });
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Insert Data in TableName : Subscribed
	// *************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void addSubscribed(String OrderId, String BuyDate,
			String VideoExpDate, String Type, String Rate, String CoupanCode,
			String SubjectName, String IsEnglish) {
		// Unlike the other add methods, any failure, including a missing table, is caught and only
		// logged.
		openDataBase();
		try {
			String selectQuery = "SELECT * FROM " + T_Subscribed + " WHERE "
					+ C_SB_OrderId + " = ?";
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(OrderId) });
			ContentValues values = new ContentValues();
			values.put(C_SB_OrderId, OrderId);
			values.put(C_SB_BuyDate, BuyDate);
			values.put(C_SB_VideoExpDate, VideoExpDate);
			values.put(C_SB_Type, Type);
			values.put(C_SB_Rate, Rate);
			values.put(C_SB_CoupanCode, CoupanCode);
			values.put(C_SB_SubjectName, SubjectName);
			values.put(C_SB_IsEnglish, IsEnglish);
			if (cursor.getCount() == 0) {
				db.insert(T_Subscribed, null, values);
			} else {
				db.update(T_Subscribed, values, C_SB_OrderId + "=?",
						new String[] { String.valueOf(OrderId) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Delete Data in TableName : Subscribed
	// *************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////

	public void deleteSubscribed() {
		openDataBase();
		// Empties Subscribed by dropping it and recreating it; this is the only table definition
		// in the class. SQLite does not enforce the VARCHAR lengths, which only give the columns
		// text affinity.
		String DROPSUBSCRIBED = "DROP TABLE IF EXISTS " + T_Subscribed;
		String CREATESUBSCRIBED = "CREATE TABLE IF NOT EXISTS " + T_Subscribed
				+ "( " + C_SB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ C_SB_OrderId + " VARCHAR(100)," + C_SB_BuyDate
				+ " VARCHAR(300)," + C_SB_VideoExpDate + " VARCHAR(300),"
				+ C_SB_Type + " VARCHAR(100)," + C_SB_Rate
				+ " VARCHAR(300)," + C_SB_CoupanCode + " VARCHAR(300),"
				+ C_SB_SubjectName + " VARCHAR(300)," + C_SB_IsEnglish
				+ " VARCHAR(50))";
		
		// The drop has to come first: with CREATE TABLE IF NOT EXISTS alone, the old table and its
		// rows would stay.
		db.execSQL(DROPSUBSCRIBED);
		db.execSQL(CREATESUBSCRIBED);
	
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// **********************************************************************************************
	// ********** Delete Data from Database
	// **************************************
	// **********************************************************************************************
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void deleteAll() {
		// Drops Subject, Chapter, Topic, Demo and Subscribed but keeps Notification. Because
		// onCreate is empty, the dropped tables are not recreated, unlike in deleteSubscribed.
		openDataBase();
		String DROPSUBJECT = "DROP TABLE IF EXISTS " + T_Subject;
		db.execSQL(DROPSUBJECT);
		String DROPCHAPTER = "DROP TABLE IF EXISTS " + T_Chapter;
		db.execSQL(DROPCHAPTER);
		String DROPTOPIC = "DROP TABLE IF EXISTS " + T_Topic;
		db.execSQL(DROPTOPIC);
		String DROPDEMO = "DROP TABLE IF EXISTS " + T_Demo;
		db.execSQL(DROPDEMO);

		String DROPSUBSCRIBED = "DROP TABLE IF EXISTS " + T_Subscribed;
		db.execSQL(DROPSUBSCRIBED);
		onCreate(db);
	}

	/**
	 * Drops only the Subject table; the onCreate call that follows adds nothing back.
	 */
	public void deleteSubject() {
		openDataBase();
		String DROPSUBJECT = "DROP TABLE IF EXISTS " + T_Subject;
		db.execSQL(DROPSUBJECT);
		onCreate(db);
	}

	public void deleteNotification(String id) {
		openDataBase();
		// C_C_ID is the same "_ID" string as C_N_ID, so this deletes the notification row with
		// that id.
		db.delete(T_Notification, C_C_ID + " = ?", new String[] { id });
	}

	/**
	 * Has the side effect of opening the database; the onCreate call itself does nothing.
	 */
	public void CheckTable() {
		openDataBase();
		onCreate(db);
	}

	// ///////////// Function : Check existing columns or not if not then add
	// column
	public void addColumn() {
		// A failure to open is only logged, and the queries below then run on whatever handle db
		// holds.
		try {
			openDataBase();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		String ADD_WATCH_COLUMN = "";

		Cursor mCursor = null;
		String testQueryTopic = "SELECT " + C_T_Watch + " FROM " + T_Topic;

		try {

			try {
				// When Watch is missing from Topic, rawQuery throws, mCursor stays null, and the
				// ALTER below adds the column.
				mCursor = db.rawQuery(testQueryTopic, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A count of 0 also happens when the column exists but the table has no rows. In that
			// case the ALTER raises a duplicate-column SQLException, which is caught below, so the
			// column is never added twice.
			if (mCursor == null || mCursor.getCount() == 0) {
				ADD_WATCH_COLUMN = "ALTER TABLE " + T_Topic + " ADD COLUMN "
						+ C_T_Watch + " TEXT";
				db.execSQL(ADD_WATCH_COLUMN);

			}
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			// Repeats the same check for Demo. mCursor is reset to null so that a failed Demo
			// query is not mistaken for the Topic cursor that was already closed.
			testQueryTopic = "SELECT " + C_D_Watch + " FROM " + T_Demo;
			mCursor = null;

			try {
				mCursor = db.rawQuery(testQueryTopic, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mCursor == null || mCursor.getCount() == 0) {
				ADD_WATCH_COLUMN = "ALTER TABLE " + T_Demo + " ADD COLUMN "
						+ C_D_Watch + " TEXT";
				db.execSQL(ADD_WATCH_COLUMN);

			}
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
