/*
 * Serves as the app's start screen. It builds the drawer layout with menu entry 1, tries to show a
 * banner, and wires the search button so that typed text goes to onQueryTextSubmit, or a toast
 * appears when the field is empty.
 */
package com.cymerel.player.mp3.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymerel.player.mp3.R;

public class MainActivity extends NavigationDrawerActivity {

    private EditText searchInput;
    private Button searchButton;
    private int menuId = 1;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.initLayout(savedInstanceState, R.layout.activity_main, menuId);

        bannerContainer = (RelativeLayout) findViewById(R.id.ad);

        // The layout may lack the ad container. Banner errors are only logged, so a failed ad
        // never stops the screen from opening.
        if (bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("MAIN_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
                e.printStackTrace();
            }
        }

        searchInput = (EditText) findViewById(R.id.etSearch);
        searchButton = (Button) findViewById(R.id.btnSearch);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a truly empty field is rejected. Text made of spaces alone still counts as
                // a query and is submitted.
                if (!searchInput.getText().toString().equals("")) {
                    onQueryTextSubmit(searchInput.getText().toString());
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_search), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
