/*
 * Drives the playlist screens through Host, checking what the user sees (list rows, toasts,
 * dialogs, the player's title and counter) against what PlaylistDao reads back from the database.
 * Each test first saves the "player" settings variant, then builds playlists and songs either
 * directly through PlaylistDB and SongDB or through the app's own dialogs, which answer fills in
 * and confirms. Screen changes are waited for with Host.runUntil, which advances the main looper
 * and launches the activities the app starts. assertRows polls before it asserts, so adapter
 * refreshes have time to reach the list.
 */
package com.cymerel.player.mp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymerel.player.mp3.activity.MainActivity;
import com.cymerel.player.mp3.activity.PlayCloudActivity;
import com.cymerel.player.mp3.activity.PlaylistSongsActivity;
import com.cymerel.player.mp3.activity.PlaylistsActivity;
import com.cymerel.player.mp3.activity.SearchResultActivity;
import com.cymerel.player.mp3.bd.PlaylistDB;
import com.cymerel.player.mp3.bd.PlaylistDao;
import com.cymerel.player.mp3.bd.SongDB;
import com.cymerel.player.mp3.model.SongEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playlists as the user keeps them: the drawer's Playlists screen, a playlist's songs, search results. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Each track string must keep the shape "six-digit id, one space, title", because addSongs
     * splits it at those fixed positions.
     */
    private static final String ANTHEM = "301001 Midnight Rock Anthem";
    private static final String NEON = "301003 Neon Circuits";
    private static final String SALT = "301004 Salt & Honey";

    /**
     * JUnit makes a new instance for every test, so each test gets its own Host with the "player"
     * server settings.
     */
    private final Host host = new Host("player");

    @Test
    public void createRefusesEmptyAndTakenNames() {
        host.saveSettings("player");
        NavigationView drawer = host.launch(new Intent(host.app, MainActivity.class)).findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menu_section_playlist, 0);
        // The drawer item only sends an intent; runUntil lets Host launch it, and the 5000 ms cap
        // fails the test if PlaylistsActivity never comes up.
        assertTrue(host.runUntil(() -> host.top() instanceof PlaylistsActivity, 5000));
        Activity screen = host.top();

        screen.findViewById(R.id.imageViewAddPlaylist).performClick();
        // An empty name must only raise the too-short toast; the row check after "Road trip" shows
        // that nothing was added before it.
        answer("");
        assertEquals(host.app.getString(R.string.playlistNameTooShort), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imageViewAddPlaylist).performClick();
        answer("Road trip");
        assertRows(screen.findViewById(R.id.listViewPlayList), R.id.tvPlaylistText, "Road trip");
        screen.findViewById(R.id.imageViewAddPlaylist).performClick();
        // The same name a second time must raise the taken-name toast and still leave exactly one
        // row.
        answer("Road trip");
        assertEquals(host.app.getString(R.string.playlistNameAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertRows(screen.findViewById(R.id.listViewPlayList), R.id.tvPlaylistText, "Road trip");
    }

    @Test
    public void renameRefusesTakenNameAndDeleteTakesTheSongs() {
        host.saveSettings("player");
        Activity screen = host.launch(new Intent(host.app, PlaylistsActivity.class));
        ListView list = screen.findViewById(R.id.listViewPlayList);
        for (String name : new String[]{"Rock", "Jazz"}) {
            screen.findViewById(R.id.imageViewAddPlaylist).performClick();
            answer(name);
        }
        assertRows(list, R.id.tvPlaylistText, "Rock", "Jazz");
        // The dialogs return no ids, so they are read back by name; songs are then attached
        // directly to both playlists.
        PlaylistDao dao = new PlaylistDao(host.app);
        int rock = dao.getPlaylistByName("Rock").getId();
        int jazz = dao.getPlaylistByName("Jazz").getId();
        addSongs(rock, ANTHEM);
        addSongs(jazz, SALT);

        // Row 0 is "Rock", since the rows were just checked to be in creation order.
        list.getChildAt(0).findViewById(R.id.ivIconEdit).performClick();
        answer("Jazz");
        assertEquals(host.app.getString(R.string.playlistNameAlreadyExists), ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).findViewById(R.id.ivIconEdit).performClick();
        answer("Blues");
        assertRows(list, R.id.tvPlaylistText, "Blues", "Jazz");
        // The rename keeps the playlist's id, so its songs stay attached under the new name.
        assertEquals(rock, dao.getPlaylistByName("Blues").getId());

        list.getChildAt(0).findViewById(R.id.ivIconDelete).performClick();
        // The delete confirmation has no text field, so only its OK button is pressed.
        answer(null);
        assertRows(list, R.id.tvPlaylistText, "Jazz");
        assertFalse(dao.playlistExists("Blues"));
        // Deleting the playlist removed its songs too, while Jazz keeps its one song.
        assertEquals(0, dao.getSongsByPlaylist(rock).size());
        assertEquals(1, dao.getSongsByPlaylist(jazz).size());
    }

    @Test
    public void searchResultGoesIntoTheCheckedPlaylists() {
        host.saveSettings("player");
        for (String name : new String[]{"A", "B", "C"}) {
            // Called with no tracks, addSongs stores nothing, so this only creates the three empty
            // playlists.
            addSongs(playlist(name));
        }
        // "parametros" carries the query; the server's answer for "rock" should fill three rows,
        // and runUntil waits up to 10 s for them.
        Activity search = host.launch(new Intent(host.app, SearchResultActivity.class).putExtra("parametros", "rock"));
        ListView results = search.findViewById(R.id.el);
        assertTrue(host.runUntil(() -> results.getChildCount() == 3, 10000));
        View row = results.getChildAt(1);
        // The title is read from the screen, not fixed, and it is what both checked playlists must
        // hold afterwards.
        String title = ((TextView) row.findViewById(R.id.tvTituloFilaResultado)).getText().toString();

        row.findViewById(R.id.imageViewAddPlaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout boxes = dialog.findViewById(R.id.linearLayoutCheckboxs);
        // Checkboxes follow creation order, so asserting that index 2 is "C" also pins index 0 as
        // "A".
        assertEquals("C", ((CheckBox) boxes.getChildAt(2)).getText().toString());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        dialog.findViewById(R.id.buttonAddToPlaylist).performClick();
        assertFalse(dialog.isShowing());

        PlaylistsActivity playlists = (PlaylistsActivity) host.launch(new Intent(host.app, PlaylistsActivity.class));
        assertRows(open(playlists, 0).findViewById(R.id.listViewSongs), R.id.tvTituloFilaResultado, title);
        assertRows(open(playlists, 2).findViewById(R.id.listViewSongs), R.id.tvTituloFilaResultado, title);
        // B was left unchecked, so its song list shows the empty-state view.
        assertEquals(View.VISIBLE, open(playlists, 1).findViewById(R.id.withoutSongs).getVisibility());
    }

    @Test
    public void deletedSongLeavesTheListAndTheNextTapPlaysTheOneShown() {
        host.saveSettings("player");
        int id = playlist("Mix");
        addSongs(id, ANTHEM, NEON);
        Activity screen = host.launch(new Intent(host.app, PlaylistSongsActivity.class).putExtra("playlistId", id));
        ListView list = screen.findViewById(R.id.listViewSongs);
        assertRows(list, R.id.tvTituloFilaResultado, "Midnight Rock Anthem", "Neon Circuits");

        // After the delete, row 0 must be "Neon Circuits" and the database must hold one song.
        list.getChildAt(0).findViewById(R.id.imageViewDeleteSong).performClick();
        assertRows(list, R.id.tvTituloFilaResultado, "Neon Circuits");
        assertEquals(1, new PlaylistDao(host.app).getSongsByPlaylist(id).size());

        // A tap on position 0 must play the song now shown there, not the deleted "Midnight Rock
        // Anthem".
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tap on a single song expects an empty counter, whereas playing a whole playlist shows
        // "n/total".
        assertPlaying("Neon Circuits", "");
    }

    @Test
    public void playOpensThePlayerWithThePlaylistsSongs() {
        host.saveSettings("player");
        addSongs(playlist("Mix"), ANTHEM, NEON);
        addSongs(playlist("Other"), SALT);
        Activity screen = host.launch(new Intent(host.app, PlaylistsActivity.class));
        ListView list = screen.findViewById(R.id.listViewPlayList);
        assertRows(list, R.id.tvPlaylistText, "Mix", "Other");

        // Playing "Mix" queues its two songs only, so the player opens on the first with counter
        // "1/2"; the song in "Other" is not counted.
        list.getChildAt(0).findViewById(R.id.ivIconPlay).performClick();
        assertPlaying("Midnight Rock Anthem", "1/2");
    }

    /**
     * Returns the id from PlaylistDB.save, which SongDB rows take as their playlistId.
     */
    private int playlist(String name) {
        PlaylistDB playlist = new PlaylistDB();
        playlist.setName(name);
        return playlist.save(host.app);
    }

    /** Stores songs of the stand-in catalogue ("id title") as the add dialog stores a result. */
    private void addSongs(int playlist, String... tracks) {
        // For "301004 Salt & Honey", substring(0, 6) gives id "301004" and substring(7) skips the
        // space to give "Salt & Honey"; the URL is built from that id.
        for (String track : tracks) {
            SongEntity song = new SongEntity();
            song.setId(track.substring(0, 6));
            song.setSongTitle(track.substring(7));
            song.setSongArtist("standin");
            song.setSongUrl("http://soundcloud.com/standin/" + song.getId());
            SongDB row = new SongDB();
            // The song is stored as the Gson JSON of a SongEntity, tied to its playlist by
            // playlistId.
            row.setSongJson(new Gson().toJson(song));
            row.setPlaylistId(playlist);
            row.save(host.app);
        }
    }

    /** Types the text (if any) into the latest dialog and presses its OK button. */
    private void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog can return an earlier dialog that is already closed; asserting isShowing
        // keeps a click that opened nothing from going unnoticed.
        assertTrue(dialog.isShowing());
        if (text != null) {
            // editText returns null when the dialog has no EditText, so a text must only be passed
            // for dialogs that have a field.
            editText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK handler posted, such as adapter refreshes, before the test reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private PlaylistSongsActivity open(PlaylistsActivity playlists, int position) {
        int before = host.activities.size();
        ListView list = playlists.findViewById(R.id.listViewPlayList);
        // Waits until the row at this position has been laid out, then clicks it, using the
        // position as the id too.
        assertTrue(host.runUntil(() -> list.getChildCount() > position, 5000));
        list.performItemClick(list.getChildAt(position), position, position);
        assertTrue(host.runUntil(() -> host.activities.size() > before, 5000));
        // Host counts a new activity once it has launched it; the cast result is null if the top
        // screen is not a PlaylistSongsActivity.
        return host.top(PlaylistSongsActivity.class);
    }

    private void assertPlaying(String title, String counter) {
        // The player may need time to load, so this waits up to 10 s for it to be on top showing
        // the expected title.
        assertTrue(host.runUntil(() -> host.top() instanceof PlayCloudActivity
                && title.equals(((TextView) host.top().findViewById(R.id.tvSongTitle)).getText().toString()), 10000));
        assertEquals(counter, ((TextView) host.top().findViewById(R.id.tvCurrentSong)).getText().toString());
    }

    private void assertRows(ListView list, int textId, String... expected) {
        // The runUntil result is ignored on purpose of reporting: on timeout, the assertEquals
        // below shows the rows actually on screen rather than a bare false.
        host.runUntil(() -> rows(list, textId).equals(Arrays.asList(expected)), 5000);
        assertEquals(Arrays.asList(expected), rows(list, textId));
    }

    /**
     * Reads only the children currently laid out, that is the visible rows.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }
}
