/*
 * Reads playlists and songs straight from its own SQLite connection rather than through the
 * content provider the model classes write to. Each query walks its cursor with move(1), builds
 * model objects and closes the cursor in finally. Exceptions are printed and swallowed, so callers
 * get an empty list, false or a blank playlist instead of an error.
 */
package com.cymerel.player.mp3.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private Context context;

    public PlaylistDao(Context c){
        this.context = c;

        // Same name and version as the provider's helper, so both use the same database file.
        helper = new DatabaseHelper(this.context, DatabaseHelper.DATABASE_NAME, DatabaseHelper.DATABASE_VERSION);
        database = helper.getWritableDatabase();
    }

    public List<PlaylistDB> getAllPlaylists(){
        List<PlaylistDB> plailists = new ArrayList<PlaylistDB>();
        Cursor c = null;
        try{
            c = database.query("playlist", null, null, null, null, null, null);
            if (c != null){
                // A new cursor starts before the first row; move(1) steps forward one row and
                // returns false once no row is left.
                while (c.move(1)) {
                    plailists.add(new PlaylistDB(c));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (c != null)
                c.close();
        }

        return plailists;
    }

    public boolean playlistExists(String name){
        Cursor c = null;
        try{
            // The name is passed as a bound argument, so quotes in it need no escaping.
            c = database.query("playlist", null, "name = ?", new String[]{name}, null, null, null);
            if (c != null){
                if (c.move(1)){
                    return true;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (c != null)
                c.close();
        }

        return false;
    }

    public boolean deleteSongsByPlaylist(int playlist){
        try{
            // Returns true even when no song matched; false only when execSQL threw.
            database.execSQL("DELETE FROM song WHERE playlist = " + playlist);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public List<SongDB> getSongsByPlaylist(int playlist){
        List<SongDB> songs = new ArrayList<SongDB>();
        Cursor c = null;
        try{
            c = database.query("song", null, "playlist = " + playlist, null, null, null, null);
            if (c != null){
                while (c.move(1)) {
                    songs.add(new SongDB(c));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (c != null)
                c.close();
        }

        return songs;
    }

    /**
     * With no match the result is a PlaylistDB with id 0 and a null name; AUTOINCREMENT ids start
     * at 1, so check the id for 0 rather than checking for null.
     */
    public PlaylistDB getPlaylistByName(String name){
        PlaylistDB playlist = new PlaylistDB();
        Cursor c = null;
        try{
            c = database.query("playlist", null, "name = ?", new String[]{name}, null, null, null);
            if (c != null){
                if (c.move(1)){
                    playlist = new PlaylistDB(c);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (c != null)
                c.close();
        }

        return playlist;
    }
}
