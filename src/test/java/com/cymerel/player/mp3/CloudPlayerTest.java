/*
 * Drives the cloud side of the app end to end: a search typed in MainActivity opens
 * SearchResultActivity, a tapped row opens PlayCloudActivity, and that player hands the song to
 * the MusicService it binds, which posts a notification whose buttons arrive as broadcasts. The
 * helpers share the host field, which search or the test itself sets first, so every other helper
 * must run after that. Waits go through host.runUntil with a bound in milliseconds. Player state
 * is read from private fields through ReflectionHelpers, and icons are compared by the resource id
 * their drawable was created from.
 */
package com.cymerel.player.mp3;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymerel.player.mp3.activity.FavsListActivity;
import com.cymerel.player.mp3.activity.MainActivity;
import com.cymerel.player.mp3.activity.PlayCloudActivity;
import com.cymerel.player.mp3.activity.SearchResultActivity;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.FavoritesStore;
import com.cymerel.player.mp3.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching SoundCloud and QQ Music, playing a result, the player's controls and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayerTest {

    /**
     * Replaced on each call of search, so a test that searches twice works on the second Host from
     * then on.
     */
    private Host host;

    /** Types the query in MainActivity's field and waits for the results screen's rows. */
    private ListView search(String variant, String query, int rows) {
        host = new Host(variant);
        host.saveSettings(variant);
        MainActivity main = (MainActivity) host.launch(new Intent(host.app, MainActivity.class));
        ((EditText) main.findViewById(R.id.etSearch)).setText(query);
        main.findViewById(R.id.btnSearch).performClick();
        // The check is equality, not at least: the wait ends only when the list holds exactly rows
        // children, so with rows 0 it ends as soon as the results screen is on top.
        assertTrue(host.runUntil(() -> host.top(SearchResultActivity.class) != null
                && ((ListView) host.top().findViewById(R.id.el)).getChildCount() == rows, 15000));
        return (ListView) host.top().findViewById(R.id.el);
    }

    /** Taps a row and waits until the service has prepared the song and the player shows it. */
    private PlayCloudActivity play(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        // The results screen is passed as the screen to move away from, so the wait cannot stop on
        // it.
        return playing(list.getContext());
    }

    /** A player other than the screen from, once its song is prepared and shown. */
    private PlayCloudActivity playing(Object from) {
        // A visible play button is the sign that the song was prepared; comparing with from tells
        // a second player apart from the one that opened it, and null accepts any player.
        assertTrue(host.runUntil(() -> host.top(PlayCloudActivity.class) != null && host.top() != from
                && host.top().findViewById(R.id.buttonPlay).getVisibility() == View.VISIBLE, 15000));
        return host.top(PlayCloudActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static MusicService service(PlayCloudActivity player) {
        // The player keeps its bound MusicService in a private field that is read by name;
        // renaming that field breaks these tests.
        return ReflectionHelpers.getField(player, "musicService");
    }

    private static int drawable(View view, int id) {
        // Compares icons by the resource id that Robolectric's shadow recorded when the
        // ImageView's drawable was created.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The cover the player shows once it has fetched it (and then posted its notification). */
    private Drawable cover(PlayCloudActivity player) {
        assertTrue(host.runUntil(() -> notification() != null, 10000));
        return ((ImageView) player.findViewById(R.id.ivCover)).getDrawable();
    }

    private android.app.Notification notification() {
        // Looks up the notification with this id in the shadow NotificationManager; null means
        // none is posted under it.
        return shadowOf(host.app.getSystemService(android.app.NotificationManager.class)).getNotification(182237499);
    }

    private boolean shows(View player, int id, String text) {
        // Waits up to 10 s for the text and returns false on timeout, so the caller's assertTrue
        // reports the failure.
        return host.runUntil(() -> text(player, id).equals(text), 10000);
    }

    /** What a button of the notification sends. */
    private void broadcast(String action) {
        // The cloud player's actions take the package prefix alone, without the ".file." part that
        // the file player's actions carry.
        host.app.sendBroadcast(new Intent("com.cymerel.player.mp3." + action));
        // A short run lets the receiver handle the broadcast before the test checks the service.
        host.run(50);
    }

    @Test
    public void soundCloudSearchListsMatchesAndNothingShowsWithoutResults() {
        ListView list = search("player", "rock", 3);
        assertEquals("Midnight Rock Anthem", text(list.getChildAt(0), R.id.tvTituloFilaResultado));
        assertEquals("uploaded by the_rust_pilots", text(list.getChildAt(0), R.id.tvArtista));
        // The play count appears grouped with a dot, as the row formats it.
        assertEquals("15.420", text(list.getChildAt(0), R.id.tvPlaybacks));
        assertEquals("Open Road Rock", text(list.getChildAt(2), R.id.tvTituloFilaResultado));

        SearchView searchView = (SearchView) ((Toolbar) host.top().findViewById(R.id.appbar))
                .getMenu().findItem(R.id.search).getActionView();
        // Submitting from the toolbar's SearchView opens a new results screen; the wait makes sure
        // it is not the old one before reading its empty-state view.
        searchView.setQuery("polka", true);
        assertTrue(host.runUntil(() -> host.top() != list.getContext()
                && host.top().findViewById(R.id.withoutResults).getVisibility() == View.VISIBLE, 15000));
        // getCount counts the adapter's items rather than drawn rows, so it confirms that the list
        // is really empty.
        assertEquals(0, ((ListView) host.top().findViewById(R.id.el)).getCount());
    }

    /** A query holding '&' reaches either service whole, not cut at the '&'. */
    @Test
    public void queriesAreSentWholeToBothServices() {
        // Exactly one row, the title holding '&', is expected back for this query.
        ListView list = search("player", "jazz & salt", 1);
        assertEquals("Salt & Honey", text(list.getChildAt(0), R.id.tvTituloFilaResultado));

        // A second search builds a new Host with the QQ Music settings; zero rows ends the first
        // wait at once, so the empty-state view is awaited separately below.
        search("qqmusic", "rock & salt", 0);
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.withoutResults).getVisibility() == View.VISIBLE, 15000));
    }

    @Test
    public void playingASoundCloudResultPlaysTheResolvedStreamAndSharesItsLink() {
        PlayCloudActivity player = play(search("player", "rock", 3), 0);
        View screen = player.getWindow().getDecorView();
        assertEquals("Midnight Rock Anthem", text(screen, R.id.tvSongTitle));
        assertEquals("the_rust_pilots", text(screen, R.id.tvSongArtist));
        assertEquals("00:03:20", text(screen, R.id.tvTimeSongEnd)); // Host.DURATION_MS
        // Playing is read on the service itself, not on the screen's button.
        assertTrue(service(player).isPlaying());
        // onMessage got the stream URL that the server resolved, its \u0026 undone
        String url = ReflectionHelpers.getField(player, "streamUrl");
        // The URL doubles as the assert message, so a failure prints what was received; only the
        // part up to sig= is checked.
        assertTrue(url, url.startsWith("http://media.standin.test/audio/301001.mp3?client=standin&sig="));
        // the large cover (500 px) is shown
        assertEquals(500, ((BitmapDrawable) cover(player)).getBitmap().getWidth());

        player.findViewById(R.id.buttonShare).performClick();
        // A short run lets the share intent be started and recorded among the outside intents.
        host.run(100);
        // The last recorded intent wraps the send intent, which is read back from its EXTRA_INTENT
        // extra.
        Intent send = host.otherIntents.get(host.otherIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Check this song: http://soundcloud.com/the_rust_pilots/midnight-rock-anthem. "));
    }

    @Test
    public void qqMusicSearchPlaysTheSongsM4aWithTheLogoAsCover() {
        ListView list = search("qqmusic", "slow train", 1);
        // The row's cover is expected to be the logo resource itself, not a fetched image.
        assertEquals(R.drawable.logo_lp, drawable(list.getChildAt(0), R.id.imageViewCover));
        PlayCloudActivity player = play(list, 0);
        String m4a = "http://media.standin.test/audio/301005.m4a";
        assertEquals("Slow Train Home", text(player.getWindow().getDecorView(), R.id.tvSongTitle));
        // The stream URL is used exactly as given, with no query part, unlike the SoundCloud one
        // above.
        assertEquals(m4a, ReflectionHelpers.getField(player, "streamUrl"));
        // The player's cover is the same logo resource, checked on the drawable that cover()
        // returns once the notification is posted.
        assertEquals(R.drawable.logo_lp, shadowOf(cover(player)).getCreatedFromResId());
    }

    @Test
    public void favouriteTogglesAndTheFavouritesListPlaysIt() {
        // Row 2 is the third result, "Open Road Rock", the title later expected among the
        // favourites.
        PlayCloudActivity player = play(search("player", "rock", 3), 2);
        View screen = player.getWindow().getDecorView();
        screen.findViewById(R.id.buttonFav).performClick();
        // The icon changes right on the click, without a looper run.
        assertEquals(R.drawable.ic_fav_enable, drawable(screen, R.id.buttonFav));

        ((NavigationView) player.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.menu_section_favourites, 0);
        // The wait needs both the favourites screen and its single row, since the rows may come
        // after the screen.
        assertTrue(host.runUntil(() -> host.top(FavsListActivity.class) != null
                && ((ListView) host.top().findViewById(R.id.listViewArchivos)).getChildCount() == 1, 10000));
        ListView favs = (ListView) host.top().findViewById(R.id.listViewArchivos);
        assertEquals("Open Road Rock", text(favs.getChildAt(0), R.id.textViewLoading));

        favs.performItemClick(favs.getChildAt(0), 0, 0);
        // Passing the old player makes the wait hold out for the new PlayCloudActivity that the
        // favourites list starts.
        screen = playing(player).getWindow().getDecorView();
        assertEquals("Open Road Rock", text(screen, R.id.tvSongTitle));
        // The new player already marks the song as a favourite, and the click below removes it
        // from FavoritesStore as well.
        assertEquals(R.drawable.ic_fav_enable, drawable(screen, R.id.buttonFav));
        screen.findViewById(R.id.buttonFav).performClick();
        assertEquals(R.drawable.ic_fav_disable, drawable(screen, R.id.buttonFav));
        assertTrue(FavoritesStore.getFavorites(host.app).isEmpty());
    }

    @Test
    public void playerControlsAndNotificationButtonsActOnTheService() {
        host = new Host("player");
        host.saveSettings("player");
        // Two songs are given directly as the JSON extra, bypassing search; only id, title and
        // page URL are supplied, yet the later check finds the second song's id in its stream URL.
        String songs = "[{\"id\":\"301001\",\"songTitle\":\"Midnight Rock Anthem\",\"songUrl\":\"http://soundcloud.com/a\"},"
                + "{\"id\":\"301003\",\"songTitle\":\"Neon Circuits\",\"songUrl\":\"http://soundcloud.com/b\"}]";
        PlayCloudActivity player = (PlayCloudActivity) host.launch(new Intent(host.app, PlayCloudActivity.class)
                .putExtra(ApiConstants.songsJsonKey, songs));
        // null lets playing() accept this player, the only one there is.
        View screen = playing(null).getWindow().getDecorView();
        MusicService service = service(player);
        // The counter shows the 1-based position over the total.
        assertEquals("1/2", text(screen, R.id.tvCurrentSong));

        screen.findViewById(R.id.buttonPlay).performClick();
        assertFalse(service.isPlaying());
        SeekBar seek = (SeekBar) screen.findViewById(R.id.seekProgresBar);
        seek.setProgress(25);
        // The test calls the listener by hand with fromUser set to true, as a drag would, because
        // setProgress reports its change as not coming from the user.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 25, true);
        host.run(50);
        // A progress of 25 moves the paused player to a quarter of the song, Host.DURATION_MS / 4.
        assertEquals(Host.DURATION_MS / 4, service.getPlayer().getCurrentPosition());
        screen.findViewById(R.id.buttonPlay).performClick();
        assertTrue(service.isPlaying());

        screen.findViewById(R.id.buttonNext).performClick();
        // Next moves from 1/2 to 2/2; shows() waits for the label because the song change goes
        // through the service.
        assertTrue(shows(screen, R.id.tvCurrentSong, "2/2"));
        assertEquals("Neon Circuits", text(screen, R.id.tvSongTitle));
        assertTrue(ReflectionHelpers.<String>getField(player, "streamUrl").contains("/audio/301003.mp3?"));

        // the notification's buttons
        assertTrue(host.runUntil(() -> notification() != null, 10000));
        broadcast("pause");
        assertFalse(service.isPlaying());
        broadcast("play");
        assertTrue(service.isPlaying());
        // From the last song, next wraps around to the first: 2/2 becomes 1/2.
        broadcast("next");
        assertTrue(shows(screen, R.id.tvCurrentSong, "1/2"));
        screen.findViewById(R.id.buttonNext).performClick();
        assertTrue(shows(screen, R.id.tvCurrentSong, "2/2"));
        broadcast("previous");
        assertTrue(shows(screen, R.id.tvCurrentSong, "1/2"));
        // a song that plays to its end is followed by the next one
        shadowOf(service.getPlayer()).invokeCompletionListener();
        assertTrue(shows(screen, R.id.tvCurrentSong, "2/2"));
        // close finishes the screen and removes the notification, so notification() then returns
        // null.
        broadcast("close");
        assertTrue(player.isFinishing());
        assertTrue(notification() == null);
    }
}
