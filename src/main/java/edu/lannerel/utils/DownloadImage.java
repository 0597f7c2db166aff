/*
 * Fetches an image from the service base URL plus a path and decodes it to a Bitmap, blocking the
 * calling thread. Network use from the main thread throws on Android; that lands in the catch and
 * yields null.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage {

    // Fetches a server path "/..." as a Bitmap, null when it cannot be loaded
    public static Bitmap DownloagImg(Context context, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(URLString.sServiceUrl + path).openConnection();
            // 15 s to connect and 30 s per read; running past either throws, and the method
            // returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // decodeStream also returns null for data it cannot decode as an image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("DownloadImage", e.toString());
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, the early null return included.
                connection.disconnect();
            }
        }
    }
}
