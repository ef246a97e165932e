/*
 * Keeps the track list in one SQLite table and seeds four rows the first time the database is
 * opened. updateMusicFavorite writes one row's favorite flag by id, and getAllMusic reads every
 * row back as Music objects in id order. MainActivity builds its list from getAllMusic on each
 * start, so a flag written here shows after a restart.
 */
package com.brinebex.iphoneringtone.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinebex.iphoneringtone.Modules.Music;

import java.util.ArrayList;

/**
 * The app's tracks. The rows that ship with the app are written when the database is created;
 * each track's src names an mp3 in the APK assets, and the row of type 1 is a native-ad slot.
 */
public class DBHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "music.db";
    private static final String TABLE = "music";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the indexes that getAllMusic reads: 0 id, 1 title, 2 src, 3
        // favorite, 4 type.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, title TEXT, src TEXT, favorite INTEGER, type INTEGER)");
        insert(db, 1, "Bell", "Bell.mp3", 0);
        insert(db, 2, "Chime", "Chime.mp3", 0);
        insert(db, 3, "", "", 1);
        insert(db, 4, "Beep", "Beep.mp3", 0);
    }

    private void insert(SQLiteDatabase db, int id, String title, String src, int type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("src", src);
        // Every seeded row starts as not a favourite, whatever the caller passes.
        values.put("favorite", 0);
        values.put("type", type);
        db.insert(TABLE, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updateMusicFavorite(int favorite, int id) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        // Matches the row by id; an id with no row changes nothing.
        getWritableDatabase().update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    public ArrayList<Music> getAllMusic() {
        ArrayList<Music> list = new ArrayList<>();
        // Sorting by id puts ids 1 to 4 at positions 0 to 3, so the ad slot (id 3) is position 2.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            list.add(new Music(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
        }
        cursor.close();
        return list;
    }
}
