/*
 * Shows saved playlists as rows with play, edit and delete icons, and carries out those actions
 * against the database. Play loads the playlist's stored song JSON through PlaylistDao, decodes
 * each entry into a SongEntity, re-encodes the list as one JSON string and starts
 * PlayCloudActivity with it. Edit and delete each open a dialog. When the dialog's database call
 * succeeds, the playlists list is changed in place and notifyDataSetChanged is called so the list
 * view redraws. Because that list is the caller's own, the caller sees these edits too.
 */
package com.cymerel.player.mp3.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.activity.PlayCloudActivity;
import com.cymerel.player.mp3.bd.PlaylistDB;
import com.cymerel.player.mp3.bd.PlaylistDao;
import com.cymerel.player.mp3.bd.SongDB;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.model.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<PlaylistDB> {

    private Context context;
    private int layoutId;

    /**
     * The list given to the constructor; rows read names from it, edit replaces entries and delete
     * removes them.
     */
    private List<PlaylistDB> playlists;

    /**
     * Loaded once per adapter from the app's assets and applied to every row title on each bind.
     */
    private Typeface typeface;

    public PlaylistAdapter(Context context, int layoutResourceId, List<PlaylistDB> items) {
        super(context, layoutResourceId, items);
        this.playlists = items;
        this.context = context;
        this.layoutId = layoutResourceId;
        typeface = Typeface.createFromAsset(context.getAssets(), "roboto.ttf"); //use this.getAssets if you are calling from an Activity
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder caches the row's child views on its tag, so recycled rows skip findViewById.
        PlaylistViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            viewHolder = new PlaylistViewHolder();

            viewHolder.playButton = (ImageView) convertView.findViewById(R.id.ivIconPlay);
            viewHolder.editButton = (ImageView) convertView.findViewById(R.id.ivIconEdit);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.ivIconDelete);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvPlaylistText);
            viewHolder.title.setText(playlists.get(position).getName());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlaylistViewHolder) convertView.getTag();

        }
        // getItem reads the base adapter's list, while the title text comes from playlists at the
        // same position.
        PlaylistDB item = getItem(position);
        if (item != null) {
            viewHolder.title.setText(playlists.get(position).getName());
        }

        viewHolder.title.setTypeface(typeface);

        // Listeners are set again on every bind, so a recycled row acts on its current position,
        // not the one it was created for.
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editPlaylist(playlists.get(position),position);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deletePlaylist(position);
            }
        });

        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playPlaylist(playlists.get(position));
            }
        });

        return convertView;
    }

    /**
     * Decodes each stored song JSON into a SongEntity and encodes the whole list back into one
     * JSON array string, so the activity receives every song under ApiConstants.songsJsonKey in a
     * single extra. For example, two stored songs give one string holding an array of two objects.
     * Any exception, from the database or from malformed JSON, is printed, and no activity is
     * started.
     */
    private void playPlaylist(PlaylistDB playlist) {
        try {
            PlaylistDao db = new PlaylistDao(getContext());

            List<SongDB> songs = db.getSongsByPlaylist(playlist.getId());
            List<SongEntity> songEntities = new ArrayList<>();
            com.google.gson.Gson gson = new com.google.gson.Gson();
            for (SongDB s : songs) {
                songEntities.add(gson.fromJson(s.getSongJson(), SongEntity.class));
            }

            String jsonFinal = gson.toJson(songEntities);

            Bundle intentParameters = new Bundle();
            intentParameters.putString(ApiConstants.songsJsonKey, jsonFinal);
            Intent intent = new Intent(getContext(),
                    PlayCloudActivity.class);
            intent.putExtras(intentParameters);
            getContext().startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Asks for a new name in a dialog; show returns at once, so the update runs later in the OK
     * handler. On success the entry at position is replaced and the list redraws; on failure a
     * toast reports that the name already exists.
     */
    private void editPlaylist(final PlaylistDB playlist, final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);

        alert.setTitle(this.context.getString(R.string.editPlaylist));
        alert.setMessage(this.context.getString(R.string.enterPlaylistName));
        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alert.setView(input);
        alert.setIcon(R.drawable.ic_playlist_play_black_36dp);
        alert.setPositiveButton(this.context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // -1 stays when update throws a constraint error or itself returns -1,
                        // and both are reported as an existing name.
                        int result = -1;
                        // A new object carrying the same id is saved instead of changing playlist,
                        // so a failed update leaves the shown entry as it was.
                        PlaylistDB p = new PlaylistDB();
                        p.setId(playlist.getId());
                        p.setName(input.getText().toString());
                        try {
                            result = p.update(getContext());
                        } catch (SQLiteConstraintException ex) {

                        }
                        if (result == -1) {
                            Toast.makeText(context,
                                    context.getString(R.string.playlistNameAlreadyExists),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            //editamos en nuestro data source
                            playlists.set(position,p);
                            // Redraws after the entry at position was replaced, so the row shows
                            // the new name.
                            refreshList();
                        }
                    }
                });

        alert.setNegativeButton(this.context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Any exception from showing the dialog is printed, and the click has no further effect.
        try {
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes only after the user confirms; the row is removed only if delete does not return -1.
     */
    private void deletePlaylist(final int position) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(context.getString(R.string.deletePlaylistTitle));
        mBuilder.setMessage(context.getString(R.string.deletePlaylistMessage));
        mBuilder.setPositiveButton(
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int result = -1;
                        // Only constraint errors are caught here; any other exception from the DAO
                        // or delete leaves the click handler.
                        try {
                            PlaylistDao db = new PlaylistDao(getContext());
                            // Songs are deleted before the playlist, so a later -1 from delete
                            // leaves the row in the list with its songs already gone.
                            db.deleteSongsByPlaylist(playlists.get(position).getId());
                            // The delete goes through a new PlaylistDB that carries only the id of
                            // the entry at position.
                            PlaylistDB p = new PlaylistDB();
                            p.setId(playlists.get(position).getId());
                            result = p.delete(getContext());
                        } catch (SQLiteConstraintException ex) {
                            // nothing
                        }

                        if (result != -1) {
                            // Removing by position shifts later entries down one; the redraw
                            // rebinds their listeners to their new positions.
                            playlists.remove(position);
                            refreshList();
                        }
                    }
                });

        mBuilder.setNegativeButton(
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        try {
            mBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called after each in-place change to playlists so the list view rebinds its rows.
     */
    private void refreshList() {
        this.notifyDataSetChanged();
    }

    /**
     * Row views cached on each row's tag by getView.
     */
    private static class PlaylistViewHolder {
        public TextView title;
        public ImageView editButton;
        public ImageView deleteButton;
        public ImageView playButton;
    }
}
