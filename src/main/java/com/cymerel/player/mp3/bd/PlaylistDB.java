/*
 * Playlist row model that inserts, updates and deletes its own row through MyContentProvider,
 * keeping playlistId in step with the database. Reads are done separately by PlaylistDao through
 * the cursor constructor.
 */
package com.cymerel.player.mp3.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;

public class PlaylistDB implements Serializable {

    private int playlistId;
    private String playlistName;

    /**
     * The cursor must already sit on a row; columns are looked up by name.
     */
    public PlaylistDB(Cursor c){
        this.playlistId = c.getInt(c.getColumnIndex("id"));
        this.playlistName = c.getString(c.getColumnIndex("name"));
    }

    public PlaylistDB(){

    }

    public String getName() {
        return playlistName;
    }

    public void setName(String name) {
        this.playlistName = name;
    }

    public int getId() {
        return playlistId;
    }

    public void setId(int id) {
        this.playlistId = id;
    }

    public int save(Context context){
        ContentValues values = new ContentValues();

        values.put("name", this.playlistName);

        Uri playlistUri = context.getContentResolver().insert(MyContentProvider.PLAYLIST_URI, values);

        this.playlistId = Integer.parseInt(playlistUri.getPathSegments().get(1));
        return this.playlistId;
    }

    public int update(Context context){
        ContentValues values = new ContentValues();

        values.put("id", this.playlistId);
        values.put("name", this.playlistName);

        // The where clause is built as "id = 7"; the result is the number of rows changed, 0 when
        // no row has that id.
        return context.getContentResolver().update(MyContentProvider.PLAYLIST_URI, values, String.format("%s = %d", "id", this.playlistId), null);
    }

    public int delete(Context context){
        return context.getContentResolver().delete(MyContentProvider.PLAYLIST_URI, String.format("%s = %d", "id", this.playlistId), null);
    }

}
