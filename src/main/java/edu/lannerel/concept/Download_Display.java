/*
 * Shows the pending video downloads stored by TempDownload and lets the user cancel one or all of
 * them. RefreshAsynTask loads the stored list off the UI thread and rebuilds the adapter.
 * Cancelling removes entries from the store, restarts the Download service when needed and deletes
 * the file found through FileAvailable.GetPath. While the screen is in the foreground, a broadcast
 * receiver copies progress percentages into the matching row; the screen also registers in
 * TempData.Activity_Array, so Download_DB can finish it after a database update.
 */
package edu.lannerel.concept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import edu.lannerel.utils.FileAvailable;
import edu.lannerel.utils.MyAsync;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.StoregePath2;
import edu.lannerel.utils.ToastMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Download_Display extends AppCompatActivity {

    ListView listView;
    LinearLayout layCancelAll;
    TextView txtIntro,txtTitle;
    FloatingActionButton refresh_btn;

    /**
     * Rows keyed by VideoPath and, once a progress broadcast arrives, by Per; each refresh
     * replaces the whole list.
     */
    ArrayList<HashMap<String, String>> DownloadArray = new ArrayList<HashMap<String, String>>();
    Download_list_Adapter download_list_adapter;
    RefreshAsynTask refreshAsynTask;

    /**
     * Storage locations from StoregePath2, used by FileAvailable.GetPath to turn a VideoPath into
     * a file name; an empty result means no file is deleted.
     */
    ArrayList<HashMap<String, String>> Path_Array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_display);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Download_Display.this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Download");

        listView = (ListView) findViewById(R.id.listView);
        refresh_btn = (FloatingActionButton) findViewById(R.id.refresh_btn);
        txtIntro = (TextView) findViewById(R.id.txtIntro);
        layCancelAll = (LinearLayout) findViewById(R.id.layCancelAll);
        // Hidden until the first refresh decides whether the list is empty.
        txtIntro.setVisibility(View.GONE);
        refreshAsynTask = new RefreshAsynTask();
        refresh();

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the download service only; the list itself is not reloaded here.
                refreshDownload();
                ToastMsg.mToastMsg(getApplicationContext(), "Download Refreshing...", 1);
            }
        });

        Path_Array = StoregePath2.getPath(getApplicationContext());
        layCancelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAll();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        View rootView = getWindow().getDecorView();
        DrawerAction.Config(rootView, Download_Display.this);
    }

    @Override
    public void onBackPressed() {
        // Back is handled normally only when DrawerAction.isBack() returns true.
        if (DrawerAction.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Cancels the running load unless already cancelled and starts a new instance, since an
     * AsyncTask runs only once.
     */
    public void refresh(){
        if (!refreshAsynTask.isCancelled()) {
            refreshAsynTask.cancel(true);
        }
        refreshAsynTask = new RefreshAsynTask();
        MyAsync.callAsync(refreshAsynTask);
    }


    private class RefreshAsynTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared first, then replaced in doInBackground by the stored list.
            DownloadArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            DownloadArray = TempDownload.getArray(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The intro text shows only for an empty list, and Cancel All only when two or more
            // rows remain.
            if (DownloadArray.size() > 0) {
                txtIntro.setVisibility(View.GONE);
            } else {
                txtIntro.setVisibility(View.VISIBLE);
            }
            download_list_adapter = new Download_list_Adapter(Download_Display.this, DownloadArray);
            download_list_adapter.notifyDataSetChanged();
            listView.setAdapter(download_list_adapter);

            if (DownloadArray.size() > 1) {
                layCancelAll.setVisibility(View.VISIBLE);
            } else {
                layCancelAll.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!refreshAsynTask.isCancelled()) {
            refreshAsynTask.cancel(true);
        }
    }


    /**
     * Removes the row at position from the store and the list, restarts the Download service if
     * that row is the one in progress, then deletes its file when GetPath finds one; position must
     * be a valid index into DownloadArray.
     */
    public void cancel(int position) {
        String VideoPath = "" + DownloadArray.get(position).get("VideoPath");
        TempDownload.removeVideo(getApplicationContext(), VideoPath);
        DownloadArray.remove(position);
        download_list_adapter.notifyDataSetChanged();

        if (VideoPath.equals(Download.currentDownloadPath)) {
            refreshDownload();
        }
        String FileName = FileAvailable.GetPath(Path_Array,VideoPath);
        if (!FileName.equals("")) {
            File file = new File(FileName);
            if (file.exists()) {
                file.delete();
            }
        }

        // Same visibility rule as after a refresh: two or more remaining rows.
        if (DownloadArray.size() > 1) {
            layCancelAll.setVisibility(View.VISIBLE);
        } else {
            layCancelAll.setVisibility(View.GONE);
        }
    }

    /**
     * Every row leaves the store first, the service restarts once, and then each row's file is
     * deleted; the list view is emptied by detaching its adapter.
     */
    public void cancelAll() {
        layCancelAll.setVisibility(View.GONE);
        for (int i = 0; i < DownloadArray.size(); i++) {
            String VideoPath = "" + DownloadArray.get(i).get("VideoPath");
            TempDownload.removeVideo(getApplicationContext(), VideoPath);
        }
        refreshDownload();
        for (int i = 0; i < DownloadArray.size(); i++) {
            String VideoPath = "" + DownloadArray.get(i).get("VideoPath");
            String FileName = FileAvailable.GetPath(Path_Array,VideoPath);
            if (!FileName.equals("")) {
                File file = new File(FileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        listView.setAdapter(null);
    }

    /**
     * Cancels the download notification and the service's work, then stops and starts the Download
     * service; each step only logs its failure, so the later steps still run.
     */
    public void refreshDownload() {
        try {
            Download.cancelNotification(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new Download().cancelService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopService(new Intent(Download_Display.this, Download.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            startService(new Intent(Download_Display.this, Download.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast carries a percentage under DP, default 0, and a video path under PT;
            // only the first row whose VideoPath equals it is updated.
            int per = intent.getIntExtra("DP", 0);
            String DownloadPath = intent.getStringExtra("PT");

            for (int i = 0; i < DownloadArray.size(); i++) {
                HashMap<String, String> map = DownloadArray.get(i);
                String Path = "" + map.get("VideoPath");
                if (Path.equals(DownloadPath)) {
                    map.put("Per", "" + per);
                    DownloadArray.set(i, map);

                    download_list_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so progress reaches the list only while the
        // screen is in the foreground; the two calls must stay paired.
        registerReceiver(broadcastReceiver, new IntentFilter("com.download.completed"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }
}
