/*
 * Drives MusicService with local file paths under Robolectric's ShadowMediaPlayer and checks which
 * file it prepares and plays. The listener set in create counts each message as one prepare. skip
 * idles the main looper so the shadow player's preparation runs before its checks. create must run
 * first in each test, because skip and playPlaylist use the service it builds.
 */
package com.cymerel.player.mp3.service;

import android.os.Looper;

import com.cymerel.player.mp3.Host;
import com.cymerel.player.mp3.callbacks.MessageCallback;
import com.cymerel.player.mp3.model.SongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private MusicService service;
    /**
     * Number of onMessage calls so far; skip expects exactly one more per skip.
     */
    private int prepared;

    /** Skips and checks the song that the service then prepares and plays. */
    private void skip(int step, String path) {
        int before = prepared;
        service.skipTrack(step);
        // Runs the tasks posted to the main looper, so a preparation started by skipTrack finishes
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, prepared);
        assertEquals(DataSource.toDataSource(path), shadowOf(service.getPlayer()).getDataSource());
        assertTrue(service.isPlaying());
    }

    private List<SongEntity> songs(String... names) {
        List<SongEntity> songs = new ArrayList<>();
        for (String name : names) {
            songs.add(new SongEntity());
            songs.get(songs.size() - 1).setSongUrl("/sdcard/Music/" + name + ".mp3");
        }
        return songs;
    }

    private void create(ServiceController<MusicService> controller) {
        new Host("player");
        service = controller.create().get();
        service.setListener(new MessageCallback() {
            @Override
            public void onMessage(String message) {
                prepared++;
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Test
    public void skipTrackWrapsNextAndStopsPreviousAtTheFirst() {
        create(Robolectric.buildService(MusicService.class));
        // Traced from a: going back at the first song stays on a, then next gives b and c, back
        // gives b, next gives c, and next past the last song wraps to a.
        service.playPlaylist(songs("a", "b", "c"));
        skip(-1, "/sdcard/Music/a.mp3");
        skip(1, "/sdcard/Music/b.mp3");
        skip(1, "/sdcard/Music/c.mp3");
        skip(-1, "/sdcard/Music/b.mp3");
        skip(1, "/sdcard/Music/c.mp3");
        skip(1, "/sdcard/Music/a.mp3");
    }

    /** The last client leaving stops playback, even before any song, and the next client plays. */
    @Test
    public void unbindStopsInAnyStateAndTheNextClientPlays() {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class);
        create(controller);
        // ASSERT makes the shadow player throw on any call that is invalid in its current state.
        // The unbind before any song therefore shows the service makes no such call on the idle
        // player.
        shadowOf(service.getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.bind().unbind();
        service.playPlaylist(songs("a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        controller.bind().unbind();
        assertFalse(service.isPlaying());
        // A step of 0 replays the current song, a.
        skip(0, "/sdcard/Music/a.mp3");
    }
}
