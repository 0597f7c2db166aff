/*
 * Keeps a local SQLite store of finished exams and their per-question answers in result.db, under
 * the folder from URLString.getDBPathOnly. Tables Exam and ExamResult come from onCreate, reached
 * through createDataBase, addTable or CheckTable. Its CREATE TABLE IF NOT EXISTS statements can
 * run any number of times. addExam writes one Exam row and addExamResult one ExamResult row per
 * call; both store a UID, and getExamResult reads answers back by that UID. Every method goes
 * through openDataBase, which keeps one read-write connection in db until close or closeDB.
 */
package edu.lannerel.concept;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import edu.lannerel.utils.URLString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDatabaseHelper_Result extends SQLiteOpenHelper {
	/**
	 * Folder with a trailing slash, set by the constructor.
	 */
	String DB_PATH = null;
	/**
	 * Also passed to SQLiteOpenHelper as the helper's database name.
	 */
	private static String DB_NAME="result.db";
	SQLiteDatabase db;
	private final Context context;
	/**
	 * Per-question result table; _id is the autoincrement key created in onCreate.
	 */
	String T_ExamResult = "ExamResult";
    public static String C_IQ_QuestionId = "QuestionId";
    public static String C_IQ_id = "_id";
    public static String C_IQ_UID = "UID";
    public static String C_IQ_Question = "Question";
    public static String C_IQ_Ans = "Ans";
    public static String C_IQ_AnsA = "AnsA";
    public static String C_IQ_AnsB = "AnsB";
    public static String C_IQ_AnsC = "AnsC";
    public static String C_IQ_AnsD = "AnsD";
    public static String C_IQ_AnsE = "AnsE";
    public static String C_IQ_AnsF = "AnsF";
    public static String C_IQ_AnsH = "AnsH";
    public static String C_IQ_AnsRight = "AnsRight";
    public static String C_IQ_AnsSelected = "AnsSelected";
    public static String C_IQ_QueNo = "QueNo";

    /**
     * Per-exam table; marks and time are stored as text.
     */
    String T_Exam = "Exam";
    public static String C_E_id = "_id";
    public static String C_E_UID = "UID";
    public static String C_E_ExamName = "ExamName";
    public static String C_E_StandardId = "StandardId";
    public static String C_E_SubjectId = "SubjectId";
    public static String C_E_SubjectName = "SubjectName";
    public static String C_E_SubjectLanType = "SubjectLanType";
    public static String C_E_ChapterId = "ChapterId";
    public static String C_E_CorrectMarks = "CorrectMarks";
    public static String C_E_Incorrect = "IncorrectMarks";
    public static String C_E_Time = "Time";
	
	public MyDatabaseHelper_Result(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
		DB_PATH = URLString.getDBPathOnly(context) + "/";

	}

	/**
	 * True only when the result.db file itself exists in DB_PATH.
	 */
	public boolean isAvailableDB(){
		String path = DB_PATH + DB_NAME;
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing when the file already exists, so the tables are not checked then; addTable or
	 * CheckTable does that.
	 */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();

		if (!dbExist) {
			this.getReadableDatabase().close();
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Only reports whether the file exists and deletes nothing.
	 */
	private boolean checkDataBase() {

		String path = DB_PATH + DB_NAME;

		try {
			File file = new File(path);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return false;
	}

	private void copyDataBase() throws IOException {

		InputStream myInput = null;
		try{
			File filewrite = new File(DB_PATH + DB_NAME);
			if (filewrite.exists()) {
				myInput = new FileInputStream(filewrite);
			}
		}
		catch(FileNotFoundException fe){fe.printStackTrace();}
		catch (Exception e) {e.printStackTrace();}

		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1048576];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
		// Opens the written file directly and runs onCreate on that connection, so both tables
		// exist before the first insert.
		openDataBase();
		this.onCreate(db);
	}

	/**
	 * Returns early when db is already open; a failed open is only printed and leaves db
	 * unchanged.
	 */
	public void openDataBase() throws SQLException {
		if (db != null && db.isOpen())
			return;
		String path = DB_PATH + DB_NAME;
		try {
			db = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READWRITE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the directly opened db, then any connection the helper holds from
	 * getReadableDatabase.
	 */
	@Override
	public synchronized void close() {
		try {
			if (db != null)
				db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.close();
	}

	/**
	 * IF NOT EXISTS leaves existing tables and their rows untouched on repeated calls. Each table
	 * gets an _id autoincrement key, and every other column is text, so marks and times are stored
	 * exactly as the given strings.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_Exam +"( "+C_E_id+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+C_E_ExamName+" VARCHAR(300),"
				+C_E_UID+" VARCHAR(300),"
				+C_E_StandardId+" VARCHAR(100),"
				+C_E_SubjectId+" VARCHAR(100),"
				+C_E_SubjectName+" VARCHAR(300),"
                +C_E_SubjectLanType+" VARCHAR(100),"
                +C_E_ChapterId+" VARCHAR(100),"
				+C_E_CorrectMarks+" VARCHAR(100),"
				+C_E_Incorrect+" VARCHAR(100),"
				+C_E_Time+" VARCHAR(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_ExamResult +"( "+C_IQ_id+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+C_IQ_UID+" VARCHAR(300),"
				+C_IQ_QuestionId+" VARCHAR(300),"
				+C_IQ_Question+" TEXT,"
				+C_IQ_QueNo+" VARCHAR(100),"
				+C_IQ_Ans+" TEXT,"
				+C_IQ_AnsA+" TEXT,"
				+C_IQ_AnsB+" TEXT,"
				+C_IQ_AnsC+" TEXT,"
				+C_IQ_AnsD+" TEXT,"
                +C_IQ_AnsE+" TEXT,"
				+C_IQ_AnsF+" TEXT,"
				+C_IQ_AnsH+" TEXT,"
				+C_IQ_AnsRight+" VARCHAR(300),"
				+C_IQ_AnsSelected+" VARCHAR(300))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Opens the database and creates any missing table.
	 */
	public void addTable(){
		openDataBase();
		onCreate(db);
	}
	
	/**
	 * Inserts one Exam row; a null argument is stored as SQL NULL, and the row id returned by
	 * insert is not used.
	 */
	public void addExam(String UID,String ExamName,String StandardId,String SubjectId,String SubjectName,String SubjectLanType,
						String ChapterId,String CM,String IM,String Time){
		openDataBase();
		ContentValues cValues = new ContentValues();
		cValues.put(C_E_UID, UID);
		cValues.put(C_E_ExamName, ExamName);
        cValues.put(C_E_StandardId, StandardId);
		cValues.put(C_E_SubjectId, SubjectId);
		cValues.put(C_E_SubjectName, SubjectName);
        cValues.put(C_E_SubjectLanType, SubjectLanType);
        cValues.put(C_E_ChapterId, ChapterId);
		cValues.put(C_E_CorrectMarks, CM);
		cValues.put(C_E_Incorrect, IM);
		cValues.put(C_E_Time, Time);

		db.insert(T_Exam, null, cValues);
	}
	/**
	 * Inserts one ExamResult row for one question; UID should match the value given to addExam so
	 * getExamResult can find the row.
	 */
	public void addExamResult(String UID,String QuestinoId,String Ques,String QueNo,String Ans,String AnsA,String AnsB,String AnsC,String AnsD,String AnsE,
        String AnsF,String AnsH,String AnsRight,String AnsSelected){
		openDataBase();
		ContentValues cValues = new ContentValues();
		cValues.put(C_IQ_UID, UID);
		cValues.put(C_IQ_QuestionId, QuestinoId);
		cValues.put(C_IQ_Question, Ques);
		cValues.put(C_IQ_QueNo, QueNo);
        cValues.put(C_IQ_Ans, Ans);
        cValues.put(C_IQ_AnsA, AnsA);
        cValues.put(C_IQ_AnsB, AnsB);
        cValues.put(C_IQ_AnsC, AnsC);
		cValues.put(C_IQ_AnsD, AnsD);
        cValues.put(C_IQ_AnsE, AnsE);
        cValues.put(C_IQ_AnsF, AnsF);
        cValues.put(C_IQ_AnsH, AnsH);
		cValues.put(C_IQ_AnsRight, AnsRight);
		cValues.put(C_IQ_AnsSelected, AnsSelected);
		db.insert(T_ExamResult, null, cValues);
	}


	/**
	 * Every Exam row, with no ORDER BY, so SQLite picks the order; the caller closes the cursor,
	 * and null is returned on error.
	 */
	public Cursor getExam(){
        Cursor cur = null ;
		openDataBase();
        try
        {
            String selectQuery = "SELECT * FROM "+T_Exam;
            cur = db.rawQuery(selectQuery, null);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
		return cur;
	}

	/**
	 * A null UID becomes "null" through String.valueOf and so matches only that literal text.
	 */
	public Cursor getExamResult(String UID){
        Cursor cur = null ;
        openDataBase();
        try
        {
            String selectQuery = "SELECT * FROM "+T_ExamResult +" WHERE " + C_IQ_UID +" = ?";
            cur = db.rawQuery(selectQuery, new String[]{String.valueOf(UID)});

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return cur;
	}
	/**
	 * Closes only the db field and swallows any exception, including one thrown before the first
	 * open.
	 */
	public void closeDB(){
		try
		{
			db.close();
		}
		catch(Exception ex)
		{

		}
	}

	/**
	 * Same effect as addTable: opens the database and creates any missing table.
	 */
	public void CheckTable(){
		openDataBase();
        onCreate(db);
	}
}
