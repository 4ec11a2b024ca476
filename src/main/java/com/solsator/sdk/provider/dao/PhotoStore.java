/*
 * Reads and writes photo rows through the content resolver at PhotosUri.contentUri and keeps the
 * linked tables in step: an insert, delete or sync-state change that touches at least one row is
 * followed by matching calls on TransferDao, AlbumPhotoRelationDao or TaskStore. Inserts pass each
 * Photo through PhotoUtils.fillDefaults and then toContentValues. Large lists are split into
 * slices of PHOTO_QUERY_LIMIT rows, and the work stops at the first slice that affects nothing.
 * Queries map columns through columnIndexes, whose fixed order the model constructors read by
 * position. Several queries link their rows into a doubly linked CachePhoto chain or build IN
 * clauses from key lists that PhotoUtils joins.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.model.GeoHashPhoto;
import com.solsator.sdk.model.ImageSize;
import com.solsator.sdk.model.SyncPhoto;
import com.solsator.sdk.provider.db.PhotosUri;
import com.solsator.sdk.provider.model.CachePhoto;
import com.solsator.sdk.provider.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhotoStore {

    /**
     * Slice size for batched inserts and image-size updates; a list of 1200 is written as slices
     * of 500, 500 and 200.
     */
    private static final int PHOTO_QUERY_LIMIT = 500;

    public static int countSyncable(Context ctx) {
        // Counts rows through countWhere, so it returns -1 when the provider gives back no cursor.
        return countWhere(ctx, "type = 1 or type = 2");
    }

    /**
     * Returns 0 for a null photo, 1 when the provider returns a row Uri and -1 when it returns
     * null; fillDefaults fills missing fields on the caller's object itself.
     */
    public static int insertWordsPhoto(Context ctx, Photo photo) {
        if (photo == null) {
            return 0;
        }
        Photo normalized = PhotoUtils.fillDefaults(photo);
        ContentValues values = toContentValues(normalized);
        Uri uri = ctx.getContentResolver().insert(PhotosUri.contentUri, values);
        return uri != null ? 1 : -1;
    }

    public static int removeByCloudKey(Context ctx, String key) {
        // deleteByCloudKey also removes album relations, and the transfer and sync rows for the
        // key are removed only when a photo row was actually deleted.
        int affected = deleteByCloudKey(ctx, key);
        if (affected > 0) {
            TransferDao.deleteByCloudKey(ctx, TransferDao.transferUri, key);
            TransferDao.deleteByCloudKey(ctx, TransferDao.syncUri, key);
        }
        return affected;
    }

    public static int updateIndexSync(Context ctx, String key, int indexSync) {
        ContentValues values = new ContentValues(1);
        values.put("indexSync", indexSync);
        String where = "cloudKey=?";
        // String.valueOf turns a null key into the text "null", so the bind argument itself is
        // never null; returns the number of rows updated.
        return ctx.getContentResolver().update(PhotosUri.contentUri, values, where, new String[]{String.valueOf(key)});
    }

    public static int updateIndexSyncAndSize(Context ctx, String key, int indexSync, int size) {
        ContentValues values = new ContentValues(1);
        values.put("indexSync", indexSync);
        values.put("size", size);
        String where = "cloudKey=?";
        int affected = ctx.getContentResolver().update(PhotosUri.contentUri, values, where, new String[]{String.valueOf(key)});
        // Returning to state 0 also resets the transfer status for the key, which is the same rule
        // updateSyncState applies.
        if (affected > 0 && indexSync == 0) {
            TransferDao.resetStatus(ctx, key);
        }
        return affected;
    }

    public static int insertSyncPhotos(Context ctx, ArrayList<SyncPhoto> photos) {
        // Unlike insertPhotoBatches, this method writes the whole list in one bulkInsert and adds
        // no transfer records.
        if (photos == null || photos.size() == 0) {
            return 0;
        }
        final int size = photos.size();
        ContentValues[] valuesArray = new ContentValues[size];
        for (int i = 0; i < size; ++i) {
            Photo photo = PhotoUtils.fillDefaults(photos.get(i));
            valuesArray[i] = toContentValues(photo);
        }
        return ctx.getContentResolver().bulkInsert(PhotosUri.contentUri, valuesArray);
    }

    /**
     * Follows the same slicing as insertPhotoBatches but passes weight on to the transfer records.
     */
    public static int insertPhotoBatchesAt(Context ctx, ArrayList<Photo> photos, int weight) {
        if (photos == null) {
            return 0;
        }
        if (photos.size() == 0) {
            return 0;
        }
        List<Photo> temp = photos;
        int size = temp.size(), affected;
        // Each pass inserts the first PHOTO_QUERY_LIMIT photos and then views the rest through a
        // subList of the previous view. A slice that inserts nothing returns its count at once,
        // and earlier slices stay inserted. On success the value returned is the count of the last
        // slice, not a sum.
        while (size > PHOTO_QUERY_LIMIT) {
            affected = bulkInsertPhotosAt(ctx, temp.subList(0, PHOTO_QUERY_LIMIT), weight);
            if (affected <= 0) {
                return affected;
            }
            temp = temp.subList(PHOTO_QUERY_LIMIT, size);
            size = temp.size();
        }
        return bulkInsertPhotosAt(ctx, temp, weight);
    }

    public static int updateFavorite(Context ctx, ArrayList<Photo> photos, boolean favorite) {
        // Changes fav both in the database and on the passed objects, and queues a favorite task
        // built from the same list only when some row changed.
        int affected = updateFavoriteFlags(ctx, photos, favorite);
        if (affected > 0) {
            TaskStore.insertTask(ctx, TaskFactory.favoritePhotosTask(photos, favorite));
        }
        return affected;
    }

    // === Batch ops ===

    private static int bulkInsertPhotos(Context ctx, List<Photo> photos) {
        // Writes the slice in one bulkInsert and adds transfer records for the same photos only if
        // at least one row went in.
        int size = photos.size();
        final ContentValues[] valuesArray = new ContentValues[size];
        for (int i = 0; i < size; ++i) {
            Photo photo = PhotoUtils.fillDefaults(photos.get(i));
            valuesArray[i] = toContentValues(photo);
        }
        int affected = ctx.getContentResolver().bulkInsert(PhotosUri.contentUri, valuesArray);
        if (affected > 0) {
            TransferDao.insertPhotos(ctx, TransferDao.transferUri, photos);
        }
        return affected;
    }

    /**
     * Takes the same steps as bulkInsertPhotos, with weight forwarded to
     * TransferDao.insertPhotosWithWeight.
     */
    private static int bulkInsertPhotosAt(Context ctx, List<Photo> photos, int weight) {
        int size = photos.size();
        final ContentValues[] valuesArray = new ContentValues[size];
        for (int i = 0; i < size; ++i) {
            Photo photo = PhotoUtils.fillDefaults(photos.get(i));
            valuesArray[i] = toContentValues(photo);
        }
        int affected = ctx.getContentResolver().bulkInsert(PhotosUri.contentUri, valuesArray);
        if (affected > 0) {
            TransferDao.insertPhotosWithWeight(ctx, TransferDao.transferUri, photos, weight);
        }
        return affected;
    }

    public static int markExistByKeys(String keys, Context ctx) {
        ContentValues values = new ContentValues();
        // keys is placed into the IN clause exactly as given, so the caller passes a
        // comma-separated list of SQL literals, such as the output of PhotoUtils.joinQuoted.
        String where = String.format("%s in (%s)", "cloudKey", keys);
        values.put("exist", 1);
        return ctx.getContentResolver().update(PhotosUri.contentUri, values, where, null);
    }

    public static int markMissingByKeys(List<String> keys, Context ctx) {
        ContentValues values = new ContentValues();
        // joinQuoted escapes each key; an empty list makes it throw when it deletes the trailing
        // comma of an empty builder.
        String where = String.format("%s in (%s)", "cloudKey", PhotoUtils.joinQuoted(keys));
        values.put("exist", 0);
        return ctx.getContentResolver().update(PhotosUri.contentUri, values, where, null);
    }

    /**
     * These column names match the ones columnIndexes reads back, including "fromz" for getFrom;
     * the exist column is not written here.
     */
    private static ContentValues toContentValues(Photo photo) {
        ContentValues values = new ContentValues();
        values.put("name", photo.getName());
        values.put("cloudKey", photo.getCloudKey());
        values.put("day", photo.getDay());
        values.put("date", photo.getDate());
        values.put("indexSync", photo.getIndexSync());
        values.put("filter", photo.getFilter());
        values.put("latitude", photo.getLatitude());
        values.put("longitude", photo.getLongitude());
        values.put("fav", photo.getFav());
        values.put("hidden", photo.getHidden());
        values.put("type", photo.getType());
        values.put("fromz", photo.getFrom());
        values.put("assetPath", photo.getAssetPath());
        values.put("size", photo.getSize());
        values.put("imageWidth", photo.getImageWidth());
        values.put("imageHeight", photo.getImageHeight());
        return values;
    }

    // === Cursor -> CachePhoto chain ===

    public static CachePhoto readPhotoChain(Cursor cursor) {
        // Builds a doubly linked chain: the head has no previous, each new node points back to the
        // old tail, and the final next is cleared. An exception is printed and whatever chain was
        // built up to that point is returned.
        CachePhoto head = null;
        if (cursor == null) {
            return null;
        }
        try {
            int[] idx = columnIndexes(cursor);
            // Reads the row the cursor is on without moving it first, so callers such as
            // queryByRowIds and findLosePhotos call moveToFirst beforehand.
            GeoHashPhoto current = new GeoHashPhoto(idx, cursor);
            head = new CachePhoto(current);
            head.setPrevious(null);
            CachePhoto tail = head;
            while (cursor.moveToNext()) {
                current = new GeoHashPhoto(idx, cursor);
                final CachePhoto next = new CachePhoto(current);
                tail.setNext(next);
                next.setPrevious(tail);
                tail = next;
            }
            tail.setNext(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    /**
     * Unlike readPhotoChain, this method moves to the first row itself. A limit of 0 or less, or
     * an empty cursor, returns null.
     */
    public static CachePhoto readPhotoChainLimit(Cursor cursor, int limit) {
        CachePhoto head = null;
        if (cursor == null) {
            return null;
        }
        int count = 0;
        try {
            if (cursor.moveToFirst() && limit > 0) {
                int[] idx = columnIndexes(cursor);
                GeoHashPhoto current = new GeoHashPhoto(idx, cursor);
                head = new CachePhoto(current);
                head.setPrevious(null);
                ++count;
                CachePhoto tail = head;
                // With limit 2 over five rows, the head makes count 1, the second row makes count
                // 2, and the next check of 2 < 2 ends the loop with two nodes. moveToNext runs
                // before the count test, so the cursor is left one row past the last node.
                while (cursor.moveToNext() && count < limit) {
                    current = new GeoHashPhoto(idx, cursor);
                    final CachePhoto next = new CachePhoto(current);
                    tail.setNext(next);
                    next.setPrevious(tail);
                    tail = next;
                    ++count;
                }
                tail.setNext(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    private static Photo queryFirstPhoto(Context ctx, String where, String[] whereArgs, String orderSuffix) {
        // orderSuffix goes in as the sort order, which lets queryLatestVisible append LIMIT 1. The
        // method returns the first row as a GeoHashPhoto, or null when there is no cursor or no
        // row.
        Cursor cursor = ctx.getContentResolver().query(PhotosUri.contentUri, null, where, whereArgs, orderSuffix);
        Photo photo = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int[] idx = columnIndexes(cursor);
                    photo = new GeoHashPhoto(idx, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return photo;
    }

    // === Recent & lost photos ===

    public static ArrayList<Photo> queryRecentPhotos(Context context, int limit) {
        long start = System.currentTimeMillis();
        // Reads every column of every row, newest date first, and keeps only the first limit rows.
        Cursor cursor = context.getContentResolver().query(PhotosUri.contentUri, null, null, null, "date DESC");
        ArrayList<Photo> result = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int[] idx = columnIndexes(cursor);
                    int count = 0;
                    do {
                        // count includes the row about to be added, so with limit 3 the fourth row
                        // raises it to 4 and breaks. A limit of 0 or less returns an empty list.
                        ++count;
                        if (count > limit) {
                            break;
                        }
                        result.add(new Photo(idx, cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }

        Log.e("PhotoSet", "获取所有Photo耗时：" + (System.currentTimeMillis() - start) + ", size=" + result.size());
        return result;
    }

    /**
     * Collects the rows whose cloudKey is not a key of cachePhotos and returns them as CachePhoto
     * chains, one chain per batch of keys.
     */
    public static ArrayList<CachePhoto> findLosePhotos(
            Context context, HashMap<String, CachePhoto> cachePhotos, int[] cloudSizes) {
        Log.e("PhotoSet", "getLosePhoto start");
        Cursor cursor = context.getContentResolver().query(PhotosUri.contentUri, new String[]{"cloudKey"}, null, null, "date DESC");
        ArrayList<CachePhoto> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        // Keys are scanned only when the table holds more rows than the cache; otherwise no batch
        // is built and the result stays empty.
        boolean needBatch = cursor.getCount() > cachePhotos.size();
        ArrayList<String> batches = new ArrayList<>();
        int lost = 0;
        try {
            if (needBatch && cursor.moveToFirst()) {
                StringBuilder sb = new StringBuilder();
                int n = 0;
                do {
                    String key = cursor.getString(0);
                    if (!cachePhotos.containsKey(key)) {
                        ++lost;
                        ++n;
                        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(key))).append(",");
                        // A batch is closed once n passes 1500, so each batch holds up to 1501
                        // escaped keys after its trailing comma is dropped.
                        if (n > 1500) {
                            sb.deleteCharAt(sb.length() - 1);
                            batches.add(sb.toString());
                            sb.delete(0, sb.length());
                            n = 0;
                        }
                    }
                } while (cursor.moveToNext());
                // Flushes the leftover keys as a final batch, after dropping the trailing comma.
                if (sb.length() > 3) {
                    sb.deleteCharAt(sb.length() - 1);
                    batches.add(sb.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();

        Cursor check = context.getContentResolver().query(PhotosUri.contentUri, new String[]{"cloudKey"}, null, null, "date DESC");
        if (check != null) {
            // Counts the rows again and adds one to cloudSizes[0] when the table now holds more
            // rows than the cache size plus the lost keys found above.
            if (check.getCount() > cachePhotos.size() + lost) {
                ++cloudSizes[0];
            }
            check.close();
        }
        Log.e("PhotoSet", "getLosePhoto, lost size=" + lost);

        if (needBatch && batches.size() > 0) {
            Iterator<String> it = batches.iterator();
            while (it.hasNext()) {
                String keys = it.next();
                String where = String.format("cloudKey in (%s)", keys);
                // Each batch is queried with its escaped keys in an IN clause, and readPhotoChain
                // is called only after moveToFirst, as it requires.
                Cursor batchCursor = context.getContentResolver().query(PhotosUri.contentUri, null, where, null, "date DESC");
                if (batchCursor != null) {
                    if (batchCursor.moveToFirst()) {
                        CachePhoto lostPhoto = readPhotoChain(batchCursor);
                        if (lostPhoto != null) {
                            result.add(lostPhoto);
                        }
                    }
                    batchCursor.close();
                }
            }
        }
        return result;
    }

    public static boolean syncExistingPhotos(
            Context ctx, String keys, HashMap<String, CachePhoto> cachePhotos, int[] cloudSizes) {
        // keys is inserted into the IN clause as given, so it needs to be a comma-separated list
        // of SQL literals; the matching rows then refresh the cached photos.
        String where = String.format("%s in (%s)", "cloudKey", keys);
        Cursor cursor = ctx.getContentResolver().query(PhotosUri.contentUri, null, where, null, "date DESC");
        return applyCursorUpdates(cursor, cachePhotos, cloudSizes);
    }

    private static boolean applyCursorUpdates(Cursor cursor, HashMap<String, CachePhoto> cachePhotos, int[] cloudSizes) {
        // Returns true whenever the cursor has at least one row, even if no key matches the cache,
        // and false for a null or empty cursor.
        boolean updated = false;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    updated = true;
                    int[] idx = columnIndexes(cursor);
                    do {
                        // idx[1] is the cloudKey column, because columnIndexes lists cloudKey
                        // second.
                        String key = cursor.getString(idx[1]);
                        final CachePhoto temp = cachePhotos.get(key);
                        if (temp != null) {
                            // The old sync state, size and visibility are saved before
                            // updateAllData overwrites them. For example, a visible photo of size
                            // 2048 going from state 0 to 1 adds 2048 to cloudSizes[0] and 1 to
                            // cloudSizes[1]. The compound assignment converts the long sum back to
                            // int.
                            int oldSync = temp.mPhoto.getIndexSync();
                            long oldSize = temp.mPhoto.getSize();
                            boolean oldVisible = temp.mPhoto.hidden == 0;
                            temp.mPhoto.updateAllData(idx, cursor);
                            int newSync = temp.mPhoto.getIndexSync();
                            // Entering state 1 adds the new size, and adds one to the count only
                            // when the photo is not hidden. Leaving state 1 subtracts the size and
                            // hidden state held before updateAllData.
                            if (newSync == 1 && oldSync != 1) {
                                cloudSizes[0] += temp.mPhoto.getSize();
                                if (temp.mPhoto.hidden == 0) {
                                    ++cloudSizes[1];
                                }
                            } else if (oldSync == 1 && newSync != 1) {
                                cloudSizes[0] -= oldSize;
                                if (oldVisible) {
                                    --cloudSizes[1];
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return updated;
    }

    public static int insertPhotoWithRecord(Context ctx, Photo photo) {
        // A transfer record is added only when the photo row was inserted, that is when
        // insertWordsPhoto returned 1.
        int affected = insertWordsPhoto(ctx, photo);
        if (affected > 0) {
            TransferDao.insertPhoto(ctx, TransferDao.transferUri, photo);
        }
        return affected;
    }

    public static int deleteByCloudKey(Context ctx, String key) {
        // deleteWhereKey returns 0 for a null or empty key, so in that case no relation rows are
        // touched either.
        int affected = deleteWhereKey(ctx, key);
        if (affected > 0) {
            AlbumPhotoRelationDao.deleteByCloudKey(ctx, key);
        }
        return affected;
    }

    public static int updateSyncState(Context ctx, String key, int indexSync) {
        int affected = updateIndexSync(ctx, key, indexSync);
        // Setting the sync state to 0 on an existing row also resets its transfer status.
        if (affected > 0 && indexSync == 0) {
            TransferDao.resetStatus(ctx, key);
        }
        return affected;
    }

    public static int insertPhotoBatches(Context ctx, ArrayList<Photo> photos) {
        // A null list returns 0; otherwise the list is sliced the same way as in
        // insertPhotoBatchesAt, with plain transfer records added for each inserted slice.
        if (photos != null) {
            if (photos.size() == 0) {
                return 0;
            }
            List<Photo> temp = photos;
            int size = temp.size();

            while (size > PHOTO_QUERY_LIMIT) {
                int affected = bulkInsertPhotos(ctx, temp.subList(0, PHOTO_QUERY_LIMIT));
                if (affected <= 0) {
                    return affected;
                }
                temp = temp.subList(PHOTO_QUERY_LIMIT, size);
                size = temp.size();
            }
            return bulkInsertPhotos(ctx, temp);
        }
        return 0;
    }

    public static int updateHidden(Context ctx, ArrayList<Photo> photos, boolean hidden) {
        // The task is queued only when at least one hidden flag changed in the database.
        int affected = updateHiddenFlags(ctx, photos, hidden);
        if (affected > 0) {
            TaskStore.insertTask(ctx, TaskFactory.hidePhotosTask(photos, hidden));
        }
        return affected;
    }

    /**
     * Sends one provider call for the whole slice. The i-th key in whereArgs_0 pairs by position
     * with the i-th ContentValues in values, under the selection "cloudKey = ?". The count comes
     * from the "result" int of the reply, or 0 when the reply is null.
     */
    private static int updateImageSizes(Context ctx, List<ImageSize> sizes) {
        int size = sizes.size();
        ArrayList<String> keys = new ArrayList<>(size);
        ArrayList<ContentValues> values = new ArrayList<>(size);
        Iterator<ImageSize> it = sizes.iterator();
        while (it.hasNext()) {
            ImageSize temp = it.next();
            keys.add(temp.getCloudKey());
            ContentValues cv = new ContentValues();
            cv.put("imageWidth", temp.getImageWidth());
            cv.put("imageHeight", temp.getImageHeight());
            values.add(cv);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", PhotosUri.contentUri);
        bundle.putStringArrayList("whereArgs_0", keys);
        bundle.putParcelableArrayList("values", values);
        Bundle result = ctx.getContentResolver().call(PhotosUri.contentUri, "update", "cloudKey = ?", bundle);
        return result == null ? 0 : result.getInt("result", 0);
    }

    public static Photo queryLatestVisible(Context ctx) {
        String where = "hidden = 0";
        // The sort text carries LIMIT 1, so at most one row, the newest visible photo, is read.
        String orderSuffix = "date DESC LIMIT 1";
        return queryFirstPhoto(ctx, where, null, orderSuffix);
    }

    /**
     * Get all column indexes of db.
     *
     * @param cursor db cursor
     * @return column indexes
     */
    private static int[] columnIndexes(Cursor cursor) {
        // The order is fixed because the model constructors and applyCursorUpdates read these
        // indexes by position. getColumnIndex gives -1 for a column missing from the cursor, and
        // height comes before width here, unlike in toContentValues.
        return new int[]{
                cursor.getColumnIndex("name"),
                cursor.getColumnIndex("cloudKey"),
                cursor.getColumnIndex("day"),
                cursor.getColumnIndex("indexSync"),
                cursor.getColumnIndex("filter"),
                cursor.getColumnIndex("latitude"),
                cursor.getColumnIndex("longitude"),
                cursor.getColumnIndex("size"),
                cursor.getColumnIndex("date"),
                cursor.getColumnIndex("fav"),
                cursor.getColumnIndex("hidden"),
                cursor.getColumnIndex("type"),
                cursor.getColumnIndex("fromz"),
                cursor.getColumnIndex("assetPath"),
                cursor.getColumnIndex("imageHeight"),
                cursor.getColumnIndex("imageWidth")
        };
    }

    public static int countWordsPhotos(Context ctx) {
        // Counts rows whose fromz column equals the literal words, returning -1 when there is no
        // cursor.
        return countWhere(ctx, "fromz='words'");
    }

    public static int updateImageSizesBatched(Context ctx, ArrayList<ImageSize> sizes) {
        // There is no null check here, so a null list throws at size(). Slices of
        // PHOTO_QUERY_LIMIT are updated in turn, stopping at the first slice whose reported count
        // is 0 or less.
        List<ImageSize> temp = sizes;
        int size = temp.size();

        while (size > PHOTO_QUERY_LIMIT) {
            int affected = updateImageSizes(ctx, temp.subList(0, PHOTO_QUERY_LIMIT));
            if (affected <= 0) {
                return affected;
            }
            temp = temp.subList(PHOTO_QUERY_LIMIT, size);
            size = temp.size();
        }
        return updateImageSizes(ctx, temp);
    }

    private static int updateFavoriteFlags(Context ctx, ArrayList<Photo> photos, boolean favorite) {
        if (photos == null) {
            return 0;
        }
        if (photos.size() == 0) {
            return 0;
        }
        // The in-memory photos are changed before the database update, so they hold the new flag
        // even when no row matches.
        Iterator<Photo> it = photos.iterator();
        while (it.hasNext()) {
            final Photo temp = it.next();
            temp.setFav(favorite ? 1 : 0);
        }
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        String where = String.format("%s in (%s)", "cloudKey", PhotoUtils.joinCloudKeys(photos));
        return ctx.getContentResolver().update(PhotosUri.contentUri, values, where, null);
    }

    public static Photo queryByCloudKey(Context ctx, String key) {
        String where = "cloudKey=?";
        return queryFirstPhoto(ctx, where, new String[]{String.valueOf(key)}, null);
    }

    public static int deletePhotosBatch(Context context, ArrayList<Photo> photos) {
        if (photos == null) {
            return 0;
        }
        if (photos.size() == 0) {
            return 0;
        }
        // The same cloudKey IN clause is reused for the transfer, sync and album-relation tables,
        // and those deletes run only when photo rows were removed.
        String where = String.format("%s in (%s)", "cloudKey", PhotoUtils.joinCloudKeys(photos));
        int affected = context.getContentResolver().delete(PhotosUri.contentUri, where, null);
        if (affected > 0) {
            TransferDao.deleteWhere(context, TransferDao.transferUri, where);
            TransferDao.deleteWhere(context, TransferDao.syncUri, where);
            AlbumPhotoRelationDao.deleteWhere(context, where);
        }
        return affected;
    }

    private static int updateHiddenFlags(Context ctx, ArrayList<Photo> photos, boolean hidden) {
        if (photos == null) {
            return 0;
        }
        if (photos.size() == 0) {
            return 0;
        }
        Iterator<Photo> it = photos.iterator();
        while (it.hasNext()) {
            final Photo temp = it.next();
            temp.setHidden(hidden ? 1 : 0);
        }
        ContentValues values = new ContentValues();
        values.put("hidden", hidden ? 1 : 0);
        String where = String.format("%s in (%s)", "cloudKey", PhotoUtils.joinCloudKeys(photos));
        return ctx.getContentResolver().update(PhotosUri.contentUri, values, where, null);
    }

    public static Cursor queryAllCursor(Context context) {
        long start = System.currentTimeMillis();
        // Returns the open cursor, newest first, and the caller is responsible for closing it.
        Cursor cursor = context.getContentResolver().query(PhotosUri.contentUri, null, null, null, "date DESC");
        Log.e("PhotoSet", "Query cursor耗时: " + (System.currentTimeMillis() - start));
        return cursor;
    }

    public static CachePhoto queryByRowIds(Context ctx, String rowIds) {
        // rowIds goes into the IN clause as given; the method returns the chain of matching rows,
        // or null when none match.
        String where = String.format("rowid in (%s)", rowIds);
        Cursor cursor = ctx.getContentResolver().query(PhotosUri.contentUri, null, where, null, "date DESC");
        CachePhoto lostPhoto = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lostPhoto = readPhotoChain(cursor);
            }
            cursor.close();
        }
        return lostPhoto;
    }

    private static int deleteWhereKey(Context ctx, String key) {
        // A null or empty key deletes nothing and returns 0.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        String where = "cloudKey=?";
        return ctx.getContentResolver().delete(PhotosUri.contentUri, where, new String[]{key});
    }

    public static int removePhotos(Context context, ArrayList<Photo> photos) {
        // A delete task is queued only when deletePhotosBatch removed rows, and the task is built
        // from the full passed list.
        int affected = deletePhotosBatch(context, photos);
        if (affected > 0) {
            TaskStore.insertTask(context, TaskFactory.deletePhotosTask(photos));
        }
        return affected;
    }

    public static HashMap<String, Object> queryImportedAssetPaths(Context ctx) {
        // Limits the lookup to rows whose fromz column equals the literal import.
        String where = "fromz='import'";
        return queryAssetPaths(ctx, where);
    }

    public static HashMap<String, Object> queryAllAssetPaths(Context ctx) {
        return queryAssetPaths(ctx, null);
    }

    /**
     * Uses the map as a set: each asset path maps to one shared Object, so duplicate paths
     * collapse into one key. A null cursor gives an empty map.
     */
    private static HashMap<String, Object> queryAssetPaths(Context ctx, String where) {
        Cursor cursor = ctx.getContentResolver().query(PhotosUri.contentUri, new String[]{"assetPath"}, where, null, null);
        HashMap<String, Object> result = new HashMap<>();
        if (cursor == null) {
            return result;
        }
        Object pathObject = new Object();
        try {
            if (cursor.moveToFirst()) {
                do {
                    result.put(cursor.getString(0), pathObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return result;
    }

    public static int resetExistForSynced(Context ctx) {
        ContentValues values = new ContentValues();
        // Clears exist only on rows whose indexSync is 1, and returns the number of rows changed.
        values.put("exist", 0);
        return ctx.getContentResolver().update(PhotosUri.contentUri, values, "indexSync=1", null);
    }

    private static int countWhere(Context context, String whereClause) {
        // Projects only cloudKey because only getCount is used, and returns -1 for a null cursor
        // so callers can tell a failed query from zero rows.
        Cursor cursor = context.getContentResolver().query(
                PhotosUri.contentUri, new String[]{"cloudKey"}, whereClause, null, null);
        if (cursor == null) {
            return -1;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
