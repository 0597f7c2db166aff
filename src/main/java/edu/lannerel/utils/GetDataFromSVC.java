package edu.lannerel.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetDataFromSVC {

    // Calls the service procedure proc: POST <service>/svc/<proc>?mode=<mode>, the body is the
    // parameter list [{"ColumnName":..,"ColumnData":..},..] (empty when params is null).
    // Returns the reply text, "" when the call fails.
    public static String GetData(String mode, String params, String proc) {
        return post(URLString.sServiceUrl + "/svc/" + proc + "?mode=" + mode, params == null ? "" : params);
    }

    // Stores a file (base64 text) on the service; returns its web path "/..."
    public static String UploadData(String base64, String extension) {
        return post(URLString.sServiceUrl + "/upload?ext=" + extension, base64);
    }

    // Profile pictures are JPEG (EditProfile, EditProfile_Teacher)
    public static String UploadImage(String base64) {
        return UploadData(base64, ".jpg");
    }

    private static String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return GetDataFromUrl.readText(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
