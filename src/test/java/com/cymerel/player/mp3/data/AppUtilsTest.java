/*
 * Feeds parseSoundCloudSongs three inputs: a track list with bare quotes in a title, a page that
 * is not JSON, and a list with one bad track. It then checks the fields and display formats
 * produced.
 */
package com.cymerel.player.mp3.data;

import com.cymerel.player.mp3.model.SongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /** Bare quotes in a value break the JSON; the retry drops them and keeps every field. */
    @Test
    public void parseSoundCloudSongsRepairsBareQuotesAndGivesNothingForWhatItCannotRead() {
        // Track 7 gives the worked numbers. A duration of 215000 ms is 215 s, shown as 3' 35'';
        // 1234567 plays are grouped with dots as 1.234.567; and the &amp; in the user name comes
        // back as &.
        String json = "[{\"id\":7,\"title\":\"Say \"Hello\" Now\",\"duration\":215000,\"playback_count\":1234567,"
                + "\"permalink_url\":\"http://soundcloud.com/u/say-hello-now\",\"user\":{\"username\":\"salt &amp; honey\"}},"
                + "{\"id\":8,\"title\":\"Plain\",\"user\":{\"username\":\"u\"}}]";
        List<SongEntity> songs = AppUtils.parseSoundCloudSongs(json);
        assertEquals(2, songs.size());
        SongEntity song = songs.get(0);
        assertEquals("7", song.getId());
        assertEquals("Say Hello Now", song.getSongTitle());
        assertEquals("salt & honey", song.getSongArtist());
        assertEquals("3' 35''", song.getSongLenth());
        assertEquals("1.234.567", song.getSongPlaybacks());
        assertEquals("http://soundcloud.com/u/say-hello-now", song.getSongUrl());
        assertEquals("Plain", songs.get(1).getSongTitle());

        // A page that is not JSON returns an empty list rather than throwing.
        assertTrue(AppUtils.parseSoundCloudSongs("<html>401 - Unauthorized</html>").isEmpty());
        // A track without a user fails both passes after the one before it was read.
        assertTrue(AppUtils.parseSoundCloudSongs("[{\"id\":7,\"title\":\"A\",\"user\":{\"username\":\"u\"}},{\"id\":8,\"title\":\"B\"}]").isEmpty());
    }
}
