/*
 * Reads and writes rows in two content-provider lists, a download list (syncUri) and an upload
 * list (transferUri). Rows are keyed by cloudKey and hold a status and a date; buildValues also
 * adds a weight on the upload list. Rows enter with status 0 through the insert methods, change
 * status through the updateStatus helpers, and leave through the delete methods. Query results
 * become Transfer objects in readTransfers, which closes each cursor. Status 5 is treated as
 * finished: unfinished counts and lists exclude it, and setting it stamps a fresh date.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solsator.sdk.provider.db.DownloadFileListUri;
import com.solsator.sdk.provider.db.UpLoadFileListUri;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Transfer;

import java.util.ArrayList;
import java.util.List;

public class TransferDao {

    /**
     * syncUri is the download list and transferUri the upload list. removeTransfer compares
     * against syncUri by reference.
     */
    public static final Uri syncUri = DownloadFileListUri.contentUri;
    public static final Uri transferUri = UpLoadFileListUri.contentUri;

    /**
     * Counts upload-list rows at status 0 or 1.
     */
    public static int countPending(Context c) {
        return countRows(c, transferUri, "status=0 OR status=1", null);
    }

    /**
     * Counts download-list rows at status 0 or at status 7, the value queueForRetry writes.
     */
    public static int countQueued(Context c) {
        return countRows(c, syncUri, "status=0 OR status=7", null);
    }

    public static int countUnfinished(Context c, Uri uri) {
        String dbSelection = "status !=5";
        return countRows(c, uri, dbSelection, null);
    }

    /**
     * Only the status column is projected, since only the row count is used. A null cursor counts
     * as 0.
     */
    private static int countRows(Context c, Uri uri, String selection,
                                 String[] selectionArgs) {
        ContentResolver cr = c.getContentResolver();
        int num = 0;
        Cursor cursor = cr.query(uri, new String[]{"status"}, selection, selectionArgs,
                null);

        if (cursor != null) {
            num = cursor.getCount();
            cursor.close();
        }
        return num;
    }

    /**
     * Chooses a weight by the photo's source and, for camera and import, by image versus video.
     * words has its own constant and any other source gets WEIGHT_UNKNOWN. The source must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    private static int computeWeight(Photo photo) {

        switch (photo.getFrom()) {
            case "camera":
                return Photo.isImage(photo) ? Transfer.WEIGHT_PHOTO_LOADING
                        : Transfer.WEIGHT_VIDEO_LOADING;

            case "import":
                return Photo.isImage(photo) ? Transfer.WEIGHT_IMPORT_PHOTO_LOADING
                        : Transfer.WEIGHT_IMPORT_VIDEO_LOADING;

            case "words":
                return Transfer.WEIGHT_FORM_WORDS;

            default:
                return Transfer.WEIGHT_UNKNOWN;
        }
    }

    /**
     * extraDate is added to the current time so rows in one batch get distinct, increasing dates.
     * Three photos inserted at time T get T, T+1 and T+2, which keeps their list order under date
     * ASC. Download-list rows return here with only cloudKey, date and status 0.
     */
    private static ContentValues buildValues(Photo p, Uri uri, int extraDate) {
        ContentValues values = new ContentValues();
        values.put("cloudKey", p.getCloudKey());
        values.put("date", System.currentTimeMillis() + extraDate);
        values.put("status", 0);

        if (uri.compareTo(UpLoadFileListUri.contentUri) != 0) {
            return values;
        }

        int weight;
        // A sync index of 3 replaces both the computed weight and the initial status 0 with the
        // filter constants.
        if (p.getIndexSync() == 3) {
            weight = Transfer.WEIGHT_FILTER;
            values.put("status", Transfer.STATUS_FILTER);
        } else {
            weight = computeWeight(p);
        }

        values.put("weight", weight);
        return values;
    }

    /**
     * Returns the first matching row, or null when the key has no row or the query returns no
     * cursor.
     */
    public static Transfer findByCloudKey(Context c, Uri uri, String cloudKey) {
        String selection = "cloudKey=?";
        Cursor cursor = c.getContentResolver().query(uri, null, selection,
                new String[]{String.valueOf(cloudKey)}, null);
        ArrayList<Transfer> ts = readTransfers(cursor);
        return firstOf(ts);
    }

    private static Transfer firstOf(ArrayList<Transfer> ts) {
        return ts == null || ts.size() == 0 ? null : ts.get(0);
    }

    /**
     * Upload rows are picked by lowest weight and download rows by oldest date. LIMIT 1 is
     * appended to the sort order so only one row is read.
     */
    private static String orderClause(Uri uri) {
        return uri.compareTo(UpLoadFileListUri.contentUri) == 0 ? "weight ASC LIMIT 1"
                : "date ASC LIMIT 1";
    }

    /**
     * Returns every row not at status 5. When withOrder is false, no sort order is passed.
     */
    public static ArrayList<Transfer> queryTransfers(Context context, Uri uri, boolean withOrder) {
        String orderBy = null;
        if (withOrder) {
            orderBy = uri.compareTo(UpLoadFileListUri.contentUri) == 0 ? "weight ASC"
                    : "date ASC";
        }

        Cursor cursor = context.getContentResolver().query(uri, null,
                "status !=5", null, orderBy);
        return readTransfers(cursor);
    }

    /**
     * Column indexes are looked up once, on the first row, and reused for every row. The cursor is
     * closed here, so callers must not use it afterwards. A null cursor gives an empty list, never
     * null.
     */
    private static ArrayList<Transfer> readTransfers(Cursor cursor) {
        ArrayList<Transfer> transfers = new ArrayList<>();
        if (cursor == null)
            return transfers;

        if (cursor.moveToFirst()) {
            int cloudkeyIdx = cursor
                    .getColumnIndex("cloudKey");
            int statusIdx = cursor
                    .getColumnIndex("status");
            int dateIdx = cursor.getColumnIndex("date");
            do {
                String cloudKey = cursor.getString(cloudkeyIdx);
                int status = cursor.getInt(statusIdx);
                long date = cursor.getLong(dateIdx);
                transfers.add(new Transfer(cloudKey, date, status));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return transfers;
    }

    public static boolean updateStatusAll(Context context, Uri uri, int status) {
        String dbSelection = "status !=5";
        return updateStatus(context, uri, status, dbSelection, null);
    }

    /**
     * Negative statuses are rejected before the provider is touched. The result is true only if at
     * least one row changed, so a key with no row gives false.
     */
    private static boolean updateStatus(Context c, Uri uri, int status,
                                        String selection, String[] selectionArgs) {
        if (status < 0)
            return false;
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("status", status);
        // status 5 marks a finished transfer, stamped with the completion time
        if (status == Transfer.STATUS_FINISH) {
            contentValues.put("date", System.currentTimeMillis());
        }
        int num = c.getContentResolver().update(uri, contentValues, selection,
                selectionArgs);
        return num > 0;
    }

    /**
     * Inserts with no date offset. Success means the provider returned a row URI.
     */
    public static boolean insertPhoto(Context c, Uri uri, Photo photo) {
        if (photo == null)
            return false;

        Uri insertedUri = c.getContentResolver().insert(uri,
                buildValues(photo, uri, 0));
        return insertedUri != null;
    }

    public static boolean updateStatusByCloudKey(Context c, Uri uri,
                                                 String cloudkey, int status) {
        if (TextUtils.isEmpty(cloudkey))
            return false;

        String dbSelection = "cloudKey=?";
        return updateStatus(c, uri, status, dbSelection, new String[]{cloudkey});
    }

    /**
     * Each row's date is offset by its list index, which keeps list order among rows inserted
     * together.
     */
    public static boolean insertPhotos(Context c, Uri uri, List<Photo> photo) {
        if (photo == null)
            return false;
        if (photo.size() <= 0)
            return false;

        ContentValues[] values = new ContentValues[photo.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = buildValues(photo.get(i), uri, i);
        }

        return c.getContentResolver().bulkInsert(uri, values) > 0;
    }

    /**
     * The given weight replaces the one buildValues computed. It is also added on the download
     * list, where buildValues sets no weight.
     */
    public static boolean insertPhotosWithWeight(Context c, Uri uri, List<Photo> photo, int weight) {
        if (photo == null)
            return false;
        if (photo.size() <= 0)
            return false;

        ContentValues[] values = new ContentValues[photo.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = buildValues(photo.get(i), uri, i);
            values[i].put("weight", weight);
        }

        return c.getContentResolver().bulkInsert(uri, values) > 0;
    }

    /**
     * Parks a download row at status 7. requeueRetry later moves every status-7 row back to 0.
     */
    public static boolean queueForRetry(Context context, String cloudKey) {
        if (TextUtils.isEmpty(cloudKey)) return false;
        return updateStatus(context, syncUri,
                7, "cloudKey=?", new String[]{cloudKey});
    }

    /**
     * Only upload rows at statuses other than 0 and 3 change: status 2 becomes 3, and any other
     * value, such as 1 or 5, becomes 0. A key with no row is left alone.
     */
    protected static void resetStatus(Context c, String cloudKey) {
        Transfer transfer = findByCloudKey(c, transferUri,
                cloudKey);

        if (transfer == null)
            return;
        if (transfer.status == 0)
            return;
        if (transfer.status == 3)
            return;

        int status = transfer.status == 2 ? 3
                : 0;
        updateStatusByCloudKey(c, transferUri, cloudKey, status);
    }

    /**
     * Among status-0 rows, returns the single row chosen by orderClause, or null when none are
     * pending.
     */
    public static Transfer findNextPending(Context context, Uri uri) {
        String selection = "status=0";
        Cursor cursor = context.getContentResolver().query(uri, null, selection,
                null, orderClause(uri));
        ArrayList<Transfer> transfers = readTransfers(cursor);
        return firstOf(transfers);
    }

    /**
     * rowids is placed into the selection as given, so it must already be a comma-separated list;
     * 3,7,9 gives rowid in (3,7,9).
     */
    public static ArrayList<Transfer> findByRowIds(Context context, Uri uri, String rowids) {
        String selection = String.format("rowid in (%s)", rowids);
        Cursor cursor = context.getContentResolver().query(uri, null, selection,
                null, null);

        return readTransfers(cursor);
    }

    private static boolean deleteRows(Context c, Uri uri, String selection,
                                      String[] selectionArgs) {
        int num = c.getContentResolver().delete(uri, selection, selectionArgs);
        return num > 0;
    }

    /**
     * The status argument comes from the caller, not from the row. If the row is deleted, that
     * status is not finished and uri is not the syncUri object itself, the photo's entries in
     * PhotoStore and SdcardPhotoStore are deleted too. The reference comparison means an equal Uri
     * built elsewhere still counts as a different list.
     */
    public static boolean removeTransfer(Context c, Uri uri, String cloudKey, int status) {
        if (cloudKey == null)
            return false;

        boolean success = deleteByCloudKey(c, uri, cloudKey);
        if (success && status != Transfer.STATUS_FINISH) {
            if (syncUri != uri) {
                PhotoStore.deleteByCloudKey(c, cloudKey);
                SdcardPhotoStore.deletePhotoByKey(c, cloudKey);
            }
        }
        return success;
    }

    /**
     * Negative statuses give false without deleting anything. Otherwise every row at exactly that
     * status is removed.
     */
    public static boolean deleteByStatus(Context c, Uri uri, int status) {
        if (status < 0)
            return false;
        String dbSelection = "status=" + status;
        return deleteRows(c, uri, dbSelection, null);
    }

    public static boolean requeueRetry(Context context) {
        return updateStatus(context, syncUri, 0, "status=7", null);
    }

    /**
     * Newest first, because updateStatus stamps the date when a row is set to finished.
     */
    public static ArrayList<Transfer> queryCompleted(Context c, Uri uri) {
        String selection = "status=5";
        Cursor cursor = c.getContentResolver().query(uri, null, selection, null,
                "date DESC");
        return readTransfers(cursor);
    }

    /**
     * clouds is inserted into the selection as is, so it must already be a SQL value list, with
     * text keys quoted.
     */
    public static ArrayList<Transfer> findByCloudKeys(Context c, Uri uri,
                                                      String clouds) {
        String selection = String.format("%s in (%s)",
                "cloudKey", clouds);
        Cursor cursor = c.getContentResolver().query(uri, null, selection, null,
                null);
        return readTransfers(cursor);
    }

    public static boolean requeueFailed(Context context, Uri uri) {
        return updateStatus(context, uri, 0,
                "status=4", null);
    }

    /**
     * Empty input or a null cursor gives false. The loop stops at the first matching row whose
     * status is not 4 and returns false.
     */
    public static boolean allUploaded(Context context, Uri uri,
                                      String cloudkeys) {
        if (TextUtils.isEmpty(cloudkeys)) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri,
                new String[]{"status"},
                "cloudKey in (" + cloudkeys + ")", null, null);

        if (cursor == null) {
            return false;
        }

        boolean result = true;
        if (cursor.getCount() < 3) {
            result = false;
        } else if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(0) != 4) {
                    result = false;
                }
            } while (cursor.moveToNext() && result);
        }

        cursor.close();
        return result;
    }

    /**
     * The key is passed as a selection argument, so it needs no quoting.
     */
    public static boolean deleteByCloudKey(Context c, Uri uri, String cloudKey) {
        String dbSelection = "cloudKey=?";
        return TransferDao.deleteRows(c, uri, dbSelection, new String[]{String.valueOf(cloudKey)});
    }

    /**
     * The caller's selection is used verbatim with no arguments. A selection that matches nothing
     * returns false.
     */
    protected static boolean deleteWhere(Context c, Uri uri, String dbSelection) {
        return TransferDao.deleteRows(c, uri, dbSelection, null);
    }
}
