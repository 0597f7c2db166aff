/*
 * Robolectric tests of lesson videos: the content database that Download_DB downloads, browsing
 * through Subject, Chapter_Activity and Topic_List, the Download service with its queue screen
 * Download_Display, and VideoPlayer_Activitty. Screens are followed through their started intents
 * with next and pick, and list rows are read back as text. Network faults are staged by pointing
 * URLString.sServiceUrl at a local socket server from heldNetwork, which sends a fixed reply and
 * keeps its connections open until drop restores the service address. Downloads run when the
 * Download service is built from the intent the app started, and the test waits until it stops
 * itself; holdDownloads parks that service's tasks on the network latch until restart releases
 * them.
 */
package edu.lannerel.concept;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import edu.lannerel.utils.MySession;
import edu.lannerel.utils.StoregePath2;
import edu.lannerel.utils.URLString;

/** Lesson videos: the content database, subjects, chapters and topics, downloads and the player. */
@Config(shadows = VideoTest.PlatformVideoView.class)
public class VideoTest extends AppTest {

    /** The platform's VideoView, which opens a MediaPlayer (Robolectric's ShadowVideoView never does). */
    @Implements(VideoView.class)
    public static class PlatformVideoView extends ShadowSurfaceView {
    }

    /**
     * A one-count latch: tasks submitted while holdDownloads overrides the executor wait on it,
     * and restart counts it down so that they run.
     */
    private final CountDownLatch network = new CountDownLatch(1);
    /**
     * Sockets accepted by heldNetwork's server. A copy-on-write list is used because the accept
     * thread adds to it and later walks it while the test thread polls its size in waitFor.
     */
    private final List<Socket> held = new CopyOnWriteArrayList<>();

    /** Statics as a new app process has them (earlier tests' storage roots and download stay in them). */
    @Before
    public void freshProcess() {
        StoregePath2.String_Array.clear();
        Download.currentDownloadPath = "";
    }

    @Test
    public void contentDatabaseKeepsWatchMarksAndStoresTheVideoKeys() {
        Home home = home(true);
        // the served database has no keys: the first start stored them from storeA_GetVideoKey
        assertEquals("M8K101", topic("10111", "TName"));
        // Local changes made before the update: a watch mark for topic 10111, which the update
        // must keep, and an old key given through updateTopic.
        MyDatabaseHelper db = new MyDatabaseHelper(app);
        db.watchTopic("10111", "1");
        db.updateTopic("1021", "old key");
        db.close();

        tap(home, R.id.imgMenu);
        tap(home, R.id.txtMenuUpdateAnimation);
        // The menu item starts Download_DB, which starts Home again when it succeeds; next is
        // called twice to follow both started screens.
        next(next(home, Download_DB.class), Home.class);
        assertEquals("Update Data Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1", topic("10111", "Watch"));
        assertEquals("S8K102", topic("10211", "TName"));

        // a newer content version on the service than the app has: Home's sync fetches it again
        MySession.setDBVersion(app, "0");
        // With the stored version at 0, the service's version is newer, so a new Home starts
        // Download_DB again; afterwards the stored version is 1 and the watch mark is still there.
        next(next(open(Home.class), Download_DB.class), Home.class);
        assertEquals(1, MySession.getDBVersion(app));
        assertEquals("1", topic("10111", "Watch"));
    }

    @Test
    public void aFailedContentDatabaseUpdateKeepsTheInstalledOne() throws Exception {
        Home home = home(true);
        MyDatabaseHelper db = new MyDatabaseHelper(app);
        db.watchTopic("10111", "1");
        db.close();

        // the service answers the update with an error page
        URLString.sServiceUrl = service.url() + "/gone";
        Download_DB update = update(home);
        // The update runs off the main thread, so the test polls until Download_DB finishes before
        // it reads the toast.
        waitFor(update::isFinishing);
        assertEquals("!Oops Something Went Wrong Please Try again.", ShadowToast.getTextOfLatestToast());

        // the connection drops partway through the download
        ShadowToast.reset();
        // The reply announces 100000 bytes and sends 4096, so the download reads part of the body
        // and then waits for more. ISO-8859-1 encodes each character as one byte, so the header
        // and body go out exactly as written.
        ServerSocket cut = heldNetwork(("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n" + "x".repeat(4096))
                .getBytes(StandardCharsets.ISO_8859_1));
        Download_DB again = update(home);
        // The progress text shows the download under way before the connection is cut.
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("% Updating..."));
        drop(cut);
        waitFor(again::isFinishing);
        assertEquals("!Oops Something Went Wrong Please Try again.", ShadowToast.getTextOfLatestToast());
        // After both failures the watch mark set at the start is still in Concept.db, so the
        // installed database was not replaced.
        assertEquals("1", topic("10111", "Watch"));
    }

    @Test
    public void lessonsOpenWhenTheDatabaseFileIsGone() {
        Home home = home(true);
        // the first open after the installed file went: the app copies the downloaded content database again
        assertTrue(app.getDatabasePath("Concept.db").delete());
        assertEquals("Mathematics\nNumbers, fractions and algebra\nScience\nCells, force and pressure\n"
                + "English\nGrammar and poems\n", rows(animation(home), R.id.listView));
    }

    @Test
    public void browseSubjectsChaptersAndTopics() {
        Subject subject = animation(home(true));
        // the student's standard 8 only
        assertEquals("Mathematics\nNumbers, fractions and algebra\nScience\nCells, force and pressure\n"
                + "English\nGrammar and poems\n", rows(subject, R.id.listView));

        Chapter_Activity chapters = pick(subject, R.id.listView, 0, Chapter_Activity.class);
        // Algebra is hidden by the school
        assertEquals("Integers\n2 Topics\nFractions\n2 Topics\n", rows(chapters, R.id.listview));
        // The chapter header's progress and watch count appear later than the list, so they are
        // polled for.
        waitFor(() -> text(chapters).startsWith("Mathematics\n0%\nWatch (0)\n"));

        Topic_List topics = pick(chapters, R.id.listview, 0, Topic_List.class);
        assertEquals("Integers - Part 1\nDuration: 05:00\n0.01 MB\nIntegers - Part 2\nDuration: 05:00\n0.01 MB\n",
                rows(topics, R.id.listview));
        // "Download all" sums the two topics' sizes: 0.01 + 0.01 = 0.02 MB.
        assertTrue(text(topics).contains("Integers\n2 Topics\nDownload all: \n0.02 MB\n"));
    }

    @Test
    public void downloadOneTopicWithItsNotification() throws Exception {
        Home home = home(true);
        // a topic named with quotes, and a service that sends videos without their length, as a chunked reply does
        setTopic("10111", "TopicName", "Integers \"Part 1\"");
        service.sendFilesWithoutLength();
        Topic_List topics = topics(animation(home));
        // Tapping the download area queues the topic, and the row shows Downloading at once,
        // before any service runs.
        row(topics, 0).findViewById(R.id.layDownload).performClick();
        assertTrue(rows(topics, R.id.listview).startsWith("Integers \"Part 1\"\nDuration: 05:00\nDownloading\n"));

        Download download = runDownloads();
        // The notification must carry the topic name with its quotes as stored in the row.
        Notification notification = shadowOf(download).getLastForegroundNotification();
        assertEquals("Downloading...", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Integers \"Part 1\"", notification.extras.getString(Notification.EXTRA_TEXT));
        // downloaded: the row offers play and delete instead of the download
        waitFor(() -> downloaded(topics, 0));
        // The saved file must equal the bytes served at that path, so a reply without a length
        // must still be read to its end.
        assertArrayEquals(new URL(service.url() + "/Videos/10111.mp4").openStream().readAllBytes(),
                Files.readAllBytes(video("10111").toPath()));
        // Only the tapped topic is fetched.
        assertFalse(video("10112").exists());
    }

    @Test
    public void aVideoMissingOnTheServiceIsNotSavedAndStaysQueued() {
        Home home = home(true);
        // The topic's video path names a file the service does not have.
        setTopic("10111", "VideoPath", "/Videos/gone.mp4");
        Topic_List topics = topics(animation(home));
        row(topics, 0).findViewById(R.id.layDownload).performClick();
        // the service answers "Not found": the download service stops, the video waits in the queue
        runDownloads();
        assertFalse(video("gone").exists());
        assertFalse(downloaded(topics, 0));
        // The failed topic stays as the single entry in TempDownload's queue.
        assertEquals(1, TempDownload.getArray(app).size());
    }

    @Test
    public void topicsShowOnceWhenTheScreenRestartsWhileLoading() throws Exception {
        Chapter_Activity chapters = pick(animation(home(true)), R.id.listView, 0, Chapter_Activity.class);
        // With an empty reply each connection is accepted and then left unanswered, so the first
        // topic load blocks on its picture request until drop.
        ServerSocket slow = heldNetwork(new byte[0]);
        list(chapters, R.id.listview).performItemClick(null, 0, 0);
        ActivityController<Topic_List> screen = Robolectric.buildActivity(Topic_List.class,
                shadowOf(chapters).getNextStartedActivity()).setup();
        // the first load waits for a topic's picture while the user leaves and comes back
        waitFor(() -> held.size() == 1);
        // The first load's task is captured before the restart, so the test can wait for that task
        // to finish after drop; the rows must then list each topic once.
        AsyncTask<?, ?, ?> first = (AsyncTask<?, ?, ?>) screen.get().topicAsync;
        screen.pause().stop().restart().start().resume();
        drop(slow);
        waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Integers - Part 1\nDuration: 05:00\n0.01 MB\nIntegers - Part 2\nDuration: 05:00\n0.01 MB\n",
                rows(screen.get(), R.id.listview));
    }

    @Test
    public void downloadAllIsRestartedByTheBroadcastsAndFetchedInTurn() {
        Topic_List topics = topics();
        tap(topics, R.id.layAllDownload);
        // Download all hides its own button once the topics are queued.
        assertEquals(View.GONE, topics.findViewById(R.id.layAllDownload).getVisibility());
        assertTrue(rows(topics, R.id.listview).endsWith("Integers - Part 2\nDuration: 05:00\nQueuing\n"));

        // the phone went off before the service ran; the manifest's receiver starts it again
        shadowOf(app).clearStartedServices();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.CONNECTIVITY_ACTION}) {
            app.sendBroadcast(new Intent(action));
            // After the loop at least one started service intent is waiting; runDownloads takes
            // the first of them.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        }
        runDownloads();
        // Both rows must show delete, and both files must exist.
        waitFor(() -> downloaded(topics, 0) && downloaded(topics, 1));
        assertTrue(video("10111").exists() && video("10112").exists());
    }

    @Test
    public void downloadQueueCancelOneThenRefresh() {
        ServiceController<Download> held = holdDownloads();
        // The service exists with its first download held, so both topics are still queued when
        // the queue opens.
        Download_Display display = openQueue(held);
        assertEquals(View.VISIBLE, display.findViewById(R.id.layCancelAll).getVisibility());

        // Cancels the second topic; with a single entry left, Cancel all is hidden.
        row(display, 1).findViewById(R.id.imgCancel).performClick();
        assertEquals("Integers - Part 1\nQueuing\n", rows(display, R.id.listView));
        assertEquals(View.GONE, display.findViewById(R.id.layCancelAll).getVisibility());

        tap(display, R.id.refresh_btn);
        assertEquals("Download Refreshing...", ShadowToast.getTextOfLatestToast());
        // Refresh stops the service. restart checks that stop, ends the held instance, releases
        // the latch and runs a new service, which fetches only the remaining topic.
        restart(held);
        waitFor(() -> rows(display, R.id.listView).equals("Integers - Part 1\nCompleted\n"));
        assertTrue(video("10111").exists());
        assertFalse(video("10112").exists());
    }

    @Test
    public void downloadQueueCancelAll() {
        ServiceController<Download> held = holdDownloads();
        Download_Display display = openQueue(held);
        tap(display, R.id.layCancelAll);
        // Cancel all removes the list's adapter and empties the stored queue, so the new service
        // run saves neither video.
        assertNull(((ListView) display.findViewById(R.id.listView)).getAdapter());
        assertTrue(TempDownload.getArray(app).isEmpty());
        restart(held);
        assertFalse(video("10111").exists() || video("10112").exists());
    }

    @Test
    public void deleteADownloadedVideo() {
        Topic_List topics = topics();
        row(topics, 0).findViewById(R.id.layDownload).performClick();
        runDownloads();
        waitFor(() -> downloaded(topics, 0));

        row(topics, 0).findViewById(R.id.imgDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure do you want to delete this video?", shadowOf(dialog).getMessage());
        // Confirming the dialog deletes the file, and the row again shows the size and the
        // download area.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !downloaded(topics, 0));
        assertFalse(video("10111").exists());
        assertTrue(rows(topics, R.id.listview).startsWith("Integers - Part 1\nDuration: 05:00\n0.01 MB\n"));
    }

    @Test
    public void playADownloadedVideoMarksItsTopicWatched() {
        Subject subject = animation(home(true));
        Topic_List topics = topics(subject);
        list(topics, R.id.listview).performItemClick(null, 0, 0);
        // A topic that is not downloaded only shows this toast and starts no player.
        assertEquals("Please First Download this video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(topics).getNextStartedActivity());

        row(topics, 0).findViewById(R.id.layDownload).performClick();
        runDownloads();
        waitFor(() -> downloaded(topics, 0));
        // the phone's decoder reads the downloaded file: 5 s long, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video("10111").getPath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayer_Activitty player = pick(topics, R.id.listview, 0, VideoPlayer_Activitty.class);
        VideoView videoView = player.findViewById(R.id.videoView);
        // the window creates the video's surface
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(videoView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        waitFor(videoView::isPlaying);

        // Reopening the chapters shows the watch count that playing the topic recorded.
        Chapter_Activity chapters = pick(subject, R.id.listView, 0, Chapter_Activity.class);
        waitFor(() -> text(chapters).contains("Watch (1)\n"));
    }

    // ---- helpers

    /** Update Animation in Home's menu. */
    private static Download_DB update(Home home) {
        tap(home, R.id.imgMenu);
        tap(home, R.id.txtMenuUpdateAnimation);
        return next(home, Download_DB.class);
    }

    /**
     * Collects every visible text in the dialog's window, such as the progress text of
     * Download_DB.
     */
    private static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The service's address now leads to a network that answers each connection with reply and holds it open. */
    private ServerSocket heldNetwork(byte[] reply) throws IOException {
        // Port 0 takes any free port; the server listens on loopback only, with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                // The loop ends only when accept throws, which drop causes by closing the server.
                while (true) {
                    Socket socket = server.accept();
                    held.add(socket);
                    socket.getOutputStream().write(reply);
                }
            } catch (IOException closed) {
                // drop(): the held connections are reset
                for (Socket socket : held) {
                    try {
                        // A linger time of zero makes close send a reset, so the client sees a
                        // broken connection rather than a clean end of stream.
                        socket.setSoLinger(true, 0);
                        socket.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }).start();
        // The address is set after the accept thread starts; the next request from the app
        // connects here.
        URLString.sServiceUrl = "http://127.0.0.1:" + server.getLocalPort();
        return server;
    }

    /** That network drops its connections; the service's address is the service again. */
    private void drop(ServerSocket server) throws IOException {
        server.close();
        URLString.sServiceUrl = service.url();
    }

    /** Home's Animation tile: the subjects. */
    private static Subject animation(Home home) {
        // The tile is found by its view tag, as tapTile finds Home's tiles.
        home.getWindow().getDecorView().findViewWithTag("Animation").performClick();
        return next(home, Subject.class);
    }

    private Topic_List topics() {
        return topics(animation(home(true)));
    }

    /** Mathematics, chapter Integers; service starts asked for so far are forgotten. */
    private Topic_List topics(Subject subject) {
        Topic_List topics = pick(pick(subject, R.id.listView, 0, Chapter_Activity.class), R.id.listview, 0,
                Topic_List.class);
        // Waits until the topics are loaded, then forgets earlier service starts, so that
        // runDownloads only sees starts made by the test's own taps.
        list(topics, R.id.listview);
        shadowOf(app).clearStartedServices();
        return topics;
    }

    private static ListView list(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        // The adapter is set once the screen's load ends; settle then lets the rows draw.
        waitFor(() -> list.getAdapter() != null);
        settle();
        return list;
    }

    private static <T extends Activity> T pick(Activity screen, int listId, int row, Class<T> expected) {
        // Clicks the row with its position as the id, then follows the screen that click started.
        list(screen, listId).performItemClick(null, row, row);
        return next(screen, expected);
    }

    /** Row i of the screen's list (the topics' or the download queue's). */
    private static View row(Activity screen, int i) {
        // Topic_List's list id is listview, while the queue screen uses listView.
        return row(list(screen, screen instanceof Topic_List ? R.id.listview : R.id.listView), i);
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rows(Activity screen, int listId) {
        ListView list = list(screen, listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(row(list, i), out);
        }
        return out.toString();
    }

    /** A downloaded topic's row offers delete. */
    private static boolean downloaded(Topic_List topics, int i) {
        // Delete is visible only on a row whose video is downloaded.
        return row(topics, i).findViewById(R.id.imgDelete).getVisibility() == View.VISIBLE;
    }

    /** Creates the Download service the app asked for, as the phone does, and waits until its queue is done. */
    private Download runDownloads() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Download.class.getName(), start.getComponent().getClassName());
        // Clearing the started services keeps the next runDownloads from taking this intent again.
        shadowOf(app).clearStartedServices();
        Download download = Robolectric.buildService(Download.class, start).create().get();
        // The service counts as done when it stops itself; this happens after success and also
        // after a failed download.
        waitFor(() -> shadowOf(download).isStoppedBySelf());
        return download;
    }

    /** Download all on the topics, with the service's first download held back by a slow network. */
    private ServiceController<Download> holdDownloads() {
        tap(topics(), R.id.layAllDownload);
        // Tasks submitted while the service is created run on the pool thread only after the
        // network latch opens.
        ShadowPausedAsyncTask.overrideExecutor(task -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                network.await();
                task.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        try {
            return Robolectric.buildService(Download.class, shadowOf(app).getNextStartedService()).create();
        } finally {
            // The executor is reset even if creation throws, so later AsyncTasks run normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** The service's notification, tapped: the queue. */
    private static Download_Display openQueue(ServiceController<Download> held) {
        // The notification's content intent is the one a tap would send, so it opens the queue
        // screen.
        Notification notification = shadowOf(held.get()).getLastForegroundNotification();
        Download_Display display = Robolectric.buildActivity(Download_Display.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Integers - Part 1\nQueuing\nIntegers - Part 2\nQueuing\n", rows(display, R.id.listView));
        return display;
    }

    /** The app stopped and started the service again: the phone ends the held one and runs the new one. */
    private void restart(ServiceController<Download> held) {
        // Refresh must have stopped the Download service.
        assertEquals(Download.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The held instance is destroyed before the latch opens, and then the new service is run
        // and waited on.
        held.destroy();
        network.countDown();
        runDownloads();
    }

    /** Where Download keeps a topic's video. */
    private static File video(String topicId) {
        // External storage path under which the test expects Download to save a topic's video,
        // named by the topic id.
        return new File(Environment.getExternalStorageDirectory(), "ConceptSchool/.Videos/Videos/" + topicId + ".mp4");
    }

    private void setTopic(String topicId, String column, String value) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Concept.db").getPath(), null, 0)) {
            // The value and the topic id are bound as arguments; the column name is put into the
            // statement text.
            db.execSQL("UPDATE Topic SET " + column + " = ? WHERE TopicId = ?", new Object[]{value, topicId});
        }
    }

    /** A column of a topic in the app's content database. */
    private String topic(String topicId, String column) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Concept.db").getPath(), null, 0);
             Cursor cursor = db.rawQuery("SELECT " + column + " FROM Topic WHERE TopicId = ?", new String[]{topicId})) {
            // Null when no topic has that id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
