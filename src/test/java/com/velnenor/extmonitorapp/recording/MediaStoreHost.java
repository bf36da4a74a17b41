/*
 * Serves MediaStore video rows from an in-memory SQLite table and opens each row's file on the
 * shared storage. Query and update address one row when the URI carries an id segment; otherwise
 * they use the caller's selection with at most one argument. Insert appends a row and returns its
 * id URI, which file and openFile resolve to volume/relative_path/display_name. Delete removes
 * nothing.
 */
package com.velnenor.extmonitorapp.recording;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The host's part of the device's MediaStore for videos: rows in a table with the columns the app reads and writes,
 * each file kept at RELATIVE_PATH/DISPLAY_NAME on the shared storage, opened as the media provider opens it.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * The database lives only in memory, so its rows vanish with this provider instance.
     */
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path creates an in-memory database.
        mDb = SQLiteDatabase.create(null);
        // is_pending and is_trashed default to 0, so rows inserted without them read as finished
        // and not trashed.
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT,"
                + " relative_path TEXT, is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0)");
        return true;
    }

    /** The shared storage volume: the one holding the app's external files directory (.../Android/data/...). */
    public static File volume(Context context) {
        // For example, .../Android/data/<package>/files climbs to the folder named Android and
        // returns that folder's parent; a path without an Android folder reaches a null parent and
        // throws.
        File dir = context.getExternalFilesDir(null);
        while (!dir.getName().equals("Android")) {
            dir = dir.getParentFile();
        }
        return dir.getParentFile();
    }

    /** Where a row's file is on the shared storage. */
    public File file(Uri uri) {
        // The URI must name a single row; on an empty cursor moveToFirst returns false and
        // getString throws.
        try (Cursor c = query(uri, null, null, null, null)) {
            c.moveToFirst();
            return new File(volume(getContext()),
                    c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)) + "/"
                            + c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
    }

    private static String[] byId(Uri uri, String selection, String[] args) {
        // The videos collection URI has three path segments (external_primary, video, media). A
        // fourth segment is the row id and replaces any selection; otherwise only the first
        // selection argument is kept.
        return uri.getPathSegments().size() > 3 ? new String[] {"_id=?", uri.getLastPathSegment()}
                : new String[] {selection, args == null ? null : args[0]};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] where = byId(uri, selection, args);
        return mDb.query("video", projection, where[0], where[1] == null ? null : new String[] {where[1]}, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Given the collection URI, insert returns it with the new row id appended, which byId
        // then recognises.
        return ContentUris.withAppendedId(uri, mDb.insert("video", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] where = byId(uri, selection, args);
        return mDb.update("video", values, where[0], where[1] == null ? null : new String[] {where[1]});
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Always reports zero rows deleted and leaves the table unchanged.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        // Creates the relative path's folders before opening, because a new row's folder may not
        // exist yet; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
