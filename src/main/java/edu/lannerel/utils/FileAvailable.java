/*
 * Finds downloaded video files across a list of storage roots. Each map's "Path" entry is a base
 * directory. The service-URL prefix is stripped from a URL, and the rest is appended first to
 * root/ConceptSchool/Videos and then to the hidden root/ConceptSchool/.Videos. Roots are tried in
 * list order and the first existing file wins, so the three lookup methods settle on the same
 * copy. getFileDetails separately logs a directory tree.
 */
package edu.lannerel.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileAvailable {

    public static void getFileDetails(String dirPath) {
        File f = new File(dirPath);
        File[] files = f.listFiles();
        Log.e("files Size", "=" + files.length);
        for (File inFile : files) {
            if (false == inFile.isDirectory()) {
                // Is File
                Log.e("File List", "|" + new String(inFile.getAbsolutePath()) + "|");
            } else {
                Log.e("Folder List", "|" + new String(inFile.getAbsolutePath()) + "|");
                // Recurses depth-first, so each folder is logged before its contents.
                getFileDetails(new String(inFile.getAbsolutePath()));
            }
        }

    }

    public static boolean isAvailable(ArrayList<HashMap<String, String>> al, String data) {
        // The remainder is appended straight after "Videos", so it needs a leading slash to land
        // inside that folder, e.g. "/a.mp4".
        String data1 = data.replace(URLString.sServiceUrl, "");

        // An empty or literal "null" remainder names no file, so the result is false.
        if (!data1.equals("") && !data1.equals("null")) {

            for (int i = 0; i < al.size(); i++) {
                String val = al.get(i).get("Path");
                String path1 = val + "/ConceptSchool/Videos" + data1;
                File file = new File(path1);

                if (file.exists()) {
                    // A file under 10 bytes counts as a broken download. It is marked for deletion
                    // at JVM exit and reported as missing, and later roots are not searched.
                    if (file.length() < 10) {
                        file.deleteOnExit();
                        return false;
                    } else {
                        return true;
                    }
                }

                String path2 = val + "/ConceptSchool/.Videos" + data1;
                File file1 = new File(path2);

                if (file1.exists()) {
                    if (file1.length() < 10) {
                        file1.deleteOnExit();
                        return false;
                    } else {
                        return true;
                    }
                }


            }
        }
        return false;
    }

    public static String GetPath(ArrayList<HashMap<String, String>> al, String data) {
        String data1 = data.replace(URLString.sServiceUrl, "");

        // Same search as isAvailable but without the size check, returning the first matching full
        // path or "".
        if (!data1.equals("") && !data1.equals("null")) {

            for (int i = 0; i < al.size(); i++) {
                String val = al.get(i).get("Path");
                String path1 = val + "/ConceptSchool/Videos" + data1;
                File file = new File(path1);

                if (file.exists()) {
                    return path1;
                }

                String path2 = val + "/ConceptSchool/.Videos" + data1;
                File file1 = new File(path2);

                if (file1.exists()) {
                    return path2;
                }
            }
        }
        return "";
    }

    public static String getRoot(ArrayList<HashMap<String, String>> al, String data) {
        String data1 = data.replace(URLString.sServiceUrl, "");

        if (!data1.equals("") && !data1.equals("null")) {

            for (int i = 0; i < al.size(); i++) {
                String val = al.get(i).get("Path");
                String path1 = val + "/ConceptSchool/Videos" + data1;
                File file = new File(path1);

                if (file.exists()) {
                    // Returns the folder holding the match, not the file, e.g.
                    // "/sdcard/ConceptSchool/.Videos" for a root of "/sdcard".
                    return val + "/ConceptSchool/Videos";
                }

                String path2 = val + "/ConceptSchool/.Videos" + data1;
                File file1 = new File(path2);

                if (file1.exists()) {
                    return val + "/ConceptSchool/.Videos";
                }
            }
        }
        return "";
    }

}
