/*
 * Covers the downloader variant: the cloud player's download button, ActiveDownloadsActivity and
 * the batch that runs the downloads, the rating dialog, the my music list, PlayFileActivity with
 * its own notification broadcasts, and audio files opened through ACTION_VIEW. setUp stores the
 * variant's settings, makes the shadow MediaPlayer record every data source it is given, and fills
 * /sdcard/Music with four small files whose bytes are their own names; tearDown deletes them.
 * Tests that need a slow or broken download start their own HttpServer through serve. The class
 * also acts as a ServiceConnection, so it can bind to MusicService and read the player's state
 * directly.
 */
package com.cymerel.player.mp3;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymerel.player.mp3.activity.ActiveDownloadsActivity;
import com.cymerel.player.mp3.activity.FileExplorerActivity;
import com.cymerel.player.mp3.activity.MainActivity;
import com.cymerel.player.mp3.activity.PlayCloudActivity;
import com.cymerel.player.mp3.activity.PlayFileActivity;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.FileEntry;
import com.cymerel.player.mp3.service.MusicService;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloader mode: download, rate dialog, my music, the file player, files opened from other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloaderTest.LooperToast.class)
public class DownloaderTest implements ServiceConnection {

    /**
     * The folder the app lists and downloads music into; created in setUp and removed in tearDown
     * once it is empty.
     */
    private static final File DIR = new File("/sdcard/Music");
    /**
     * The name a finished download of this song gets (title, a space, artist, ".mp3"); setUp
     * deletes it so that a copy from an earlier run is not taken as already downloaded.
     */
    private static final File DOWNLOADED = new File(DIR, "Midnight Rock Anthem the_rust_pilots.mp3");

    /** As on Android, a Toast can only be made on a thread with a Looper. */
    @Implements(Toast.class)
    public static class LooperToast extends ShadowToast {
        @Implementation
        protected void __constructor__(Context context) {
            // Robolectric calls this in place of the real constructor, so a Toast built on a
            // thread without a looper, such as a plain executor thread, fails the test instead of
            // passing unnoticed.
            if (Looper.myLooper() == null) {
                throw new RuntimeException("Can't toast on a thread without a Looper");
            }
        }
    }

    private Host host;
    private HttpServer local;
    /**
     * Holds /slow.mp3 until a test counts it down; one count releases that request and every later
     * one.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts /cut.mp3 requests, which may arrive on different server threads, hence the atomic
     * counter.
     */
    private final AtomicInteger cutRequests = new AtomicInteger();
    /**
     * The bytes the local server sends, copied from the catalogue file in serve.
     */
    private byte[] audio;
    /**
     * Every DataSource the shadow MediaPlayer was given, in order; playing() looks only at the
     * last one.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Files to delete in tearDown, kept in the order the tests index into: 0 the download, then
     * Track B, Track A.M4A, Track C and the notes file; downloads() appends more.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Set by onServiceConnected once bindService goes through, and null until then.
     */
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        host = new Host("downloader");
        host.saveSettings("downloader");
        // Each source gets Host.DURATION_MS as its length and zero preparation delay, so preparing
        // finishes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(Host.DURATION_MS, 0);
        });
        DIR.mkdirs();
        DOWNLOADED.delete();
        files.add(DOWNLOADED);
        for (String name : new String[]{"Track B.mp3", "Track A.M4A", "Track C.mp3", "Track notes.txt"}) {
            // Each file's content is its own name, so its size equals the name's length, which the
            // my music test checks.
            files.add(Files.write(new File(DIR, name).toPath(), name.getBytes()).toFile());
        }
    }

    @After
    public void tearDown() {
        // File.delete returns false for a file that was never created, so entries that were not
        // written are skipped quietly.
        files.forEach(File::delete);
        DIR.delete();
        if (local != null) {
            local.stop(0);
            System.setProperty("http.nonProxyHosts", "");
        }
    }

    /**
     * A server of the test's own at 127.0.0.2, which the proxy settings leave out: /slow.mp3 is
     * held until released, /cut.mp3 ends halfway for the first pass (its two requests).
     */
    private String serve() throws Exception {
        audio = Host.server().file("/audio/301002.mp3");
        // Port 0 lets the system choose a free port; 10 is the connection backlog.
        local = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 10);
        // A cached pool lets /slow.mp3 hold its thread while other requests are still served.
        local.setExecutor(Executors.newCachedThreadPool());
        local.createContext("/slow.mp3", ex -> {
            try {
                // The wait is capped at 20 s, after which the file is sent anyway, so a test that
                // never releases the latch still ends.
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ex.sendResponseHeaders(200, audio.length);
            ex.getResponseBody().write(audio);
            ex.close();
        });
        local.createContext("/cut.mp3", ex -> {
            ex.sendResponseHeaders(200, audio.length);
            // The header announces the full length, but requests 1 and 2 get only the first half
            // of the bytes and request 3 onward gets the whole file: with 1000 bytes that is 500,
            // 500, then 1000.
            ex.getResponseBody().write(audio, 0, cutRequests.incrementAndGet() <= 2 ? audio.length / 2 : audio.length);
            ex.close();
        });
        local.start();
        // Java's HTTP client skips any configured proxy for this host, so the app reaches the
        // local server directly.
        System.setProperty("http.nonProxyHosts", "127.0.0.2");
        // The returned base URL carries the port the system assigned.
        return "http://127.0.0.2:" + local.getAddress().getPort();
    }

    private Activity downloads(String url, File file) {
        // The file is registered for deletion, and the title extra is its name without ".mp3", the
        // name the downloads screen is expected to write to.
        files.add(file);
        return host.launch(new Intent(host.app, ActiveDownloadsActivity.class).putExtra("url", url)
                .putExtra("titulo", file.getName().replace(".mp3", "")));
    }

    @Test
    public void downloadReachesHundredAndThePlayButtonPlaysTheFile() throws Exception {
        // the player on a catalogue song, as the search results open it
        String song = "[{'id':'301001','songTitle':'Midnight Rock Anthem','songArtist':'the_rust_pilots','songUrl':'http://soundcloud.com/x'}]";
        // Single quotes keep the JSON readable in Java source and are turned into double quotes
        // here.
        Activity player = host.launch(new Intent(host.app, PlayCloudActivity.class).putExtra(ApiConstants.songsJsonKey, song.replace('\'', '"')));
        View download = player.findViewById(R.id.buttonFav);
        assertTrue(host.runUntil(() -> download.getVisibility() == View.VISIBLE, 10000));
        download.performClick();
        // the loaded interstitial shows first; the download waits for it to close
        assertNull(shadowOf(player).getLastRequestedPermission());
        assertTrue(host.runUntil(() -> shadowOf(player).getLastRequestedPermission() != null, 5000));
        String[] asked = shadowOf(player).getLastRequestedPermission().requestedPermissions;
        assertEquals(WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(host.app).grantPermissions(asked);
        // The shadow does not deliver the answer itself, so the grant is passed to the activity's
        // callback by hand with the same request code.
        player.onRequestPermissionsResult(shadowOf(player).getLastRequestedPermission().requestCode, asked, new int[]{PERMISSION_GRANTED});

        assertTrue(host.runUntil(() -> playButton() != null, 20000));
        // The expected bytes are the ones the server holds for the URL recorded in the download
        // list, compared in full with the written file.
        byte[] served = Host.server().file(ActiveDownloadsActivity.downloads.get(0).getUrl());
        assertArrayEquals(served, Files.readAllBytes(DOWNLOADED.toPath()));
        // top() is the downloads screen here, since playButton() returned non-null.
        assertEquals(100, ((ProgressBar) host.top().findViewById(R.id.progressBarHorizontalDownload)).getProgress());

        playButton().performClick();
        // Reaching PlayFileActivity is not enough on its own; the last data source must also be
        // the downloaded file.
        assertTrue(host.runUntil(() -> host.top() instanceof PlayFileActivity && playing(DOWNLOADED), 10000));
    }

    @Test
    public void aFileAlreadyThereIsNotFetchedAgain() throws Exception {
        // Three bytes unlike any server file; finding them unchanged afterwards shows the file was
        // not fetched a second time.
        Files.write(DOWNLOADED.toPath(), new byte[]{1, 2, 3});
        host.launch(new Intent(host.app, ActiveDownloadsActivity.class).putExtra("url", "http://media.standin.test/audio/301001.mp3")
                .putExtra("titulo", DOWNLOADED.getName().replace(".mp3", "")));

        assertTrue(host.runUntil(() -> playButton() != null, 20000));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(DOWNLOADED.toPath()));
        // The toast is read as ShadowToast's latest text, within a two second wait.
        assertTrue(host.runUntil(() -> host.app.getString(R.string.songAlreadyDownloaded).equals(ShadowToast.getTextOfLatestToast()), 2000));
    }

    /** A download started while another runs follows it, and each row's play button plays its own file. */
    @Test
    public void aDownloadAddedDuringABatchRunsAndEachRowPlaysItsFile() throws Exception {
        File slow = new File(DIR, "Slow Song.mp3");
        downloads(serve() + "/slow.mp3", slow);
        host.run(300); // the service's batch holds the slow download
        ListView list = downloads("http://media.standin.test/audio/301001.mp3", DOWNLOADED).findViewById(R.id.listViewArchivos);
        host.run(300); // and the second start waits behind it
        // Only now is the slow response sent, after both downloads have been queued.
        release.countDown();
        // Both rows must show their play buttons, which means both downloads finished within this
        // one wait.
        assertTrue(host.runUntil(() -> list.getChildCount() == 2 && rowPlay(list, 0).isShown() && rowPlay(list, 1).isShown(), 20000));
        // audio is the body of the held response, so the slow file must match it byte for byte.
        assertArrayEquals(audio, Files.readAllBytes(slow.toPath()));

        rowPlay(list, 0).performClick();
        // Row 0 is the slow song, which was started first; row 1 is the catalogue song.
        assertTrue(host.runUntil(() -> host.top() instanceof PlayFileActivity && playing(slow), 10000));
        rowPlay(list, 1).performClick();
        assertTrue(host.runUntil(() -> playing(DOWNLOADED), 10000));
    }

    /** A pass that ends short leaves no part of the file to be taken for a finished one. */
    @Test
    public void aDownloadCutShortIsFetchedAgain() throws Exception {
        File cut = new File(DIR, "Cut Song.mp3");
        downloads(serve() + "/cut.mp3", cut);
        assertTrue(host.runUntil(() -> playButton() != null, 20000));
        // Getting the full bytes shows that a later request replaced the half-written file rather
        // than the half being kept.
        assertArrayEquals(audio, Files.readAllBytes(cut.toPath()));
    }

    @Test
    public void rateDialogShowsUntilAHighRatingGoesToTheStore() {
        // Two stars close the dialog without opening anything outside the app.
        rate(2);
        assertTrue(host.otherIntents.isEmpty());
        rate(5);
        // Five stars open the app's own store page.
        assertEquals("market://details?id=" + host.app.getPackageName(), host.otherIntents.get(0).getData().toString());

        Dialog last = ShadowDialog.getLatestDialog();
        host.launch(new Intent(host.app, ActiveDownloadsActivity.class));
        host.run(200);
        // A later launch of the screen creates no new dialog, so the latest dialog is still the
        // one from before.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void myMusicListsTheAudioFilesAndPlaysTheTappedOneFirst() {
        host.launch(new Intent(host.app, MainActivity.class));
        ((NavigationView) host.top().findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_seccion_my_music, 0);
        assertTrue(host.runUntil(() -> host.top() instanceof FileExplorerActivity, 5000));
        ListView list = host.top().findViewById(R.id.listViewArchivos);
        List<String> names = new ArrayList<>();
        // Names are read through the adapter's items, so rows that are not drawn count too.
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FileEntry) list.getItemAtPosition(i)).getName());
        }
        List<String> tracks = new ArrayList<>(names);
        // Only names starting with "Track " are kept, and the notes file's name is among them, so
        // the list must already leave it out for the expected three entries to match.
        tracks.removeIf(name -> !name.startsWith("Track "));
        assertEquals(List.of("Track A.M4A", "Track B.mp3", "Track C.mp3"), tracks);
        // the file last in the folder's own order, so that it plays first by the screen's doing
        List<String> inDir = new ArrayList<>(List.of(DIR.list()));
        inDir.retainAll(tracks);
        String tapped = inDir.get(inDir.size() - 1);
        int i = names.indexOf(tapped);
        // Each file holds its name as bytes, so "Track B.mp3" shows "File Size: 11".
        assertEquals("File Size: " + tapped.length(), ((TextView) list.getChildAt(i).findViewById(R.id.tvFileSize)).getText().toString());

        list.performItemClick(list.getChildAt(i), i, i);
        assertTrue(host.runUntil(() -> host.top() instanceof PlayFileActivity && playing(new File(DIR, tapped)), 5000));
        assertEquals(tapped, text(R.id.tvSongTitle));
        // The tapped file plays as song 1 of all the list's entries.
        assertEquals("1/" + list.getCount(), text(R.id.tvCurrentSong));
    }

    @Test
    public void filePlayerControlsAndNotificationButtonsDriveThePlayer() {
        Activity player = openFilePlayer();
        assertFalse(player.findViewById(R.id.avloadingIndicatorView).isShown());
        // The test binds with itself as the connection; the 50 ms run lets the connection arrive.
        host.app.bindService(new Intent(host.app, MusicService.class), this, Context.BIND_AUTO_CREATE);
        host.run(50);
        // title() reads the notification's EXTRA_TITLE, not the screen.
        assertEquals("Track B.mp3", title());
        assertEquals("00:03:20", text(R.id.tvTimeSongEnd));
        player.findViewById(R.id.buttonNext).performClick();
        // files.get(2) is Track A.M4A: next follows the order the intent listed them in, B, A, C.
        assertTrue(host.runUntil(() -> playing(files.get(2)) && "2/3".equals(text(R.id.tvCurrentSong)), 3000));
        assertEquals("Track A.M4A", title());
        player.findViewById(R.id.buttonPrevious).performClick();
        assertTrue(host.runUntil(() -> playing(files.get(1)) && "1/3".equals(text(R.id.tvCurrentSong)), 3000));
        player.findViewById(R.id.buttonPlay).performClick();
        assertFalse(service.isPlaying());
        SeekBar seekBar = player.findViewById(R.id.seekProgresBar);
        // A D-pad right press moves the bar by its key increment, as a user would, and the
        // listener is called from the bar itself.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        host.run(100);
        // The position must be the bar's percentage of Host.DURATION_MS; a progress of 25, for
        // example, gives a quarter.
        assertEquals(seekBar.getProgress() * Host.DURATION_MS / 100, service.getPlayer().getCurrentPosition());

        // These use the ".file." actions, so they reach the file player's receiver, not the cloud
        // player's.
        broadcast("play");
        assertTrue(service.isPlaying());
        broadcast("next");
        assertTrue(host.runUntil(() -> playing(files.get(2)) && "Track A.M4A".equals(title()), 3000));
        broadcast("previous");
        assertTrue(host.runUntil(() -> playing(files.get(1)) && "Track B.mp3".equals(title()), 3000));
        broadcast("close");
        // close stops playback, removes the notification and finishes the screen.
        assertFalse(service.isPlaying());
        assertNull(notification());
        assertTrue(player.isFinishing());
    }

    /** At destroy the player lets go of its receiver, service and updates; before a song there is nothing to seek. */
    @Test
    public void filePlayerLetsGoOfAllAtDestroyAndSeeksNothingBeforeASong() {
        // setup() runs create, start and resume, so the controller can later drive pause, stop and
        // destroy.
        ActivityController<PlayFileActivity> controller = Robolectric.buildActivity(PlayFileActivity.class, new Intent(host.app, PlayFileActivity.class)
                .putExtra(ApiConstants.songsJsonKey, "[{\"songUrl\":\"" + files.get(1).getPath() + "\"}]")).setup();
        PlayFileActivity player = controller.get();
        assertTrue(host.runUntil(() -> playing(files.get(1)) && player.findViewById(R.id.buttonPlay).isShown(), 5000));
        controller.pause().stop().destroy();
        Handler handler = ReflectionHelpers.getField(player, "handler");
        // The handler must no longer hold the update task once the screen is destroyed.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(player, "updateTimeTask")));
        // No receiver remains for the file player's play action.
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent("com.cymerel.player.mp3.file.play")).isEmpty());
        // Robolectric lists the connections that were unbound, and the player's own connection
        // must be among them.
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(ReflectionHelpers.getField(player, "serviceConnection")));

        // Without a songs extra there is no song; calling the seek listener must not throw, and
        // that is the whole check.
        SeekBar empty = host.launch(new Intent(host.app, PlayFileActivity.class)).findViewById(R.id.seekProgresBar);
        shadowOf(empty).getOnSeekBarChangeListener().onProgressChanged(empty, 25, true);
    }

    @Test
    public void anAudioFileOpenedFromAnotherAppPlays() {
        openedFromAnotherAppPlays();
    }

    @Test
    public void anAudioFileOpenedUnderQQMusicSettingsPlays() {
        // The same flow runs with the server switched to the QQ Music settings.
        Host.server().setSettings("qqmusic");
        openedFromAnotherAppPlays();
    }

    private void openedFromAnotherAppPlays() {
        // files.get(3) is Track C.mp3, sent with the audio/mpeg type.
        File file = files.get(3);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
        // the manifest sends it to the launcher, SplashActivity
        host.launch(view.setComponent(view.resolveActivity(host.app.getPackageManager())));
        assertTrue(host.runUntil(() -> host.top() instanceof PlayFileActivity && playing(file), 10000));
        assertEquals("Track C.mp3", title());
        // the splash's interstitial, closing later, doesn't bring up the main screen
        host.run(2000);
        // None of the activities the Host saw is a MainActivity.
        assertTrue(host.activities.stream().noneMatch(MainActivity.class::isInstance));
    }

    private static View rowPlay(ListView list, int row) {
        // The row's button is looked up by the same id the download row uses for both cancel and
        // play.
        return list.getChildAt(row).findViewById(R.id.buttonCancelPlay);
    }

    /** The play button of the download row, once it shows. */
    private View playButton() {
        // The button is only looked for when the downloads screen is on top; returning null
        // otherwise lets runUntil keep waiting.
        View button = host.top() instanceof ActiveDownloadsActivity ? host.top().findViewById(R.id.buttonCancelPlay) : null;
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }

    /** Opens the downloads screen, where the rate dialog shows, and sends the stars given. */
    private void rate(int stars) {
        host.launch(new Intent(host.app, ActiveDownloadsActivity.class));
        host.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each call expects the dialog to be showing on this launch; a low rating earlier must not
        // stop it from coming back.
        assertTrue(dialog.isShowing());
        List<View> views = new ArrayList<>();
        all(dialog.getWindow().getDecorView(), views);
        // Every RatingBar in the dialog gets the stars, found by walking the whole view tree.
        views.stream().filter(RatingBar.class::isInstance).forEach(v -> ((RatingBar) v).setRating(stars));
        // The send button is found by its label, "Send".
        views.stream().filter(v -> v instanceof Button && "Send".contentEquals(((Button) v).getText())).forEach(View::performClick);
        host.run(200);
        assertFalse(dialog.isShowing());
    }

    private static void all(View view, List<View> out) {
        out.add(view);
        // Walks depth-first, adding a parent before its children; a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Opens the file player on three files, as my music sends them. */
    private Activity openFilePlayer() {
        // subList(1, 4) takes Track B, Track A.M4A and Track C, each mapped to its name as title
        // and its path as URL.
        Object[] songs = files.subList(1, 4).stream().map(f -> Map.of("songTitle", f.getName(), "songUrl", f.getPath())).toArray();
        Activity player = host.launch(new Intent(host.app, PlayFileActivity.class).putExtra(ApiConstants.songsJsonKey, new Gson().toJson(songs)));
        // The player counts as ready once the first file is the data source, the notification is
        // posted and the play button is visible.
        assertTrue(host.runUntil(() -> playing(files.get(1)) && notification() != null
                && player.findViewById(R.id.buttonPlay).getVisibility() == View.VISIBLE, 5000));
        return player;
    }

    private void broadcast(String action) {
        host.app.sendBroadcast(new Intent("com.cymerel.player.mp3.file." + action));
        // 100 ms lets the receiver and the service act before the test checks them.
        host.run(100);
    }

    /** The test binds too, to reach the MusicService the player is bound to. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((MusicService.LocalBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private boolean playing(File file) {
        // Compares with the file's absolute path, turned into a DataSource the same way the shadow
        // records what the player was given.
        return !played.isEmpty() && played.get(played.size() - 1).equals(DataSource.toDataSource(file.getAbsolutePath()));
    }

    private Notification notification() {
        // The same id CloudPlayerTest looks up; null when nothing is posted under it.
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(182237499);
    }

    /** The notification's title. */
    private String title() {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private String text(int id) {
        // Reads from whichever activity is on top at the time.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
