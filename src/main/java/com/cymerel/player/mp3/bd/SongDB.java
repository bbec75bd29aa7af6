/*
 * Song row model: a song kept as an opaque JSON string plus the id of its playlist, inserted or
 * deleted through MyContentProvider. PlaylistDao builds instances from query results with the
 * cursor constructor.
 */
package com.cymerel.player.mp3.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;

public class SongDB implements Serializable {
    private int songId;
    private String songJson;
    private int playlistId;

    public SongDB(){

    }

    public SongDB(Cursor c){
        this.songId = c.getInt(c.getColumnIndex("id"));
        this.songJson = c.getString(c.getColumnIndex("songEntityJson"));
        this.playlistId = c.getInt(c.getColumnIndex("playlist"));
    }

    public String getSongJson() {
        return songJson;
    }

    public void setSongJson(String data){
        this.songJson = data;
    }

    public void setPlaylistId(int id){
        this.playlistId = id;
    }

    /**
     * Call setPlaylistId first; otherwise the song is stored under playlist 0, which no
     * AUTOINCREMENT playlist id ever takes.
     */
    public int save(Context context){
        ContentValues values = new ContentValues();

        values.put("songEntityJson", this.songJson);
        values.put("playlist", this.playlistId);

        Uri songUri = context.getContentResolver().insert(MyContentProvider.SONG_URI, values);

        // Takes the id from the returned URI, e.g. .../song/12 gives 12; songId stays 0 before
        // this, so an earlier delete matches no row.
        this.songId = Integer.parseInt(songUri.getPathSegments().get(1));
        return this.songId;
    }

    public int delete(Context context){
        return context.getContentResolver().delete(MyContentProvider.SONG_URI, String.format("%s = %d", "id", this.songId), null);
    }



}
