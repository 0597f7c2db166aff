/*
 * Resolves the topic's video path from TempData.TopicMap to a local file and plays it in a
 * VideoView with media controls, keeping the screen on. The position is held in the static
 * TempData.PlayerDuration: onPause saves it, onPrepared seeks back to it, and onCreate resets it
 * for a new play. The first time playback starts, the topic is marked watched in MyDatabaseHelper.
 * Completion or a playback error closes the screen.
 */
package edu.lannerel.concept;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import edu.lannerel.utils.FileAvailable;
import edu.lannerel.utils.StoregePath2;
import edu.lannerel.utils.ToastMsg;

// Plays the downloaded video of TempData.TopicMap (chosen in Topic_List).
// TempData.PlayerVideoPath is the file playing, TempData.PlayerDuration the position reached in it (ms).
public class VideoPlayer_Activitty extends AppCompatActivity {

    VideoView videoView;
    String sVideoPath = "";
    /**
     * Ensures watchTopic writes to the database once per activity instance, even if onPrepared
     * fires more than once.
     */
    boolean isWatched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TempData.Activity_Array.add(this);

        String VideoPath = "" + TempData.TopicMap.get(DBClass.C_T_VideoPath);
        sVideoPath = FileAvailable.GetPath(StoregePath2.getPath(getApplicationContext()), VideoPath);
        Log.e("Player Path", "-" + sVideoPath);
        // An empty path is treated as "not downloaded yet".
        if (sVideoPath.equals("")) {
            ToastMsg.mToastMsg(getApplicationContext(), "Please First Download this video", 1);
            finish();
            // Returning here skips setting up the player on an activity that is already finishing.
            return;
        }

        // a new play starts at 0; a re-created player (rotation) goes on where it was
        if (savedInstanceState == null || !sVideoPath.equals(TempData.PlayerVideoPath)) {
            TempData.PlayerDuration = 0;
        }
        TempData.PlayerVideoPath = sVideoPath;

        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Position 0 skips the seek; a saved 42000 ms resumes 42 s in.
                if (TempData.PlayerDuration > 0) {
                    videoView.seekTo(TempData.PlayerDuration);
                }
                videoView.start();
                watchTopic();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The full length is stored, so the recorded position marks the video as played to
                // the end.
                TempData.PlayerDuration = videoView.getDuration();
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastMsg.mToastMsg(getApplicationContext(), "Can't play this video", 1);
                finish();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        videoView.setVideoPath(sVideoPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is null when onCreate ended early. A position of 0 (not started yet) is
        // ignored so it does not overwrite the resume point.
        if (videoView != null && videoView.getCurrentPosition() > 0) {
            TempData.PlayerDuration = videoView.getCurrentPosition();
        }
    }

    public void watchTopic() {
        if (isWatched) {
            return;
        }
        isWatched = true;
        try {
            MyDatabaseHelper myDatabaseHelper = new MyDatabaseHelper(getApplicationContext());
            // Writes "1" for this topic id as its watched value.
            myDatabaseHelper.watchTopic(TempData.TopicMap.get(DBClass.C_T_TopicId), "1");
            myDatabaseHelper.closeDB();
            myDatabaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
