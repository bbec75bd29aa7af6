/*
 * Lists every saved playlist, opens one on tap, and creates new ones from a dialog. onCreate loads
 * PlaylistDB rows through PlaylistDao into the playlists field, which both the adapter and the
 * click listener index by position. A tap passes that row's id as playlistId to
 * PlaylistSongsActivity. The dialog checks the name and saves it, then reloads the field and
 * installs a new adapter together, so positions and ids stay aligned.
 */
package com.cymerel.player.mp3.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.adapter.PlaylistAdapter;
import com.cymerel.player.mp3.bd.PlaylistDB;
import com.cymerel.player.mp3.bd.PlaylistDao;

import java.util.List;

/**
 * Actividad encargada de mostrar todas las listas de reproduccion creadas
 */
public class PlaylistsActivity extends NavigationDrawerActivity {

    private ListView listView;
    private ImageView addButton;
    private TextView addLabel;
    private PlaylistAdapter adapter;
    private List<PlaylistDB> playlists;
    private int menuId = 6;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.activity_playlist, menuId);
        addButton = (ImageView) findViewById(R.id.imageViewAddPlaylist);
        addLabel = (TextView) findViewById(R.id.textViewAddPlaylist);
        addLabel.setTypeface(robotoTypeface);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog();
            }
        });
        // Loaded once here; after that, the list changes only through the dialog below.
        PlaylistDao pDao = new PlaylistDao(getApplicationContext());
        playlists = pDao.getAllPlaylists();
        listView = (ListView) findViewById(R.id.listViewPlayList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Reads the field at click time, so after a playlist is added it uses the reloaded
                // list that matches the new adapter.
                int playlistId = playlists.get(position).getId();
                Bundle bundle = new Bundle();
                bundle.putInt("playlistId", playlistId);
                Intent intent = new Intent(v.getContext(), PlaylistSongsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        adapter = new PlaylistAdapter(this, R.layout.row_playlist, playlists);
        listView.setAdapter(adapter);
        bannerContainer = (RelativeLayout) findViewById(R.id.ad);
        if (bannerContainer != null) {
            try {
                loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
            } catch (Exception ex) {
                Log.e("PLAYLIST_ACTIVITY", "ERROR SHOWING BANNER: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Nos permite crear una nueva lista de reproduccion a traves de un cuadro de dialogo
     */
    private void showCreatePlaylistDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.createPlaylist));
        alertDialog.setMessage(getString(R.string.enterPlaylistName));
        // Captured by the OK listener, which reads its text when the button is pressed.
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setIcon(R.drawable.ic_playlist_play_black_36dp);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                // There are three outcomes. Empty text shows the too-short message. A name already
                // stored, or a failed save, shows the already-exists message. Otherwise the list
                // is refreshed.
                String name = input.getText().toString();
                PlaylistDao pDao = new PlaylistDao(getApplicationContext());
                // Checked on the raw text with no trimming, so only the empty string is rejected.
                if (name.length() > 0) {
                    if (!pDao.playlistExists(name)) {
                        PlaylistDB newPlaylist = new PlaylistDB();
                        newPlaylist.setName(name);
                        // A result of -1 is treated as a failed save and reported with the same
                        // duplicate-name message.
                        long rs = newPlaylist.save(getApplicationContext());
                        if (rs != -1) {
                            // The list is read again from the database rather than appended to,
                            // and a new adapter replaces the old one so the view shows the new
                            // row.
                            playlists = pDao.getAllPlaylists();
                            adapter = new PlaylistAdapter(PlaylistsActivity.this, R.layout.row_playlist, playlists);
                            listView.setAdapter(adapter);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.playlistNameTooShort), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; nothing is saved.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
