package edu.lannerel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class StoregePath2 {

    /**
     * Result of the last getPath call, and null until getPath first runs. Each entry maps Key_Path
     * to an absolute path and Key_Size to its free bytes as a decimal string.
     */
    public static ArrayList<HashMap<String, String>> Path_Array;
    /**
     * Candidate storage paths shared between getSDCardAll and getStorageDirectories. getSDCardAll
     * clears it and then both methods append, so it can hold duplicates and null entries from
     * unset environment variables; getPath filters these out.
     */
    public static ArrayList<String> String_Array = new ArrayList<String>();
    public static final String Key_Path = "Path";
    public static final String Key_Size = "Size";

    /**
     * Set by the preference accessors and by isSdCardWritable; each call overwrites it with the
     * context passed in.
     */
    public static Context mContext;
    public static final String PREFERENCES_Storage = "Storage";
    public static final String Share_DefaultPath = "DefaultPath";
    public static final String Share_SDCardPath = "SDCardPath";
    /**
     * Re-fetched from mContext on every get or set call, so it refers to the "Storage" file of the
     * most recent caller's context.
     */
    public static SharedPreferences sharedpreferences_Storage;

    /**
     * Writes synchronously with commit(), so a getDefaultPath call made right afterwards sees the
     * new value. The string may be a file path or a tree URI.
     */
    public static void setDefaultPath(Context context, String Default_Path){
        mContext = context;
        sharedpreferences_Storage = mContext.getSharedPreferences(PREFERENCES_Storage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Storage.edit();
        editor.putString(Share_DefaultPath, Default_Path);
        editor.commit();
    }

    /**
     * Returns "" when the key has never been written; otherwise returns the stored string
     * unchanged.
     */
    public static String getDefaultPath(Context context){
        mContext = context;
        sharedpreferences_Storage = mContext.getSharedPreferences(PREFERENCES_Storage, Context.MODE_PRIVATE);
        if(sharedpreferences_Storage.contains(Share_DefaultPath)){
            return sharedpreferences_Storage.getString(Share_DefaultPath, "");
        } else {
            return "";
        }
    }

    /**
     * Same write pattern as setDefaultPath, but for the card key; isSDCardURI stores the detected
     * mount path here.
     */
    public static void setSDCardPath(Context context, String sdCard_Path){
        mContext = context;
        sharedpreferences_Storage = mContext.getSharedPreferences(PREFERENCES_Storage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Storage.edit();
        editor.putString(Share_SDCardPath, sdCard_Path);
        editor.commit();
    }

    /**
     * Returns "" when no card location has been saved.
     */
    public static String getSDCardPath(Context context){
        mContext = context;
        sharedpreferences_Storage = mContext.getSharedPreferences(PREFERENCES_Storage, Context.MODE_PRIVATE);
        if(sharedpreferences_Storage.contains(Share_SDCardPath)){
            return sharedpreferences_Storage.getString(Share_SDCardPath, "");
        } else {
            return "";
        }
    }

    public static boolean isSDCardSelected(Context context){
        boolean is_sdCard_Selected = false;
        // The "" + prefix turns a null result into the text "null", which the following check
        // catches.
        String getDefPath = "" + getDefaultPath(context);
        if((getDefPath.equals(URLString.getRootPathInternal(context))) || (getDefPath.equals(""))
                || (getDefPath.toLowerCase().equals("null"))){
            is_sdCard_Selected = false;
        } else {
            if((new File(getDefPath).exists()) || (getDefPath.startsWith("content://")
                    && DocumentFile.fromTreeUri(context, Uri.parse(getDefPath)).exists())){
                is_sdCard_Selected = true;
            } else {
                is_sdCard_Selected = false;
            }
        }

        if(is_sdCard_Selected == false){
            setDefaultPath(context, URLString.getRootPathInternal(context));
        }

        isSDCardURI(context);

        return is_sdCard_Selected;
    }

    /**
     * Returns false when getExternalMounts yields a path that exists as a file, after saving that
     * path as the card location. Otherwise it returns true, and getPath takes true to mean that
     * the saved card value is a tree URI. An empty detection result gives new File(""), which does
     * not exist, so the result is true.
     */
    public static boolean isSDCardURI(Context context){
        boolean is_sdCard_URI = false;
        String mountPath = "" + getExternalMounts();
        if(new File(mountPath).exists()){
            setSDCardPath(context, mountPath);
            is_sdCard_URI = false;
        } else {
            is_sdCard_URI = true;
        }
        return is_sdCard_URI;
    }

    /**
     * Decides by two routes. It returns true if the mount found by getExternalMounts exists as a
     * file; otherwise it returns true only if the saved card value parses as a tree URI whose
     * DocumentFile exists. An empty detection result gives false without checking the saved value,
     * and any exception from parsing or DocumentFile access also gives false.
     */
    public static boolean isSdCardWritable(Context context){
        mContext = context;
        boolean is_sdCard_Writable = false;
        String getSDCardPath = "" + getExternalMounts();
        if(getSDCardPath == null){
            getSDCardPath = "";
        }
        if(getSDCardPath.equals("null")){
            getSDCardPath = "";
        }

        if(getSDCardPath.equals("")){
            is_sdCard_Writable = false;
        } else {
            if(new File(getSDCardPath).exists()){
                is_sdCard_Writable = true;
            } else {
                String getSharedSDCardPath = "" + getSDCardPath(context);
                if(getSharedSDCardPath == null){
                    getSharedSDCardPath = "";
                }
                if(getSharedSDCardPath.equals("null")){
                    getSharedSDCardPath = "";
                }
                if(getSharedSDCardPath.equals("")){
                    is_sdCard_Writable = false;
                } else {
                    try {
                        Uri getUri = Uri.parse(getSharedSDCardPath);
                        DocumentFile documentFile = DocumentFile.fromTreeUri(mContext, getUri);
                        if(documentFile.exists()){
                            is_sdCard_Writable = true;
                        } else {
                            is_sdCard_Writable = false;
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                        is_sdCard_Writable = false;
                    }
                }
            }
        }

        Log.e("SDCard Writable", "" + is_sdCard_Writable);

        return is_sdCard_Writable;
    }

    /**
     * Runs the mount command, reads all of its output, and keeps mount points from lines that
     * match reg and do not mention asec; the last one collected wins. If nothing matches and the
     * API level is 21 or higher, the literal "SD-Card" is returned for devices whose build strings
     * contain one of the two listed identifiers; all other devices get "".
     */
    public static String getExternalMounts() {
        final ArrayList<String> out = new ArrayList<String>();
        // Case-insensitive. The line must contain vold, then one of the listed file-system names,
        // then rw somewhere after that. For example, "/dev/block/vold/x /mnt/media_rw/sdcard1 vfat
        // rw,dirsync" matches.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        // If starting or reading the process fails, the exception is printed and whatever text was
        // already read is still parsed; if nothing was read, s stays "".
        try {
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            final InputStream is = process.getInputStream();
            // Output is read in chunks of up to 1 MiB, and each chunk is decoded separately with
            // the platform charset before being appended.
            final byte[] buffer = new byte[1024 * 1024];
            int len;
            while((len = is.read(buffer)) != -1){
                s = s + new String(buffer, 0, len);
            }
            is.close();
        } catch(final Exception e) {
            e.printStackTrace();
        }
        // parse output
        final String[] lines = s.split("\n");
        for(String line : lines){
            if(!line.toLowerCase(Locale.US).contains("asec")){
                if(line.matches(reg)){
                    // Fields are split on single spaces. Every field that starts with / and lacks
                    // vold is collected, so one line can add more than one path; in the example
                    // above only /mnt/media_rw/sdcard1 is kept.
                    String[] parts = line.split(" ");
                    for(String part : parts){
                        if(part.startsWith("/"))
                            if(!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        String getPath = "";
        // An empty out list makes get(-1) throw, and the catch maps that to "".
        try {
            // The last matching mount point is used
            getPath = "" + out.get(out.size() - 1);
        }catch (Exception e){
            getPath = "";
        }

        if(getPath == null){
            getPath = "";
        }
        if(getPath.equals("null")){
            getPath = "";
        }

        if(getPath.equals("")){
            if(Build.VERSION.SDK_INT >= 21) {
                String getDevices = "Device: " + Build.DEVICE + "   Model: " + Build.MODEL + " " + Build.MANUFACTURER;
                if(getDevices.toLowerCase().contains("j7xelte") || getDevices.toLowerCase().contains("sm-j710f")){
                    getPath = "SD-Card";
                } else {
                    getPath = "";
                }
            }
        }

        return getPath;
    }

    /**
     * Reads /system/etc/vold.fstab and takes the third field of each dev_mount line, stopping at
     * the first value that differs from the primary external storage directory. If the file is
     * missing, x stays "". It then rebuilds String_Array: x first, then the fixed list of known
     * card locations, the primary external directory, the EXTERNAL_STORAGE and SECONDARY_STORAGE
     * variables, and finally whatever getStorageDirectories appends. Returns x.
     */
    public static String getSDCardAll() {
        String x = "";
        BufferedReader bufferedReader = null;
        try {
            File configFile = new File("/system/etc/vold.fstab");
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(configFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            if (fileReader != null) {
                try {
                    bufferedReader = new BufferedReader(fileReader);
                    for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                        if (line.startsWith("dev_mount")) {
                            // split("\\s") cuts at each single whitespace character, so index 2 is
                            // the third raw field: "dev_mount sdcard /mnt/sdcard 1 x" gives
                            // "/mnt/sdcard". A line with fewer fields throws; the finally block
                            // closes the readers and the outer catch keeps the x found so far.
                            String[] lineElements = line.split("\\s");
                            x = lineElements[2];
                            // The loop breaks only when the mount point differs from the primary
                            // external directory, so that entry becomes x. If none differ, x holds
                            // the last value read.
                            if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(x)) {
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileReader != null)
                            fileReader.close();

                        if (bufferedReader != null)
                            bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Storing all possible sdcard paths to arraylist
        try {
            // Clearing first makes each call replace the previous candidate list;
            // getStorageDirectories, called at the end, appends to it without clearing.
            String_Array.clear();
            String_Array.add(x);
            String_Array.add("/mnt/sdcard/ext_sd");
            String_Array.add("/mnt/external");
            String_Array.add("/mnt/extSdCard");
            String_Array.add("/mnt/extsdcard");
            String_Array.add("/mnt/sdcard");
            String_Array.add("/mnt/sdcard0");
            String_Array.add("/mnt/sdcard1");
            String_Array.add("/mnt/sdcard2");
            String_Array.add("/mnt/sdcard3");
            String_Array.add("/mnt/usbcard1");
            String_Array.add("/mnt/sdcard/external_sd");
            String_Array.add("/mnt/external_sd");
            String_Array.add("/mnt/media_rw/sdcard1");
            String_Array.add("/mnt/emmc");
            String_Array.add("/mnt/sdcard-ext");
            String_Array.add("/mnt/SDCARD0");
            String_Array.add("/removable/microsd");
            String_Array.add("/storage/external_SD");
            String_Array.add("/storage/ext_sd");
            String_Array.add("/storage/sdcard/ext_sd");
            String_Array.add("/storage/removable/sdcard1");
            String_Array.add("/storage/emulated/legacy");
            String_Array.add("/storage/external");
            String_Array.add("/storage/extSdCard");
            String_Array.add("/storage/extsdcard");
            String_Array.add("/storage/sdcard");
            String_Array.add("/storage/sdcard0");
            String_Array.add("/storage/sdcard1");
            String_Array.add("/storage/sdcard2");
            String_Array.add("/storage/sdcard3");
            String_Array.add("/storage/usbcard1");
            String_Array.add("/storage/sdcard/external_sd");
            String_Array.add("/storage/sdcard0/external_sdcard");
            String_Array.add("/data/sdext");
            String_Array.add("/data/sdext0");
            String_Array.add("/data/sdext1");
            String_Array.add("/data/sdext2");
            String_Array.add("/data/sdext3");
            String_Array.add("/data/sdext4");
            String_Array.add("" + Environment.getExternalStorageDirectory().toString());

            final String rawEmulatedStorageTarget = System.getenv("EXTERNAL_STORAGE");
            final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

            // System.getenv returns null for unset variables, so null entries can be added here;
            // getPath turns them into "null" and skips them.
            String_Array.add(rawEmulatedStorageTarget);
            String_Array.add(rawSecondaryStoragesStr);

            getStorageDirectories();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Derives the primary storage location from environment variables and appends it, together
     * with every SECONDARY_STORAGE entry, to String_Array. If EMULATED_STORAGE_TARGET is unset, it
     * uses EXTERNAL_STORAGE, or /storage/sdcard0 when that is unset too. Otherwise, on API 17 and
     * above, a numeric last folder of the external storage directory is appended as a user
     * subfolder: target /storage/emulated with directory /storage/emulated/0 gives
     * /storage/emulated/0.
     */
    public static void getStorageDirectories() {
        try {
            final ArrayList<String> results = new ArrayList<String>();

            final String rawEmulatedStorageTarget = System.getenv("EXTERNAL_STORAGE");
            final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
            final String rawExternalStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
            final Pattern DIR_SEPARATOR = Pattern.compile("/");

            if (TextUtils.isEmpty(rawExternalStorageTarget)) {
                if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                    results.add("/storage/sdcard0");
                } else {
                    results.add(rawEmulatedStorageTarget);
                }
            } else {
                String rawUserId = "";
                if (Build.VERSION.SDK_INT >= 17) {
                    final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    final String[] folders = DIR_SEPARATOR.split(path);
                    final String lastFolder = folders[folders.length - 1];
                    boolean isDigit = false;
                    try {
                        // Used only as a numeric test; a NumberFormatException leaves isDigit
                        // false.
                        Integer.valueOf(lastFolder);
                        isDigit = true;
                    } catch (NumberFormatException ignored) {
                    }
                    rawUserId = isDigit ? lastFolder : "";
                }

                if(TextUtils.isEmpty(rawUserId)) {
                    results.add(rawExternalStorageTarget);
                }else {
                    results.add(rawExternalStorageTarget + File.separator + rawUserId);
                }
            }

            // Add all secondary storages
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                // All Secondary SD-CARDs split into array
                final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                Collections.addAll(results, rawSecondaryStorages);
            }

            for (int i = 0; i < results.size(); i++) {
                String_Array.add(results.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks path one segment at a time from the tree URI saved as the default. For each name it
     * reuses the existing child folder or creates one through getFolderDocument. Empty segments
     * (from leading, trailing or doubled slashes) and the text "null" are skipped, so "A//B/"
     * visits A and then B. If a step throws, the error is printed and the walk continues from the
     * last folder reached.
     */
    public static DocumentFile createFolder(Context context, String path){
        String getSDCardPath = "" +  getDefaultPath(context);

        Uri treeUri = Uri.parse(getSDCardPath);

        String[] paths = path.split("/");

        String path_Pathway = "";

        DocumentFile folder_doc = DocumentFile.fromTreeUri(context, treeUri);

        for (int i = 0; i < paths.length; i++) {
            String getPath = "" + paths[i];
            if(!getPath.equals("")){
                if(!getPath.equals("null")){
                    if(i == 0){
                        path_Pathway = getPath;
                    } else {
                        path_Pathway = path_Pathway + "/" + getPath;
                    }

                    try {
                        folder_doc = getFolderDocument(getPath, folder_doc);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return folder_doc;
    }

    /**
     * Returns the first child directory whose name equals fileName exactly. A plain file with that
     * name is ignored, and when no directory matches, a new one is created under documentFile.
     * listFiles returns the full listing, so the cost grows with the number of children.
     */
    public static DocumentFile getFolderDocument(String fileName, DocumentFile documentFile){
        DocumentFile returnFile = null;
        DocumentFile[] getFiles = documentFile.listFiles();
        for(int j = 0; j < getFiles.length; j++){
            if(getFiles[j].isDirectory()){
                if(fileName.equals(getFiles[j].getName())){
                    returnFile = getFiles[j];
                    break;
                }
            }
        }

        if(returnFile == null){
            returnFile = documentFile.createDirectory(fileName);
        }

        return returnFile;
    }


    /**
     * Writes a small MyText.txt into the default tree URI, but only if no file already exists at
     * the filesystem path that FileUtil.getFullPathFromTreeUri resolves for that URI.
     */
    public void createFile(Context context){
        String getSDCardPath = "" +  getDefaultPath(context);

        Uri treeUri = Uri.parse(getSDCardPath);

        String getPath = FileUtil.getFullPathFromTreeUri(treeUri, context);

        try {
            String checkPath = "" + getPath + "/MyText.txt";

            try {
                if(!(new File(checkPath).exists())){
                    try {
                        DocumentFile fromTreeUri = DocumentFile.fromTreeUri(context, treeUri);

                        DocumentFile documentFile = fromTreeUri.createFile("text/plain", "MyText.txt");

                        OutputStream stream = context.getContentResolver().openOutputStream(documentFile.getUri());
                        stream.write("A long time ago...".getBytes());
                        stream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies an existing plain file into the given DocumentFile folder under its own name, the
     * text after the last / ("videos/a.mp4" gives "a.mp4"), with the application/encrypted MIME
     * type, then passes it to copyFormUri. Does nothing if the source does not exist.
     */
    public static void CopyFile(Context context, String CurrentCopyPath, DocumentFile documentFile){
        String newFileName = CurrentCopyPath.substring(CurrentCopyPath.lastIndexOf("/") + 1, CurrentCopyPath.length());

        File CurrentFile = new File(CurrentCopyPath);
        if(CurrentFile.exists()){
            DocumentFile newFile = documentFile.createFile("application/encrypted", newFileName);
            long getLength = newFile.length();
            copyFormUri(context, CurrentFile, newFile);
        }
    }

    /**
     * Streams CurrentPath into newFile's URI through the content resolver in 1 MiB chunks. It
     * deletes the source only when newFile reports a length above zero afterwards; an IOException
     * is printed and leaves the source in place.
     */
    public static void copyFormUri(Context context, File CurrentPath, DocumentFile newFile){
        try{
            InputStream in = new FileInputStream(CurrentPath);
            OutputStream out = context.getContentResolver().openOutputStream(newFile.getUri()) ;

            // Transfer bytes from in to out
            byte[] buf = new byte[1024 * 1024];
            int len;

            while ( (len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            if(newFile.length() > 0){
                CurrentPath.delete();
            }

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a file to a plain filesystem path, first creating the parent directories of NewPath
     * (the part before its last /). The source is then deleted whenever NewPath is non-empty. If
     * NewPath contains no /, substring throws, the error is printed and the parent becomes "", for
     * which mkdirs creates nothing.
     */
    public static void copyFormFile(Context context, File CurrentPath, String NewPath){
        Log.e("Current Copy Path:", "=" + CurrentPath.getAbsolutePath());
        Log.e("New Copy Path:", "=" + NewPath);

        try {
            InputStream in = new FileInputStream(CurrentPath);

            String getParentPath = "";
            try {
                getParentPath = NewPath.substring(0, NewPath.lastIndexOf("/"));
            }catch (Exception e){
                e.printStackTrace();
            }
            File dir = new File(getParentPath);
            if(!dir.exists()){
                dir.mkdirs();
            }

            OutputStream out = new FileOutputStream(NewPath);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024 * 1024];
            int len;

            while ( (len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            if(NewPath.length() > 0){
                CurrentPath.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getFileList(Context context){
        String getPath = "" +  getDefaultPath(context);

        Uri mUri = Uri.parse(getPath);

        DocumentFile sdCard_doc = DocumentFile.fromTreeUri(context, mUri);
        DocumentFile[] getFiles = sdCard_doc.listFiles();
        for (int i = 0; i < getFiles.length; i++) {
        }

    }

    /**
     * Builds and returns a new Path_Array of storage locations with their free space. The order
     * is: the internal root, then the saved card location (converted from a tree URI to a
     * filesystem path when isSDCardURI reports true), then each existing candidate from
     * getSDCardAll with more than 100 free bytes whose path no earlier entry contains. Before
     * building the list it creates ConceptSchool/Videos and ConceptSchool/.Videos under both the
     * internal root and the card path.
     */
    public static ArrayList<HashMap<String, String>> getPath(Context context) {

        String getInternalPath = URLString.getRootPathInternal(context);

        String getSDCardPath = "" +  getSDCardPath(context);
        // An empty saved value stays "", which gives new File(""); that does not exist, so no card
        // entry is added below.
        if((!getSDCardPath.equals("")) && (!getSDCardPath.equals("null"))){
            if(isSDCardURI(context)){ // Document Files...
                getSDCardPath = FileUtil.getFullPathFromTreeUri(Uri.parse(getSDCardPath), context); //DocumentFile File Path...
            }
        }

        Path_Array = new ArrayList<>();

        File internalstorage = new File(getInternalPath);
        File sdstorage = new File(getSDCardPath);

        // Directory Create...

        try {
            // Each folder is created only when missing; any exception is printed and does not stop
            // the listing.
            String VideoPath = URLString.getRootPathInternal(context) + "/" + "ConceptSchool" + "/" + "Videos";
            File vFolder = new File(VideoPath);
            if(!vFolder.exists()){
                vFolder.mkdirs();
            }

            VideoPath = URLString.getRootPathInternal(context) + "/" + "ConceptSchool" + "/" + ".Videos";
            File hidden_vFolder = new File(VideoPath);
            if(!hidden_vFolder.exists()){
                hidden_vFolder.mkdirs();
            }

            String dataPah = getSDCardPath + "/" + "ConceptSchool" + "/" + "Videos";
            File sd_data_Path = new File(dataPah);
            if(!sd_data_Path.exists()){
                sd_data_Path.mkdirs();
            }

            dataPah = getSDCardPath + "/" + "ConceptSchool" + "/" + ".Videos";
            sd_data_Path = new File(dataPah);
            if(!sd_data_Path.exists()){
                sd_data_Path.mkdirs();
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        // getFreeSpace counts all free bytes on the partition, not only the bytes available to
        // this app.
        if(internalstorage.exists()) {
            long inter_Space = internalstorage.getFreeSpace();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(Key_Path, internalstorage.getAbsolutePath());
            map.put(Key_Size, "" + inter_Space);
            Path_Array.add(map);
        }

        if(sdstorage.exists()) {
            long sd_Space = sdstorage.getFreeSpace();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(Key_Path, sdstorage.getAbsolutePath());
            map.put(Key_Size, "" + sd_Space);
            Path_Array.add(map);
        }

        // Array Store All The Paths...
        getSDCardAll();

        for(int mLoop = 0; mLoop < String_Array.size(); mLoop++){
            String getSDPath = "";
            try {
                // The "" + prefix turns null entries from String_Array into "null", which the
                // checks below skip.
                getSDPath = "" +  String_Array.get(mLoop);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(getSDPath == null){
                getSDPath = "";
            }
            if(getSDPath.equals("")){

            } else {
                if(getSDPath.toLowerCase().equals("null")){

                } else {
                    File sdpath_file = new File(getSDPath);
                    long sdpath_Size = 0;
                    try {
                        sdpath_Size = sdpath_file.getFreeSpace();
                    }catch (Exception e){
                        sdpath_Size = 0;
                        e.printStackTrace();
                    }

                    // The 100-byte threshold drops locations that exist but report almost no free
                    // space.
                    if((sdpath_file.exists()) && (sdpath_Size > 100)){
                        boolean is_path_Allowed = true;
                        getSDPath = sdpath_file.getAbsolutePath();
                        for(int i = 0; i < Path_Array.size(); i++) {
                            String getPrevious_Path = Path_Array.get(i).get(Key_Path);
                            // The duplicate check works by substring: a candidate is dropped if
                            // any earlier path contains it, so an already listed
                            // /storage/emulated/0 rejects a later /storage/emulated.
                            if(getPrevious_Path.contains(getSDPath)){
                                is_path_Allowed = false;
                                break;
                            }
                        }

                        if(is_path_Allowed){
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_Path, getSDPath);
                            map.put(Key_Size, "" + sdpath_Size);
                            Path_Array.add(map);
                        }
                    }
                }
            }



        }


        return Path_Array;
    }
}
