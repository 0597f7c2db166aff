/*
 * Robolectric tests follow the event gallery from Home's tile through the event list, one event's
 * photo grid and the full-screen photo pager, checking shown text, started intents and decoded
 * bitmaps. events() opens and populates the list, and photos() taps a row and waits for the grid's
 * adapter. The pager test uses drag() to build swipe and pinch gestures and shown() to find the
 * visible page. hold() and release() share the held list to park AsyncTask work so taps can happen
 * before loading ends; a hold() must be followed by release() or the parked tasks never run.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import edu.lannerel.utils.TouchImageView;
import edu.lannerel.utils.URLString;

/**
 * Installs PhoneMediaScanner for every test here, so code that scans a saved file gets its
 * completion callback at once, on the calling thread.
 */
@Config(shadows = GalleryTest.PhoneMediaScanner.class)
public class GalleryTest extends AppTest {

    /** The phone's media scanner: reports each scanned file back with its uri, as a phone does when done. */
    @Implements(MediaScannerConnection.class)
    public static class PhoneMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // One callback per path, in array order, before scanFile returns; mimeTypes is not
            // read.
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    /** Home's "Event/Gallery" tile, the events listed. */
    private Event_Gallery events() {
        // home(true) is the same call HomeTest's student tests use.
        Home home = home(true);
        home.getWindow().getDecorView().findViewWithTag("Event/Gallery").performClick();
        Event_Gallery gallery = next(home, Event_Gallery.class);
        ListView list = gallery.findViewById(R.id.ListEvents);
        // The adapter appears only after the events load in the background, so rows can't be
        // touched before this.
        waitFor(() -> list.getAdapter() != null);
        // Lays out the ListView's rows so getChildAt(row) returns a real view for the clicks that
        // follow.
        shadowOf(list).populateItems();
        return gallery;
    }

    /** Taps the event at row and returns its photos, loaded. */
    private Events_Gallery_Images photos(Event_Gallery gallery, int row) {
        ListView list = gallery.findViewById(R.id.ListEvents);
        // row is passed as both the position and the id of the click.
        list.performItemClick(list.getChildAt(row), row, row);
        Events_Gallery_Images photos = next(gallery, Events_Gallery_Images.class);
        GridView grid = photos.findViewById(R.id.GridGallery);
        waitFor(() -> grid.getAdapter() != null);
        return photos;
    }

    /**
     * Builds the block the list shows for a date: day number, full English month name and year,
     * each ending in a newline. Locale.ENGLISH keeps the month name independent of the default
     * locale.
     */
    private static String date(LocalDate day) {
        return day.getDayOfMonth() + "\n" + day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "\n"
                + day.getYear() + "\n";
    }

    @Test
    public void eventsShowDateTitleCoverAndCountAndOpenVideoOrPhotos() {
        Event_Gallery gallery = events();
        LocalDate today = LocalDate.now();
        // Three events relative to today: a week ahead, 10 and 30 days back. A "2" line precedes
        // the title of the two events with photos; the event 10 days back has none.
        assertEquals("Event Gallery\n" + date(today.plusDays(7)) + "2\nSports Day\n"
                + date(today.minusDays(10)) + "Annual Day Celebration\n"
                + date(today.minusDays(30)) + "2\nScience Fair\n", text(gallery));
        ListView list = gallery.findViewById(R.id.ListEvents);
        ImageView cover = list.getChildAt(0).findViewById(R.id.img);
        // The cover decodes asynchronously; only a decoded bitmap passes the instanceof check.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);

        // Row 1 holds the video event: its tap starts ACTION_VIEW with the video link instead of
        // the photo grid.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent video = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=annualday", video.getDataString());
        // Row 2 must open the photo screen; photos() fails on the wrong screen or a grid that
        // never gets an adapter.
        photos(gallery, 2);
    }

    /** AsyncTasks wait, as on a busy phone, until {@link #release()}. */
    private final List<Runnable> held = new ArrayList<>();

    private void hold() {
        // Every AsyncTask executed from now on is stored in held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    private void release() {
        // The executor is restored before draining, so tasks submitted later also run; each held
        // task then starts on its own thread, and clearing lets a later hold() start empty.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        held.forEach(task -> new Thread(task).start());
        held.clear();
    }

    /** Opens the screen that a tap on from started, and leaves it (another app in front) and returns while it loads. */
    private <T extends Activity> T leftWhileLoading(Activity from, Class<T> screen, Function<T, Object> task) {
        // One-slot array so the lambda can hand back the intent it polled.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity pops the queue, so polling until non-null consumes the intent the
        // tap started.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        hold();
        // The screen is built while hold() is in force, so its loading tasks are parked; it is
        // then paused and stopped before any of them runs, as when another app comes to the front.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent[0]).setup().pause().stop();
        release();
        // Waits, with the screen still stopped, until the task the caller picks from it reports
        // done.
        waitFor(() -> AttendanceTest.done(task.apply(controller.get())));
        // Bringing the stopped screen back must show what finished loading while it was hidden.
        return controller.restart().start().resume().get();
    }

    @Test
    public void eventsAndPhotosLeftWhileLoadingLoadOnReturn() {
        Home home = home(true);
        home.getWindow().getDecorView().findViewWithTag("Event/Gallery").performClick();
        Event_Gallery gallery = leftWhileLoading(home, Event_Gallery.class, screen -> screen.eventsAsync);
        ListView list = gallery.findViewById(R.id.ListEvents);
        waitFor(() -> list.getAdapter() != null);
        // The same three events the first test lists.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The photo screen also names its loader eventsAsync.
        Events_Gallery_Images photos = leftWhileLoading(gallery, Events_Gallery_Images.class, screen -> screen.eventsAsync);
        GridView grid = photos.findViewById(R.id.GridGallery);
        waitFor(() -> grid.getAdapter() != null);
        // Row 0, the first event, has two photos.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void anEventsPhotosShowUnderItsDateAndTitle() {
        Events_Gallery_Images photos = photos(events(), 2);
        assertEquals("Event Gallery\n" + date(LocalDate.now().minusDays(30)) + "Science Fair\n", text(photos));
        GridView grid = photos.findViewById(R.id.GridGallery);
        assertEquals(2, grid.getAdapter().getCount());
        // a tablet's row holds ten tiles or more, as a phone's holds three
        int tile = grid.getAdapter().getView(0, null, grid).findViewById(R.id.lay).getLayoutParams().width;
        int width = photos.getResources().getDisplayMetrics().widthPixels;
        // Both values are in pixels; for example a 1280-pixel screen allows a tile of at most 128
        // pixels. The message shows both numbers on failure.
        assertTrue(tile + " of " + width, tile * 10 <= width);
        for (int i = 0; i < 2; i++) {
            ImageView photo = grid.getAdapter().getView(i, null, grid).findViewById(R.id.img);
            // Each of the two photos must decode into a bitmap.
            waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        }
    }

    /** One finger {x, y} or two {x0, y0, x1, y1} moving across the view from their first to their last place. */
    private static void drag(View view, float[] from, float[] to) {
        // Four coordinates give two fingers; two give one.
        int fingers = from.length / 2;
        long down = SystemClock.uptimeMillis();
        // Eleven events 20 ms apart: down at step 0, moves at steps 1 to 9, up at step 10, 200 ms
        // in all.
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
            for (int f = 0; f < fingers; f++) {
                props[f] = new MotionEvent.PointerProperties();
                props[f].id = f;
                coords[f] = new MotionEvent.PointerCoords();
                // Linear interpolation; a finger going from x 30 to 250 is at 30 + 220 * 5 / 10 =
                // 140 on step 5.
                coords[f].x = from[2 * f] + (to[2 * f] - from[2 * f]) * step / 10;
                coords[f].y = from[2 * f + 1] + (to[2 * f + 1] - from[2 * f + 1]) * step / 10;
            }
            long time = down + step * 20L;
            if (step == 0 || step == 10) {
                int first = step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
                // 1 << 8 puts pointer index 1 into the action's pointer-index bits, making this
                // the second finger's down or up.
                int second = (step == 0 ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP) | 1 << 8;
                // The second finger lifts before the first, and at the start it joins after the
                // first went down alone, the order a real two-finger touch has.
                if (step == 10 && fingers == 2) {
                    view.dispatchTouchEvent(MotionEvent.obtain(down, time, second, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                }
                // With a count of 1 only the first pointer's properties and coords are sent.
                view.dispatchTouchEvent(MotionEvent.obtain(down, time, first, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                if (step == 0 && fingers == 2) {
                    view.dispatchTouchEvent(MotionEvent.obtain(down, time, second, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                }
            } else {
                view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, fingers, props, coords,
                        0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        // Runs work the gesture posted, such as the pager settling onto its new page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the pager shows. */
    private static TouchImageView shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, each the pager's width, so the one whose left edge is
            // currentItem times that width is the page in view.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.img);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void photoPagerSwipesZoomsSavesOpensAndShares() {
        Events_Gallery_Images photos = photos(events(), 0);
        GridView grid = photos.findViewById(R.id.GridGallery);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Holding before the zoom screen starts keeps its photos from loading, so the taps below
        // happen while nothing is in yet.
        hold();
        Events_Gallery_Image_Zoom zoom = next(photos, Events_Gallery_Image_Zoom.class);
        // taps before the photos are in: nothing to save or share yet
        tap(zoom, R.id.imgDownload);
        tap(zoom, R.id.imgShare);
        // Neither tap started an activity.
        assertNull(shadowOf(zoom).getNextStartedActivity());
        release();
        ViewPager pager = zoom.findViewById(R.id.pager);
        // Both pages are built once the released tasks finish.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
        // The pager opens at the tapped tile, index 1.
        assertEquals(1, pager.getCurrentItem());

        // A one-finger swipe 220 pixels to the right pages back to the first photo.
        drag(pager, new float[]{30, 200}, new float[]{250, 200});
        assertEquals(0, pager.getCurrentItem());
        TouchImageView photo = shown(pager);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        float[] before = new float[9], after = new float[9];
        photo.getImageMatrix().getValues(before);
        // The fingers start about 283 pixels apart and end about 424 apart, a 1.5 spread, so the
        // asserted zoom must exceed 1.2.
        drag(photo, new float[]{60, 100, 260, 300}, new float[]{10, 50, 310, 350});
        photo.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] + " after " + before[Matrix.MSCALE_X],
                after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.2f);

        tap(zoom, R.id.imgDownload);
        // The first photo is saved under the app's image folder as sports_day_1.jpg.
        File saved = new File(URLString.getImagePathShow(zoom) + "/sports_day_1.jpg");
        // The save runs off the main thread; a file of nonzero length marks it done.
        waitFor(() -> saved.length() > 0);
        assertEquals("Saved To: /ConceptSchool/Images/sports_day_1.jpg", ((TextView) zoom.findViewById(
                com.google.android.material.R.id.snackbar_text)).getText().toString());
        View open = zoom.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Open", ((TextView) open).getText().toString());
        // The snackbar's Open action views the saved file as an image.
        open.performClick();
        Intent view = shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("image/*", view.getType());
        // Saving the same photo again only shows a toast.
        tap(zoom, R.id.imgDownload);
        assertEquals("Image Already Downloaded", ShadowToast.getTextOfLatestToast());

        tap(zoom, R.id.imgShare);
        shared(zoom, saved);
        // a photo not saved yet is saved, then shared
        pager.setCurrentItem(1);
        tap(zoom, R.id.imgShare);
        shared(zoom, new File(URLString.getImagePathShow(zoom) + "/sports_day_2.jpg"));
    }

    /** The share chooser opened with the saved photo, which the app that receives it can open. */
    private void shared(Activity zoom, File saved) {
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(zoom).getNextStartedActivity()) != null);
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sports Day - share from "));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo must go out as a content uri rather than a file uri; the message shows the uri
        // on failure.
        assertEquals(stream.toString(), "content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Queries the uri as the receiving app would; the try closes the cursor.
        try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // Name and size from the provider must match the file on disk.
            assertEquals(saved.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
