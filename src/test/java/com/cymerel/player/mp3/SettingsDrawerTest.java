/*
 * Checks the settings screen and the navigation drawer through Host: how a saved "theme"
 * preference decides the checked box, the theme colour, status bar and drawer header, and the
 * players' background colour; the mail chooser behind the contact button; and which menu the
 * drawer shows for the saved appMode. Host is created inside each test because the server settings
 * variant differs between tests. Themes are set by writing the "theme" preference before a screen
 * is launched, and appMode by rewriting the app_preferences JSON. Screens are opened with open,
 * and screen changes are waited for with runUntil.
 */
package com.cymerel.player.mp3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.CheckBox;

import com.cymerel.player.mp3.activity.ActiveDownloadsActivity;
import com.cymerel.player.mp3.activity.FavsListActivity;
import com.cymerel.player.mp3.activity.FileExplorerActivity;
import com.cymerel.player.mp3.activity.MainActivity;
import com.cymerel.player.mp3.activity.PlayCloudActivity;
import com.cymerel.player.mp3.activity.PlayFileActivity;
import com.cymerel.player.mp3.activity.PlaylistsActivity;
import com.cymerel.player.mp3.activity.SettingsActivity;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Blog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (themes, contact) and the drawer's two menus. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    /**
     * The nine theme checkboxes that checkedBox scans.
     */
    private static final int[] BOXES = {R.id.checkBoxAmber, R.id.checkBoxIndigo, R.id.checkBoxBlueGray,
            R.id.checkBoxPink, R.id.checkBoxGreenSea, R.id.checkBoxDarkGray, R.id.checkBoxOrange,
            R.id.checkBoxRed, R.id.checkBoxPurple};

    /**
     * Assigned at the start of each test, which picks its own server settings variant.
     */
    private Host host;

    private Activity open(Class<? extends Activity> type) {
        return host.launch(new Intent(host.app, type));
    }

    private int color(int res) {
        return host.app.getResources().getColor(res);
    }

    /**
     * Returns the id of the checked box, or 0 if none; a second checked box fails the assertion
     * because checked is already non-zero.
     */
    private static int checkedBox(Activity settings) {
        int checked = 0;
        for (int id : BOXES) {
            if (((CheckBox) settings.findViewById(id)).isChecked()) {
                assertEquals("one box checked", 0, checked);
                checked = id;
            }
        }
        return checked;
    }

    /** The theme, status bar and drawer header a drawer screen took. */
    private static void assertTheme(Activity activity, int color, int header) {
        TypedValue primary = new TypedValue();
        // Passing true resolves references, so primary.data holds the colour value itself rather
        // than a resource id.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(color, primary.data);
        assertEquals(color, activity.getWindow().getStatusBarColor());
        NavigationView nav = activity.findViewById(R.id.navigationView);
        // The drawer header is compared by the drawable resource it was created from.
        assertEquals(header, shadowOf(nav.getHeaderView(0).findViewById(R.id.ivHeaderBackground).getBackground()).getCreatedFromResId());
    }

    private static int playerColor(Activity player) {
        // Assumes the player background is a ColorDrawable and compares its ARGB value.
        return ((ColorDrawable) player.findViewById(R.id.relativeLayoutPlayer).getBackground()).getColor();
    }

    @Test
    public void pickedThemeIsCheckedAloneSavedAndAppliedOnTheRestartedScreen() {
        host = new Host("player");
        host.saveSettings("player");
        // The theme is stored as an uppercase name and must be written before the screen is
        // created.
        AppUtils.savePreference(host.app, "theme", "INDIGO");
        Activity settings = open(SettingsActivity.class);
        assertEquals(R.id.checkBoxIndigo, checkedBox(settings));

        // A tap saves the new theme and finishes the screen; the restarted SettingsActivity comes
        // from an intent that Host launches during runUntil.
        settings.findViewById(R.id.checkBoxRed).performClick();

        assertEquals(R.id.checkBoxRed, checkedBox(settings));
        assertEquals("RED", AppUtils.loadPreference(host.app, "theme"));
        assertTrue(settings.isFinishing());
        // top() skips the finishing screen, so this holds only once the new instance is up.
        assertTrue(host.runUntil(() -> host.top() instanceof SettingsActivity, 10000));
        Activity restarted = host.top();
        assertEquals(R.id.checkBoxRed, checkedBox(restarted));
        assertTheme(restarted, color(R.color.action_bar_player_color_red), R.drawable.background_red);
    }

    @Test
    public void playersTakeTheSavedThemeColour() {
        host = new Host("player");
        host.saveSettings("player");
        AppUtils.savePreference(host.app, "theme", "GREENSEA");
        assertEquals(color(R.color.action_bar_player_color_green_sea), playerColor(open(PlayCloudActivity.class)));
        assertEquals(color(R.color.action_bar_player_color_green_sea), playerColor(open(PlayFileActivity.class)));
    }

    /** An unknown theme: orange drawer screens with no box checked, an indigo and a purple player. */
    @Test
    public void unknownThemeFallsBackPerScreen() {
        host = new Host("player");
        host.saveSettings("player");
        AppUtils.savePreference(host.app, "theme", "TEAL");
        Activity settings = open(SettingsActivity.class);
        assertEquals(0, checkedBox(settings));
        assertTheme(settings, color(R.color.action_bar_player_color_orange), R.drawable.background_orange);
        assertEquals(color(R.color.action_bar_player_color_indigo), playerColor(open(PlayCloudActivity.class)));
        assertEquals(color(R.color.action_bar_player_color_purple), playerColor(open(PlayFileActivity.class)));
    }

    @Test
    public void contactSendsTheMailChooser() {
        host = new Host("player");
        host.saveSettings("player");
        Activity settings = open(SettingsActivity.class);

        settings.findViewById(R.id.buttonContact).performClick();

        // The chooser is not addressed to the app's package, so Host collects it in otherIntents
        // rather than launching it.
        assertTrue(host.runUntil(() -> !host.otherIntents.isEmpty(), 5000));
        Intent chooser = host.otherIntents.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_TITLE is a CharSequence, hence the toString.
        assertEquals(settings.getString(R.string.chooseMailClient), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{settings.getString(R.string.emailContact)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Subject is contactSubject, one space, then app_name.
        assertEquals(settings.getString(R.string.contactSubject) + " " + settings.getString(R.string.app_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Taps each entry of the drawer of a fresh screen and waits for the screen it opens. */
    private void assertMenu(int[] ids, Class<?>[] screens) {
        for (int i = 0; i < ids.length; i++) {
            // Every entry is tapped from a new SettingsActivity, so no tap starts from a screen
            // that has already navigated away.
            Activity from = open(SettingsActivity.class);
            Menu menu = ((NavigationView) from.findViewById(R.id.navigationView)).getMenu();
            // The size check together with the id at each index means the menu holds exactly these
            // entries, in this order.
            assertEquals(ids.length, menu.size());
            assertEquals(ids[i], menu.getItem(i).getItemId());
            assertTrue(menu.performIdentifierAction(ids[i], 0));
            Class<?> screen = screens[i];
            // host.top() != from is needed for the Settings entry, where the opened screen has the
            // same class as the one tapped from.
            assertTrue(screen.getSimpleName(), host.runUntil(() -> host.top() != from && screen.isInstance(host.top()), 10000));
        }
    }

    @Test
    public void playerMenuOpensHomePlaylistsFavouritesAndSettings() {
        host = new Host("player");
        host.saveSettings("player");
        assertMenu(new int[]{R.id.menu_section_home, R.id.menu_section_playlist, R.id.menu_section_favourites, R.id.menu_seccion_settings},
                new Class<?>[]{MainActivity.class, PlaylistsActivity.class, FavsListActivity.class, SettingsActivity.class});
    }

    @Test
    public void downloaderMenuOpensHomeDownloadsMyMusicAndSettings() {
        host = new Host("downloader");
        host.saveSettings("downloader");
        assertMenu(new int[]{R.id.menu_section_home, R.id.menu_section_favourites, R.id.menu_seccion_my_music, R.id.menu_seccion_settings},
                new Class<?>[]{MainActivity.class, ActiveDownloadsActivity.class, FileExplorerActivity.class, SettingsActivity.class});
    }

    /** Only appMode's first letter counts, and anything but "D", or none, gets the player menu. */
    @Test
    public void menuFollowsTheFirstLetterOfAppMode() {
        host = new Host("player");
        // The server answers with "player" settings, but the locally saved "downloader" settings
        // are what gets changed here, one appMode at a time.
        Blog blog = host.saveSettings("downloader");
        for (String mode : new String[]{"Downloader", "X", null}) {
            blog.setAppMode(mode);
            AppUtils.savePreference(host.app, "app_preferences", new Gson().toJson(blog));
            Menu menu = ((NavigationView) open(SettingsActivity.class).findViewById(R.id.navigationView)).getMenu();
            // String.valueOf(null) is "null", which does not start with "D", so null expects the
            // player menu, as does "X"; "Downloader" expects the downloader menu.
            boolean downloader = String.valueOf(mode).startsWith("D");
            // The mode is the failure message, so a failure names the appMode that broke.
            assertEquals(mode, downloader, menu.findItem(R.id.menu_seccion_my_music) != null);
            assertEquals(mode, !downloader, menu.findItem(R.id.menu_section_playlist) != null);
        }
    }
}
