/*
 * Stores photo and album sync progress and flags in a SharedPreferences file chosen per signed-in
 * user. Each call opens the file through getPrefs, so a change of SolsatorSdk.currentUser moves
 * every key to another file. Writes go through apply, and reads default to 0 or false.
 */
package com.solsator.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solsator.sdk.SolsatorSdk;

public class SyncPreferences {

    public static SharedPreferences getPrefs(Context context) {
        // The file name is "server_key" followed by the current user's object id, with no suffix
        // when nobody is signed in, so each user's values are kept apart.
        return context.getSharedPreferences("server_key" + (SolsatorSdk.currentUser!=null?SolsatorSdk.currentUser.getObjectId():""), Context.MODE_PRIVATE);
    }

    public static void setPhotoOffset(Context context, int offset) {
        putInt(context, "sync_photo_offset", offset);
    }

    /**
     * 记录相册更新时间
     */
    public static void setAlbumTime(Context context, long time) {
        putLong(context, "sync_album_time", time);
    }

    /**
     * Writes the time and the offset in one editor so both land together, unlike calling the
     * single setters one after another.
     */
    public static void setPhotoSyncProgress(Context context, long dataTime, int offset) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("sync_photo_data_time", dataTime);
        editor.putInt("sync_photo_offset", offset);
        editor.apply();
    }

    /**
     * Empty or null names are ignored; apply updates memory at once and writes to disk in the
     * background.
     */
    public static void putInt(Context context, String name, int value) {
        if (!TextUtils.isEmpty(name)) {
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putInt(name, value);
            edit.apply();
        }
    }

    public static void putLong(Context context, String name, long value) {
        if (!TextUtils.isEmpty(name)) {
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putLong(name, value);
            edit.apply();
        }
    }

    public static void putBoolean(Context context, String name, boolean value) {
        if (!TextUtils.isEmpty(name)) {
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putBoolean(name, value);
            edit.apply();
        }
    }

    public static long getPhotoDataTime(Context context) {
        return getPrefs(context).getLong("sync_photo_data_time", 0);
    }

    public static int getPhotoOffset(Context context) {
        return getPrefs(context).getInt("sync_photo_offset", 0);
    }

    public static boolean isReview(Context context){
        return getPrefs(context).getBoolean("is_review", false);
    }

    public static void markClearAllMultipart(Context context){
        putBoolean(context, "clear_all_multipart", true);
    }
    
    public static boolean isClearAllMultipart(Context context){
        return getPrefs(context).getBoolean("clear_all_multipart", false);
    }

    public static long getAlbumTime(Context context) {
        return getPrefs(context).getLong("sync_album_time", 0);
    }

    public static void markAlbumSynced(Context context){
        putBoolean(context, "sync_album_state", true);
    }

    public static boolean isAlbumSynced(Context context){
        return getPrefs(context).getBoolean("sync_album_state", false);
    }
}
