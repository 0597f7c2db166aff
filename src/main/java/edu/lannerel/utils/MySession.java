/*
 * Keeps the app's login session, menu permissions, theme, version numbers and flags as strings in
 * two private SharedPreferences files, "Session" and "Session1", through static setter and getter
 * pairs. Each method reopens the file from the given Context, stores that Context in mContext and
 * the file handle in the matching static field, then reads or writes one or more keys, using
 * apply() for writes. Only the access token lives in "Session1", so setClearAll, which empties
 * "Session", leaves it in place. Getters turn missing keys into "", 0 or false. The JSON helpers
 * near the end parse the stored login and theme strings and pull one field from their "ECOUNT"
 * array.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySession
{
   /**
    * Handle to the "Session" file, reassigned by nearly every method before use; as a static field
    * it is null until one of these methods has run.
    */
   public static SharedPreferences sharedpreferences_Session;
   /**
    * Handle to the "Session1" file; only setAccessToken and getAccessToken assign and use it, so
    * it stays null until one of them runs.
    */
   public static SharedPreferences sharedpreferences_Session1;
   /**
    * Name of the main preferences file; every key below except the access token is stored here.
    */
   public static final String PREFERENCES_Session = "Session" ;
   /**
    * Name of the second file, which holds only the access token so that it survives setClearAll.
    */
   public static final String PREFERENCES_Session1 = "Session1" ;
   /**
    * Key names as written to disk; changing a value leaves data already saved under the old name
    * unread.
    */
   public static final String Share_isStudent = "isStudent" ;
   public static final String Share_LoginResult = "LoginResult" ;
   public static final String Share_TeacherStandardID = "STeacherStandardID" ;
   public static final String Share_TeacherStandardName = "STeacherStandardName" ;
   public static final String Share_UserName = "UserName" ;
   public static final String Share_Password = "Password" ;
   public static final String Share_SchoolTheme = "SchoolTheme" ;
   public static final String Share_HiddenChapter = "HiddenChapter" ;
   public static final String Share_AccessToken = "AccessToken" ;
   public static final String Share_AppVersion = "AppVersion" ;
   public static final String Share_DBVersion = "DBVersion" ;
   public static final String Share_ClassList = "ClassList" ;
   public static final String Share_IsUpdateTable = "IsUpdateTable" ;
   public static final String Share_IsAddColumn = "IsAddColumn" ;
   /**
    * Menu permission keys, where the constant names differ from the stored strings
    * (Share_IsHomeWork is saved as "HomeWork"); each is written by setMenu and read by the
    * matching getIs... method.
    */
   public static final String Share_IsHomeWork = "HomeWork" ;
   public static final String Share_IsAnimation = "Animation" ;
   public static final String Share_IsExam = "Exam" ;
   public static final String Share_IsAttendance = "Attendance" ;
   public static final String Share_IsGallery = "Gallery" ;
   public static final String Share_IsFees = "Fees" ;
   public static final String Share_TimeTable = "TimeTable" ;
   public static final String Share_Chat = "Chat" ;
   public static final String Share_ProgressReport = "ProgressReport" ;
   public static final String Share_LoginTeacherResult = "LoginTeacherResult" ;
   /**
    * Last Context passed to any method here; getLoginData and getLoginTeacherData assign it and
    * then read their stored JSON through it.
    */
   public static Context mContext;

   /**
    * Removes every key from "Session", including login data, credentials, menu flags and versions,
    * while the access token in "Session1" is untouched. apply() updates the in-memory copy at once
    * and writes to disk in the background, so a getter called right after already sees the cleared
    * values.
    */
   public static void setClearAll(Context tContext)
   {
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedpreferences_Session.edit();
       editor.clear();
       editor.apply();
   }

    /**
     * Writes all nine menu flags in one edit so they are saved together; each value is later read
     * as enabled only when it is "1" or "true" in any letter case.
     */
    public static void setMenu(Context tContext, String Home,String Animation, String Exam, String Attendance, String Gallery, String Fees,String TimeTable, String Chat,String ProgressReport)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_IsHomeWork, Home);
        editor.putString(Share_IsAnimation, Animation);
        editor.putString(Share_IsExam, Exam);
        editor.putString(Share_IsAttendance, Attendance);
        editor.putString(Share_IsGallery, Gallery);
        editor.putString(Share_IsFees, Fees);
        editor.putString(Share_TimeTable, TimeTable);
        editor.putString(Share_Chat, Chat);
        editor.putString(Share_ProgressReport, ProgressReport);
        editor.apply();

        // Only the first six flags are logged, at error level, under tags named after each flag.
        Log.e("IsHomeWork Menu","Menu="+Home);
        Log.e("IsAnimation Menu","Menu="+Animation);
        Log.e("IsExam Menu","Menu="+Exam);
        Log.e("IsAttendance Menu","Menu="+Attendance);
        Log.e("IsGallery Menu","Menu="+Gallery);
        Log.e("IsFees Menu","Menu="+Fees);
    }

   /**
    * Stores the token in "Session1", not "Session", so setClearAll does not remove it.
    */
   public static void setAccessToken(Context tContext, String AccessToken)
   {
       mContext = tContext;
       sharedpreferences_Session1 = tContext.getSharedPreferences(PREFERENCES_Session1, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedpreferences_Session1.edit();
       editor.putString(Share_AccessToken, AccessToken);
       editor.apply();
   }

    /**
     * Saves both credentials in a single edit so the pair is written together.
     */
    public static void setUserPassword(Context tContext,String UserName, String Password)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_UserName, UserName);
        editor.putString(Share_Password, Password);
        editor.apply();
    }

   /**
    * The class list is kept as one string; getClassList returns it unchanged.
    */
   public static void setClassList(Context tContext,String ClassList)
   {
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedpreferences_Session.edit();
       editor.putString(Share_ClassList, ClassList);
       editor.apply();
   }

   /**
    * Raw theme text, parsed as JSON by getThemeData.
    */
   public static void setSchoolTheme(Context tContext,String SchoolTheme)
   {
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedpreferences_Session.edit();
       editor.putString(Share_SchoolTheme, SchoolTheme);
       editor.apply();
   }

    public static void setHiddenChapter(Context tContext,String HiddenChapter)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_HiddenChapter, HiddenChapter);
        editor.apply();
    }

    /**
     * Stored as text; getAppVersionCode converts it back to an int.
     */
    public static void setAppVersionCode(Context tContext,String AppVersionCode)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_AppVersion, AppVersionCode);
        editor.apply();
    }

    public static void setDBVersion(Context tContext,String DBVersion)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_DBVersion, DBVersion);
        editor.apply();
    }

   /**
    * ID and name are written together; getLoginData substitutes this ID for "StandardId" when the
    * user is not a student.
    */
   public static void setTeacherStandardID(Context tContext,String TeacherStandardID, String TeacherStandardName)
   {
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedpreferences_Session.edit();
       editor.putString(Share_TeacherStandardID, TeacherStandardID);
       editor.putString(Share_TeacherStandardName, TeacherStandardName);
       editor.apply();
   }

   /**
    * getisStudent treats only the exact string "1" as a student; any other value, or none, means
    * not a student.
    */
   public static void setisStudent(Context tContext,String isStudent)
   {
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedpreferences_Session.edit();
       editor.putString(Share_isStudent, isStudent);
       editor.apply();
   }

   /**
    * Read back inverted by getIsUpdateTable: storing "1" makes it return false.
    */
   public static void setIsUpdateTable(Context tContext,String IsUpdateTable)
   {
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedpreferences_Session.edit();
       editor.putString(Share_IsUpdateTable, IsUpdateTable);
       editor.apply();
   }

    /**
     * Read by getIsAddColumn, which returns true only for "1".
     */
    public static void setIsAddColumn(Context tContext,String IsAddColumn)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_IsAddColumn, IsAddColumn);
        editor.apply();
    }



   /**
    * Returns the stored version as an int, or 0 when nothing is stored or the text is not a plain
    * integer. Example: "12" gives 12, while "1.2" throws NumberFormatException inside, which is
    * caught and printed, and 0 is returned.
    */
   public static int getAppVersionCode(Context tContext)
   {
       int AppVersionCode = 0;
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       // The default "0" makes a missing key parse to 0 rather than fail.
       String AppVersion = "0";
       if (sharedpreferences_Session.contains(Share_AppVersion)) {
           AppVersion = sharedpreferences_Session.getString(Share_AppVersion, "0");
       }

       try
       {
           AppVersionCode= Integer.parseInt(AppVersion);
       }
       catch (NumberFormatException e)
       {
           e.printStackTrace();
       }

       return AppVersionCode;
   }

    /**
     * Same conversion as getAppVersionCode for the database version: a missing key or non-numeric
     * text such as "v3" yields 0.
     */
    public static int getDBVersion(Context tContext)
    {
        int DBVersion = 0;
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String DBVersionText = "0";
        if (sharedpreferences_Session.contains(Share_DBVersion)) {
            DBVersionText = sharedpreferences_Session.getString(Share_DBVersion, "0");
        }

        try
        {
            DBVersion= Integer.parseInt(DBVersionText);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return DBVersion;
    }

   /**
    * Returns "" when no user name has been saved, for example after setClearAll.
    */
   public static String getUserName(Context tContext)
   {
       String UserName = "";
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       if(sharedpreferences_Session.contains(Share_UserName)){
           UserName = sharedpreferences_Session.getString(Share_UserName, "");
       }
       return UserName;
   }

   /**
    * Returns "" when no password has been saved.
    */
   public static String getPassword(Context tContext)
   {
       String Password= "";
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       if(sharedpreferences_Session.contains(Share_Password)){
           Password = sharedpreferences_Session.getString(Share_Password, "");
       }
       return Password;
   }

   /**
    * Returns the raw theme string, or "" when absent, which makes getThemeData fail its JSON parse
    * and return "".
    */
   public static String getSchoolTheme(Context tContext)
   {
       String SchoolTheme = "";
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       if(sharedpreferences_Session.contains(Share_SchoolTheme)){
           SchoolTheme = sharedpreferences_Session.getString(Share_SchoolTheme, "");
       }
       return SchoolTheme;
   }

    public static String getHiddenChapter(Context tContext)
    {
        String HiddenChapter = "";
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_HiddenChapter)){
            HiddenChapter = sharedpreferences_Session.getString(Share_HiddenChapter, "");
        }
        return HiddenChapter;
    }

   /**
    * Returns the ID saved by setTeacherStandardID, or "" when none was saved.
    */
   public static String getTeacherStandardID(Context tContext)
   {
       String STeacherStandardID = "";
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       if(sharedpreferences_Session.contains(Share_TeacherStandardID)){
           STeacherStandardID = sharedpreferences_Session.getString(Share_TeacherStandardID, "");
       }
       return STeacherStandardID;
   }

   public static String getTeacherStandardName(Context tContext)
   {
       String STeacherStandardName = "";
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       if(sharedpreferences_Session.contains(Share_TeacherStandardName)){
           STeacherStandardName = sharedpreferences_Session.getString(Share_TeacherStandardName, "");
       }
       return STeacherStandardName;
   }

   /**
    * Reads from "Session1", the same file setAccessToken writes; returns "" when absent.
    */
   public static String getAccessToken(Context tContext)
   {
       String AccessToken = "";
       mContext = tContext;
       sharedpreferences_Session1 = tContext.getSharedPreferences(PREFERENCES_Session1, Context.MODE_PRIVATE);
       if(sharedpreferences_Session1.contains(Share_AccessToken)){
           AccessToken = sharedpreferences_Session1.getString(Share_AccessToken, "");
       }
       return AccessToken;
   }

   /**
    * True only when the stored value is exactly "1"; "true", "" or a missing key all give false.
    * Example: after setisStudent(ctx, "true") this still returns false.
    */
   public static boolean getisStudent(Context tContext)
   {
       String isStudent = "";
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       if(sharedpreferences_Session.contains(Share_isStudent)){
           isStudent = sharedpreferences_Session.getString(Share_isStudent, "");
       }
       if(isStudent.equals("1")){
           return true;
       }else{
           return false;
       }
   }

   // Returns true unless the stored flag is "1"
   public static boolean getIsUpdateTable(Context tContext)
   {

       // With no stored key the value stays "", so a fresh install reports true until
       // setIsUpdateTable(ctx, "1") is called.
       String IsUpdateTable = "";
       mContext = tContext;
       sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
       if(sharedpreferences_Session.contains(Share_IsUpdateTable)){
           IsUpdateTable = sharedpreferences_Session.getString(Share_IsUpdateTable, "");
       }
       if(IsUpdateTable.equals("1")){
           return false;
       }else{
           return true;
       }
   }

    /**
     * True only for the exact string "1"; a missing key gives false.
     */
    public static boolean getIsAddColumn(Context tContext)
    {
        String IsAddColumn = "";
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_IsAddColumn)){
            IsAddColumn = sharedpreferences_Session.getString(Share_IsAddColumn, "");
        }
        if(IsAddColumn.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Stores the login response as raw JSON text; getLoginData and getLoginDataBoolean parse it
     * again on every call.
     */
    public static void setLoginResult(Context tContext,String jsonresult)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_LoginResult, jsonresult);
        editor.apply();
    }

    /**
     * Stores the teacher login response as raw JSON text for getLoginTeacherData.
     */
    public static void setLoginTeacherResult(Context tContext,String jsonresult)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_LoginTeacherResult, jsonresult);
        editor.apply();
    }

    /**
     * Returns "" when no login result is saved; new JSONObject("") in the parsing helpers then
     * throws and is caught there.
     */
    public static String getLoginResult(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_LoginResult))
        {
            return sharedpreferences_Session.getString(Share_LoginResult, "");
        } else {
            return "";
        }
    }

    /**
     * Returns the saved class list text, or "" when none is saved.
     */
    public static String getClassList(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_ClassList))
        {
            return sharedpreferences_Session.getString(Share_ClassList, "");
        } else {
            return "";
        }
    }

    /**
     * Enabled only when the stored text is "true" in any letter case or exactly "1"; a missing key
     * is false.
     */
    public static boolean getIsHomeWork(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_IsHomeWork))
        {
            // Prefixing "" turns a null into the text "null", so the comparisons below cannot
            // throw.
            String strPermission = ""+ sharedpreferences_Session.getString(Share_IsHomeWork, "");
            // Examples: "TRUE" and "1" give true; "yes", "0" and "" give false.
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule as getIsHomeWork, applied to the Animation key.
     */
    public static boolean getIsAnimation(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_IsAnimation))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_IsAnimation, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule, applied to the Exam key.
     */
    public static boolean getIsExam(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_IsExam))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_IsExam, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule, applied to the Attendance key.
     */
    public static boolean getIsAttendance(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_IsAttendance))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_IsAttendance, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule, applied to the Gallery key.
     */
    public static boolean getIsGallery(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_IsGallery))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_IsGallery, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule, applied to the Fees key.
     */
    public static boolean getIsFees(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_IsFees))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_IsFees, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule, applied to the TimeTable key.
     */
    public static boolean getIsTimeTable(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_TimeTable))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_TimeTable, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule, applied to the Chat key.
     */
    public static boolean getIsChat(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_Chat))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_Chat, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same rule, applied to the ProgressReport key.
     */
    public static boolean getIsProgressReport(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_ProgressReport))
        {
            String strPermission = ""+ sharedpreferences_Session.getString(Share_ProgressReport, "");
            if(strPermission.toLowerCase().equals("true") || strPermission.equals("1")){
                return true;
            }else{
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Returns the saved teacher login JSON text, or "" when none is saved.
     */
    public static String GetLoginTeacherResult(Context tContext)
    {
        mContext = tContext;
        sharedpreferences_Session = tContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if(sharedpreferences_Session.contains(Share_LoginTeacherResult))
        {
            return sharedpreferences_Session.getString(Share_LoginTeacherResult, "");
        } else {
            return "";
        }
    }

    /**
     * Parses the stored login JSON and returns field Param from its "ECOUNT" array. It returns ""
     * when the text is empty or not JSON, when there is no "ECOUNT", or when the array is empty.
     * Example: {"ECOUNT":[{"Name":"A"},{"Name":"B"}]} with Param "Name" returns "B".
     */
    public static String getLoginData(Context Ctx, String Param){
        mContext = Ctx;
        String str = "";
        try {
            JSONObject json = new JSONObject(MySession.getLoginResult(MySession.mContext));
            if(json.has("ECOUNT")){
                JSONArray jArray = json.getJSONArray("ECOUNT");
                // The loop overwrites str on each element, so the last element's value wins; if an
                // element lacks Param, getString throws, the loop stops and str keeps the value
                // from the elements before it.
                for (int i = 0; i < jArray.length(); i++) {
                    // getString turns non-string values into text, so a number 5 comes back as
                    // "5".
                    str = jArray.getJSONObject(i).getString(Param);
                }
            }
        }catch (Exception error)
        {
            // Every parse or lookup failure ends here, and the method carries on with whatever str
            // already holds.
            Log.e("Error", error.toString());
        }
        // Teachers use the separately stored standard
        if(MySession.getisStudent(MySession.mContext) == false && "StandardId".equals(Param))
        {
            // This runs even when parsing failed, so for a non-student "StandardId" always yields
            // the ID from setTeacherStandardID, or "". Because getisStudent is false when no flag
            // is saved, the override also applies before setisStudent has been called.
            str = MySession.getTeacherStandardID(MySession.mContext);
        }
        return str;
    }

    /**
     * Same extraction as getLoginData, over the stored school theme JSON and without the teacher
     * override; the last "ECOUNT" element's value wins.
     */
    public static String getThemeData(Context Ctx, String Param){
        mContext = Ctx;
        String str = "";
        try {
            JSONObject json = new JSONObject(MySession.getSchoolTheme(Ctx));
            if(json.has("ECOUNT")){
                JSONArray jArray = json.getJSONArray("ECOUNT");
                for (int i = 0; i < jArray.length(); i++) {
                    str = jArray.getJSONObject(i).getString(Param);
                }
            }
        }catch (Exception error)
        {
            Log.e("Error", error.toString());
        }
        return str;
    }

    /**
     * Same extraction, over the teacher login JSON saved by setLoginTeacherResult.
     */
    public static String getLoginTeacherData(Context Ctx, String Param){
        mContext = Ctx;
        String str = "";
        try {
            JSONObject json = new JSONObject(MySession.GetLoginTeacherResult(MySession.mContext));
            if(json.has("ECOUNT")){
                JSONArray jArray = json.getJSONArray("ECOUNT");
                for (int i = 0; i < jArray.length(); i++) {
                    str = jArray.getJSONObject(i).getString(Param);
                }
            }
        }catch (Exception error)
        {
            Log.e("Error", error.toString());
        }
        return str;
    }

    /**
     * Extracts Param like getLoginData, without the teacher override, and reports true only for
     * "1" or lower-case "true"; "TRUE", "" or a failed parse give false.
     */
    public static boolean getLoginDataBoolean(Context Ctx, String Param){
        mContext = Ctx;
        String str = "";
        try {
            JSONObject json = new JSONObject(MySession.getLoginResult(MySession.mContext));
            if(json.has("ECOUNT")){
                JSONArray jArray = json.getJSONArray("ECOUNT");
                for (int i = 0; i < jArray.length(); i++) {
                    str = jArray.getJSONObject(i).getString(Param);
                }
            }
        }catch (Exception error)
        {
            Log.e("Error", error.toString());
        }
        return str.equals("1") || str.equals("true");
    }

}
