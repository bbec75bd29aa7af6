/*
 * Exposes insert, update and delete on the song and playlist tables through content URIs, which
 * PlaylistDB and SongDB use to store themselves. The table is chosen by URI suffix: a URI ending
 * in "/song" goes to song, and any other URI goes to playlist. The database is opened once in
 * onCreate and reopened on demand if it was closed.
 */
package com.cymerel.player.mp3.bd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {

    public static final Uri SONG_URI = Uri.parse("content://com.cymerel.player.mp3/" + "song");
    public static final Uri PLAYLIST_URI = Uri.parse("content://com.cymerel.player.mp3/" + "playlist");
    private SQLiteDatabase database;
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        database = helper.getWritableDatabase();
        // Returning false tells the platform the provider failed to start.
        return database != null && database.isOpen();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                     String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.toString().endsWith("/song")) {
            // The second argument is SQLite's null-column hack, which matters only when values is
            // empty.
            long id = getWritableDb().insert("song", DatabaseHelper.DATABASE_NAME, values);
            return ContentUris.withAppendedId(SONG_URI, id);
        } else {
            // insert returns -1 on failure, for example on a duplicate playlist name, which gives
            // a URI ending in /-1.
            long id = getWritableDb().insert("playlist", DatabaseHelper.DATABASE_NAME, values);
            return ContentUris.withAppendedId(PLAYLIST_URI, id);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A URI with an appended id, such as .../song/4, does not end with "/song" and is routed
        // to playlist; only selection chooses rows.
        if (uri.toString().endsWith("/song")) {
            return getWritableDb().delete("song", selection, selectionArgs);
        } else {
            return getWritableDb().delete("playlist", selection, selectionArgs);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (uri.toString().endsWith("/song")) {
            return getWritableDb().update("song", values, selection, selectionArgs);
        } else {
            return getWritableDb().update("playlist", values, selection, selectionArgs);
        }
    }


    /**
     * Returns the cached handle while it is open; otherwise asks the helper again, which reopens
     * the file.
     */
    private SQLiteDatabase getWritableDb(){
        if (database != null && database.isOpen()){
            return database;
        }
        else {
            return helper.getWritableDatabase();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
