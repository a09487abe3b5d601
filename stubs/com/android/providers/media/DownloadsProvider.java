// Stand-in for the device's MediaStore provider, Downloads collection only: a row per inserted
// item, its file under the public Downloads directory, and the DATA column with that file's path.
// Robolectric has none; a test registers it under MediaStore.AUTHORITY as the device would have it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class DownloadsProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ContentValues row = new ContentValues(values);
        // A repeated display name reuses one file here; MediaStore gives the new item a distinct
        // name.
        row.put(MediaStore.MediaColumns.DATA, new File(downloads, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    private synchronized ContentValues row(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > rows.size()) {
            throw new FileNotFoundException("No item " + uri);
        }
        return rows.get((int) id - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            ContentValues row = row(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(row(uri).getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Changes nothing and gives 0, where MediaStore updates matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Likewise keeps the row and file, where MediaStore deletes them.
        return 0;
    }
}
