/*
 * Each test saves its ad settings, launches one or more screens through Host, lets time pass with
 * host.run or runUntil, and then checks the result. The checks read interstitial states through
 * state, the ad container's child views, or the next activity started. The save helper is always
 * called before the screen it configures is launched. Interstitials are matched by id, and order
 * rows list ids rather than positions.
 */
package com.cymerel.player.mp3.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cymerel.player.mp3.Host;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Blog;
import com.cymerel.player.mp3.model.Interstitial;
import com.cymerel.player.mp3.model.InterstitialState;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.cymerel.player.mp3.model.InterstitialState.FAILED;
import static com.cymerel.player.mp3.model.InterstitialState.INIT;
import static com.cymerel.player.mp3.model.InterstitialState.LOADED;
import static com.cymerel.player.mp3.model.InterstitialState.SHOWED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ad jobs rest on: interstitial states, order rows, banner fallback, the start's wait. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Networks in the order used for ids 1 to 4, and again for ids 5 to 8, in the first test;
     * OTHERNET is the name used for a network outside this list.
     */
    private static final String[] NETWORKS = {"ADMOB", "FACEBOOK", "STARTAPP", "APPNEXT"};

    /** Saves the player settings with these interstitials (id, placement id, network) and order rows. */
    private static void save(Host host, Object[][] interstitials, int[]... order) {
        // Starts from the player settings and replaces only the interstitial list and the order
        // rows. Every interstitial starts INIT, so any later state was set by the screen.
        Blog blog = host.saveSettings("player");
        List<Interstitial> list = new ArrayList<>();
        for (Object[] i : interstitials) {
            list.add(new Interstitial((Integer) i[0], (String) i[1], (String) i[2], INIT));
        }
        blog.setInterstitials(list);
        blog.setInterstitialOrder(order);
        AppUtils.savePreference(host.app, "app_preferences", new Gson().toJson(blog));
    }

    /**
     * Reads from the given screen's own blog, so two screens can hold different states for the
     * same id. An id missing from the list fails the test with an AssertionError that names it.
     */
    private static InterstitialState state(NavigationDrawerActivity screen, int id) {
        for (Interstitial i : screen.blog.getInterstitials()) {
            if (i.getId() == id) {
                return i.getState();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void eachNetworkMovesItsInterstitialThroughItsStates() {
        Host host = new Host("player");
        // Ids 1 to 4 have placements on the four networks, ids 5 to 8 use the same networks with
        // empty placements, 9 has an unknown network, and 10 is a second ADMOB item.
        Object[][] items = new Object[10][];
        for (int n = 0; n < 4; n++) {
            items[n] = new Object[]{n + 1, "placement" + n, NETWORKS[n]};
            items[n + 4] = new Object[]{n + 5, "", NETWORKS[n]};
        }
        items[8] = new Object[]{9, "placement9", "OTHERNET"};
        items[9] = new Object[]{10, "placement10", "ADMOB"};
        // The row opens with 9 and 5 to 8, none of which ends LOADED, so each show below must skip
        // past them to reach 1.
        save(host, items, new int[]{9, 5, 6, 7, 8, 1, 2, 3, 4, 10});
        MainActivity main = (MainActivity) host.launch(new Intent(host.app, MainActivity.class));
        host.run(200);
        // After host.run(200), an empty placement ends FAILED on every network, while the unknown
        // network's item stays INIT.
        for (int id = 1; id <= 4; id++) {
            assertEquals(LOADED, state(main, id));
            assertEquals(FAILED, state(main, id + 4));
        }
        assertEquals(INIT, state(main, 9));

        // First LOADED in the row's order, each network reporting it displayed.
        for (int id = 1; id <= 4; id++) {
            // Each call takes the first LOADED item in row order and marks it SHOWED, so the loop
            // yields 1, 2, 3, 4 in turn.
            Interstitial shown = main.showLoadedInterstitial();
            assertEquals(id, shown.getId());
            assertEquals(SHOWED, shown.getState());
        }
        // Item 1's reload replaced the ADMOB provider, which has nothing loaded yet for item 10.
        assertEquals(10, main.showLoadedInterstitial().getId());
        assertEquals(INIT, state(main, 10));
        // With no item left LOADED, the call returns null instead of an INIT or FAILED item.
        assertNull(main.showLoadedInterstitial());

        // A second run lets ids 1 to 4 load again, so the next show starts over at id 1.
        host.run(200);
        for (int id = 1; id <= 4; id++) {
            assertNotEquals(SHOWED, state(main, id));
        }
        assertEquals(1, main.showLoadedInterstitial().getId());
    }

    /** An id in the row with no interstitial is skipped. */
    @Test
    public void screenTakesItsOrderRowOrRowZeroPastTheEnd() {
        Host host = new Host("player");
        Object[][] items = {{1, "placement1", "ADMOB"}, {2, "placement2", "FACEBOOK"}};
        save(host, items, new int[]{1}, new int[]{3, 2});
        MainActivity main = (MainActivity) host.launch(new Intent(host.app, MainActivity.class));
        SearchResultActivity results = (SearchResultActivity) host.launch(
                new Intent(host.app, SearchResultActivity.class).putExtra("parametros", "rock"));
        host.run(200);
        // MainActivity uses row 1: id 3 is skipped and only 2 loads. SearchResultActivity's row
        // lies past the two rows given, so it uses row 0 and only 1 loads.
        assertEquals(INIT, state(main, 1));
        assertEquals(LOADED, state(main, 2));
        assertEquals(LOADED, state(results, 1));
        assertEquals(INIT, state(results, 2));
    }

    @Test
    public void playGoesAheadAtOnceWithNoInterstitialLoaded() {
        Host host = new Host("player");
        // The only interstitial has an empty placement, so nothing is loaded when the song is
        // tapped.
        save(host, new Object[][]{{1, "", "ADMOB"}}, new int[]{1});
        SearchResultActivity results = (SearchResultActivity) host.launch(
                new Intent(host.app, SearchResultActivity.class).putExtra("parametros", "rock"));
        ListView list = results.findViewById(R.id.el);
        assertTrue(host.runUntil(() -> list.getChildCount() > 0, 10000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Peeked straight after the click with no host.run, so PlayCloudActivity must start
        // without any wait for an ad.
        Intent started = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(PlayCloudActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bannerFallsBackOnceAndUnknownNetworkAddsNone() {
        Host host = new Host("player");
        // First and second banner networks. In the first three cases both placements are empty; in
        // the last, the first network is unknown and the second has a placement.
        String[][] cases = {{"FACEBOOK", "STARTAPP"}, {"STARTAPP", "APPNEXT"}, {"APPNEXT", "ADMOB"}, {"OTHERNET", "ADMOB"}};
        // Banner view class for FACEBOOK, STARTAPP, APPNEXT and ADMOB, so case c expects views[c]
        // then views[c + 1]. For c = 2 that is APPNEXT's BannerView, then the ADMOB AdView.
        Class<?>[] views = {com.facebook.ads.AdView.class, com.startapp.android.publish.ads.banner.Banner.class,
                com.appnext.banners.BannerView.class, com.google.android.gms.ads.AdView.class};
        for (int c = 0; c < cases.length; c++) {
            Blog blog = host.saveSettings("player");
            blog.setFirstBannerNetwork(cases[c][0]);
            blog.setFirstBannerPlacementId("");
            blog.setSecondBannerNetwork(cases[c][1]);
            blog.setSecondBannerPlacementId(c < 3 ? "" : "placement");
            AppUtils.savePreference(host.app, "app_preferences", new Gson().toJson(blog));
            ViewGroup ad = host.launch(new Intent(host.app, MainActivity.class)).findViewById(R.id.ad);
            host.run(200);
            if (c < 3) {
                // Both fail: the second network is asked once, and its failure asks for nothing more.
                assertEquals(2, ad.getChildCount());
                assertEquals(views[c], ad.getChildAt(0).getClass());
                assertEquals(views[c + 1], ad.getChildAt(1).getClass());
            } else {
                // OTHERNET adds no view, and the ADMOB second network is not used either, even
                // though it has a placement.
                assertEquals(0, ad.getChildCount());
            }
        }
    }

    /** Every interstitial failing to load, the one of an unknown id aside, still lets the start go on. */
    @Test
    public void startGoesOnWhenEveryInterstitialFails() {
        Host host = new Host("noads");
        host.launchApp();
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20000));
    }

    @Test
    public void closingThePromotionEarlyStillGoesOnWhenTheDataIsReady() {
        Host host = new Host("crosspromo");
        SplashActivity splash = (SplashActivity) host.launchApp();
        View panel = splash.findViewById(R.id.frameCrossPromotion);
        assertTrue(host.runUntil(() -> panel.getVisibility() == View.VISIBLE, 10000));
        // Closed while the SoundCloud ids are still being tested.
        splash.findViewById(R.id.closeCrossPromotion).performClick();
        // Reaching MainActivity shows that closing the panel early does not stop the start from
        // going on.
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 10000));
    }
}
