package com.cymerel.player.mp3;

import android.app.Activity;
import android.view.View;

import com.cymerel.player.mp3.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * The start command (see README): runs the launcher activity of the manifest against the stand-in
 * server, printing each screen reached and drawing it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() {
        Host host = new Host(System.getProperty("standin.settings", "player")).screens();
        Activity splash = host.launchApp();
        host.show(splash);
        View close = splash.findViewById(R.id.closeCrossPromotion);
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity || close.isShown(), 20000));
        if (close.isShown()) {
            // A cross promotion waits for its close button: shown once its image is in, then tapped.
            host.run(1000);
            host.show(splash);
            close.performClick();
            assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20000));
        }
    }
}
