/*
 * Keeps a local SQLite copy of a learning catalogue (subjects, their chapters, each chapter's
 * topics, demo topics per subject) along with subscription orders and a notification log.
 * SQLiteOpenHelper calls onCreate on first open, and the add methods then insert or update one row
 * matched on an id column. The get methods return cursors filtered by a parent id and ordered by
 * the autoincrement key. Each public method stores the handle it opened in the shared db field,
 * which closeDB later closes. The delete and check methods drop tables and rerun onCreate, whose
 * IF NOT EXISTS clauses let it run again without error on tables that still exist.
 */
package edu.lannerel.concept;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import edu.lannerel.utils.GetDetails;

/**
 * The column-name constants are public static so callers can read cursor columns by the same names
 * the schema uses; they are not final, so reassigning one changes every SQL string built after
 * that.
 */
public class DBClass extends SQLiteOpenHelper {

	/**
	 * The database file name handed to the superclass, used together with Version in place of the
	 * constructor arguments.
	 */
	public static String D_Name = "Concept";
	/**
	 * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade on
	 * the next open.
	 */
	public static int Version = 1;

	/**
	 * Holds the handle from the most recent call; each method replaces it, and closeDB closes only
	 * this one.
	 */
	SQLiteDatabase db;
	/**
	 * Table names are concatenated straight into SQL, so each must stay a valid SQLite identifier.
	 */
	String T_Subject = "Subject";
	String T_Chapter = "Chapter";
	String T_Topic = "Topic";
	String T_Demo = "Demo";
	String T_Subscribed = "Subscribed";
	String T_Notification = "Notification";
	
	
	/*Chapter*/
	public static String C_C_ID = "_ID";
	/**
	 * The _ID column above is an internal autoincrement row id; ChapterId is the value the add and
	 * get methods match on.
	 */
	public static String C_C_ChapterId = "ChapterId";
	public static String C_C_ChapterName = "ChapterName";
	public static String C_C_ImagePath = "ImagePath";
	public static String C_C_TopicCount = "TopicCount";
	public static String C_C_SubjectId = "SubjectId";
	public static String C_C_LanType = "LanType";
	public static String C_C_ChapterCode = "ChapterCode";
	
	/*Notification*/
	public static String C_N_ID = "_ID";
	public static String C_N_Notification = "Notification";
	public static String C_N_DateTime = "DateTime";
		
	/*Subscribed*/
	public static String C_SB_ID = "_ID";
	public static String C_SB_OrderId = "OrderId";
	public static String C_SB_BuyDate = "BuyDate";
	public static String C_SB_VideoExpDate = "VideoExpDate";
	public static String C_SB_Type = "Type";
	public static String C_SB_Rate = "Rate";
	public static String C_SB_CoupanCode = "CoupanCode";
	public static String C_SB_SubjectName = "SubjectName";
	public static String C_SB_SubjectId = "SubjectId";
	public static String C_SB_IsEnglish = "IsEnglish";
	
	/*Demo*/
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
	
	/*Topic*/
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
	
	/*Subject*/ 
	public static String C_S_ID = "_ID";
	public static String C_S_SubjectId = "SubjectId";
	public static String C_S_SubjectName = "SubjectName";
	public static String C_S_RateId = "RateId";
	public static String C_S_RateName = "RateName";
	public static String C_S_Rate = "Rate";
	public static String C_S_ImagePath = "ImagePath";
	public static String C_S_StandardId = "StandardId";
	public static String C_S_IsLocked = "IsLocked";
	public static String C_S_Detail = "Detail";
	public static String C_S_ExpiryDate = "ExpiryDate";
	public static String C_S_BuyDate = "BuyDate";
	public static String C_S_AddDate = "AddDate";
	public static String C_S_LanType = "LanType";
	public static String C_S_PWKey = "PWKey";
	 
	/**
	 * The name, factory and version parameters are not used; the helper always opens the file
	 * named by D_Name at Version with the default cursor factory, and it opens lazily, so no table
	 * exists until the first get*Database call.
	 */
	public DBClass(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, D_Name, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except the key is VARCHAR, which SQLite stores with TEXT affinity and no
		// length check, so longer strings are kept whole and numbers come back as text.
		String CREATE_ST = "CREATE TABLE IF NOT EXISTS "+T_Subject+"( "+C_S_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
				C_S_SubjectId +" VARCHAR(300),"+C_S_SubjectName +" VARCHAR(300),"+C_S_RateId +" VARCHAR(100),"+C_S_RateName +" VARCHAR(300),"+
				C_S_Rate +" VARCHAR(100),"+C_S_ImagePath +" VARCHAR(300),"+C_S_StandardId +" VARCHAR(100),"+C_S_IsLocked +" VARCHAR(100),"+
				C_S_Detail +" VARCHAR(300),"+C_S_ExpiryDate +" VARCHAR(300),"+C_S_BuyDate +" VARCHAR(300),"+C_S_AddDate +" VARCHAR(300),"+
				C_S_LanType +" VARCHAR(100),"+ C_S_PWKey + " VARCHAR(100))";
		db.execSQL(CREATE_ST);

	    String CREATE_CT = "CREATE TABLE IF NOT EXISTS "+T_Chapter+"( "+C_C_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	    		C_C_ChapterId +" VARCHAR(100),"+C_C_ChapterName +" VARCHAR(300),"+C_C_ImagePath +" VARCHAR(300),"+
	    		C_C_TopicCount +" VARCHAR(100),"+C_C_SubjectId +" VARCHAR(100),"+C_C_LanType +" VARCHAR(100),"+
	    		C_C_ChapterCode + " VARCHAR(100))"; 
	    db.execSQL(CREATE_CT);

	    String CREATE_TT = "CREATE TABLE IF NOT EXISTS "+T_Topic+"( "+C_T_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	    		C_T_TopicId +" VARCHAR(100),"+C_T_TopicName +" VARCHAR(300),"+C_T_TopicDetail +" VARCHAR(300),"+
	    		C_T_VideoPath +" VARCHAR(300),"+C_T_IsDemo +" VARCHAR(50),"+C_T_Duration +" VARCHAR(100),"+
	    		C_T_VSize +" VARCHAR(100),"+C_T_SubjectName +" VARCHAR(300),"+C_T_StandardName +" VARCHAR(300),"+
	    		C_T_ThumbPath +" VARCHAR(300),"+C_T_TName +" VARCHAR(300),"+C_T_IsLocked +" VARCHAR(50),"+
	    		C_T_ChapterId +" VARCHAR(100),"+C_T_LanType +" VARCHAR(100))";
	    db.execSQL(CREATE_TT);

	    String CREATE_DT = "CREATE TABLE IF NOT EXISTS "+T_Demo+"( "+C_D_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	    		C_D_TopicId +" VARCHAR(100),"+C_D_TopicName +" VARCHAR(300),"+C_D_TopicDetail +" VARCHAR(300),"+
	    		C_D_VideoPath +" VARCHAR(300),"+C_D_IsDemo +" VARCHAR(50),"+C_D_Duration +" VARCHAR(100),"+
	    		C_D_VSize +" VARCHAR(100),"+C_D_SubjectName +" VARCHAR(300),"+C_D_StandardName +" VARCHAR(300),"+
	    		C_D_ThumbPath +" VARCHAR(300),"+C_D_TName +" VARCHAR(300),"+C_D_IsLocked +" VARCHAR(50),"+
	    		C_D_ChapterName +" VARCHAR(300),"+C_D_SubjectId +" VARCHAR(100),"+C_D_LanType +" VARCHAR(100))";
	    db.execSQL(CREATE_DT);
	    
	    // OrderId is not declared unique in the schema, so one row per order depends on
	    // addSubscribed checking before it inserts.
	    String CREATE_SB = "CREATE TABLE IF NOT EXISTS "+T_Subscribed+"( "+C_SB_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	    		C_SB_OrderId +" VARCHAR(100),"+C_SB_BuyDate +" VARCHAR(300),"+C_SB_VideoExpDate +" VARCHAR(300),"+
	    		C_SB_Type +" VARCHAR(100),"+C_SB_Rate +" VARCHAR(300),"+C_SB_CoupanCode +" VARCHAR(300),"+
	    		C_SB_SubjectName +" VARCHAR(300),"+C_SB_IsEnglish + " VARCHAR(50))";
	    db.execSQL(CREATE_SB);
	    
	    // Notification holds only a text body and a timestamp string; its _ID gives the order used
	    // by getNotification.
	    String CREATE_NT = "CREATE TABLE IF NOT EXISTS "+T_Notification+"( "+C_N_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	    		C_N_Notification + " VARCHAR(300)," + C_N_DateTime + " VARCHAR(100))";
	    db.execSQL(CREATE_NT);
	    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: moving Version from 1 to 2 drops all six tables, losing every stored subject,
		// subscription and notification, then rebuilds them empty; SQLiteOpenHelper sends
		// downgrades to onDowngrade, not here.
		if(newVersion > oldVersion){
			db.execSQL("DROP TABLE IF EXISTS "+T_Subject);
			db.execSQL("DROP TABLE IF EXISTS "+T_Chapter);
			db.execSQL("DROP TABLE IF EXISTS "+T_Topic);
			db.execSQL("DROP TABLE IF EXISTS "+T_Demo);
			db.execSQL("DROP TABLE IF EXISTS "+T_Subscribed);
			db.execSQL("DROP TABLE IF EXISTS "+T_Notification);
			// Reusing onCreate keeps the upgraded schema identical to a fresh install.
			onCreate(db);
		}
	}

	/**
	 * The caller owns the returned cursor and must close it. String.valueOf turns a null argument
	 * into the text "null" instead of binding NULL, so a null id matches only rows holding that
	 * literal string.
	 */
	public Cursor getSubject(String StandardId)
	{
		db = getReadableDatabase();
		String StQuery = "SELECT * FROM "+T_Subject+" WHERE "+C_S_StandardId+" = ? ORDER BY "+C_S_ID+" ASC";
		Cursor cursor = db.rawQuery(StQuery, new String[] {String.valueOf(StandardId)});
		return cursor;
	}
	
	/**
	 * An unknown SubjectId gives an empty cursor, not null; rows come in insertion order because
	 * _ID autoincrements.
	 */
	public Cursor getChapter(String SubjectId)
	{
		db = getReadableDatabase();
		String StQuery = "SELECT * FROM "+T_Chapter+" WHERE "+C_C_SubjectId+" = ? ORDER BY "+C_C_ID+" ASC";
		Cursor cursor = db.rawQuery(StQuery, new String[] {String.valueOf(SubjectId)});
		return cursor;
	}
	
	/**
	 * Topics are matched by the ChapterId string stored by addTopic, not by a chapter's _ID key.
	 */
	public Cursor getTopic(String ChapterId)
	{
		db = getReadableDatabase();
		String StQuery = "SELECT * FROM "+T_Topic+" WHERE "+C_T_ChapterId+" = ? ORDER BY "+C_T_ID+" ASC";
		Cursor cursor = db.rawQuery(StQuery, new String[] {String.valueOf(ChapterId)});
		return cursor;
	}
	
	/**
	 * Demo rows are filtered by SubjectId, the last argument of addDemo.
	 */
	public Cursor getDemo(String SubjectId)
	{
		db = getReadableDatabase();
		String StQuery = "SELECT * FROM "+T_Demo+" WHERE "+C_D_SubjectId+" = ? ORDER BY "+C_D_ID+" ASC";
		Cursor cursor = db.rawQuery(StQuery, new String[] {String.valueOf(SubjectId)});
		return cursor;
	}
	
	public Cursor getSubscribed()
	{
		db = getReadableDatabase();
		String StQuery = "SELECT * FROM "+T_Subscribed+" ORDER BY "+C_SB_ID+" ASC";
		Cursor cursor = db.rawQuery(StQuery, null);
		return cursor;
	}
	
	public Cursor getNotification()
	{
		db = getReadableDatabase();
		// DESC puts the newest notification first, since _ID grows with each insert.
		String StQuery = "SELECT * FROM "+T_Notification+" ORDER BY "+C_N_ID+" DESC";
		Cursor cursor = db.rawQuery(StQuery, null);
		return cursor;
	}

	/**
	 * Inserts or updates keyed on SubjectId. Example: a first call with "5" finds no row and
	 * inserts; a later call with "5" overwrites the listed columns on every row with that id,
	 * AddDate included, so AddDate records the latest save. LanType is never written, so it is
	 * NULL on insert and unchanged on update.
	 */
	public void addSubject(String SUBJECT_ID,String SUBJECT_NAME,String RATE_ID,String RATE_NAME,String RATE,String IMAGE_PATH,String STANDARD_ID,String ISLOCKED,String DETAIL,String EXPIRY_DATE,String BUY_DATE,String PWKEY)
	{
		// Taken before the write so AddDate holds the time of this call.
		String todaysDate = GetDetails.getDateTimeDMY();
		db = getReadableDatabase();
		String StQry = "SELECT * FROM "+T_Subject+" WHERE "+C_S_SubjectId+" = ?";
	    Cursor c = db.rawQuery(StQry, new String[] {String.valueOf(SUBJECT_ID)});
	    ContentValues values = new ContentValues();
	    values.put(C_S_SubjectId, SUBJECT_ID);
	    values.put(C_S_SubjectName, SUBJECT_NAME);
	    values.put(C_S_RateId, RATE_ID);
	    values.put(C_S_RateName, RATE_NAME);
	    values.put(C_S_Rate, RATE);
	    values.put(C_S_ImagePath, IMAGE_PATH);
	    values.put(C_S_StandardId, STANDARD_ID);
	    values.put(C_S_IsLocked, ISLOCKED);
	    values.put(C_S_Detail, DETAIL);
	    values.put(C_S_ExpiryDate, EXPIRY_DATE);
	    values.put(C_S_BuyDate, BUY_DATE);
	    values.put(C_S_AddDate, todaysDate);
	    values.put(C_S_PWKey, PWKEY);
	    // Only the lookup's row count is used; the matched row's contents are never read.
	    if(c.getCount()==0)
	    {
	    	db.insert(T_Subject, null, values);
	    }
	    else
		{   
	    	db.update(T_Subject, values, C_S_SubjectId + " = ?", new String[] {String.valueOf(SUBJECT_ID)});
		}
	    // Closing after the branch releases the lookup cursor on both the insert and the update
	    // path.
	    c.close();
	    
	}
	
	/**
	 * Same insert-or-update pattern keyed on ChapterId; LanType is not written, so a new row has
	 * NULL there and an updated row keeps its old value.
	 */
	public void addChapter(String CHAPTER_ID,String CHAPTER_NAME,String IMAGE_PATH,String TOPIC_COUNT,String SUBJECT_ID,String CHAPTER_CODE)
	{
		db = getReadableDatabase();
		String StQry = "SELECT * FROM "+T_Chapter+" WHERE "+C_C_ChapterId+" = ?";
	    Cursor c = db.rawQuery(StQry, new String[] {String.valueOf(CHAPTER_ID)});
	    ContentValues values = new ContentValues();
	    values.put(C_C_ChapterId, CHAPTER_ID);
	    values.put(C_C_ChapterName, CHAPTER_NAME);
	    values.put(C_C_ImagePath, IMAGE_PATH);
	    values.put(C_C_TopicCount, TOPIC_COUNT);
	    values.put(C_C_SubjectId, SUBJECT_ID);
	    values.put(C_C_ChapterCode, CHAPTER_CODE);
	    if(c.getCount()==0)
	    {
	    	db.insert(T_Chapter, null, values);
	    }
	    else
		{   
	    	db.update(T_Chapter, values, C_C_ChapterId + " = ?", new String[] {String.valueOf(CHAPTER_ID)});
		}
	    c.close();
	    
	} 
	
	/**
	 * Keyed on TopicId, so a topic saved again with a different CHAPTER_ID is updated in place and
	 * moves to that chapter instead of being duplicated; DEMO_VIDEO goes into the IsDemo column.
	 */
	public void addTopic(String TOPIC_ID,String TOPIC_NAME,String TOPIC_DETAIL,String VIDEO_PATH,String DEMO_VIDEO,String DURATION,String VIDEO_SIZE,String SUBJECT_NAME,String STANDARD_NAME,String THUMB_PATH,String T_NAME,String ISLOCKED,String CHAPTER_ID)
	{
		db = getReadableDatabase();
		String StQry = "SELECT * FROM "+T_Topic+" WHERE "+C_T_TopicId+" = ?";
	    Cursor c = db.rawQuery(StQry, new String[] {String.valueOf(TOPIC_ID)});
	    ContentValues values = new ContentValues();
	    values.put(C_T_TopicId, TOPIC_ID);
	    values.put(C_T_TopicName, TOPIC_NAME);
	    values.put(C_T_TopicDetail, TOPIC_DETAIL);
	    values.put(C_T_VideoPath, VIDEO_PATH);
	    values.put(C_T_IsDemo, DEMO_VIDEO);
	    values.put(C_T_Duration, DURATION);
	    values.put(C_T_VSize, VIDEO_SIZE);
	    values.put(C_T_SubjectName, SUBJECT_NAME);
	    values.put(C_T_StandardName, STANDARD_NAME);
	    values.put(C_T_ThumbPath, THUMB_PATH);
	    values.put(C_T_TName, T_NAME);
	    values.put(C_T_IsLocked, ISLOCKED);
	    values.put(C_T_ChapterId, CHAPTER_ID);
	    if(c.getCount()==0)
	    {
	    	db.insert(T_Topic, null, values);
	    }
	    else
		{   
	    	db.update(T_Topic, values, C_T_TopicId + " = ?", new String[] {String.valueOf(TOPIC_ID)});
		}
	    c.close();
	    
	}
	
	/**
	 * Always inserts with no lookup, so saving the same text twice gives two rows, each with its
	 * own _ID and timestamp.
	 */
	public void addNotification(String Notification)
	{
		// The timestamp comes from the call time, not from the notification's content.
		String todaysDate = GetDetails.getDateTimeDMY2();
		db = getReadableDatabase();
		ContentValues values = new ContentValues();
	    values.put(C_N_Notification, Notification);
	    values.put(C_N_DateTime, todaysDate);
	    db.insert(T_Notification, null, values);
	    
	}
	
	/**
	 * Keyed on TopicId within Demo only; Demo and Topic are separate tables, so one TopicId can
	 * have a row in each, and changing one leaves the other as it was.
	 */
	public void addDemo(String TOPIC_ID,String TOPIC_NAME,String TOPIC_DETAIL,String VIDEO_PATH,String DEMO_VIDEO,String DURATION,String VIDEO_SIZE,String SUBJECT_NAME,String STANDARD_NAME,String THUMB_PATH,String T_NAME,String ISLOCKED,String CHAPTER_NAME,String SUBJECT_ID)
	{
		db = getReadableDatabase();
		String StQry = "SELECT * FROM "+T_Demo+" WHERE "+C_D_TopicId+" = ?";
	    Cursor c = db.rawQuery(StQry, new String[] {String.valueOf(TOPIC_ID)});
	    ContentValues values = new ContentValues();
	    values.put(C_D_TopicId, TOPIC_ID);
	    values.put(C_D_TopicName, TOPIC_NAME);
	    values.put(C_D_TopicDetail, TOPIC_DETAIL);
	    values.put(C_D_VideoPath, VIDEO_PATH);
	    values.put(C_D_IsDemo, DEMO_VIDEO);
	    values.put(C_D_Duration, DURATION);
	    values.put(C_D_VSize, VIDEO_SIZE);
	    values.put(C_D_SubjectName, SUBJECT_NAME);
	    values.put(C_D_StandardName, STANDARD_NAME);
	    values.put(C_D_ThumbPath, THUMB_PATH);
	    values.put(C_D_TName, T_NAME);
	    values.put(C_D_IsLocked, ISLOCKED);
	    values.put(C_D_ChapterName, CHAPTER_NAME);
	    values.put(C_D_SubjectId, SUBJECT_ID);
	    if(c.getCount()==0)
	    {
	    	db.insert(T_Demo, null, values);
	    }
	    else
		{   
	    	db.update(T_Demo, values, C_D_TopicId + " = ?", new String[] {String.valueOf(TOPIC_ID)});
		}
	    
	}
	
	/**
	 * A repeated OrderId overwrites the stored dates, type, rate, coupon code, subject name and
	 * IsEnglish instead of adding a second row.
	 */
	public void addSubscribed(String OrderId,String BuyDate,String VideoExpDate,String Type,String Rate,String CoupanCode,String SubjectName,String IsEnglish)
	{
		db = getReadableDatabase();
		String StQry = "SELECT * FROM "+T_Subscribed+" WHERE "+C_SB_OrderId+" = ?";
	    Cursor c = db.rawQuery(StQry, new String[] {String.valueOf(OrderId)});
	    ContentValues values = new ContentValues();
	    values.put(C_SB_OrderId, OrderId);
	    values.put(C_SB_BuyDate, BuyDate);
	    values.put(C_SB_VideoExpDate, VideoExpDate);
	    values.put(C_SB_Type, Type);
	    values.put(C_SB_Rate, Rate);
	    values.put(C_SB_CoupanCode, CoupanCode);
	    values.put(C_SB_SubjectName, SubjectName);
	    values.put(C_SB_IsEnglish, IsEnglish);
	    if(c.getCount()==0)
	    {
	    	db.insert(T_Subscribed, null, values);
	    }
	    else
		{   
	    	db.update(T_Subscribed, values, C_SB_OrderId + " = ?", new String[] {String.valueOf(OrderId)});
		}
	    
	}
	
	/**
	 * Notification is not in the drop list, so stored notifications remain; onCreate then rebuilds
	 * the five dropped tables empty, and its IF NOT EXISTS leaves Notification untouched.
	 */
	public void deleteAll()
	{
		db = getWritableDatabase();
		String DELETE_QUERY1 = "DROP TABLE IF EXISTS "+T_Subject;
		db.execSQL(DELETE_QUERY1);
		String DELETE_QUERY2 = "DROP TABLE IF EXISTS "+T_Chapter;
		db.execSQL(DELETE_QUERY2);
		String DELETE_QUERY3 = "DROP TABLE IF EXISTS "+T_Topic;
		db.execSQL(DELETE_QUERY3);
		String DELETE_QUERY4 = "DROP TABLE IF EXISTS "+T_Demo;
		db.execSQL(DELETE_QUERY4);
		String DELETE_QUERY5 = "DROP TABLE IF EXISTS "+T_Subscribed;
		db.execSQL(DELETE_QUERY5);
		onCreate(db);
	}
	
	/**
	 * Clears only the Subject table; chapters, topics and demos that carry those subject ids
	 * remain.
	 */
	public void deleteSubject()
	{
		db = getWritableDatabase();
		String DELETE_QUERY1 = "DROP TABLE IF EXISTS "+T_Subject;
		db.execSQL(DELETE_QUERY1);
		onCreate(db);
	}
	
	/**
	 * C_C_ID holds "_ID", the key column name every table shares, so this deletes the notification
	 * whose row id equals id; an id that matches no row deletes nothing.
	 */
	public void deleteNotification(String id)
	{
		db = getWritableDatabase();
		db.delete(T_Notification, C_C_ID + " = ?", new String[] {id});
	}
	
	/**
	 * Recreates any missing table, for example after a drop, while existing tables and their rows
	 * are left as they are.
	 */
	public void CheckTable()
	{
		db = getWritableDatabase();
		onCreate(db);
	}
	
	/**
	 * Closes only the handle from the most recent call; if no other method ran first, db is null,
	 * and the resulting NullPointerException is caught and its stack trace printed.
	 */
	public void closeDB()
	{
	try{
		db.close();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	}
}
