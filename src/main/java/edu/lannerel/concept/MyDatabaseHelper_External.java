/*
 * Opens a prebuilt SQLite exam database at a folder and name given by the caller, and reads
 * subjects, chapters and questions from it as cursors or as single id strings. createDataBase must
 * run first. It needs the source file named by URLString.getDBPath, deletes any earlier copy, and
 * copies the source byte for byte to DB_PATH + DB_NAME. Each query method then calls openDataBase,
 * which opens that copy read-write once and keeps it in the shared db field until close or
 * closeDB. Query errors are printed and returned as a null cursor or an empty string instead of
 * being thrown.
 */
package edu.lannerel.concept;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import edu.lannerel.utils.URLString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDatabaseHelper_External extends SQLiteOpenHelper {
	/**
	 * Folder with a trailing slash, set by the constructor; every file path is built as DB_PATH +
	 * DB_NAME.
	 */
	String DB_PATH = "";
	/**
	 * Static, so each constructor call replaces the name for every instance of this class, not
	 * only for the new one.
	 */
	private static String DB_NAME="exam.db";
	/**
	 * The one connection used by every query method; openDataBase opens it lazily, and close or
	 * closeDB closes it.
	 */
	SQLiteDatabase db;
	private final Context context;

    /**
     * Callers read cursor columns by these public names.
     */
    String T_ImportQuestionMaster = "ImportQuestionMaster";
    public static String C_IQ_QuestionId = "QuestionId";
    public static String C_IQ_SubjectId = "SubjectId";
    public static String C_IQ_StandardId = "StandardId";
    public static String C_IQ_ExamName = "ExamName";
    public static String C_IQ_ChapterId = "ChapterId";
    public static String C_IQ_QueNo = "QueNo";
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
    public static String C_IQ_PostDate = "PostDate";

    /**
     * ChapterMaster's subject filter in getChapterList uses C_IQ_SubjectId, whose text is the same
     * "SubjectId".
     */
    public static String T_SubjectMaster = "SubjectMaster";
    public static String C_S_SubjectId = "SubjectId";
    public static String C_S_PWKey = "PWKey";

    public static String T_ChapterMaster = "ChapterMaster";
    public static String C_C_ChapterCode = "ChapterCode";
    public static String C_C_ChapterId  = "ChapterId";

	
	/**
	 * dbName goes to SQLiteOpenHelper at version 1 and is also kept for the copy path. A "/" is
	 * appended to dbPath, so dbPath "dir" with dbName "exam.db" gives "dir/exam.db".
	 */
	public MyDatabaseHelper_External(Context context , String dbPath, String dbName) {
		super(context, dbName, null, 1);
		this.context = context;
		DB_PATH=dbPath + "/";
		DB_NAME=dbName;
	}
	
	/**
	 * Tests only whether the DB_PATH folder exists, not the database file inside it.
	 */
	public boolean isAvailableDB(){
		String path = DB_PATH;
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}
	
	public void createDataBase() throws IOException {
		// Without the source file there is nothing to copy, so the method stops with a
		// FileNotFoundException that names the missing path.
		if (!new File(URLString.getDBPath(context)).exists()) {
			throw new FileNotFoundException(URLString.getDBPath(context));
		}
		// checkDataBase returns false after deleting the old copy, so the copy branch runs on
		// every call.
		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// getReadableDatabase opens the helper's own database under dbName, creating it if
			// needed, and it is closed at once so the helper holds no connection during the copy.
			this.getReadableDatabase().close();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The IOException is rethrown as an Error, which handlers catching IOException or
				// Exception do not catch.
				throw new Error("Error copying database");
			}
		}
	}

	// Removes any previous copy so that the database is always imported again.
	private boolean checkDataBase() {

		String path = DB_PATH + DB_NAME;

		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Streams the source to DB_PATH + DB_NAME in 1 MiB chunks; FileOutputStream truncates any
	 * existing file at that path first.
	 */
	private void copyDataBase() throws IOException {

		InputStream myInput = null;
		try{
			File filewrite = new File(URLString.getDBPath(context));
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
		// read returns -1 at end of file, which ends the loop; each pass writes only the length
		// bytes actually read, so the last partial chunk is not padded.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Returns early when db is already open. If opening fails, the error is only printed and db
	 * keeps its old value, so a later rawQuery on a null db throws NullPointerException, which the
	 * query methods catch and return as null.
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
	 * Closes the directly opened db first, then any connection the helper holds from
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
	 * Closes only the db field; any exception, including a NullPointerException before the first
	 * open, is swallowed.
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
	 * Creates nothing, since the schema arrives with the copied file; CheckTable therefore only
	 * opens the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}


    /**
     * Returns the questions of one subject in random order, optionally limited to chapters.
     * ChapterId is a comma-separated list whose items may be single-quoted, and "" means no
     * chapter filter. The caller must close the cursor; any error, including a null ChapterId,
     * gives null.
     */
    public Cursor getQuestion(String SubjectId,String ChapterId){
        Cursor cursor = null;
        openDataBase();
        String selectQuery = "SELECT * FROM "+T_ImportQuestionMaster + " WHERE " + C_IQ_SubjectId +" = '"+SubjectId+"' AND " + C_IQ_ChapterId +" IN("+ChapterId+")  ORDER BY RANDOM()";
		Log.e("selectQuery Temp", "=" + selectQuery);

        try
        {
            String[] args;
            // An empty list binds only the subject id, so every chapter of the subject matches.
            if(ChapterId.equals(""))
            {
                selectQuery = "SELECT * FROM "+T_ImportQuestionMaster + " WHERE " + C_IQ_SubjectId +" = ?" + " ORDER BY RANDOM()";
                args = new String[]{String.valueOf(SubjectId)};
            }
            else
            {
                // Example: SubjectId "5" and ChapterId "'3', '7'" give args {"5","3","7"} and
                // placeholders(2) = "?,?", so the query ends in IN(?,?).
                args = chapterQueryArgs(SubjectId, ChapterId);
                selectQuery = "SELECT * FROM "+T_ImportQuestionMaster + " WHERE " + C_IQ_SubjectId +" = ? AND " + C_IQ_ChapterId + " IN(" + placeholders(args.length - 1) + ") " + " ORDER BY RANDOM()";
            }
			Log.e("selectQuery", "=" + selectQuery);

            // Arguments bind in order: the first ? takes the subject id and the rest take the
            // chapter ids.
            cursor = db.rawQuery(selectQuery, args);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }


        return cursor;
    }

    /**
     * args[0] is the subject id. Each comma-separated part is trimmed, and one pair of enclosing
     * single quotes is removed when the part has at least two characters. Empty inner items such
     * as in "3,,7" become "" arguments, while String.split drops trailing empty items, so "3,7,"
     * yields two chapter ids.
     */
    private static String[] chapterQueryArgs(String subjectId, String chapterIds) {
        String[] parts = chapterIds.split(",");
        String[] args = new String[parts.length + 1];
        args[0] = String.valueOf(subjectId);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1);
            }
            args[i + 1] = part;
        }
        return args;
    }

    /**
     * Builds count question marks joined by commas, for example 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * All subjects ordered by SubjectId; the caller closes the cursor, and null is returned on
     * error.
     */
    public Cursor getSubject(){
        Cursor cursor = null;
        openDataBase();
        String selectQuery = "SELECT * FROM "+T_SubjectMaster + " ORDER BY " + C_S_SubjectId;
        Log.e("selectSubject", "=" + selectQuery);
        try
        {
            cursor = db.rawQuery(selectQuery, null);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return cursor;
    }
	/**
	 * Matches a PWKey equal to the key or to the key with "1529" appended, and returns the
	 * SubjectId of the first match in SubjectId order. Returns "" when nothing matches or the
	 * query fails; the cursor is closed before returning.
	 */
	public String getSubjectID(String PWKey1){
		String SubjectId = "";
		openDataBase();
		String selectQuery = "SELECT * FROM "+T_SubjectMaster + " WHERE " + C_S_PWKey +" = ? OR " +  C_S_PWKey +" = ? ORDER BY " + C_S_SubjectId;
		Log.e("selectQuery", "=" + selectQuery);
		try
		{
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(PWKey1), PWKey1 + "1529"});
			if (cursor != null)
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					// The "" + prefix turns a null column value into the text "null" rather than a
					// null result.
					SubjectId = "" + cursor.getString(cursor.getColumnIndex(C_S_SubjectId));
				}
				cursor.close();
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		Log.e("SubjectID","="+SubjectId);

		return SubjectId;
	}

	/**
	 * Looks a chapter up by ChapterCode and returns the ChapterId of the first match in ChapterId
	 * order, or "" when none matches or the query fails.
	 */
	public String getChapterID1(String PWKey){
		String ChapterId = "";
		openDataBase();
		String selectQuery = "SELECT * FROM "+T_ChapterMaster + " WHERE " + C_C_ChapterCode +" = ? ORDER BY " + C_C_ChapterId;
		Log.e("selectQuery", "=" + selectQuery);
		try
		{
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(PWKey)});
			if (cursor != null)
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					ChapterId = "" + cursor.getString(cursor.getColumnIndex(C_C_ChapterId));
				}
				cursor.close();
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		Log.e("ChapterID","="+ChapterId);

		return ChapterId;
	}
	/**
	 * Chapters of one subject in ChapterId order; the caller closes the cursor, and null is
	 * returned on error.
	 */
	public Cursor getChapterList(String SubjectId){
		Cursor cursor = null;
		openDataBase();
		String selectQuery = "SELECT * FROM "+T_ChapterMaster + " WHERE " + C_IQ_SubjectId +" = ? ORDER BY " + C_C_ChapterId;
		Log.e("selectQuery", "=" + selectQuery);
		try
		{
			cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(SubjectId)});
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}



		return cursor;
	}
	/**
	 * Ascending order with LIMIT 1, so the cursor holds at most the one row that sorts first by
	 * ChapterId.
	 */
	public Cursor getChapterLast(){
		Cursor cursor = null;
		openDataBase();
		String selectQuery = "SELECT * FROM "+T_ChapterMaster + " ORDER BY " + C_C_ChapterId + " LIMIT 1";
		Log.e("selectQuery", "=" + selectQuery);
		try
		{
			cursor = db.rawQuery(selectQuery, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}



		return cursor;
	}
	/**
	 * Holds at most the one question that sorts first by QueNo.
	 */
	public Cursor getQuestionLast(){
		Cursor cursor = null;
		openDataBase();
		String selectQuery = "SELECT * FROM "+T_ImportQuestionMaster + " ORDER BY " + C_IQ_QueNo + " LIMIT 1";
		Log.e("selectQuery", "=" + selectQuery);
		try
		{
			cursor = db.rawQuery(selectQuery, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}



		return cursor;
	}

	/**
	 * Holds at most the one subject that sorts first by SubjectId.
	 */
	public Cursor getSubjectLast(){
		Cursor cursor = null;
		openDataBase();
		String selectQuery = "SELECT * FROM "+T_SubjectMaster + " ORDER BY " + C_S_SubjectId + " LIMIT 1";
		Log.e("selectQuery", "=" + selectQuery);
		try
		{
			cursor = db.rawQuery(selectQuery, null);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}



		return cursor;
	}

    /**
     * Works like getQuestion but caps the rows at que, parsed as an int after trimming. A null or
     * non-numeric que throws inside the try, so the method returns null. Only the parsed integer
     * is concatenated into the SQL.
     */
    public Cursor getQuestionWithLimit(String SubjectId,String ChapterId,String que){
        Cursor cursor = null;
        openDataBase();
        String selectQuery = "SELECT * FROM "+T_ImportQuestionMaster + " WHERE " + C_IQ_SubjectId +" = '"+SubjectId+"' AND " + C_IQ_ChapterId +" IN("+ChapterId+")  ORDER BY RANDOM()";
        Log.e("selectQuery Temp", "=" + selectQuery);

        try
        {
            // SQLite treats a negative LIMIT as no limit, so que "-1" returns every matching row.
            int limit = Integer.parseInt(que.trim());
            String[] args;
            if(ChapterId.equals(""))
            {
                selectQuery = "SELECT * FROM "+T_ImportQuestionMaster + " WHERE " + C_IQ_SubjectId +" = ?" + " ORDER BY RANDOM() LIMIT "+limit;
                args = new String[]{String.valueOf(SubjectId)};
            }
            else
            {
                args = chapterQueryArgs(SubjectId, ChapterId);
                selectQuery = "SELECT * FROM "+T_ImportQuestionMaster + " WHERE " + C_IQ_SubjectId +" = ? AND " + C_IQ_ChapterId + " IN(" + placeholders(args.length - 1) + ") " + " ORDER BY RANDOM() LIMIT "+limit;
            }
            Log.e("selectQuery", "=" + selectQuery);

            cursor = db.rawQuery(selectQuery, args);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }


        return cursor;
    }

	/**
	 * Opens the database and runs onCreate, which does nothing in this class.
	 */
	public void CheckTable(){
		openDataBase();
		onCreate(db);
	}
	
}
