/*
 * Each test builds a Host for one settings variant, launches an activity or the app's launcher,
 * and waits with host.runUntil for the ad flow to reach a visible state, failing when the bound in
 * milliseconds runs out. Settings are saved through the Host, or rewritten as the JSON preference
 * the app reads, before the first activity starts, so that order matters. Interstitials are judged
 * by what they hold back: nothing is started at the moment of a tap, and the next screen comes up
 * only later.
 */
package com.cymerel.player.mp3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymerel.player.mp3.activity.ActiveDownloadsActivity;
import com.cymerel.player.mp3.activity.MainActivity;
import com.cymerel.player.mp3.activity.PlayCloudActivity;
import com.cymerel.player.mp3.activity.SearchResultActivity;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Blog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad jobs: banners, interstitials before play and download, and the start's ad or promotion. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void failedBannerGivesWayToSecondNetwork() {
        Host host = new Host("player");
        Blog blog = host.saveSettings("player");
        // The saved settings are written back as JSON under "app_preferences" with the first
        // banner's placement id cleared, so MainActivity reads the changed copy when it launches.
        blog.setFirstBannerPlacementId("");
        AppUtils.savePreference(host.app, "app_preferences", new Gson().toJson(blog));
        ViewGroup ad = host.launch(new Intent(host.app, MainActivity.class)).findViewById(R.id.ad);
        // Two children are expected within five seconds: the first network's AdView stays at index
        // 0 and the second network's is added behind it.
        assertTrue(host.runUntil(() -> ad.getChildCount() == 2, 5000));
        assertTrue(ad.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertTrue(ad.getChildAt(1) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void interstitialComesBeforePlayAndBeforeDownload() {
        Host host = new Host("downloader");
        host.saveSettings("downloader");
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity results = host.launch(new Intent(host.app, SearchResultActivity.class).putExtra("parametros", "rock"));
        ListView list = results.findViewById(R.id.el);
        assertTrue(host.runUntil(() -> list.getChildCount() > 0, 10000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Right after the tap no activity has been started yet; the player only comes up later,
        // within a five second wait.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        assertTrue(host.runUntil(() -> host.top() instanceof PlayCloudActivity, 5000));

        View download = host.top().findViewById(R.id.buttonFav);
        assertTrue(host.runUntil(() -> download.getVisibility() == View.VISIBLE, 10000));
        download.performClick();
        // The download button behaves the same way: nothing is started at the click, and
        // ActiveDownloadsActivity follows later.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        assertTrue(host.runUntil(() -> host.top() instanceof ActiveDownloadsActivity, 5000));
    }

    @Test
    public void startShowsInterstitialThenMain() {
        Host host = new Host("player");
        long start = System.currentTimeMillis();
        host.launchApp();
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20000));
        // At least 1.5 s of wall-clock time must pass between the launch and MainActivity,
        // measured with System.currentTimeMillis around the wait.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        host.run(500);
        // Half a second more is run so that a second start of MainActivity would show up; exactly
        // one must exist.
        assertEquals(1, host.activities.stream().filter(a -> a instanceof MainActivity).count());
    }

    @Test
    public void crossPromotionShowsInsteadThenCloses() {
        Host host = new Host("crosspromo");
        Activity splash = host.launchApp();
        View panel = splash.findViewById(R.id.frameCrossPromotion);
        ImageView image = splash.findViewById(R.id.imageCross);
        assertTrue(host.runUntil(() -> panel.getVisibility() == View.VISIBLE
                && image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 600, 10000));
        // the id check ends (only the id that passed is saved) and the splash waits for the close
        assertTrue(host.runUntil(() -> host.savedSettings().getScIDs().length == 1, 10000));
        host.run(500);
        // Half a second later the splash is still on top, because the promotion holds the main
        // screen back until it is closed.
        assertEquals(splash, host.top());

        splash.findViewById(R.id.buttonCross).performClick();
        assertTrue(host.runUntil(() -> !host.otherIntents.isEmpty(), 2000));
        assertEquals(Intent.ACTION_VIEW, host.otherIntents.get(0).getAction());
        // The promotion's button opens the promoted app's store page through ACTION_VIEW, caught
        // among the intents the Host records as going outside the app.
        assertEquals("market://details?id=com.example.other", host.otherIntents.get(0).getDataString());

        splash.findViewById(R.id.closeCrossPromotion).performClick();
        // Closing hides the panel at once, before any looper run; only after that does
        // MainActivity follow, and only one of it.
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 10000));
        host.run(500);
        assertEquals(1, host.activities.stream().filter(MainActivity.class::isInstance).count());
    }
}
