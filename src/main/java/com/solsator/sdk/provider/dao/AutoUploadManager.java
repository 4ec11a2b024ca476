/*
 * Stores the album folders picked for auto upload through the content provider at
 * AutoUploadDirUri. Stored names come back as a list from getLocalAlbumNames or as map keys from
 * getSelectedAlbums. keysOf turns newly picked names into time-stamped records for addAlbums, and
 * namesOf gives removeAlbums its array. Every method is static and makes its own provider calls,
 * so no state is kept between calls.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solsator.sdk.provider.db.AutoUploadDirUri;
import com.solsator.sdk.provider.model.AutoUploadDir;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自动上传的相册(文件夹)名, 存在table_autouploaddir表中
 */
public final class AutoUploadManager {

    public static ArrayList<String> getLocalAlbumNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(AutoUploadDirUri.contentUri,
                new String[]{"dirName"}, null, null, null);
        // A provider may return a null cursor; the caller then gets an empty list instead of an
        // exception.
        if (cursor == null) {
            return names;
        }
        while (cursor.moveToNext()) {
            // Only dirName is projected, so column 0 is that name; a name stored twice appears
            // twice.
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /**
     * The stored names as map keys; the values are placeholders.
     */
    public static HashMap<String, Object> getSelectedAlbums(Context context) {
        HashMap<String, Object> selected = new HashMap<>();
        // One shared marker stands in for every value, since only the keys are read; duplicate
        // names fold into one key.
        Object marker = new Object();
        for (String name : getLocalAlbumNames(context)) {
            selected.put(name, marker);
        }
        return selected;
    }

    /**
     * Newly chosen albums, stamped with the time they were added in seconds.
     */
    public static ArrayList<AutoUploadDir> keysOf(HashMap<String, Object> albums) {
        ArrayList<AutoUploadDir> dirs = new ArrayList<>();
        // Read once, so every record from one call carries the same stamp in whole seconds.
        int now = (int) (System.currentTimeMillis() / 1000);
        for (String name : albums.keySet()) {
            AutoUploadDir dir = new AutoUploadDir();
            dir.setDirName(name);
            dir.setDate(now);
            dirs.add(dir);
        }
        return dirs;
    }

    public static String[] namesOf(HashMap<String, Object> albums) {
        return albums.keySet().toArray(new String[0]);
    }

    /**
     * Adds the given albums to auto upload.
     */
    public static int addAlbums(Context context, ArrayList<AutoUploadDir> dirs) {
        ContentValues[] values = new ContentValues[dirs.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put("dirName", dirs.get(i).getDirName());
            values[i].put("date", dirs.get(i).getDate());
        }
        return context.getContentResolver().bulkInsert(AutoUploadDirUri.contentUri, values);
    }

    /**
     * Removes the named albums from auto upload.
     */
    public static int removeAlbums(Context context, String[] names) {
        int count = 0;
        for (String name : names) {
            // The name is bound as a selection argument, so it is matched literally; the result
            // sums the rows each delete removed.
            count += context.getContentResolver().delete(AutoUploadDirUri.contentUri, "dirName=?",
                    new String[]{name});
        }
        return count;
    }
}
