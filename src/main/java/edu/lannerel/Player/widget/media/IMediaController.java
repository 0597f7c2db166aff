/*
 * Declares the show, hide and wiring calls a player's control overlay must support, matching
 * android.widget.MediaController plus an extra showOnce(View).
 */
package edu.lannerel.Player.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    public void hide();

    public boolean isShowing();

    public void setAnchorView(View view);

    public void setEnabled(boolean enabled);

    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    public void show();

    public void show(int timeout);

    void showOnce(View view);
}
