/*
 * A started, unbound service that works through a queue of pending videos returned by
 * TempDownload, one entry at a time, starting from onCreate. startDownload reads the first entry,
 * derives a temporary path and a final path under the internal root, rejects paths that leave
 * their base folders, and launches a fresh DownloadAsync. The task writes bytes into the temporary
 * file, resuming with an HTTP Range request, and broadcasts progress with the video path. When the
 * task reaches 99% or more, it copies the file to SD card or internal storage, calls
 * TempDownload.removeVideo and calls startDownload again; otherwise the service stops. The url,
 * path and topic fields are set by startDownload and read by the task, so they must be assigned
 * before the task is created.
 */
package edu.lannerel.concept;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.StoregePath2;
import edu.lannerel.utils.URLString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Download extends Service {

    Context context,mContext;
    Intent intent;
    /**
     * Action of every progress broadcast; extras are DP, an int percentage, and PT, the queue
     * entry's relative VideoPath.
     */
    public static final String BROADCAST_ACTION = "com.download.completed";
    DownloadAsync downloadAsync;

    /**
     * Static so other components can read which entry is in progress; it is not cleared when the
     * service stops, so it keeps the last entry's path.
     */
    public static String currentDownloadPath = "";
    ConnectionDetector cn;
    URL url;

    /**
     * Copied from the queue head for the notification; a LanType of "guj" (any case) makes Notify
     * omit the content text.
     */
    String TopicName = "",TopicLanType = "";

    /**
     * Final destination: the Videos base plus FileWebPath, e.g. "/v/a.mp4" gives root +
     * "/ConceptSchool/.Videos/v/a.mp4".
     */
    String sfileInternalPath= "";
    /**
     * Partial file under the Temp base with the same relative tail, so both paths always share
     * FileWebPath.
     */
    String sTempFilePath= "";
    String FileWebPath ="";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mContext = this;
        cn = new ConnectionDetector(getApplicationContext());

        // Created even when the queue is empty so onDestroy and cancelService can call isCancelled
        // without a null task.
        downloadAsync = new DownloadAsync();
        // One Intent is reused for every broadcast; each send overwrites DP and PT.
        intent = new Intent(BROADCAST_ACTION);
        startDownload();
    }

    /**
     * Ignores the incoming intent, and downloading begins only in onCreate, so a start request
     * while the service runs does not re-read the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public void startDownload(){
        ArrayList<HashMap<String, String>> tempVideos = TempDownload.getArray(getApplicationContext());
        if(tempVideos.size()!=0) {

            // The queue is consumed from index 0; the entry's VideoPath is relative to the service
            // URL.
            String VideoPath = URLString.sServiceUrl + tempVideos.get(0).get("VideoPath");
            currentDownloadPath = tempVideos.get(0).get("VideoPath");

            TopicName = tempVideos.get(0).get("TopicName");
            TopicLanType = tempVideos.get(0).get("LanType");

            // Strips every occurrence of the service URL, which normally leaves the raw VideoPath
            // entry.
            FileWebPath = VideoPath.replace(URLString.sServiceUrl,"");

            String tempBase = URLString.getRootPathInternal(getApplicationContext())+"/ConceptSchool/.Temp";
            String videosBase = URLString.getRootPathInternal(getApplicationContext())+"/ConceptSchool/.Videos";
            sTempFilePath = tempBase+FileWebPath;
            sfileInternalPath = videosBase+FileWebPath;

            // A path such as "/../../x" escapes its base after canonicalisation; such an entry is
            // dropped through removeVideo and the next one is tried by recursion.
            if (!isInsideFolder(tempBase, sTempFilePath) || !isInsideFolder(videosBase, sfileInternalPath)) {
                Log.e("Download Error", "Invalid video path: " + currentDownloadPath);
                try {
                    TempDownload.removeVideo(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startDownload();
                return;
            }

            try{
                // Parent folder is everything before the last "/"; mkdirs' result is not checked,
                // and errors are only logged.
                File f = new File(sfileInternalPath.substring(0, sfileInternalPath.lastIndexOf("/")));
                if(!(f.exists())){
                    f.mkdirs();
                }
            }
            catch (Exception e) {
                Log.e("error",""+e.toString());
            }

            try{
                File f = new File(sTempFilePath.substring(0, sTempFilePath.lastIndexOf("/")));
                if(!(f.exists()))
                    f.mkdirs();
            }
            catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Only spaces are percent-encoded; other characters are passed to URL unchanged.
                url = new URL(VideoPath.replaceAll(" ", "%20"));
            } catch (MalformedURLException e) {
                Log.e("Url Error",e.toString());
            }
            // An AsyncTask instance can execute only once, so the old one is cancelled if still
            // live and a new instance is created for each entry.
            if (!downloadAsync.isCancelled()) {
                downloadAsync.cancel(true);
            }
            downloadAsync = new DownloadAsync();
            MyAsync.callAsync2(downloadAsync);
        }
        else {
            // An empty queue ends the service.
            stopSelf();
        }
    }

    /**
     * Canonical paths resolve "..", "." and links before comparison. Appending the separator stops
     * sibling prefixes matching: base "/r/.Temp" and target "/r/.TempX/f" fail because
     * "/r/.TempX/f" does not start with "/r/.Temp/". A target equal to the base also fails, and
     * any IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        if (!downloadAsync.isCancelled()) {
            downloadAsync.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * AsyncTask runs onCancelled instead of onPostExecute after a cancel, so the temporary file is
     * left in place and a later run sends a Range request from its length.
     */
    public void cancelService() {
        if (!downloadAsync.isCancelled()) {
            downloadAsync.cancel(true);
        }
        Download.cancelNotification(getApplicationContext());
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    /**
     * Tries a plain delete, then a delete of the canonical file, then Context.deleteFile with only
     * the file name, and finally schedules deleteOnExit; all failures are swallowed.
     */
    public void deleteFiles(String path) {
        try {
            File file = new File(path);
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                    if (file.exists())
                        getApplicationContext().deleteFile(file.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Then you should check if the file actually has been deleted
            if (file.exists()) {
                file.deleteOnExit();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private class DownloadAsync extends AsyncTask<String, String, String> {
        /**
         * Highest percentage broadcast by this task, starting at 0 for each new task;
         * onPostExecute treats 99 or more as success. The same name in doInBackground is a
         * separate local.
         */
        int downloadPercentage = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the transfer; the first call also makes the service
            // foreground.
            Notify("Downloading...",TopicName,TopicLanType);
        }

        @Override
        protected String doInBackground(String... params) {
            // When offline, nothing is published, so onPostExecute sees 0 and stops the service.
            if (cn.isConnectingToInternet()) {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();

                    Long downloaded = (long) 0;
                    Long total;

                    File outputFile = new File(sTempFilePath);

                    // resume a partial download from where the temp file ends
                    if (outputFile.exists()) {
                        urlConnection.setAllowUserInteraction(true);
                        urlConnection.setRequestProperty("Range",
                                "bytes=" + outputFile.length() + "-");
                    }
                    urlConnection.setConnectTimeout(14000);
                    urlConnection.setReadTimeout(20000);
                    urlConnection.connect();
                    String content_length = urlConnection
                            .getHeaderField("content-range");
                    // Content-Range looks like "bytes 500-999/1000": substring(6) gives
                    // "500-999/1000", split on "-" gives "500", the offset to write at. If that
                    // fails to parse, non-digits are stripped and parsing is retried.
                    if (content_length != null) {
                        String[] content_length_s = content_length.substring(6)
                                .split("-");
                        try {
                            downloaded = Long.valueOf(content_length_s[0]);
                        } catch (NumberFormatException e) {
                            Log.e("Download Error 1",e.toString());
                            downloaded = Long.valueOf(content_length_s[0].replaceAll("[^0-9]",""));
                        }
                    }
                    // A reply without Content-Range carries the whole file, so the old partial
                    // file is deleted and writing starts at offset 0.
                    if ((content_length == null) && outputFile.exists()) {
                        outputFile.delete();
                    }
                    InputStream inputStream;
                    // Status 400 and above returns with no progress, which onPostExecute treats as
                    // failure.
                    if (urlConnection.getResponseCode() >= 400) {
                        return null; // an error reply, such as not found, is no video
                    } else {
                        inputStream = urlConnection.getInputStream();
                    }
                    // Total is the bytes in this reply plus the offset: 500 already saved and a
                    // Content-Length of 500 gives 1000. An unknown length on a fresh start gives
                    // -1.
                    total = (long) urlConnection.getContentLength();
                    total = total + downloaded;

                    // this will be useful so that you can show a tipical 0-100%
                    // progress bar
                    int downloadPercentage = 0;
                    // this will be used to write the downloaded data into the
                    // file we created
                    RandomAccessFile ramOutputFile = new RandomAccessFile(
                            outputFile, "rw");
                    // Seeks to the confirmed offset, or 0 after the partial file was deleted.
                    ramOutputFile.seek(downloaded);

                    //inputstream is used to read the data, in byte-wise, from the input,
                    // the server in this case.
                    BufferedInputStream inputstream = new BufferedInputStream(
                            inputStream);
                    int next = 0;
                    // create a byte array as a temporary hodler of the downloaded data.
                    byte data[] = new byte[1024];
                    // Reads in 1024-byte chunks, writing each at the current position.
                    while (true) {
                        // return no. of bytes retrived, return -1 if reach end of file.
                        next = inputstream.read(data, 0, data.length);
                        // Stops at end of stream, or once the computed percentage has reached 100.
                        if (next == -1 || downloadPercentage == 100) {
                            break;
                        }
                        downloaded = downloaded + next;

                        // write the correct no. of bytes into the file
                        ramOutputFile.write(data, 0, next);
                        // recalculate the progress
                        downloadPercentage = (int) (((downloaded) * 100) / total);
                        // Sent as text and parsed again in onProgressUpdate: 750 of 1000 bytes
                        // publishes "75".
                        publishProgress(""+downloadPercentage);
                    }

                    // no content length (a chunked reply): the video ends with the stream
                    if (urlConnection.getContentLength() < 0) {
                        // With a total of -1, every computed percentage is zero or negative and is
                        // never broadcast, so 100 is published here to mark completion.
                        publishProgress("100");
                    }
                    ramOutputFile.close();
                    inputstream.close();
                    return null;

                } catch (Exception e) {
                    // Any I/O failure ends the task with the last broadcast percentage, which
                    // decides success or failure in onPostExecute.
                    Log.e("Download Error 2",e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // An unparsable value leaves 0, which the check below ignores.
            int Percentage = 0;
            try {
                Percentage = Integer.parseInt(values[0]);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            // Only rising values are broadcast, so repeats of the same percentage send nothing.
            if(Percentage>downloadPercentage){
                downloadPercentage = Percentage;
                try{
                    intent.putExtra("DP",downloadPercentage);
                    intent.putExtra("PT",currentDownloadPath);
                    sendBroadcast(intent);
                }catch (Exception e){e.printStackTrace();}
            }


        }

        @Override
        protected void onPostExecute(String downloadedFileDestination) {

            // A task whose highest broadcast reached 99 counts as complete, and the file is
            // copied.
            if(downloadPercentage>=99){
                try {
                    // Only API 28 and lower offer the SD card choice; newer versions always copy
                    // to the internal Videos path.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if(StoregePath2.isSDCardSelected(getApplicationContext())){
                            // Relative target path; with a document URI only its folder part is
                            // created, and the file is copied into that DocumentFile folder.
                            // Otherwise it is appended to the default path after an extra "/".
                            String absolutePath = "/ConceptSchool/.Videos"+FileWebPath;
                            if(StoregePath2.isSDCardURI(getApplicationContext())){
                                absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
                                DocumentFile TargetFolder = StoregePath2.createFolder(getApplicationContext(),
                                        absolutePath);
                                StoregePath2.CopyFile(getApplicationContext(),sTempFilePath,TargetFolder);
                            }else{
                                String sdCardPath = StoregePath2.getDefaultPath(getApplicationContext())+"/"+absolutePath;
                                File file1 = new File(sTempFilePath);
                                StoregePath2.copyFormFile(getApplicationContext(),file1,sdCardPath);
                            }

                            Log.e("Web Path :",""+absolutePath);
                            Log.e("SD Card :",""+StoregePath2.getDefaultPath(getApplicationContext()));

                        }
                        else {
                            File file1 = new File(sTempFilePath);
                            StoregePath2.copyFormFile(getApplicationContext(), file1, sfileInternalPath);
                            Log.e("Internal Storage :",""+StoregePath2.getDefaultPath(getApplicationContext()));
                        }
                    } else {
                        File file1 = new File(sTempFilePath);
                        StoregePath2.copyFormFile(getApplicationContext(), file1, sfileInternalPath);
                    }
                    // The final broadcast always reports 100, even when the task ended at 99, and
                    // it is sent only if the copy did not throw.
                    intent.putExtra("DP",100);
                    intent.putExtra("PT",currentDownloadPath);
                    sendBroadcast(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only a completed entry is handed to removeVideo; failed entries stay queued
                    // for the service's next start.
                    TempDownload.removeVideo(getApplicationContext());
                }catch (Exception e){e.printStackTrace();}
            }

            // Runs after every finished task, whether it succeeded or failed, so partial data
            // survives only cancellation or a killed process.
            deleteFiles(sTempFilePath);

            try{
                Download.cancelNotification(getApplicationContext());
            }catch (Exception e){e.printStackTrace();}

            // Success moves on to the next queue entry through startDownload.
            if(downloadPercentage>=99){
                startDownload();
            }else{
                // failed (offline, an error reply, a broken transfer): the queue waits for the service's next start
                stopSelf();
            }
        }
    }

    /**
     * Set on the first Notify call and reused by later updates and channel creation.
     */
    NotificationManager notificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * One id is shared by startForeground, the later notify updates and cancelNotification, so
     * they all address the same notification.
     */
    private static final int NOTIF_ID = 99;
    String NOTIFICATION_CHANNEL_ID = "BPS22";

    /**
     * Static so code without a service instance can clear the notification.
     */
    public static void cancelNotification(Context ctx) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ns);
        notificationManager.cancel(NOTIF_ID);
    }

    private void createNotificationChannelForAndroidO() {
        // Channels exist only from API 26; sound is null and vibration and lights are disabled, so
        // the channel stays silent despite its high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "BPS22",
                        NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationChannel.setDescription("BPS");
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * The first call builds the notification and makes the service foreground; later calls only
     * update the title and text. LANGUAGE must be non-null because toLowerCase is called on it.
     */
    private void Notify(String notificationTitle, String notificationMessage,String LANGUAGE) {
        if (mBuilder == null) {
            Intent notificationIntent = new Intent(this, Download_Display.class);
            // The request code comes from the current time, and the tap opens Download_Display.
            PendingIntent intent = PendingIntent.getActivity(this,(int)System.currentTimeMillis(), notificationIntent, 0);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannelForAndroidO();
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            if (!LANGUAGE.toLowerCase().equals("guj")) {
                mBuilder.setContentTitle(notificationTitle).setContentText(notificationMessage)
                        .setSmallIcon(R.drawable.ic_stat_download).setContentIntent(intent).setOngoing(true)
                        .setVibrate(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0})
                        .setAutoCancel(false);
            } else {
                mBuilder.setContentTitle(notificationTitle)
                        .setSmallIcon(R.drawable.ic_stat_download).setContentIntent(intent).setOngoing(true)
                        .setVibrate(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0})
                        .setAutoCancel(false);
            }

            // Reached only on the first call, while mBuilder is still null.
            startForeground(NOTIF_ID, mBuilder.build());

        } else {
            if (!LANGUAGE.toLowerCase().equals("guj")) {
                mBuilder.setContentTitle(notificationTitle).setContentText(notificationMessage);
            } else {
                mBuilder.setContentTitle(notificationTitle);
            }
            notificationManager.notify(NOTIF_ID, mBuilder.build());
        }
    }

}
