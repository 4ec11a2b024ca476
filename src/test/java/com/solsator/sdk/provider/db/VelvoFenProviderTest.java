/*
 * Drives PhotosUri.contentUri through a ContentResolver, checking stored rows by querying the size
 * column and checking change notifications through the URIs the shadow resolver records. A
 * notification URI carries query parameters: db_operation is "1" after an insert and "3" after a
 * delete, and where carries the selection with its arguments filled in. The batch test sends
 * several updates in one call() and expects none of them to persist when any one matches no row.
 */
package com.solsator.sdk.provider.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.solsator.sdk.provider.TestDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VelvoFenProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = TestDatabase.start().getContentResolver();
    }

    private static ContentValues photo(String key, int size) {
        ContentValues values = new ContentValues();
        values.put("cloudKey", key);
        values.put("name", key + ".jpg");
        values.put("size", size);
        return values;
    }

    /**
     * Returns the size of the row with this cloudKey, or -1 when no row matches; the cursor is
     * closed in finally even if reading it throws.
     */
    private int sizeOf(String key) {
        Cursor cursor = resolver.query(PhotosUri.contentUri, new String[]{"size"}, "cloudKey=?",
                new String[]{key}, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads one query parameter from the most recent notification; get(size() - 1) needs at least
     * one recorded notification, so this throws if nothing has been notified yet.
     */
    private String lastNotified(String parameter) {
        List<ShadowContentResolver.NotifiedUri> uris = shadowOf(resolver).getNotifiedUris();
        return uris.get(uris.size() - 1).uri.getQueryParameter(parameter);
    }

    @Test
    public void storesFindsUpdatesAndDeletesRows() {
        Uri inserted = resolver.insert(PhotosUri.contentUri, photo("u/a", 10));
        // Insert hands back the table URI itself, not a URI for the new row.
        assertEquals(PhotosUri.contentUri, inserted);
        assertEquals("1", lastNotified("db_operation"));
        assertEquals(10, sizeOf("u/a"));

        ContentValues size = new ContentValues();
        size.put("size", 20);
        // One row changes, the single row whose cloudKey matches.
        assertEquals(1, resolver.update(PhotosUri.contentUri, size, "cloudKey=?", new String[]{"u/a"}));
        assertEquals(20, sizeOf("u/a"));
        // Observers read the bound value, quoted as in a literal selection.
        assertEquals("cloudKey='u/a'", lastNotified("where"));

        // After the delete, sizeOf finds no row and returns -1.
        assertEquals(1, resolver.delete(PhotosUri.contentUri, "cloudKey=?", new String[]{"u/a"}));
        assertEquals("3", lastNotified("db_operation"));
        assertEquals(-1, sizeOf("u/a"));
    }

    @Test
    public void batchUpdateCommitsAllOrNothing() {
        resolver.bulkInsert(PhotosUri.contentUri,
                new ContentValues[]{photo("u/a", 1), photo("u/b", 2)});

        // The batch goes in the extras: the target URI under "uri", the value sets under "values",
        // and under whereArgs_0 the arguments for the selection passed to call(); the test lines
        // them up by index, so u/a gets size 5 and the second entry size 6.
        Bundle extras = new Bundle();
        extras.putParcelable("uri", PhotosUri.contentUri);
        ArrayList<ContentValues> values = new ArrayList<>(Arrays.asList(photo("u/a", 5), photo("u/x", 6)));
        extras.putParcelableArrayList("values", values);
        extras.putStringArrayList("whereArgs_0", new ArrayList<>(Arrays.asList("u/a", "u/x")));
        // u/x matches no row, so the update of u/a is rolled back too.
        assertNull(resolver.call(PhotosUri.contentUri, "update", "cloudKey = ?", extras));
        assertEquals(1, sizeOf("u/a"));

        extras.putParcelableArrayList("values", new ArrayList<>(Arrays.asList(photo("u/a", 5), photo("u/b", 6))));
        extras.putStringArrayList("whereArgs_0", new ArrayList<>(Arrays.asList("u/a", "u/b")));
        // With both keys present, the result Bundle reports 2 under "result" and both new sizes
        // are stored; the last notification's where names u/b, the second argument.
        Bundle result = resolver.call(PhotosUri.contentUri, "update", "cloudKey = ?", extras);
        assertEquals(2, result.getInt("result"));
        assertEquals(5, sizeOf("u/a"));
        assertEquals(6, sizeOf("u/b"));
        assertTrue(lastNotified("where").contains("u/b"));
    }
}
