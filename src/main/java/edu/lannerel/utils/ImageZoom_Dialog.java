/*
 * Full-screen dialog on a black background that shows one image from a URL. Picasso loads the
 * image into a TouchImageView, which handles the zoom and the pan.
 */
package edu.lannerel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.squareup.picasso.Picasso;

// Full-screen dialog showing one web image with pinch zoom; back closes it
public class ImageZoom_Dialog extends Dialog {
    String url;

    public ImageZoom_Dialog(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TouchImageView imageView = new TouchImageView(getContext());
        setContentView(imageView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // The dialog window wraps its content by default; this size makes it fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Spaces become %20 so a URL with spaces in a file name still loads; other characters are
        // left as they are.
        Picasso.get().load(url.replaceAll(" ", "%20")).into(imageView);
    }
}
