/*
 * Shows one event's date, title and image in a collapsing parallax header and loads that event's
 * gallery into a grid below it. onCreate reads the event fields from the launching intent's extras
 * and colours the header by a code. It then starts an EventsAsync task, which fetches the gallery
 * JSON by event id, fills the shared EventsArray and binds an Events_Gallery_Images_Adapter to the
 * grid. Each scroll change, plus one call after the first layout, runs myScrool, which moves,
 * fades and scales the header views from the scroll offset. onStop cancels the fetch and onStart
 * restarts it if no adapter was ever bound; tapping a tile opens the zoom screen with the raw
 * response and the tapped position.
 */
package edu.lannerel.concept;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import edu.lannerel.utils.GetDataFromSVC;
import edu.lannerel.utils.MyGridview;
import edu.lannerel.utils.OB;
import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Events_Gallery_Images extends AppCompatActivity implements ObservableScrollViewCallbacks {

    /**
     * A new empty list replaces this at the start of each fetch and is filled on the worker
     * thread; being static, it is shared by every instance of this screen.
     */
    public static ArrayList<HashMap<String, String>> EventsArray;
    MyGridview GridGallery;
    ImageView img;
    private ObservableScrollView mScrollView;
    private TextView mTitleView;
    private View mOverlayView;
    private View mImageView;
    private int mActionBarSize;
    private int mFlexibleSpaceImageHeight;
    String EventId = "";
    String theDay = "";
    String theYear = "";
    String theMonth = "";
    String DisplayText = "";
    String ImagePath = "";
    TextView txtTitle;
    /**
     * Raw response text of the last gallery fetch; it is empty until the task has run, and each
     * tap passes it whole to the zoom screen.
     */
    String Result = "";
    public static final String Key_ImageId = "ImageId";
    public static final String Key_GalleryImage = "GalleryImage";
    /**
     * Largest extra title scale, so the title is at most 1.3 times its size when the header is
     * fully open.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    TextView txtDay, txtMonth, txtYear;
    View layColor ;
    View layActionColor ;
    Events_Gallery_Images_Adapter events_gallery_images_adapter;
    EventsAsync eventsAsync;
    boolean isScroll = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events__gallery__images);
        SetStatusBar.set(Events_Gallery_Images.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Events_Gallery_Images.this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mActionBarSize = getResources().getDimensionPixelSize(R.dimen.actionbaar_size);
        mImageView = findViewById(R.id.img);
        mOverlayView = findViewById(R.id.overlay);
        layActionColor = findViewById(R.id.layActionColor);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        mTitleView = (TextView) findViewById(R.id.title);
        txtDay = (TextView) findViewById(R.id.txtDay);
        txtMonth = (TextView) findViewById(R.id.txtMonth);
        txtYear = (TextView) findViewById(R.id.txtYear);
        layColor = findViewById(R.id.layColor);
        // Scroll to the specified offset after layout
        ScrollUtils.addOnGlobalLayoutListener(mScrollView, new Runnable() {
            @Override
            public void run() {
                // Starting at an offset of flexibleRange puts the header in its collapsed state
                // when the screen opens.
                mScrollView.scrollTo(0, mFlexibleSpaceImageHeight - mActionBarSize);
            }
        });
        GridGallery = (MyGridview) findViewById(R.id.GridGallery);
        img = (ImageView) findViewById(R.id.img);
        txtTitle.setText("Event Gallery");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            EventId = b.getString("EID");
            theDay = b.getString("D");
            theMonth = b.getString("M");
            theYear = b.getString("Y");
            DisplayText = b.getString("T");
            ImagePath = b.getString("I");
            String bcolor = b.getString("C");
            txtDay.setText(theDay);
            txtYear.setText(theYear);
            txtMonth.setText(theMonth);
            mTitleView.setText(DisplayText);
            // The extra holds a path relative to the service base URL; spaces are encoded as %20
            // so Picasso gets a valid URL, e.g. "a b.jpg" becomes "a%20b.jpg".
            ImagePath = URLString.sServiceUrl + ImagePath;
            ImagePath = ImagePath.replaceAll(" ", "%20");
            Picasso.get().load(ImagePath).into(img);

            // The C extra picks one of four colour sets for the date block, overlay and action
            // bar; any other value keeps the layout's colours.
            if (bcolor.equals("1")) {
                layColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_1));
                mOverlayView.setBackgroundColor(getResources().getColor(R.color.clr_Events_1_BG));
                layActionColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_1_BG));
            } else if (bcolor.equals("2")) {
                layColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_2));
                mOverlayView.setBackgroundColor(getResources().getColor(R.color.clr_Events_2_BG));
                layActionColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_2_BG));
            } else if (bcolor.equals("3")) {
                layColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_3));
                mOverlayView.setBackgroundColor(getResources().getColor(R.color.clr_Events_3_BG));
                layActionColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_3_BG));
            } else if (bcolor.equals("4")) {
                layColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_4));
                mOverlayView.setBackgroundColor(getResources().getColor(R.color.clr_Events_4_BG));
                layActionColor.setBackgroundColor(getResources().getColor(R.color.clr_Events_4_BG));
            }

        }

        // Started after the extras are read because the task sends EventId; if no extras came, it
        // asks with an empty id.
        eventsAsync = new EventsAsync();
        eventsAsync.execute();
        GridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent in = new Intent(Events_Gallery_Images.this, Events_Gallery_Image_Zoom.class);
                Bundle b = new Bundle();
                b.putString("T", "1");
                // Result is the whole JSON text, so the zoom screen can rebuild the list itself;
                // CI is the tapped position as a string.
                b.putString("R", Result);
                b.putString("CI", position + "");
                b.putString("ET", DisplayText);
                in.putExtras(b);
                startActivity(in);
            }
        });
        mTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once the title has a measured height, since myScrool scales and places it
                // by getHeight(); the listener then removes itself so later layouts don't reset
                // the title to offset 0.
                myScrool(0);
                mTitleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), Events_Gallery_Images.this);
        // onStop cancelled the loading before the photos were shown: load them again
        if (eventsAsync.isCancelled() && events_gallery_images_adapter == null) {
            eventsAsync = new EventsAsync();
            eventsAsync.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the screen when DrawerAction.isBack() returns true; otherwise the press
        // is consumed here.
        if(DrawerAction.isBack()) { super.onBackPressed(); }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling lets onStart tell an interrupted load from a finished one.
        if (!eventsAsync.isCancelled()) { eventsAsync.cancel(true); }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
       myScrool(scrollY);
    }

    /**
     * Derives every header position from the offset sy alone, so a scroll and the first layout
     * give the same result. ScrollUtils.getFloat clamps its first argument to the given range.
     * With a 240 px flexible space and a 56 px action bar, flexibleRange is 184. At sy 92 the
     * overlay alpha is 0.5, the image moves up 46 px and scale1 is 1 + min(0.5, 0.3) = 1.3. At sy
     * 160 scale1 is 1 + 24/184, about 1.13, and from sy 184 on the alpha is 1 and scale1 is 1.
     */
    public void myScrool(int sy) {
        int scrollY = sy;
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        float flexibleRange2 = mFlexibleSpaceImageHeight - getResources().getDimensionPixelSize(R.dimen.actionbaar_size2);
        float actionFlexibleRange = mFlexibleSpaceImageHeight - getResources().getDimensionPixelSize(R.dimen.actionbaar_sizeTemp);

        int ms2 = (int) (mFlexibleSpaceImageHeight - mTitleView.getHeight() * 1.0);
        // Negative: the lowest the overlay may move, which leaves exactly mActionBarSize of it
        // visible at the top.
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        // Integer division makes the image and the date texts move at half the scroll speed for a
        // parallax effect, with the same floor as the overlay.
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(txtDay, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(txtMonth, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(txtYear, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));
        // The action bar colour fades in over its own range, based on actionbaar_sizeTemp, so it
        // can reach full opacity at a different offset than the overlay.
        ViewHelper.setAlpha(layActionColor, ScrollUtils.getFloat((float) scrollY / actionFlexibleRange, 0, 1));

        // Scale title text
        float scale1 = 1 + ScrollUtils.getFloat((flexibleRange - scrollY) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);
        // scale2 uses the range ending at actionbaar_size2 and only chooses the branch below; the
        // title itself is always scaled by scale1.
        float scale2 = 1 + ScrollUtils.getFloat((flexibleRange2 - scrollY) / flexibleRange2, 0, MAX_TEXT_SCALE_DELTA);
        int ms = (int) (mFlexibleSpaceImageHeight - mTitleView.getHeight() * scale1);
        int Y = (int) (mFlexibleSpaceImageHeight - mTitleView.getHeight() * scale2);

        Log.e("scrollY", " " + scrollY);
        Log.e("StopSize", " " + ms2);
        Log.e("Y", " " + Y);
        // ms2 is the title's top at scale 1 and Y its top at scale2. ms2 > Y while scale2 is still
        // above 1 by at least a pixel's worth, that is before the scroll reaches flexibleRange2;
        // past that point the else branch holds the title still.
        if (ms2 > Y) {
            isScroll = true;
            // A pivot at the top-left corner makes scaling grow the title right and down without
            // shifting its left edge.
            ViewHelper.setPivotX(mTitleView, 0);
            ViewHelper.setPivotY(mTitleView, 0);
            ViewHelper.setScaleX(mTitleView, scale1);
            ViewHelper.setScaleY(mTitleView, scale1);

            // Translate title text
            int maxTitleTranslationY = ms - scrollY;
            Log.e("titleTranslationY True", " " + maxTitleTranslationY);
            ViewHelper.setTranslationY(mTitleView, maxTitleTranslationY);
        } else {
            ViewHelper.setPivotX(mTitleView, 0);
            ViewHelper.setPivotY(mTitleView, 0);
            ViewHelper.setScaleX(mTitleView, scale1);
            ViewHelper.setScaleY(mTitleView, scale1);

            int titleTranslationY = ms - scrollY;
            Log.e("titleTranslationY Else", " " + titleTranslationY);
            // A fixed 2 px translation whatever the scroll, so once collapsed the title stays at
            // the top while still scaled by scale1.
            ViewHelper.setTranslationY(mTitleView, 2);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    private class EventsAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // A fresh list on each run, so a restart after onStop doesn't add the same images
            // twice.
            EventsArray = new ArrayList<HashMap<String, String>>();
            List list = new ArrayList();
            list.add(OB.SetData("EventId", EventId));
            Log.e("EventId EventsImages", "-" + EventId);
            // A blocking call on the worker thread; the request body is the toString() of a list
            // holding the single EventId entry.
            Result = GetDataFromSVC.GetData("ED", list.toString(), "storeApp_GetEventGalleryImg");
            Log.e("Result EventsImages", " " + Result);
            try {
                JSONObject jsonObject = new JSONObject(Result);
                // A response without ECOUNT yields an empty grid. Any exception, such as a
                // response that isn't JSON or an item missing a key, is logged, and the list keeps
                // the items added before it.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jArry = jsonObject.getJSONArray("ECOUNT");
                    Log.e("Size EventsImages", " " + jArry.length());
                    for (int i = 0; i < jArry.length(); i++) {
                        JSONObject obj = jArry.getJSONObject(i);
                        HashMap<String, String> eventsMap = new HashMap<String, String>();
                        eventsMap.put(Key_GalleryImage, obj.getString(Key_GalleryImage));
                        eventsMap.put(Key_ImageId, obj.getString(Key_ImageId));
                        EventsArray.add(eventsMap);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread only for a task that wasn't cancelled; creating the adapter
            // here is what marks the load as done for onStart.
            events_gallery_images_adapter = new Events_Gallery_Images_Adapter(Events_Gallery_Images.this, EventsArray);
            events_gallery_images_adapter.notifyDataSetChanged();
            GridGallery.setAdapter(events_gallery_images_adapter);
            GridGallery.setExpanded(true);
        }
    }

}
