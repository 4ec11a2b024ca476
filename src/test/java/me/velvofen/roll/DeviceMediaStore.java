/*
 * A ContentProvider answers the app's media store queries from a static list of image files.
 * install fills that list and then registers the provider under the MediaStore authority. Each
 * query builds a new MatrixCursor from the list, and only three columns are filled. Only one
 * selection form, the date-taken lower bound, is understood. Inserts, updates and deletes change
 * nothing.
 */
package me.velvofen.roll;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's media store for tests (Robolectric has none): it lists the image files a test adds,
 * with path, size and date taken (all, or those taken after a time), and no videos.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Static, so the list that install fills is the one seen by the provider instance that
     * Robolectric creates. Each install clears it.
     */
    private static final List<File> images = new ArrayList<>();

    /** Registers the store for this test with the given images. */
    public static void install(File... files) {
        images.clear();
        for (File file : files) {
            images.add(file);
        }
        // Registered after the list is filled, so the first query already sees every file.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Any URI without "/images/" in its path, such as the video tables, gets an empty cursor
        // with the requested columns.
        if (!uri.getPath().contains("/images/")) {
            return cursor;
        }
        for (File file : images) {
            // Only the exact selection "datetaken > ?" is applied, against the file's modification
            // time in milliseconds. A file whose time equals the argument is left out; any other
            // selection lists every file.
            if ("datetaken > ?".equals(selection) && file.lastModified() <= Long.parseLong(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA:
                        row[i] = file.getPath();
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        row[i] = file.length();
                        break;
                    case MediaStore.MediaColumns.DATE_TAKEN:
                        row[i] = file.lastModified();
                        break;
                    // Columns other than path, size and date taken come back as null.
                    default:
                        row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
