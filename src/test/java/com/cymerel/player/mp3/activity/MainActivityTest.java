/*
 * Checks MainActivity's search button. An empty field gives the no_search toast and starts
 * nothing. A query starts SearchResultActivity, with spaces replaced by hyphens in the parametros
 * extra.
 */
package com.cymerel.player.mp3.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.cymerel.player.mp3.Host;
import com.cymerel.player.mp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void searchAsksForAQueryThenSendsItWithHyphens() {
        Host host = new Host("player");
        host.saveSettings("player");
        MainActivity main = (MainActivity) host.launch(new Intent(host.app, MainActivity.class));
        Button search = main.findViewById(R.id.btnSearch);

        search.performClick();
        assertEquals(main.getString(R.string.no_search), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also removes the intent from Robolectric's queue, so the later
        // check only sees the intent from the second click.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.etSearch)).setText("rock music");
        search.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rock-music", started.getStringExtra("parametros"));
    }
}
