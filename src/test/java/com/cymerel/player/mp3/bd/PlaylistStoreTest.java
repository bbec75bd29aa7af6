/*
 * Saves one playlist through PlaylistDB and reads it back through PlaylistDao. It checks that the
 * name lookup matches only saved names and that saving the same name twice is refused.
 */
package com.cymerel.player.mp3.bd;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The name rules the create dialog rests on, through the manifest's content provider. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    @Test
    public void aNameIsFoundOnceSavedAndCannotBeSavedTwice() {
        Application app = RuntimeEnvironment.getApplication();
        PlaylistDao dao = new PlaylistDao(app);
        PlaylistDB rock = new PlaylistDB();
        rock.setName("Rock");
        assertFalse(dao.playlistExists("Rock"));

        // save returns the new row id, which is above 0. Saving the same name again returns -1 and
        // adds no row, as the count of 1 shows.
        int id = rock.save(app);
        assertTrue(id > 0);
        assertTrue(dao.playlistExists("Rock"));
        assertFalse(dao.playlistExists("Jazz"));

        assertEquals(-1, rock.save(app));
        assertEquals(1, dao.getAllPlaylists().size());
        assertEquals(id, dao.getAllPlaylists().get(0).getId());
    }
}
