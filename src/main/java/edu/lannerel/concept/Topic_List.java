/*
 * Shows the topics of the chapter in TempData.ChapterMap with each video's download state, and
 * lets the user queue, play or delete those videos. Each onStart runs a new TopicAsync, which
 * reads the chapter's topics from MyDatabaseHelper off the UI thread. It marks each row as
 * downloaded, downloading, queued or not downloaded, using storage checks and the TempDownload
 * queue, fetches missing thumbnails, and then gives the rows to a new Topic_List_Adapter. Download
 * requests add paths to the TempDownload queue and start the Download service if it is not
 * running. While the screen is resumed, a receiver turns that service's progress broadcasts into
 * row status text.
 */
package edu.lannerel.concept;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.ConnectionDetector;
import edu.lannerel.utils.DownloadImage;
import edu.lannerel.utils.FileAvailable;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.MyIntent;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.StoreImageFromBitmap1;
import edu.lannerel.utils.StoregePath2;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Topic_List extends AppCompatActivity {

    /**
     * Row key for the text shown in a row's size column: the size as "<n> MB", "Downloading",
     * "Queuing" or a progress value such as "42%".
     */
    public static final String Key_VideoStatus = "VideoStatus";
    /**
     * Row key holding "1" when the video file was found in storage and "0" otherwise; playback and
     * the delete icon depend on "1".
     */
    public static final String Key_IsDownloaded = "IsDownloaded";
    TextView txtTitle, txtChapterName, txtTopic, txtAllSize;
    ListView listview;
    RelativeLayout layAllDownload;
    Topic_List_Adapter topic_list_adapter;
    ConnectionDetector cn;
    /**
     * Rows shared by the click handlers, the receiver and the adapter. It is replaced by an empty
     * list when a load starts and by the loaded list when the load finishes.
     */
    ArrayList<HashMap<String, String>> Topic_Array = new ArrayList<HashMap<String, String>>();
    /**
     * Storage locations from StoregePath2; FileAvailable searches them to find or resolve a video
     * path.
     */
    ArrayList<HashMap<String, String>> Path_Array;
    TopicAsync topicAsync;
    boolean isFirst = true;
    /**
     * Sum in MB of the sizes of videos that are neither on disk nor in the download queue. The
     * background load writes it and onPostExecute reads it.
     */
    float allVideoSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_activity);
        SetStatusBar.set(Topic_List.this, R.color.colorPrimaryDark);
        // Adds this activity to the shared TempData.Activity_Array list.
        TempData.Activity_Array.add(Topic_List.this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Chapter Details");
        txtChapterName = (TextView) findViewById(R.id.txtChapterName);
        txtTopic = (TextView) findViewById(R.id.txtTopic);
        txtChapterName.setText(TempData.ChapterMap.get(DBClass.C_C_ChapterName));
        txtTopic.setText(TempData.ChapterMap.get(DBClass.C_C_TopicCount) + " Topics");
        listview = (ListView) findViewById(R.id.listview);
        layAllDownload = (RelativeLayout) findViewById(R.id.layAllDownload);
        layAllDownload.setVisibility(View.GONE);
        txtAllSize = (TextView) findViewById(R.id.txtAllSize);
        cn = new ConnectionDetector(getApplicationContext());
        // Set true here and false after each load completes.
        isFirst = true;
        // Created but not started, so refresh and onDestroy always have an instance to check;
        // onStart starts the first real load.
        topicAsync = new TopicAsync();
        Path_Array = StoregePath2.getPath(getApplicationContext());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TempData.TopicMap = Topic_Array.get(position);
                // Every row built by the load has Key_IsDownloaded set, so this lookup does not
                // return null for loaded rows. Only a video found on disk can open the player, and
                // the player reads the tapped row from TempData.TopicMap.
                if (TempData.TopicMap.get(Key_IsDownloaded).equals("1")) {
                    MyIntent.Goto(Topic_List.this, VideoPlayer_Activitty.class);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please First Download this video", 1);
                }
            }
        });
        layAllDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar right after queuing; the next load shows it again only if two or
                // more videos are still neither downloaded nor queued.
                setDownloadAll();
                layAllDownload.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Tries several ways to remove the file, each only if the one before left it in place: a plain
     * delete, a delete through the canonical path, Context.deleteFile by bare name (which acts
     * only on the app's private files directory), and finally deleteOnExit. Errors are printed,
     * not thrown, so callers cannot tell whether the file is gone.
     */
    public void deleteFiles(String path) {
        try {
            File file = new File(path);
            file.delete();

            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file.exists()) {
                file.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then deletes the row's video at the storage root FileAvailable finds
     * for it. It flips the row to not downloaded in place so the adapter shows the download button
     * again; the status text keeps the size it already showed.
     */
    public void deleteVideo(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Topic_List.this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure do you want to delete this video?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    String VideoPath = Topic_Array.get(position).get(DBClass.C_T_VideoPath);
                    // The stored path has no storage root, so the root that holds this file is
                    // found first and put in front of it.
                    String root = FileAvailable.getRoot(Path_Array, VideoPath);
                    String path = root + Topic_Array.get(position).get(DBClass.C_T_VideoPath);
                    deleteFiles(path);
                    File file = new File(path);
                    HashMap<String, String> map = Topic_Array.get(position);
                    map.put(Key_IsDownloaded, "0");
                    Topic_Array.set(position, map);
                    topic_list_adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void onStart() {
        super.onStart();
        // Reloads on every start, so rows reflect downloads and deletions made while another
        // screen was in front, for example after returning from the player.
        refresh();
        DrawerAction.Config(this.getWindow().getDecorView(), Topic_List.this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when DrawerAction.isBack() returns true.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    public void refresh() {
        try {
            // An AsyncTask instance can run only once, so each refresh cancels the previous load
            // if needed and starts a new instance.
            if (!topicAsync.isCancelled()) {
                topicAsync.cancel(true);
            }
            topicAsync = new TopicAsync();
            MyAsync.callAsync(topicAsync);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class TopicAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";
        /**
         * Count of rows that are neither on disk nor queued; it decides whether the download-all
         * bar appears.
         */
        int notDownloade = 0;
        // this load's own topics: the screen shows them once the load is done
        ArrayList<HashMap<String, String>> topics = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so this lifts StrictMode checks for that thread.
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Leaves the screen's row list empty while loading; clicks and broadcasts in that time
            // find no rows.
            Topic_Array = new ArrayList<>();
            proggressDialog = new ProgressDialog(Topic_List.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Totals are reset here because this task instance's fields start fresh, but
            // allVideoSize belongs to the activity and keeps the previous load's value.
            allVideoSize = 0;
            notDownloade = 0;
            // The current download queue; a row whose path is in it counts as in progress rather
            // than as not downloaded.
            ArrayList<HashMap<String, String>> temp = TempDownload.getArray(getApplicationContext());
            MyDatabaseHelper myDatabaseHelper = new MyDatabaseHelper(getApplicationContext());
            Cursor c = myDatabaseHelper.getTopic(TempData.ChapterMap.get(DBClass.C_C_ChapterId));
            if (c.moveToFirst()) {
                do {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        // The "" prefix turns a null column into the text "null". That text fails
                        // parseFloat, leaving mtSize at 0, and it leaves VidPath empty below.
                        String tSize = "" + c.getString(c.getColumnIndex(DBClass.C_T_VSize));
                        float mtSize = 0;
                        try {
                            mtSize = Float.parseFloat(tSize);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String VidPath = "";
                        // A topic without a size gets an empty video path, so setDownload later
                        // rejects it with "Video Not Available".
                        if (!tSize.equals("") && !tSize.equals("null")) {
                            VidPath = "" + c.getString(c.getColumnIndex(DBClass.C_T_VideoPath));
                        }
                        map.put(DBClass.C_T_TopicId, c.getString(c.getColumnIndex(DBClass.C_T_TopicId)));
                        map.put(DBClass.C_T_TopicName, c.getString(c.getColumnIndex(DBClass.C_T_TopicName)));
                        map.put(DBClass.C_T_TopicDetail, c.getString(c.getColumnIndex(DBClass.C_T_TopicDetail)));
                        map.put(DBClass.C_T_VideoPath, VidPath);
                        map.put(DBClass.C_T_IsDemo, c.getString(c.getColumnIndex(DBClass.C_T_IsDemo)));
                        map.put(DBClass.C_T_Duration, c.getString(c.getColumnIndex(DBClass.C_T_Duration)));
                        map.put(DBClass.C_T_VSize, c.getString(c.getColumnIndex(DBClass.C_T_VSize)));
                        map.put(DBClass.C_T_StandardName, c.getString(c.getColumnIndex(DBClass.C_T_StandardName)));
                        map.put(DBClass.C_T_SubjectName, c.getString(c.getColumnIndex(DBClass.C_T_SubjectName)));
                        map.put(DBClass.C_T_ThumbPath, c.getString(c.getColumnIndex(DBClass.C_T_ThumbPath)));
                        map.put(DBClass.C_T_TName, c.getString(c.getColumnIndex(DBClass.C_T_TName)));
                        try {
                            // If the watch column is missing from the cursor, the exception is
                            // caught here and the row gets "0" instead of being dropped.
                            map.put(MyDatabaseHelper.C_T_Watch, c.getString(c.getColumnIndex(MyDatabaseHelper.C_T_Watch)));
                        } catch (Exception e) {
                            map.put(MyDatabaseHelper.C_T_Watch, "0");
                        }
                        map.put(DBClass.C_T_IsLocked, "0");
                        boolean isExist = false;
                        for (int i = 0; i < temp.size(); i++) {
                            if (temp.get(i).get("VideoPath").equals(VidPath)) {
                                isExist = true;
                                break;
                            }
                        }
                        // A queued row is never counted as downloaded. It shows "Downloading" only
                        // when its path is the one the Download service is working on now;
                        // otherwise it shows "Queuing".
                        if (isExist) {
                            map.put(Key_IsDownloaded, "0");
                            if (Download.currentDownloadPath.equals(VidPath)) {
                                map.put(Key_VideoStatus, "Downloading");
                            } else {
                                map.put(Key_VideoStatus, "Queuing");
                            }
                        } else {
                            map.put(Key_VideoStatus, c.getString(c.getColumnIndex(DBClass.C_T_VSize)) + " MB");

                            if (FileAvailable.isAvailable(Path_Array, VidPath)) {
                                map.put(Key_IsDownloaded, "1");
                            } else {
                                // Only rows that are neither queued nor on disk add to the totals.
                                // For example, two such rows of 250.5 and 100 MB give notDownloade
                                // 2 and allVideoSize 350.5.
                                notDownloade++;
                                map.put(Key_IsDownloaded, "0");
                                allVideoSize = allVideoSize + mtSize;
                            }
                        }
                        String ThumbPath = c.getString(c.getColumnIndex(DBClass.C_T_ThumbPath));
                        // A thumbnail is fetched over the network only when it is not already
                        // saved under the hidden image path, so later loads read it from disk.
                        boolean IsExist = new File(URLString.getImageHidePath(getApplicationContext()) + ThumbPath).exists();
                        if (!IsExist) {
                            Bitmap bitmap = DownloadImage.DownloagImg(getApplicationContext(), ThumbPath);
                            if (bitmap != null) {
                                StoreImageFromBitmap1.storeImage(getApplicationContext(), bitmap, ThumbPath);
                            }
                        }
                        topics.add(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                while (!isCancelled() && c.moveToNext());
            }
            c.close();
            myDatabaseHelper.closeDB();
            myDatabaseHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            DecimalFormat df = new DecimalFormat("##.##");
            // The bar needs at least two videos left; a single one is downloaded from its own row.
            // Example: sizes 400, 500 and 300 MB sum to 1200, which is over 1023.9, so the bar
            // shows 1200 / 1024 = 1.171875 formatted as "1.17 GB".
            if (notDownloade > 1) {
                if (allVideoSize <= 1023.9) {
                    txtAllSize.setText(df.format(allVideoSize) + " MB");
                } else {
                    float floatSize = allVideoSize / 1024;
                    txtAllSize.setText(df.format(floatSize) + " GB");
                }
                layAllDownload.setVisibility(View.VISIBLE);
            } else {
                layAllDownload.setVisibility(View.GONE);
            }
            isFirst = false;
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            // The rows are published only now, on the UI thread, and a new adapter is bound to the
            // new list because the old adapter still holds the old one.
            Topic_Array = topics;
            topic_list_adapter = new Topic_List_Adapter(Topic_List.this, Topic_Array);
            topic_list_adapter.notifyDataSetChanged();
            listview.setAdapter(topic_list_adapter);
        }
    }

    /**
     * Queues one row's video unless its path is empty or "null", the device is offline, or the
     * path is already queued. The row shows "Downloading" when the queue was empty and "Queuing"
     * otherwise. The adapter's click handler refreshes the list after this call.
     */
    public void setDownload(int position) {
        String VideoPath = "" + Topic_Array.get(position).get(DBClass.C_T_VideoPath);
        if (!VideoPath.equals("") && !VideoPath.equals("null")) {
            if (cn.isConnectingToInternet()) {
                ArrayList<HashMap<String, String>> temp = TempDownload.getArray(getApplicationContext());
                boolean isExist = false;
                for (int i = 0; i < temp.size(); i++) {
                    String TVpath = "" + temp.get(i).get(DBClass.C_T_VideoPath);
                    if (TVpath.equals(VideoPath)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    HashMap<String, String> map = Topic_Array.get(position);
                    if (temp.size() == 0) {
                        //set Downloading
                        map.put(Key_VideoStatus, "Downloading");
                    } else {
                        //set Queuing
                        map.put(Key_VideoStatus, "Queuing");
                    }
                    Topic_Array.set(position, map);
                    TempDownload.addVideo(getApplicationContext(), Topic_Array.get(position).get(DBClass.C_T_VideoPath),
                            Topic_Array.get(position).get(DBClass.C_T_TopicName));
                    // Starts the service only when no Download service is running; a running
                    // service is left to find the new queue entry.
                    if (!isMyServiceRunning(Topic_List.this)) {
                        Intent runService = new Intent(this, Download.class);
                        startService(runService);
                    }
                }
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet.", 1);
            }
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "!Oops Video Not Available.", 1);
        }
    }

    /**
     * Queues every row marked not downloaded whose path is not already queued, then refreshes the
     * list once and starts the service if it is not running. A toast is shown for each row without
     * a video path.
     */
    public void setDownloadAll() {
        if (cn.isConnectingToInternet()) {
            for (int i = 0; i < Topic_Array.size(); i++) {
                String VideoPath = "" + Topic_Array.get(i).get(DBClass.C_T_VideoPath);
                String IsDownloaded = "" + Topic_Array.get(i).get(Key_IsDownloaded);
                if (IsDownloaded.equals("0")) {
                    if (!VideoPath.equals("") && !VideoPath.equals("null")) {
                        // The queue is read again for each row, inside the loop.
                        ArrayList<HashMap<String, String>> temp = TempDownload.getArray(getApplicationContext());
                        boolean isExist = false;
                        for (int j = 0; j < temp.size(); j++) {
                            String TVpath = "" + temp.get(j).get(DBClass.C_T_VideoPath);
                            if (TVpath.equals(VideoPath)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            HashMap<String, String> map = Topic_Array.get(i);
                            if (temp.size() == 0) {
                                //set Downloading
                                map.put(Key_VideoStatus, "Downloading");
                            } else {
                                //set Queuing
                                map.put(Key_VideoStatus, "Queuing");
                            }
                            Topic_Array.set(i, map);
                            TempDownload.addVideo(getApplicationContext(), Topic_Array.get(i).get(DBClass.C_T_VideoPath),
                                    Topic_Array.get(i).get(DBClass.C_T_TopicName));
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "!Oops Video Not Available.", 1);
                    }
                }
            }
            try {
                topic_list_adapter.notifyDataSetChanged();
                if (!isMyServiceRunning(Topic_List.this)) {
                    Intent runService = new Intent(this, Download.class);
                    startService(runService);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet.", 1);
        }
    }

    /**
     * Matches the broadcast path extra "PT" against row paths and updates only the first matching
     * row. "DP" is the percent, with 0 when the extra is absent. At 100 or more the status returns
     * to the size text and the row is marked downloaded only if the file is now found in storage.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int newPER = intent.getIntExtra("DP", 0);
            for (int i = 0; i < Topic_Array.size(); i++) {
                String vidPath = "" + Topic_Array.get(i).get(DBClass.C_T_VideoPath);
                if (vidPath.equals(intent.getStringExtra("PT"))) {
                    HashMap<String, String> map = Topic_Array.get(i);
                    map.put(Key_VideoStatus, "" + newPER + "%");
                    // Keeps the latest percent in shared TempData as well as in the row.
                    TempData.TDownloadPer = "" + newPER + "%";
                    if (newPER >= 100) {
                        map.put(Key_VideoStatus, "" + Topic_Array.get(i).get(DBClass.C_T_VSize) + " MB");

                        if (FileAvailable.isAvailable(Path_Array, vidPath)) {
                            map.put(Key_IsDownloaded, "1");
                        } else {
                            map.put(Key_IsDownloaded, "0");
                        }
                    }
                    Topic_Array.set(i, map);
                    try {
                        topic_list_adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause; progress missed while paused
        // is covered by the reload in onStart.
        registerReceiver(broadcastReceiver, new IntentFilter("com.download.completed"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!topicAsync.isCancelled()) {
            topicAsync.cancel(true);
        }
    }

    /**
     * Checks whether a Download service is running by comparing the class names of the services
     * ActivityManager reports as running.
     */
    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Download.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
