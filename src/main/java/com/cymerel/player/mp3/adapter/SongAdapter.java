/*
 * Binds SongEntity items to rows showing a title, an artist and a cover image. The cover is loaded
 * with Picasso when its string parses as both a URL and a URI; otherwise a bundled logo is shown.
 * getItem and getSong both read the list the constructor stored.
 */
package com.cymerel.player.mp3.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.model.SongEntity;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;

public class SongAdapter extends ArrayAdapter {

    private Context context;
    private int layoutId;
    /**
     * Same list as the base adapter; getView, getItem and getSong read positions from it.
     */
    private List<SongEntity> songs;
    private Typeface typeface;
    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    public SongAdapter(Context context, int layoutResourceId, List objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutId = layoutResourceId;
        this.songs = objects;
        typeface = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");

    }

    /**
     * Returns the song at position; an out-of-range position throws from List.get.
     */
    public SongEntity getSong(int position){
        return songs.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated without a parent; a recycled row is reused as it is.
            convertView = inflater.inflate(this.layoutId, null);
        }

        SongEntity s = songs.get(position);
        // A null song leaves every view in the row as it was, including a recycled row's old texts
        // and cover.
        if (s != null) {

            TextView tvTitle = (TextView) convertView.findViewById(R.id.textViewLoading);
            TextView tvArtist = (TextView) convertView.findViewById(R.id.tvArtist);
            tvTitle.setTypeface(typeface);
            tvArtist.setTypeface(typeface);
            ImageView iv = (ImageView) convertView.findViewById(R.id.ivIconFavourite);

            if(tvTitle != null){
                tvTitle.setText(s.getSongTitle());
            }

            if(tvArtist != null)
            {
                tvArtist.setText(s.getSongArtist());
            }

            // A null or malformed cover string makes new URL or toURI throw, so the catch logs it
            // and shows the bundled logo instead of calling Picasso.
            try {

                URL check = new URL(s.getSongCover());
                // Only execute this piece of code if it didnt crashed here.
                check.toURI();
                Picasso.with(context).load(s.getSongCover()).into(iv);
            } catch (Exception e) {
                Log.d("URL NOT VALID", "URl is not valid: " + s.getSongCover());
                iv.setImageResource(R.drawable.logo_lp);
            }
        }
        return convertView;
    }
}
