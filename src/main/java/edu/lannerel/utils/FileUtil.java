/*
 * Turns a Storage Access Framework tree Uri into a filesystem path. getFullPathFromTreeUri splits
 * the tree document id at ":" into a volume id and a relative directory. It asks getVolumePath for
 * that volume's mount path and joins the two with one separator between them and none at the end.
 * getVolumePath matches the id against the primary volume or a volume UUID, using the public
 * StorageVolume API from Android 11 and reflection before that. A failed lookup gives the caller
 * "/".
 */
package edu.lannerel.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class FileUtil {
    /**
     * The volume id that the tree document id carries for the primary storage; it is matched
     * through isPrimary() instead of against a UUID.
     */
    private static final String PRIMARY_VOLUME_NAME = "primary";

    // content://...tree/<volume>:<dir> -> <volume mount path>/<dir>; "/" when it is no tree Uri or no volume matches
    public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
        String[] split;
        try {
            // For example, a tree id "primary:Download/Exam" splits into ["primary",
            // "Download/Exam"]; a Uri that is not a tree Uri throws and ends in the catch.
            split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        } catch (Exception e) {
            e.printStackTrace();
            return File.separator;
        }
        String volumePath = getVolumePath(split[0], context);
        if (volumePath == null) {
            return File.separator;
        }
        // Trailing separators are trimmed on both parts so the join below puts exactly one
        // separator between them.
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }
        // An id with no colon names the volume root, so the result is the volume path alone.
        String documentPath = split.length >= 2 ? split[1] : "";
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }
        if (documentPath.length() > 0) {
            // For example, "/storage/emulated/0" and "Download" give
            // "/storage/emulated/0/Download"; a document part that already starts with "/" is
            // appended as it is.
            if (documentPath.startsWith(File.separator)) {
                return volumePath + documentPath;
            }
            return volumePath + File.separator + documentPath;
        }
        return volumePath;
    }

    private static String getVolumePath(String volumeId, Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    if ((volume.isPrimary() && PRIMARY_VOLUME_NAME.equals(volumeId))
                            || (volume.getUuid() != null && volume.getUuid().equals(volumeId))) {
                        // getDirectory() can be null, for instance for an unmounted volume, and
                        // that null makes the caller return "/".
                        return volume.getDirectory() == null ? null : volume.getDirectory().getPath();
                    }
                }
                return null;
            }
            // Before Android 11 the mount path is only reachable through the hidden getPath()
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getUuid = volumeClass.getMethod("getUuid");
            Method getPath = volumeClass.getMethod("getPath");
            Method isPrimary = volumeClass.getMethod("isPrimary");
            Object result = getVolumeList.invoke(storageManager);
            // Array.getLength and Array.get read the returned array without its element type being
            // known at compile time.
            for (int i = 0; i < Array.getLength(result); i++) {
                Object volume = Array.get(result, i);
                String uuid = (String) getUuid.invoke(volume);
                Boolean primary = (Boolean) isPrimary.invoke(volume);
                if ((primary && PRIMARY_VOLUME_NAME.equals(volumeId)) || (uuid != null && uuid.equals(volumeId))) {
                    return (String) getPath.invoke(volume);
                }
            }
        } catch (Exception e) {
            // Reflection and security errors are swallowed here and turn into a null result.
            e.printStackTrace();
        }
        return null;
    }
}
