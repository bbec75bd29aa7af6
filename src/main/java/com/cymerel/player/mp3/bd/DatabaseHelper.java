/*
 * Creates the app's SQLite schema: a playlist table with unique names, and a song table that
 * stores each song as a JSON string tagged with its playlist's id. SQLiteOpenHelper runs onCreate
 * only when the database file does not exist yet.
 */
package com.cymerel.player.mp3.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "mp3player";
    public static int DATABASE_VERSION = 1;
    public static String DATABASE_PATH = "/data/data/com.cymerel.player.mp3/databases/";

    public DatabaseHelper(Context context){
        super(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
    }

    /**
     * Lets callers choose the name and version; PlaylistDao passes the defaults, so both
     * constructors open the same file.
     */
    public DatabaseHelper(Context context, String name, int version){
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlist" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT UNIQUE not null " +
                ")");

        // The playlist column holds a playlist id by convention only; with no foreign key or
        // cascade, a playlist's songs must be deleted separately.
        db.execSQL("CREATE TABLE song" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "songEntityJson TEXT not null," +
                "playlist INTEGER not null " +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
