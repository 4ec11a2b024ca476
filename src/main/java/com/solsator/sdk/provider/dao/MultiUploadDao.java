/*
 * Keeps the locally recorded parts of multipart uploads at MultiUpLoadFileUri.contentUri, one row
 * per part with its cloudKey, upload id, etag, part number and size. insertUpload records a part,
 * queryUploads rebuilds the recorded parts of one file indexed by part number, and the delete
 * methods clear one file's rows or every row.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.solsator.sdk.provider.db.MultiUpLoadFileUri;
import com.solsator.sdk.provider.model.MultiUpload;

public class MultiUploadDao {
	// 按分片序号返回指定云端文件已上传的分片
	public static SparseArray<MultiUpload> queryUploads(Context context, String cloudKey) {
		SparseArray<MultiUpload> result = new SparseArray<MultiUpload>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MultiUpLoadFileUri.contentUri, new String[] {
		        "upLoadId", "etag", "partNumber", "size" }, "cloudKey" + "=?",
		        new String[] { String.valueOf(cloudKey) }, null);
		MultiUpload model;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// The upload id is taken from the first row only and reused for every part, so
					// all rows of one cloudKey are treated as sharing a single upload id.
					String uploadId = cursor.getString(0);
					do {
						model = new MultiUpload(uploadId, cloudKey, cursor.getString(1),
						        cursor.getInt(2), cursor.getInt(3));
						// Indexed by part number; if two rows share a number, the one read later
						// replaces the earlier one.
						result.put(model.mPartNumber, model);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return result;
	}

	public static boolean deleteAll(Context context) {
		ContentResolver cr = context.getContentResolver();
		// The selection 1=1 matches every row; the result is true only if at least one row was
		// removed.
		int deleteResult = cr.delete(MultiUpLoadFileUri.contentUri, "1=1", null);
		return deleteResult > 0;
	}

	public static boolean insertUpload(Context context, MultiUpload model) {
		ContentValues cv = new ContentValues();
		cv.put("cloudKey", model.mCouldKey);
		cv.put("upLoadId", model.mUpLoadId);
		cv.put("etag", model.mETag);
		cv.put("partNumber", model.mPartNumber);
		cv.put("size", model.mSize);

		ContentResolver cr = context.getContentResolver();
		Uri insertResult = cr.insert(MultiUpLoadFileUri.contentUri, cv);

		return insertResult != null;
	}

	public static boolean deleteByCloudKey(Context context, String cloudKey) {
		ContentResolver cr = context.getContentResolver();
		String where = "cloudKey" + "=?";
		int res = cr.delete(MultiUpLoadFileUri.contentUri, where, new String[] { String.valueOf(cloudKey) });
		return res > 0;
	}
}
