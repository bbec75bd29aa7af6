/*
 * Shows the songs stored in one playlist and starts playback of a tapped song. The playlist id
 * comes from the launch extras under playlistId, the key PlaylistsActivity writes. The rows are
 * SongDB objects whose stored JSON is decoded only when a row is tapped.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.adapter.PlaylistSongsAdapter;
import com.cymerel.player.mp3.bd.PlaylistDao;
import com.cymerel.player.mp3.bd.SongDB;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.model.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongsActivity extends NavigationDrawerActivity {

    private ListView listView;
    private PlaylistDao dbHelper;
    private List<SongDB> songs;
    private int playlistId;
    private TextView emptyText;
    private int menuId = 7;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_playlist_songs, menuId);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent.
        playlistId = extras.getInt("playlistId");
        emptyText = (TextView) findViewById(R.id.withoutSongs);
        dbHelper = new PlaylistDao(this);
        listView = (ListView) findViewById(R.id.listViewSongs);

        //Obtiene las canciones en la lista a traves del identificador de la misma
        songs = dbHelper.getSongsByPlaylist(playlistId);

        //Verifica que se haya logrado cargar canciones de la lista
        if (songs != null && songs.size() == 0) {
            // Only an empty result shows the empty message, and the list view then gets no adapter
            // and no click listener.
            emptyText.setVisibility(View.VISIBLE);
        } else {
            //Quiere decir que si hay canciones
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                    // The tapped row's JSON becomes a SongEntity wrapped in a one-element list:
                    // the same List<SongEntity> JSON under songsJsonKey that PlayFileActivity
                    // parses. A song tapped in a playlist of ten is therefore sent alone.
                    String songSelectedJson = ((SongDB) listView.getItemAtPosition(position)).getSongJson();
                    Gson gson = new Gson();
                    SongEntity song = gson.fromJson(songSelectedJson, SongEntity.class);
                    // This local list shadows the songs field; the field remains the adapter's
                    // data.
                    List<SongEntity> songs = new ArrayList<>();
                    songs.add(song);
                    String singleSong = gson.toJson(songs);
                    Bundle bundle = new Bundle();
                    bundle.putString(ApiConstants.songsJsonKey, singleSong);
                    Intent intent = new Intent(v.getContext(), PlayCloudActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            PlaylistSongsAdapter adapter = new PlaylistSongsAdapter(this, R.layout.row_playlist_songs, songs);
            listView.setAdapter(adapter);
        }
        bannerContainer = (RelativeLayout) findViewById(R.id.ad);
        if (bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception ex) {
                Log.e("PLAYLIST_SONGS_ACTIVITY", "ERROR SHOWING BANNER: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
