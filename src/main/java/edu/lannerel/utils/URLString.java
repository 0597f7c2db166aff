package edu.lannerel.utils;

import android.content.Context;
import android.os.Environment;

public class URLString {

    // The school this build is for (MainActivity sets it again at start)
    public static String sSchoolCode = "BPS";

    // The school's web service: every procedure, upload and file is under this address
    public static String sServiceUrl = System.getProperty("concept.service", "http://127.0.0.1:8765");

    // Storage root; StoregePath2 creates ConceptSchool/Videos and ConceptSchool/.Videos under it
    public static String getRootPathInternal(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // The content database as downloaded from /Data/Concept.zip; MyDatabaseHelper copies it to databases/Concept.db
    public static String getDBPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/Data/Concept.zip";
    }

    // The databases folder: MyDatabaseHelper_Result opens result.db here after SQLiteOpenHelper created it
    public static String getDBPathOnly(Context context) {
        return context.getDatabasePath("result.db").getParent();
    }

    // A subject's downloaded exam database
    public static String getSubjectExamDBPath(Context context, String subjectId) {
        return context.getFilesDir().getAbsolutePath() + "/Exam/" + subjectId + ".db";
    }

    // Cached images, joined to server paths "/..."
    public static String getImageHidePath(Context context) {
        return getRootPathInternal(context) + "/ConceptSchool/.Images";
    }

    // Gallery images the user saves
    public static String getImagePathShow(Context context) {
        return getRootPathInternal(context) + "/ConceptSchool/Images";
    }

    // Opened attachments, joined to server paths "/..."
    public static String getDownload(Context context) {
        return getRootPathInternal(context) + "/ConceptSchool/Download";
    }
}
