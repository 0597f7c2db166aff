/*
 * Shows the photos of one event in a swipeable, zoomable pager and lets the user save or share the
 * photo on screen. onCreate reads the launch extras. GalleryAsync then turns the "R" extra into
 * the static EventsArray list of id/path maps and hands it to Events_Gallery_Image_Zoom_Adapter.
 * Both buttons look up the current page's path in EventsArray. If that file is not on disk yet,
 * they set FullUrl and isShare and load the image into the Picasso target, whose callback calls
 * saveImage and, for sharing, ShareImage. saveImage records the saved path in strDownloadedFile
 * and, once the media scan finishes, offers a snackbar whose Open action uses uriImage.
 */
package edu.lannerel.concept;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import edu.lannerel.utils.SetStatusBar;
import edu.lannerel.utils.ToastMsg;
import edu.lannerel.utils.URLString;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Events_Gallery_Image_Zoom extends AppCompatActivity {

    TextView txtTitle;
    ViewPager pager;
    GalleryAsync GalleryAsync;
    /**
     * Rebuilt by every GalleryAsync run and handed to the adapter as the same list, so the button
     * handlers can index it with the pager's current position.
     */
    public static ArrayList<HashMap<String, String>> EventsArray;
    public static final String Key_ImageId = "ImageId";
    public static final String Key_GalleryImage = "GalleryImage";
    String Result = "", Type = "";
    Events_Gallery_Image_Zoom_Adapter events_gallery_image_zoom_adapter;
    int currentItem = 0;
    ImageView imgDownload, imgShare;
    String StudentId = "";

    String imageId = "";
    Bitmap myBitmap = null;
    String FullUrl = "";
    /**
     * Set by a button just before each Picasso load and read in onBitmapLoaded to decide whether
     * the saved file is also shared.
     */
    boolean isShare = false;

    /**
     * Kept in a field because Picasso holds targets only weakly; a target created inside the click
     * handler could be collected before the bitmap arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            myBitmap = bitmap;
            // saveImage returns "" when writing fails, so sharing is skipped for a file that was
            // never written.
            String path = saveImage(FullUrl);
            if (isShare && !path.equals(""))
                ShareImage(path);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    String EventTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events__gallery__image__zoom);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        // Registers this activity in the shared list kept by TempData.
        TempData.Activity_Array.add(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        pager = (ViewPager) findViewById(R.id.pager);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        txtTitle.setText("Event Gallery");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "T" picks how "R" is read: "3" means R is one image path, "1" means a JSON gallery
            // with GalleryImage fields, and any other value means JSON with ImagePath fields.
            Type = bundle.getString("T");
            Result = bundle.getString("R");

            // A single image only has page 0, so any "CI" extra is ignored.
            if (Type.equals("3"))
                currentItem = 0;
            else {
                try {
                    // A missing "CI" extra makes parseInt(null) throw NumberFormatException, so
                    // that case also falls back to the first page.
                    currentItem = Integer.parseInt(bundle.getString("CI"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    currentItem = 0;
                }
            }

            try {
                // Appending "" turns a missing title into the text "null", which ShareImage treats
                // like an empty title.
                EventTitle = bundle.getString("ET") + "";
            } catch (Exception e) {
                e.printStackTrace();
                EventTitle = "";
            }
        }

        GalleryAsync = new GalleryAsync();
        GalleryAsync.execute();

        // Keeps up to three pages on each side of the current one alive, so neighbouring photos
        // are already loaded when swiping.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to save or share until the photos are in
                if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0)
                    return;
                int pos = pager.getCurrentItem();
                HashMap<String, String> resultp = EventsArray.get(pos);
                String imagePath = resultp.get(Events_Gallery_Image_Zoom.Key_GalleryImage);
                // Keeps the leading slash. For a path "/uploads/a b.jpg", imgName is "/a b.jpg",
                // and after the %20 replacement below the check looks for dir + "/a%20b.jpg". That
                // is the name saveImage gives the file, because it takes the name from the already
                // encoded URL.
                String imgName = imagePath.substring(imagePath.lastIndexOf("/"), imagePath.length());
                String encodedPath = URLString.getImagePathShow(getApplicationContext()) + imgName;
                File newdir = new File(URLString.getImagePathShow(getApplicationContext()));
                if (!newdir.exists())
                    newdir.mkdirs();
                encodedPath = encodedPath.replaceAll(" ", "%20");
                File newdeepdir = new File(encodedPath);
                // An existing file means this photo was saved before, so it is not downloaded
                // again.
                if (newdeepdir.exists()) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Image Already Downloaded", 1);
                } else {
                    FullUrl = URLString.sServiceUrl + imagePath;
                    FullUrl = FullUrl.replaceAll(" ", "%20");
                    isShare = false;
                    // The file is written later, in target.onBitmapLoaded; if the load fails,
                    // nothing is saved and no message is shown.
                    Picasso.get().load(FullUrl).into(target);
                }
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to save or share until the photos are in
                if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0)
                    return;
                int pos = pager.getCurrentItem();
                HashMap<String, String> resultp = EventsArray.get(pos);

                String imagePath = resultp.get(Events_Gallery_Image_Zoom.Key_GalleryImage);
                String imgName = imagePath.substring(imagePath.lastIndexOf("/"), imagePath.length());
                String encodedPath = URLString.getImagePathShow(getApplicationContext()) + imgName;
                File newdir = new File(URLString.getImagePathShow(getApplicationContext()));
                if (!newdir.exists())
                    newdir.mkdirs();
                encodedPath = encodedPath.replaceAll(" ", "%20");
                File newdeepdir = new File(encodedPath);
                // Shares the stored copy at once; otherwise the photo is downloaded, saved and
                // shared from the target callback.
                if (newdeepdir.exists()) {
                    ShareImage(encodedPath);
                } else {
                    FullUrl = URLString.sServiceUrl + imagePath;
                    FullUrl = FullUrl.replaceAll(" ", "%20");
                    isShare = true;
                    Picasso.get().load(FullUrl).into(target);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerAction.Config(getWindow().getDecorView(), this);
    }

    @Override
    public void onBackPressed() {
        // The back key only closes the screen when DrawerAction.isBack() returns true.
        if (DrawerAction.isBack())
            super.onBackPressed();
    }

    public void ShareImage(String FilePath) {

        File NewFile = new File(FilePath);
        if (NewFile.exists()) {
            // The authority must match a FileProvider declared for this package, and the read
            // grant lets the chosen app open the content URI.
            Uri PathUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", NewFile);
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setType("image/png");
            String Appname = getApplicationInfo().loadLabel(getPackageManager()).toString();
            // "null" arrives when no "ET" extra was given; see onCreate.
            if (EventTitle.equals("") || EventTitle.equals("null")) {
                intentShareFile.putExtra(Intent.EXTRA_TEXT, "share from " + Appname);
            } else {
                intentShareFile.putExtra(Intent.EXTRA_TEXT, EventTitle + " - share from " + Appname);
            }
            intentShareFile.putExtra(Intent.EXTRA_STREAM, PathUri);
            startActivity(Intent.createChooser(intentShareFile, "Share"));
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Oops! Image Not Found Please try Again", 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from running, so the pager is not touched after the
        // screen is gone.
        if (!GalleryAsync.isCancelled()) {
            GalleryAsync.cancel(true);
        }
    }

    private class GalleryAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            // A new list on each run. On a JSON error it stays empty or partly filled, and
            // onPostExecute shows whatever was parsed.
            EventsArray = new ArrayList<HashMap<String, String>>();

            if (Type.equals("3")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_ImageId, "0");
                map.put(Key_GalleryImage, Result);
                EventsArray.add(map);
            } else {
                try {
                    JSONArray arr;
                    JSONObject jObj = new JSONObject(Result);
                    // Without an "ECOUNT" array the list stays empty.
                    if (jObj.has("ECOUNT")) {
                        arr = jObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jobj = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_ImageId, jobj.getString("ImageId"));
                            // Each entry keeps its id plus one path, taken from GalleryImage for
                            // type "1" and from ImagePath otherwise.
                            if (!Type.equals("1")) {
                                map.put(Key_GalleryImage, jobj.getString("ImagePath"));
                            } else
                                map.put(Key_GalleryImage, jobj.getString("GalleryImage"));
                            EventsArray.add(map);
                        }
                    }
                } catch (Exception error) {
                    Log.e("Error", error.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.e("Size", EventsArray.size() + "");
            events_gallery_image_zoom_adapter = new Events_Gallery_Image_Zoom_Adapter(Events_Gallery_Image_Zoom.this, EventsArray);
            events_gallery_image_zoom_adapter.notifyDataSetChanged();
            pager.setAdapter(events_gallery_image_zoom_adapter);
            // ViewPager clamps the index to its range, so a "CI" past the last photo selects the
            // last one.
            pager.setCurrentItem(currentItem, true);

            // No images were parsed, nothing is selected
            if (EventsArray.isEmpty())
                return;

            // Reads the page back from the pager rather than using currentItem, because the index
            // may have been clamped.
            int pos = pager.getCurrentItem();
            HashMap<String, String> resultp = EventsArray.get(pos);
            // imageId holds the id of the first page shown.
            imageId = resultp.get(Key_ImageId);
        }
    }

    String strDownloadedFile = "";

    Uri uriImage;

    public String saveImage(String FullUrl) {
        // FullUrl is already encoded, so a name such as "a%20b.jpg" is kept as the file name.
        String imgName = FullUrl.substring(FullUrl.lastIndexOf("/") + 1, FullUrl.length());
        String path = "";
        File newdir = new File(URLString.getImagePathShow(getApplicationContext()));
        if (!newdir.exists())
            newdir.mkdirs();
        File myDir = new File(newdir, imgName);
        if (!myDir.exists()) {
            myDir.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(myDir);
            // Written as JPEG at quality 90, whatever extension the name carries.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // This is the path the button handlers test for and the one ShareImage opens.
            path = URLString.getImagePathShow(getApplicationContext()) + "/" + imgName;
            // Remembered so the scan callback and OpenImageListener refer to the latest save.
            strDownloadedFile = path;
            final String strmsg = "Saved To: /ConceptSchool/Images/" + imgName;
            MediaScannerConnection.scanFile(this, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e("ExternalStorage", "Scanned " + path + ":");
                            Log.e("strDownloadedFile", "--" + strDownloadedFile);
                            Log.e("ExternalStorage", "-> uri=" + uri);

                            // Only the scan of the latest save shows the snackbar, so an older
                            // scan that finishes late does not offer the wrong file.
                            if (path.equals(strDownloadedFile)) {
                                // Content URI from the media scanner, later opened by
                                // OpenImageListener.
                                uriImage = uri;
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.layMainLay), strmsg, Snackbar.LENGTH_LONG);
                                snackbar.setAction("Open", new OpenImageListener());
                                snackbar.show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Opens the last scanned image in a viewer app chosen by the system.
     */
    public class OpenImageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e("strDownloadedFile", "-" + strDownloadedFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Uses uriImage from the media scan; strDownloadedFile is only logged.
            intent.setDataAndType(uriImage, "image/*");
            startActivity(intent);
        }
    }
}
