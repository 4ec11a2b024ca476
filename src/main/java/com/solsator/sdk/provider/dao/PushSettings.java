/*
 * Keeps SDK settings as name/value rows in the settings table behind SettingUri.CONTENT_URI,
 * reached through a ContentResolver. putSetting writes one row, getSetting reads the value of the
 * first row with a given name and reports -1 when there is none, and removeSetting deletes rows by
 * name. The public getters turn -1 into their own defaults, and several setters send a
 * BroadcastHelper action only when the write returned a Uri. A FilterStore is stored in the same
 * table: it is Java-serialized and URL-encoded into the name column of a row marked by value 9999.
 * Photo asset paths are stored as rows with value 10000. syncPushSettings reads four upload
 * settings and sends them to the server.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.PushSettingsRequest;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.filter.FilterStore;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.provider.db.SettingUri;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.NotificationUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 推送命令的设置
 * <dl>
 * <dt>包名称 </dt>
 * <dd>com.solsator.sdk.provider.dao</dd>
 * </dl>
 */
public final class PushSettings {
    /**
     * 获取上传的推送任务命令
     */
    public static int getUploadPushFlag(Context context) {
        // Returns the stored upload push command, or -1 when no do_upload_push row exists, because
        // getSetting reports a missing row as -1.
        return getSetting(context, PushSettings.UploadPush.DB_KEY_PUSH);
    }

    /**
     * 从数据库中反序列化出对象，
     * 存在setting表中value为9999的记录的name字段里
     */
    public static FilterStore loadFilter() {
        // Uses the SDK-wide application context instead of a caller's context, so
        // SolsatorSdk.appContext must be set before this runs.
        ContentResolver resolver = SolsatorSdk.appContext.getContentResolver();
        Uri uri = SettingUri.CONTENT_URI;
        // The filter row is found by its marker value 9999 and not by name, because the name
        // column holds the serialized data itself.
        String key = "value=9999";
        Cursor cursor = resolver.query(uri, new String[]{"name"}, key, null, null);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(0);
                    // Undoes saveFilter step by step. The text is URL-decoded, then turned back
                    // into bytes with ISO-8859-1. That charset maps each char from 0 to 255 to one
                    // byte, so the serialized bytes come back unchanged.
                    value = URLDecoder.decode(value, "UTF-8");
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            value.getBytes("ISO-8859-1"));
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // The cast assumes the row holds a serialized FilterStore. Any failure in
                    // decoding, reading or casting is caught below and ends in a null return.
                    FilterStore obj = (FilterStore) ois.readObject();
                    ois.close();
                    bais.close();
                    return obj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally { // 确保cursor关闭
                // Runs on every path, including the return inside the try, so the cursor is never
                // left open.
                cursor.close();
            }
        }
        // Null covers a null cursor, a missing 9999 row and a failed deserialization; the caller
        // can't tell these apart.
        return null;
    }

    /**
     * 设置下载推送任务命令
     * @param c {@link Context}上下文对象
     * @param flag 下载推送任务
     */
    public static void setDownloadPushFlag(Context c, int flag) {
        // resetDownloadPush later reads this value back and uses it as the id of the notification
        // to cancel.
        putSetting(c, PushSettings.DownloadPush.DB_KEY_PUSH, flag);
    }

    public static void setPushFlagDefault(Context c, String key) {
        // Writes 10000 under the given name. addPhotoPaths uses the same value as the default
        // command for photo rows.
        putSetting(c, key, 10000);
    }

    /**
     * 批量插入照片路径，值为默认推送命令
     * 
     * @param photoList 照片列表
     */
    public static void addPhotoPaths(Context context, ArrayList<Photo> photoList) {
        // 判断是否为空
        if (null != photoList && photoList.size() != 0) {
            // Holds one ContentValues per photo, so the bulk insert gets an array with no null
            // entries.
            ContentValues[] values = new ContentValues[photoList.size()];
            Photo p;
            for (int i = 0, size = photoList.size(); i < size; i++) {
                p = photoList.get(i);
                ContentValues value = new ContentValues();
                // Photo rows share the settings table with the other keys. The asset path goes in
                // name and the default command 10000 goes in value.
                value.put("name", p.getAssetPath());
                value.put("value", 10000);
                values[i] = value;
            }
            ContentResolver resolver = context.getContentResolver();
            // Reached only for a non-empty list, so a null or empty list inserts nothing.
            resolver.bulkInsert(SettingUri.CONTENT_URI, values);
        }
    }

    /**
     * 设置从TV下载到手机的时候是否每次需要询问用户是否下载
     * 
     * @param c {@link Context}上下文对象
     * @param isChecked 为true，需要询问用户否下载，否则不需要
     */
    public static void setDownloadAlwaysCheck(Context c, boolean isChecked) {
        // Stored as 1 for true and 0 for false; isDownloadAlwaysCheck treats only 1 as true.
        int check = 0;
        if (isChecked) {
            check = 1;
        }
        putSetting(c, PushSettings.DownloadPush.DB_ALWAYS_CHECK, check);
    }

    /**
     * Success means insert returned a non-null Uri. The setters that broadcast do so only when
     * this is true.
     */
    private static boolean putSetting(Context c, String key, int value) {
        Uri uri = SettingUri.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value);

        uri = c.getContentResolver().insert(uri, values);

        return uri != null;
    }

    /**
     * 将FilterStore对象序列化到数据库表Setting中
     * 
     * @param filterStore FilterStore对象
     * @return 是否成功
     */
    public static boolean saveFilter(FilterStore filterStore) {

        // Declared outside the try so that the finally block can close it once it has been
        // created.
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            objectOutputStream = new ObjectOutputStream(baos);
            objectOutputStream.writeObject(filterStore);

            // ISO-8859-1 turns each byte into exactly one char, so binary data survives as a
            // String. URL encoding then makes it plain text for the name column. For example, byte
            // 0xAC becomes char U+00AC, which is encoded as "%C2%AC".
            String value = baos.toString("ISO-8859-1");
            value = URLEncoder.encode(value, "UTF-8");
            // The existence check looks for any 9999 row. Whether that row can still be
            // deserialized does not matter, so it is overwritten rather than duplicated.
            Cursor existing = SolsatorSdk.appContext.getContentResolver().query(
                    SettingUri.CONTENT_URI, new String[]{"name"}, "value=?", new String[]{"9999"}, null);
            // A null cursor counts as no existing row, which sends the code to the insert branch.
            boolean exists = null != existing && existing.moveToFirst();
            if (null != existing) {
                existing.close();
            }
            // The counts returned by update and insert are not checked. Either branch returns true
            // once its call returns without throwing.
            if (exists) {
                ContentValues values = new ContentValues();
                values.put("name", value);
                String key = "value=9999";
                SolsatorSdk.appContext.getContentResolver()
                        .update(SettingUri.CONTENT_URI, values, key, null);
                return true;
            } else {
                ContentValues values = new ContentValues();
                values.put("name", value);
                values.put("value", 9999);
                SolsatorSdk.appContext.getContentResolver()
                        .insert(SettingUri.CONTENT_URI, values);
                return true;
            }

        } catch (IOException e) {
            // Only an IOException from serializing or encoding leads to false. For example, a
            // FilterStore holding a non-serializable field throws NotSerializableException and
            // ends here.
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect. The object stream is null only
                // when its constructor threw.
                baos.close();
                if (null != objectOutputStream)
                    objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns the value column of the first row whose name equals key. It returns -1 when the
     * cursor is null or has no row, so a stored -1 can't be told apart from a missing row. Every
     * getter's default rests on this -1.
     */
    private static int getSetting(Context c, String key) {
        int flag = -1;
        ContentResolver resolver = c.getContentResolver();
        Uri uri = SettingUri.CONTENT_URI;
        // The key is placed inside single quotes in the WHERE clause, so it must not contain a
        // quote; every caller passes one of the constant keys below.
        String where = "name='" + key + "'";
        Cursor cursor = resolver.query(uri, new String[] {
            "value"
        }, where, null, null);
        if (null == cursor) {
            return flag;
        }
        if (cursor.moveToFirst()) {
            flag = cursor.getInt(0);
        }
        cursor.close();
        return flag;
    }

    /**
     * Deletes every row with that name and returns the number of rows the provider reports as
     * removed.
     */
    private static int removeSetting(Context c, String key) {
        ContentResolver resolver = c.getContentResolver();
        Uri uri = SettingUri.CONTENT_URI;
        String where = "name='" + key + "'";
        return resolver.delete(uri, where, null);
    }

    /**
     * 获取下载的推送任务命令
     */
    public static int getDownloadPush(Context context) {
        return getSetting(context, PushSettings.DownloadPush.DB_KEY_PUSH);
    }

    /**
     * 将数据库里的下载推送命令删除
     * 
     * @param c 上下文
     */
    public static void removeDownloadPush(Context c) {
        removeSetting(c, PushSettings.DownloadPush.DB_KEY_PUSH);
    }

    /**
     * 重置下载推送：存在下载推送命令时删除它，并取消对应的通知
     * 
     * @param c {@link Context}
     */
    public static void resetDownloadPush(Context c) {
        // -1 means no command is stored, so there is nothing to remove or cancel.
        int pushFlag = PushSettings.getDownloadPush(c);
        if (pushFlag != -1) {
            PushSettings.removeDownloadPush(c);
            // The stored command value doubles as the id of the notification to cancel.
            NotificationUtils.cancelNotification(c, pushFlag);
        }
    }

    /**
     * 设置下载推送状态，但不发送广播
     * 
     * @param c 上下文
     * @param state 下载推送状态
     */
    public static void setDownloadPushStateSilently(Context c, int state) {
        // Writes the same key as setDownloadPushState, but records no allow time and sends no
        // broadcast.
        putSetting(c, PushSettings.DownloadPush.DB_KEY_STATE, state);
    }

    public static void setUploadAlwaysChecked(Context context, boolean checked) {
        int value = checked ? 1 : 0;
        PushSettings.putSetting(context, PushSettings.UploadPush.UPLOAD_ALAWYS_CHECKED, value);
    }

    /**
     * 上传时是否总是勾选
     * 
     * @param context 上下文
     * @return 保存的值为1时返回true
     */
    public static boolean isUploadAlwaysChecked(Context context) {
        // Only a stored 1 counts as checked; a missing row (-1) reads as false.
        return PushSettings.getSetting(context, PushSettings.UploadPush.UPLOAD_ALAWYS_CHECKED) == 1;
    }

    /**
     * 重置上传推送：存在上传推送命令时删除它，并取消对应的通知
     * 
     * @param c {@link Context}
     */
    public static void resetUploadPush(Context c) {
        int pushFlag = PushSettings.getUploadPushFlag(c);
        if (pushFlag != -1) {
            PushSettings.removeUploadPush(c);
            NotificationUtils.cancelNotification(c, pushFlag);
        }
    }

    /**
     * 将数据库里的上传推送命令删除
     * 
     * @param c 上下文
     */
    public static void removeUploadPush(Context c) {
        removeSetting(c, PushSettings.UploadPush.DB_KEY_PUSH);
    }

    /**
     * 设置上传推送状态，但不发送广播
     * 
     * @param c 上下文
     * @param state 上传推送状态
     */
    public static void setUploadPushStateSilently(Context c, int state) {
        putSetting(c, PushSettings.UploadPush.DB_KEY_STATE, state);
    }

    /**
     * 下载推送状态监听Key
     */
    private final static class DownloadPush {
        // 下载推送状态
        private static final String DB_KEY_STATE = "download_push_state";

        // 下载推送命令
        private static final String DB_KEY_PUSH = "do_download_push";

        /**
         * Holds 1 when the user must be asked before each download from the TV, and 0 otherwise.
         */
        private static final String DB_ALWAYS_CHECK = "download_always_check";
    }

    /**
     * 可以推送的时间（以秒保存）
     */
    private final static class DownloadForCache {

        // 可以推送的时间存储key
        public static final String DB_KEY_ALLOW_TIME = "download_allow_time";

        private DownloadForCache() {
        }

    }

    /**
     * 获取下载推送状态
     * 
     * @param c 上下文
     * @return 下载推送状态，未保存时为16
     */
    public static int getDownloadPushState(Context c) {
        int state = PushSettings.getSetting(c, PushSettings.DownloadPush.DB_KEY_STATE);
        // A missing row (-1) is reported as 16, so a stored -1 would also read as 16.
        return state == -1 ? 16 : state;
    }

    /**
     * 设置下载推送状态
     * 
     * @param c 上下文
     * @param state 下载推送状态
     */
    public static void setDownloadPushState(Context c, int state) {
        // Any state is saved, but only a successful write of 32 or 33 also records the current
        // time and sends action_download_push_state.
        if (PushSettings.putSetting(c, PushSettings.DownloadPush.DB_KEY_STATE, state)) {
            if (state == 32 || state == 33) {
                // 记录可以推送的时间
                PushSettings.putSetting(c, PushSettings.DownloadForCache.DB_KEY_ALLOW_TIME,
                        (int) (System.currentTimeMillis() / 1000));
                BroadcastHelper.sendAction(c, "action_download_push_state");
            }
        }
    }

    /**
     * 获得TV下载到手机的时候是否需要每次询问用户
     * 
     * @param c {@link Context}上下文对象
     * @return 返回true需要，否则false
     */
    public static boolean isDownloadAlwaysCheck(Context c) {
        int check = PushSettings.getSetting(c, PushSettings.DownloadPush.DB_ALWAYS_CHECK);
        // Only a stored 1 gives true; a stored 0 or a missing row gives false.
        return check == 1 ? true : false;
    }

    /**
     * 获取可以推送的时间戳
     * 
     * @param context 上下文
     * @return 可以推送的时间戳（毫秒）
     */
    public static long getDownloadAllowTime(Context context) {
        int time = PushSettings.getSetting(context, PushSettings.DownloadForCache.DB_KEY_ALLOW_TIME);
        // Widens to long before multiplying, so the result doesn't overflow. A stored
        // 1,700,000,000 gives 1,700,000,000,000 ms, and a missing row (-1) gives 0.
        return time >= 0 ? (long) time * 1000 : 0;
    }

    /**
     * 获取上传推送状态
     * 
     * @param c 上下文
     * @return 上传推送状态，未保存时为16
     */
    public static int getUploadPushState(Context c) {
        int state = PushSettings.getSetting(c, PushSettings.UploadPush.DB_KEY_STATE);
        return state == -1 ? 16 : state;
    }

    /**
     * 设置上传推送状态
     * 
     * @param c 上下文
     * @param state 上传推送状态
     */
    public static void setUploadPushState(Context c, int state) {
        // Works like setDownloadPushState but broadcasts action_upload_push_state. The time it
        // records goes to the same download_allow_time key.
        if (PushSettings.putSetting(c, PushSettings.UploadPush.DB_KEY_STATE, state)) {
            if (state == 32 || state == 33) {
                // 记录可以推送的时间
                PushSettings.putSetting(c, PushSettings.DownloadForCache.DB_KEY_ALLOW_TIME,
                        (int) (System.currentTimeMillis() / 1000));
                BroadcastHelper.sendAction(c, "action_upload_push_state");
            }
        }
    }

    /**
     * 标记已清空数据，成功后发送广播
     * 
     * @param c {@link Context}
     */
    public static void clearDownloadPictures(Context c) {
        // The flag is written as 1, and action_clear_download_picture is sent only when the insert
        // returned a Uri.
        if (PushSettings.putSetting(c, PushSettings.Cloud.DB_HAS_CLEAR, 1)) {
            BroadcastHelper.sendAction(c, "action_clear_download_picture");
        }
    }

    /**
     * 是否清空了数据
     * 
     * @param context {@link Context}上下文
     * @return 当清空了返回true，否则false
     */
    public static boolean hasClearedData(Context context) {
        int flag = PushSettings.getSetting(context, PushSettings.Cloud.DB_HAS_CLEAR);
        return flag == 1 ? true : false;
    }

    /**
     * 清空数据标志的key
     */
    private final static class Cloud {
        // 是否清空了图片的标志
        private static final String DB_HAS_CLEAR = "setting_has_clear_data";
    }

    /**
     * 保存在数据库中的上传推送key
     */
    private final static class UploadPush {

        /**
         * 上传推送状态
         */
        private static final String DB_KEY_STATE = "upload_push_state";

        /**
         * 上传推送命令
         */
        private static final String DB_KEY_PUSH = "do_upload_push";

        /**
         * 上传时是否总是勾选
         */
        private static final String UPLOAD_ALAWYS_CHECKED = "upload_always_checked";
    }

    /**
     * 设置是否自动上传，成功后发送广播
     * 
     * @param c 上下文
     * @param enabled 是否自动上传
     */
    public static void setAutoUploadEnabled(Context c, boolean enabled) {
        int value = enabled ? 1 : 0;
        // auto_upload_change is broadcast only when the write succeeded, so listeners never hear
        // about an unsaved change.
        if (putSetting(c, PushSettings.Upload.DB_KEY_AUTO, value)) {
            BroadcastHelper.sendAction(c, "auto_upload_change");
        }
    }

    /**
     * Keys for the three upload switches that syncPushSettings sends to the server. Each is stored
     * as 1 or 0.
     */
    private final static class Upload {
        // 是否设置上传
        private static final String DB_KEY_AUTO = "setting_upload_auto";

        // 是否设置上传WiFi
        private static final String DB_KEY_WIFI = "setting_upload_wifi_only";

        // 设置是否上传后删除
        private static final String DB_KEY_DELETE = "setting_upload_delete";
    }

    /**
     * 获取摄像头设置中拍摄照片质量
     * 
     * @param context {@link Context}上下文
     * @return 保存的质量值，未保存时为90
     */
    public static int getCameraJpegQuality(Context context) {
        // A missing row (-1) maps to quality 90, the same value setCameraJpegQuality uses for
        // level 2 and for unknown levels.
        int quality = PushSettings.getSetting(context, PushSettings.Camera.KEY_JPEG_QUALITY);
        return quality == -1 ? 90 : quality;
    }

    /**
     * 存储摄像头设置中拍摄照片质量
     * 
     * @param context {@link Context}上下文
     * @param quality 摄像头照片质量档位
     * @return 保存的质量值
     */
    public static int setCameraJpegQuality(Context context, int quality) {
        int number;
        // Maps a quality level to a JPEG quality percent: 0 gives 100, 1 gives 95, 3 gives 85, and
        // any other level, including 2, gives 90. For example, level 3 stores and returns 85.
        switch (quality) {
            case 0:
                number = 100;
                break;
            case 1:
                number = 95;
                break;
            case 3:
                number = 85;
                break;
            default:
                number = 90;
                break;
        }
        // The mapped number is returned even if the write fails, because putSetting's result is
        // ignored here.
        PushSettings.putSetting(context, PushSettings.Camera.KEY_JPEG_QUALITY, number);
        return number;
    }

    /**
     * 只在wifi下上传
     */
    public static void setUploadWifiOnly(Context c, boolean isOnly) {
        // Stored as 1 or 0, and action_setting_mode_update is broadcast only on a successful
        // write.
        if (putSetting(c, PushSettings.Upload.DB_KEY_WIFI, isOnly ? 1 : 0)) {
            BroadcastHelper.sendAction(c, "action_setting_mode_update");
        }
    }

    /**
     * 是否仅wifi下上传
     * 
     * @param context 上下文
     * @return 是否仅wifi下上传
     */
    public static boolean isUploadWifiOnly(Context context) {
        // Any value other than 0 reads as true, including -1 for a missing row. Wifi-only
        // therefore counts as on until it is explicitly saved as false.
        return PushSettings.getSetting(context, PushSettings.Upload.DB_KEY_WIFI) == 0 ? false
                : true;
    }

    /**
     * 自动保存设置key
     */
    private final static class AutoSave {
        // 是否选择自动保存
        private static final String DB_AUTO_SAVE = "setting_auto_save";
    }

    /**
     * 设置自动保存方式
     * 
     * @param c {@link Context}
     * @param type 自动保存方式
     */
    public static void setAutoSave(Context c, int type) {
        PushSettings.putSetting(c, PushSettings.AutoSave.DB_AUTO_SAVE, type);
    }

    /**
     * 是否设置了后台自动上传 true:是，false：否
     * 
     * @param context 上下文
     * @return 是否设置了后台自动上传
     */
    public static boolean isAutoUploadEnabled(Context context) {
        int flag = PushSettings.getSetting(context, PushSettings.Upload.DB_KEY_AUTO);
        // Only a stored 1 is true; both 0 and a missing row (-1) are false.
        return flag == -1 ? false : flag == 1 ? true : false;
    }

    /**
     * 是否需要在后台的时候，上传成功自动删除
     * 
     * @param context 上下文
     * @return 是否需要在后台的时候，上传成功自动删除
     */
    public static boolean isUploadDeleteLocal(Context context) {
        int flag = PushSettings.getSetting(context, PushSettings.Upload.DB_KEY_DELETE);
        // Same rule as isAutoUploadEnabled: only a stored 1 turns deleting after upload on.
        return flag == -1 ? false : flag == 1 ? true : false;
    }

    /**
     * 设置上传成功后是否删除本地
     * 
     * @param c {@link Context}
     * @param isDelete 是否删除
     */
    public static void setUploadDeleteLocal(Context c, boolean isDelete) {
        // Stored as 1 for delete and 0 for keep.
        int value = isDelete == true ? 1 : 0;
        PushSettings.putSetting(c, PushSettings.Upload.DB_KEY_DELETE, value);
    }

    /**
     * 摄像统设置，设置拍照画质
     */
    private final static class Camera {
        // jpeg照片质量
        private static final String KEY_JPEG_QUALITY = "setting_camera_jpeg_quality";
    }

    /**
     * 获取自动保存方式，未保存时为2
     */
    public static int getAutoSave(Context c) {
        int set = PushSettings.getSetting(c, PushSettings.AutoSave.DB_AUTO_SAVE);
        // A missing row maps to auto-save type 2.
        return set == -1 ? 2 : set;
    }

    /**
     * 是否标记了首次照片同步
     * 
     * @param c 上下文
     */
    public static boolean isPhotoFirstTimeSync(Context c) {
        int state = PushSettings.getSetting(c, PhotoFirstTimeSync.KEY_SYNC);
        // Only a stored 1 means the first sync was marked; 0 and a missing row give false.
        return state == -1 ? false : state == 1 ? true : false;
    }

    /**
     * 设置首次照片同步标志
     * 
     * @param context {@link Context}上下文
     * @param isFirst 标志值
     */
    public static void setPhotoFirstTimeSync(Context context, boolean isFirst) {
        int value = isFirst ? 1 : 0;
        PushSettings.putSetting(context, PhotoFirstTimeSync.KEY_SYNC, value);
    }

    /**
     * 本地保存的同步状态
     */
    private final static class PhotoFirstTimeSync {
        // 第一次云端信息同步
        private static final String KEY_SYNC = "sync_photo_first_time";
    }

    /**
     * 把上传相关的设置提交到服务端
     */
    public static void syncPushSettings(Context context) {
        // With the swap below, a stored 0 is sent as 1 and a stored 2 is sent as 2. 2 is also the
        // value getAutoSave returns when nothing is saved.
        int autoSave = getAutoSave(context);
        // 提交时0和1互换，其余值不变
        if (autoSave == 0) {
            autoSave = 1;
        } else if (autoSave == 1) {
            autoSave = 0;
        }

        PushSettingsRequest pushSettingRequest = new PushSettingsRequest();
        // The arguments go in this order: wifi-only, auto-upload, auto-save type, delete after
        // upload. Each value is read fresh from the table at call time.
        pushSettingRequest.upload(isUploadWifiOnly(context), isAutoUploadEnabled(context),
                autoSave, isUploadDeleteLocal(context), new BaseApi.BusinessCallback<Boolean>() {
                    @Override
                    public void onSuccess(BusinessResponse response, Boolean result,
                            String apiName) {
                        handleSuccess(response, result, apiName);
                    }

                    @Override
                    public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                        handleFailure(response, result, apiName);
                    }

                    private void handleSuccess(BusinessResponse response, Boolean result,
                            String apiName) {

                    }

                    private void handleFailure(BusinessResponse response, Boolean result,
                            String apiName) {

                    }
                });
    }

}
