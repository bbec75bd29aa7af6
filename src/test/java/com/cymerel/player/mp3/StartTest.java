package com.cymerel.player.mp3;

import android.widget.EditText;

import com.cymerel.player.mp3.activity.MainActivity;
import com.cymerel.player.mp3.model.Blog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher fetches the settings page, tests the SoundCloud ids, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Blog start(Host host) {
        host.launchApp();
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20000));
        return host.savedSettings();
    }

    @Test
    public void keepsOnlyTheClientIdThatPasses() {
        Blog saved = start(new Host("player"));
        // The first listed id is refused by the server, the second passes.
        assertArrayEquals(new String[]{"standinclient01"}, saved.getScIDs());
        assertEquals("P", saved.getAppMode());
    }

    /** A settings page without settings still leads to MainActivity, where a search asks for a restart. */
    @Test
    public void noSettingsStillGoesOnToMain() {
        Host host = new Host("none");
        start(host);
        ((EditText) host.top().findViewById(R.id.etSearch)).setText("rock");
        host.top().findViewById(R.id.btnSearch).performClick();
        assertTrue(host.runUntil(() -> host.app.getString(R.string.errorRestart).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void everyClientIdRefusedWarnsAndKeepsTheFirst() {
        Host host = new Host("refused");
        Blog saved = start(host);
        assertEquals(host.app.getString(R.string.limitSoundCloud), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"expiredclientid0"}, saved.getScIDs());
    }
}
