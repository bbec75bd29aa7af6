/*
 * Renders search results as rows with a cover, title, uploader and playback count, and lets the
 * user add a song to saved playlists. getView reuses rows through a ViewHolder and hands the cover
 * to Picasso only when the string parses as a URL and URI, falling back to a logo. The add icon
 * opens a dialog with one checkbox per playlist from PlaylistDao; confirming saves a SongDB row
 * with the song's Gson JSON for each checked playlist, looked up by its name.
 */
package com.cymerel.player.mp3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.bd.PlaylistDB;
import com.cymerel.player.mp3.bd.PlaylistDao;
import com.cymerel.player.mp3.bd.SongDB;
import com.cymerel.player.mp3.model.SongEntity;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends ArrayAdapter<SongEntity> {

    private Typeface typeface;
    private List<SongEntity> songs;
    private Context context;
    private PlaylistDao playlistDao;
    /**
     * Replaced each time the dialog opens, so the confirm button reads only the current dialog's
     * boxes.
     */
    private List<CheckBox> checkBoxes;

    public SearchResultsAdapter(Context context, int layoutResourceId,
                                List<SongEntity> songs) {

        super(context, layoutResourceId, songs);
        this.songs = songs;
        this.context = context;
        playlistDao = new PlaylistDao(context);
        // Loaded once per adapter and shared by every row.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "roboto.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View vi = convertView;

        // A row is inflated only when no recycled view is given; its holder is kept in the view's
        // tag.
        if (convertView == null) {
            vi = LayoutInflater.from(getContext()).inflate(R.layout.row_search_result, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) vi.findViewById(R.id.imageViewCover);
            // Default images are set only at inflation; a recycled row keeps its old cover until
            // Picasso or the fallback replaces it.
            holder.cover.setImageResource(R.drawable.music_background);
            holder.addButton = (ImageView) vi.findViewById(R.id.imageViewAddPlaylist);
            holder.addButton.setImageResource(R.drawable.ic_playlist_add_black_24dp);
            holder.title = (TextView) vi.findViewById(R.id.tvTituloFilaResultado);
            holder.artist = (TextView) vi.findViewById(R.id.tvArtista);
            holder.playbacks = (TextView) vi.findViewById(R.id.tvPlaybacks);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SongEntity item = getItem(position);
        if(item != null) {
            holder.title.setTypeface(typeface);
            holder.title.setText(item.getSongTitle());
            holder.artist.setTypeface(typeface);
            // A null artist is joined as the text "null".
            holder.artist.setText(context.getString(R.string.uploadedBy) + " " + item.getSongArtist());
            holder.playbacks.setTypeface(typeface);
            holder.playbacks.setText(item.getSongPlaybacks());

            // Only hand the cover to Picasso when it is a well-formed URL
            try {
                // new URL throws for null or a string without a scheme, such as "cover.jpg"; toURI
                // throws for characters like spaces. Either case shows the logo.
                new URL(item.getSongCover()).toURI();
                Picasso
                        .with(context)
                        .load(item.getSongCover())
                        .into(holder.cover);
            } catch (Exception e) {
                Log.d("URL NOT VALID", "URl is not valid: " + item.getSongCover());
                holder.cover.setImageResource(R.drawable.logo_lp);
            }
        }

        // Set again on every bind, so a recycled row adds the song now at this position.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddToPlaylistDialog(position);
            }
        });

        return vi;
    }

    private void showAddToPlaylistDialog(final int position) {

        try {
            final List<PlaylistDB> playlists = playlistDao.getAllPlaylists();
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_add_song_to_playlist);
            LinearLayout linearLayoutCheckboxs = (LinearLayout) dialog.findViewById(R.id.linearLayoutCheckboxs);
            Button buttonAddToPlaylist = (Button) dialog.findViewById(R.id.buttonAddToPlaylist);
            checkBoxes = new ArrayList<>();

            buttonAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(CheckBox cb : checkBoxes)
                        if(cb.isChecked()) {
                            // The playlist is found by the checkbox text, which is its name.
                            PlaylistDB playlistDB = playlistDao.getPlaylistByName(cb.getText().toString());
                            SongDB songDB = new SongDB();
                            // songs is the list given to the constructor, the same one this
                            // adapter shows.
                            songDB.setSongJson(new Gson().toJson(songs.get(position)));
                            songDB.setPlaylistId(playlistDB.getId());
                            songDB.save(context);
                        }

                    dialog.dismiss();
                }
            });

            for(PlaylistDB pl : playlists) {
                CheckBox checkbox = new CheckBox(context);
                checkbox.setText(pl.getName());
                checkBoxes.add(checkbox);
                linearLayoutCheckboxs.addView(checkbox);
            }

            dialog.setTitle("Select playlist");
            dialog.show();
        } catch(Exception e) { e.printStackTrace(); }
    }

    private static class ViewHolder {
        public ImageView cover;
        public ImageView addButton;
        public TextView title;
        public TextView artist;
        public TextView  playbacks;
    }
}
