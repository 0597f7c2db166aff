/*
 * Builds one zoomable image page for each entry of the list it is given, loading each photo from
 * the service URL with Picasso. It keeps a reference to the caller's list rather than a copy, so
 * getCount follows that list. The pager calls instantiateItem and destroyItem to add and remove
 * pages as the user swipes.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.TouchImageView;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;

public class Events_Gallery_Image_Zoom_Adapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Activity _activity;
    private ArrayList<HashMap<String, String>> _imagePaths;
    Bitmap mBitmap = null;

    public Events_Gallery_Image_Zoom_Adapter(Activity activity, ArrayList<HashMap<String, String>> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout root as the page key, so this check and
        // destroyItem both need that root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        mBitmap = null;
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.image_zoom_adapter, container, false);
        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.img);
        String link = "";

        String GalleryImage = this._imagePaths.get(position).get(Events_Gallery_Image_Zoom.Key_GalleryImage);
        link += GalleryImage;

        // Same URL rule as the activity's buttons: the service base plus the stored path, with
        // spaces encoded as %20.
        String FullUrl = URLString.sServiceUrl + link;
        FullUrl = FullUrl.replaceAll(" ", "%20");
        // The loading logo is shown while the photo downloads and stays in place if the download
        // fails.
        Picasso.get().load(FullUrl).error(R.drawable.loddinglogo).placeholder(R.drawable.loddinglogo).into(imgDisplay);
        Log.e("URL", " " + FullUrl);
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
