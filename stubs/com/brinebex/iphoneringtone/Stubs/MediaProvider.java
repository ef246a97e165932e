/*
 * Stand-in for the device's media provider (MediaStore), which is the host's part: Robolectric's
 * own refuses the adapter's _data rows. Tests register it for the "media" authority. It keeps the
 * rows in memory: insert returns a new id Uri, delete removes the rows whose _data matches, and
 * getType and query read the row that an id Uri names.
 */
package com.brinebex.iphoneringtone.Stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaProvider extends ContentProvider
{
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, nextId);
        rows.add(row);
        return ContentUris.withAppendedId(uri, nextId++);
    }

    /** Takes the selection "_data=?" with the file path as its one argument. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            // This ignores uri and selection and removes every row whose _data equals the first
            // argument, unlike the device's media provider, which applies the selection to its
            // table.
            if (it.next().getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = row(uri);
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0, whereas the device's provider updates the matching rows.
        return 0;
    }

    private ContentValues row(Uri uri) {
        for (ContentValues row : rows) {
            if (row.getAsString(MediaStore.MediaColumns._ID).equals(uri.getLastPathSegment())) {
                return row;
            }
        }
        return null;
    }
}
