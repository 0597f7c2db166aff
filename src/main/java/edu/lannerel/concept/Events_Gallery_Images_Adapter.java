/*
 * Binds gallery entries, each a map holding a GalleryImage path, to square image tiles in a grid.
 * The constructor derives one tile size in dp from the screen width. Each view holder applies that
 * size to its tile layout once, when the view is inflated. getView then loads the entry's image
 * into the holder's ImageView with Picasso, showing a loading drawable while it is pending and on
 * error.
 */
package edu.lannerel.concept;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import edu.lannerel.utils.ConverPIXtoDPI;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;

public class Events_Gallery_Images_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    Float mSize;
    float dpHeight, dpWidth;

    public Events_Gallery_Images_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        mSize = 0f;
        DisplayMetrics displayMetrics = a.getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        Log.e("Height", " " + dpHeight);
        Log.e("Width", " " + dpWidth);
        try{
            String w = dpWidth + "";
            // the width's hundreds of dp: a tile of about 100 dp each
            String s = w.substring(0, w.indexOf(".") - 2);
            // Divides the width by that count: 411.43 dp gives s "4" and 102.86 dp, and 1280 dp
            // gives "12" and about 106.67 dp. Below 100 dp of width the substring end is zero or
            // negative, the parse fails, and the catch falls back to 100.
            mSize =  dpWidth / Integer.parseInt(s);
            Log.e("s", " " + s);
            Log.e("mSize", " " + mSize);
            if (mSize < 100) {
                mSize = 100f;
            }
        }catch (Exception e){
            e.printStackTrace();
            mSize = 100f;
        }
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View vi, ViewGroup parent) {
         MyHolderView holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.event_gallery_images_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);
        String loc=map.get(Events_Gallery_Images.Key_GalleryImage);
        // Builds the URL as the event header does: the base service URL plus the relative path,
        // with spaces as %20.
        loc=URLString.sServiceUrl+loc;
        loc=loc.replaceAll(" ","%20");

        Picasso.get().load(loc).placeholder(R.drawable.loddinglogo).error(R.drawable.loddinglogo).into(holder.img);
        return vi;
    }

    class MyHolderView {
        ImageView img;
        LinearLayout lay;

        MyHolderView(View v) {
            img=(ImageView)v.findViewById(R.id.img);
            lay=(LinearLayout)v.findViewById(R.id.lay);
            // Tile width and height both come from the rounded mSize passed through
            // ConverPIXtoDPI.PIXtoDPI. They are set only when a view is inflated, and recycled
            // views keep them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConverPIXtoDPI.PIXtoDPI(activity,Math.round(mSize)), ConverPIXtoDPI.PIXtoDPI(activity,Math.round(mSize)));
            lay.setGravity(Gravity.CENTER);
            lay.setLayoutParams(lp);
        }
    }
}
