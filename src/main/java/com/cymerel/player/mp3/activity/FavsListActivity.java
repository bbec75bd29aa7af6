/*
 * Lists the favourite songs from FavoritesStore and plays a tapped one. loadFavourites builds a
 * SongAdapter over the stored list; a tap wraps only that song in a one-element list, serializes
 * it with Gson under ApiConstants.songsJsonKey and opens PlayCloudActivity. A failed banner load
 * is only logged.
 */
package com.cymerel.player.mp3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.adapter.SongAdapter;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.FavoritesStore;
import com.cymerel.player.mp3.model.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class FavsListActivity extends NavigationDrawerActivity {

    private SongAdapter adapter;
    private ListView listView;
    private int menuId = 2;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle state) {
        // super.onCreate is not called here directly; initLayout gets the state, layout and menu
        // id.
        super.initLayout(state, R.layout.activity_my_favs, menuId);

        loadFavourites();
        bannerContainer = (RelativeLayout) findViewById(R.id.ad);
        if(bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception e) {
                Log.e("FAV_LIST_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Favourites are read once, when the activity is created; the adapter holds that list as it
     * was then.
     */
    private void loadFavourites() {
        List<SongEntity> favorites = FavoritesStore.getFavorites(getApplicationContext());

        adapter = new SongAdapter(this, R.layout.row_favourite, favorites);

        listView = (ListView) findViewById(R.id.listViewArchivos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                SongEntity clickedFav = adapter.getSong(position);
                // The player receives just the tapped song, not the rest of the favourites.
                List<SongEntity> songs = new ArrayList<>();
                songs.add(clickedFav);

                Gson gson = new Gson();
                String songsJson = gson.toJson(songs);

                Bundle bundle = new Bundle();
                bundle.putString(ApiConstants.songsJsonKey, songsJson);
                Intent playIntent = new Intent(parent.getContext(), PlayCloudActivity.class);
                playIntent.putExtras(bundle);
                startActivity(playIntent);
            }
        });
    }
}
