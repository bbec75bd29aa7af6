/*
 * Lists the songs of one playlist, each held as a SongDB row that stores a JSON-encoded
 * SongEntity. getView decodes that JSON with Gson on every bind, fills the title, uploader and
 * playback texts, and loads the cover with Picasso, falling back to a bundled image when the cover
 * string is not a valid URL. The delete icon removes the song through SongDB.delete without
 * asking. If that succeeds, the song is dropped from the shared songs list and the list redraws.
 */
package com.cymerel.player.mp3.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.bd.PlaylistDao;
import com.cymerel.player.mp3.bd.SongDB;
import com.cymerel.player.mp3.model.SongEntity;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;

public class PlaylistSongsAdapter extends ArrayAdapter<SongDB> {

    private Context context;

    private int layoutId;

    private PlaylistDao playlistDao;

    /**
     * Same list as the base adapter; removeSong shrinks it in place by position.
     */
    private List<SongDB> songs;

    private Typeface typeface;

    public PlaylistSongsAdapter(Context context, int layoutResourceId, List<SongDB> songs) {
        super(context, layoutResourceId, songs);
        this.songs = songs;
        this.context = context;
        this.playlistDao = new PlaylistDao(context);
        this.layoutId = layoutResourceId;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "roboto.ttf"); //use this.getAssets if you are calling from an Activity
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ResultViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.layoutId, parent, false);
            viewHolder = new ResultViewHolder();

            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.imageViewCover);
            // The placeholder cover is set only when the row is first created; later binds replace
            // it from the song's cover.
            viewHolder.coverView.setImageResource(R.drawable.music_background);

            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.imageViewDeleteSong);
            viewHolder.deleteButton.setImageResource(R.drawable.ic_delete_forever_black_36dp);

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTituloFilaResultado);
            viewHolder.artistView = (TextView) convertView.findViewById(R.id.tvArtista);
            viewHolder.playbacksView = (TextView) convertView.findViewById(R.id.tvPlaybacks);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ResultViewHolder) convertView.getTag();
        }

        // getItem returns the SongDB. A null song JSON makes Gson return null, and the row then
        // keeps its previous texts and cover.
        final SongDB item = getItem(position);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        final SongEntity songEntity = gson.fromJson(item.getSongJson(), SongEntity.class);

        if(songEntity != null)
        {
            viewHolder.titleView.setTypeface(typeface);
            viewHolder.titleView.setText(songEntity.getSongTitle());
            viewHolder.artistView.setTypeface(typeface);
            // The label and the artist are joined with one space; for example, a label "By" and an
            // artist "Ann" give "By Ann".
            viewHolder.artistView.setText(this.context.getString(R.string.uploadedBy)+" "+songEntity.getSongArtist());
            viewHolder.playbacksView.setTypeface(typeface);
            viewHolder.playbacksView.setText(songEntity.getSongPlaybacks());

            try {

                // new URL throws for null or for a string with no known protocol, and toURI throws
                // for a string that is not a valid URI. Either way the catch shows the fallback
                // image.
                URL check = new URL(songEntity.getSongCover());
                // Only execute this piece of code if it didnt crashed here.
                check.toURI();
                Picasso.with(this.context).load(songEntity.getSongCover()).into(viewHolder.coverView);
            } catch (Exception e) {
                Log.d("URL NOT VALID", "URl is not valid: " + songEntity.getSongCover());
                viewHolder.coverView.setImageResource(R.drawable.logo_lp);
            }
        }

        // Reset on each bind so the click removes the item now at this position, together with its
        // SongDB.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeSong(position,item);
            }
        });

        return convertView;
    }

    /**
     * Deletes at once with no confirmation. A result of -1, or a constraint error, leaves the list
     * untouched. Otherwise the item is removed by position, which shifts later items down before
     * the redraw. Any other exception is printed.
     */
    private void removeSong(final int position, SongDB item) {

        int result = -1;

        try {
            try {
                result = item.delete(getContext());
            } catch (SQLiteConstraintException ex) {
                // nothing
            }

            if (result != -1) {
                this.songs.remove(position);
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshList() {
        this.notifyDataSetChanged();
    }

    /**
     * Row views cached on each row's tag by getView.
     */
    private static class ResultViewHolder {
        public TextView titleView;
        public TextView artistView;
        public TextView playbacksView;
        public ImageView coverView;
        public ImageView deleteButton;
    }
}
