/*
 * Reads and writes photo rows through the SdcardDownloadUri provider, using cloudKey as the row
 * key. Beans are turned into ContentValues by toContentValues for single and bulk inserts. Every
 * query passes its cursor to readPhotos, which builds the beans and closes the cursor. The three
 * queries sort newest first by date and differ only in their status and type filters. Deletes and
 * status updates match rows by cloudKey.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.db.SdcardDownloadUri;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;

/**
 * 直传照片数据存储
 */
public class SdcardPhotoStore {

    /**
     * 增加照片
     */
    public static int insertPhoto(Context context, SdcardPhotoBean photo) {
        if (photo == null) {
            return 0;
        }
        ContentValues cv = toContentValues(photo);
        Uri uri = context.getContentResolver().insert(SdcardDownloadUri.CONTENT_URI, cv);
        // 1 means the provider returned a Uri and -1 means it returned null; 0 is kept for a null
        // photo.
        return uri != null ? 1 : -1;
    }

    /**
     * 删除照片
     */
    public static int deletePhoto(Context context, Photo photo) {
        if (photo == null) {
            return 0;
        }
        // Removes every row whose cloudKey matches the photo's and returns the count. The key is
        // passed as a bound argument.
        return context.getContentResolver().delete(SdcardDownloadUri.CONTENT_URI,
                "cloudKey=?", new String[]{photo.getCloudKey()});
    }

    /**
     * 根据clodekey删除照片
     */
    public static int deletePhotoByKey(Context context, String key) {
        if (key == null) {
            return 0;
        }
        // A null key returns 0 before the query runs, because a null bind argument can't be passed
        // here.
        return context.getContentResolver().delete(SdcardDownloadUri.CONTENT_URI,
                "cloudKey=?", new String[]{key});
    }

    /**
     * 增加照片
     */
    public static int insertPhotos(Context context, ArrayList<SdcardPhotoBean> photos) {
        if (photos == null || photos.size() == 0) {
            return 0;
        }
        ContentValues[] cv = toContentValuesArray(photos);
        // Returns the number of rows the provider reports as inserted; a null or empty list
        // returns 0 without a provider call.
        return context.getContentResolver().bulkInsert(SdcardDownloadUri.CONTENT_URI, cv);
    }

    /**
     * 把bean对象转换成contentvalue对象
     */
    private static ContentValues toContentValues(SdcardPhotoBean photo) {
        // A bean without a cloud key or image URL produces null instead of values.
        if (photo == null || TextUtils.isEmpty(photo.getCloudKey())
                || TextUtils.isEmpty(photo.getImageUrl())) {
            return null;
        }
        ContentValues value = new ContentValues();
        value.put("cloudKey", photo.getCloudKey());
        // insertTime is set to the moment of conversion and is not taken from the bean.
        value.put("insertTime", System.currentTimeMillis());
        value.put("keyImageUrl", photo.getImageUrl());
        value.put("assetPath", photo.getAssetPath());
        value.put("date", photo.getDate());
        // The column is fromz while the bean property is from; readPhotos reads the same column
        // name back.
        value.put("fromz", photo.getFrom());
        value.put("size", photo.getSize());
        value.put("name", photo.getName());
        value.put("day", photo.getDay());
        value.put("type", Integer.valueOf(photo.getType()));
        value.put("sdkPath", photo.getSdkPath());
        value.put("snId", photo.getSnId());
        value.put("status", Integer.valueOf(photo.getStatus()));
        return value;
    }

    /**
     * 把bean数组对象转换成contentvalue对象
     */
    private static ContentValues[] toContentValuesArray(ArrayList<SdcardPhotoBean> photos) {
        // content value数组
        ContentValues[] cvs = new ContentValues[photos.size()];
        // Keeps list order, so cvs[i] comes from the i-th bean. An entry is null wherever
        // toContentValues rejected its bean.
        int i = 0;
        for (SdcardPhotoBean p : photos) {
            cvs[i] = toContentValues(p);
            i++;
        }
        return cvs;
    }

    /**
     * 从数据库读取所有的数据
     */
    public static ArrayList<SdcardPhotoBean> queryAll(Context context) {
        Cursor cursor = context.getContentResolver().query(SdcardDownloadUri.CONTENT_URI,
                null, null, null, "date DESC");
        return readPhotos(cursor);
    }

    /**
     * 从数据库读取status不为1的数据
     */
    public static ArrayList<SdcardPhotoBean> queryPending(Context context) {
        Cursor cursor = context.getContentResolver().query(SdcardDownloadUri.CONTENT_URI,
                null, "status!=1", null, "date DESC");
        return readPhotos(cursor);
    }

    /**
     * 从数据库读取status不为1且type不为2的数据，是显示时候的数据
     */
    public static ArrayList<SdcardPhotoBean> queryVisible(Context context) {
        Cursor cursor = context.getContentResolver().query(SdcardDownloadUri.CONTENT_URI,
                null, "status!=1 AND type!=2", null, "date DESC");
        return readPhotos(cursor);
    }

    /**
     * 从cursor解析出bean对象
     */
    private static ArrayList<SdcardPhotoBean> readPhotos(Cursor cursor) {
        ArrayList<SdcardPhotoBean> photos = new ArrayList<SdcardPhotoBean>();
        // A null cursor gives an empty list, so callers never get null.
        if (cursor == null) {
            return photos;
        }
        SdcardPhotoBean photo;
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, because every row shares the
            // same layout.
            int keyImageUrlIndex = cursor.getColumnIndex("keyImageUrl");
            int cloudKeyIndex = cursor.getColumnIndex("cloudKey");
            int assetPathIndex = cursor.getColumnIndex("assetPath");
            int dateIndex = cursor.getColumnIndex("date");
            int fromIndex = cursor.getColumnIndex("fromz");
            int nameIndex = cursor.getColumnIndex("name");
            int dayIndex = cursor.getColumnIndex("day");
            int sizeIndex = cursor.getColumnIndex("size");
            int typeIndex = cursor.getColumnIndex("type");
            int sdkPathIndex = cursor.getColumnIndex("sdkPath");
            int snIdIndex = cursor.getColumnIndex("snId");
            int statusIndex = cursor.getColumnIndex("status");
            do {
                photo = new SdcardPhotoBean();
                photo.setImageUrl(cursor.getString(keyImageUrlIndex));
                photo.setCloudKey(cursor.getString(cloudKeyIndex));
                photo.setAssetPath(cursor.getString(assetPathIndex));
                photo.setName(cursor.getString(nameIndex));
                photo.setFrom(cursor.getString(fromIndex));
                photo.setDay(cursor.getString(dayIndex));
                photo.setSize(cursor.getInt(sizeIndex));
                photo.setType(cursor.getShort(typeIndex));
                photo.setDate(cursor.getLong(dateIndex));
                photo.setSdkPath(cursor.getString(sdkPathIndex));
                photo.setSnId(cursor.getString(snIdIndex));
                photo.setStatus(cursor.getShort(statusIndex));
                photos.add(photo);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, so callers must not reuse it.
        cursor.close();
        return photos;
    }

    /**
     * 修改状态
     */
    public static int updateStatus(Context context, SdcardPhotoBean photo) {
        // photo must not be null. A null or empty cloud key updates nothing and returns 0.
        String cloudKey = photo.getCloudKey();
        if (TextUtils.isEmpty(cloudKey)) {
            return 0;
        }
        // Only the status column is written; the other fields of the row are left as they are.
        ContentValues values = new ContentValues(1);
        values.put("status", Integer.valueOf(photo.getStatus()));
        return context.getContentResolver().update(SdcardDownloadUri.CONTENT_URI, values,
                "cloudKey=?", new String[]{cloudKey});
    }

    /**
     * 删除照片
     */
    public static int deletePhotos(Context context, ArrayList<SdcardPhotoBean> photos) {
        if (photos == null || photos.size() == 0) {
            return 0;
        }
        // Builds a "cloudKey in (...)" clause from PhotoUtils.joinSdcardCloudKeys. That helper
        // decides the list format and any quoting, and the text goes into the clause without bound
        // arguments.
        String where = String.format("%s in (%s)", "cloudKey",
                PhotoUtils.joinSdcardCloudKeys(photos));
        return context.getContentResolver().delete(SdcardDownloadUri.CONTENT_URI, where, null);
    }
}
