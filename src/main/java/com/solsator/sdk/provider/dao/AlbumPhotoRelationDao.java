/*
 * Maintains the album–photo relation table at AlbumsRelationUri.contentUri, where each row pairs
 * an album_id with a cloudKey. Inserts build one ContentValues per pair and send them all in a
 * single bulkInsert. Deletes either bind values as selection args or splice pre-joined key lists
 * into IN clauses. Each AndSync method calls its plain counterpart and queues a TaskFactory task
 * through TaskStore only when that call reports a positive row count.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solsator.sdk.model.SyncAlbumRelation;
import com.solsator.sdk.provider.db.AlbumsRelationUri;
import com.solsator.sdk.provider.model.AlbumRelation;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PhotoUtil;

import java.util.ArrayList;

public final class AlbumPhotoRelationDao {

	/**
	 * 删除指定云端文件的所有相册关联
	 * 
	 * @param context
	 * @param cloudKey
	 * @return
	 */
	public static int deleteByCloudKey(Context context, String cloudKey) {
		if (TextUtils.isEmpty(cloudKey)) {
			return 0;
		}

		ContentResolver cr = context.getContentResolver();
		String where = "cloudKey" + "=?";

		return cr.delete(AlbumsRelationUri.contentUri, where, new String[] { cloudKey });
	}

	/**
	 * 批量删除指定专辑中有的云端文件记录
	 * 
	 * @param context
	 * @param albumId
	 * @param cloudKeys
	 * @return
	 */
	private static int deleteByAlbumIdAndCloudKeys(Context context, String albumId, String cloudKeys) {
		ContentResolver cr = context.getContentResolver();
		// Only albumId is bound; cloudKeys is inserted into the IN list as literal SQL text, so
		// callers must pass an already joined list, such as the one from PhotoUtils.joinCloudKeys.
		String where = String.format("%s=? AND %s in (%s)",
				"album_id", "cloudKey", cloudKeys);

		return cr.delete(AlbumsRelationUri.contentUri, where, new String[] { String.valueOf(albumId) });
	}

	/**
	 * 直接插入关联数据，不增加同步任务
	 * 
	 * @param context
	 * @param res
	 * @return
	 */
	public static int insertRelations(Context context, ArrayList<AlbumRelation> res) {
		if (res == null || res.size() == 0) {
			return 0;
		}
		int cnt = res.size();
		ContentValues[] contentValues = new ContentValues[cnt];
		for (int i = 0; i < cnt; i++) {
			AlbumRelation albumRelation = res.get(i);
			ContentValues cv = new ContentValues();
			cv.put("album_id", albumRelation.getAlbumId());
			cv.put("cloudKey", albumRelation.getCloudKey());
			contentValues[i] = cv;
		}

		ContentResolver cr = context.getContentResolver();
		return cr.bulkInsert(AlbumsRelationUri.contentUri, contentValues);
	}

	/**
	 * 增加照片，不增加同步任务
	 * 
	 * @param context
	 * @param albumId
	 * @param photos
	 * @return
	 */
	public static int insertPhotos(Context context, String albumId, ArrayList<Photo> photos) {
		if (TextUtils.isEmpty(albumId) || photos == null) {
			return 0;
		}
		if (photos.size() == 0) {
			return 0;
		}
		int cnt = photos.size();
		ContentValues[] contentValues = new ContentValues[cnt];
		for (int i = 0; i < cnt; i++) {
			ContentValues cv = new ContentValues();
			// Every row gets the same albumId and only the cloud key varies, giving one row per
			// photo.
			cv.put("album_id", albumId);
			cv.put("cloudKey", photos.get(i).getCloudKey());
			contentValues[i] = cv;
		}

		ContentResolver cr = context.getContentResolver();
		return cr.bulkInsert(AlbumsRelationUri.contentUri, contentValues);
	}
	
	/**
	 * 将云端文件加入多个相册，不增加同步任务
	 * @param context
	 * @param albumId
	 * @param cloudKeys
	 * @return
	 */
	public static int insertCloudKeys(Context context, ArrayList<String> albumId,
			String cloudKeys) {
		if (TextUtils.isEmpty(cloudKeys) || albumId == null) {
			return 0;
		}
		if (albumId.size() == 0) {
			return 0;
		}
		int cnt = albumId.size();
		ContentValues[] contentValues = new ContentValues[cnt];
		// Fans one cloud key out to many albums: for albums [a, b] and key k this builds rows (a,
		// k) and (b, k).
		for (int i = 0; i < cnt; i++) {
			ContentValues cv = new ContentValues();
			cv.put("album_id", albumId.get(i));
			cv.put("cloudKey", cloudKeys);
			contentValues[i] = cv;
		}

		ContentResolver cr = context.getContentResolver();
		return cr.bulkInsert(AlbumsRelationUri.contentUri, contentValues);
	}

	/**
	 * 查询所有不重复的云端文件
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<String> queryCloudKeys(Context context) {

		ContentResolver cr = context.getContentResolver();
		// If the provider places this selection in an SQLite WHERE clause, the query becomes WHERE
		// 1 GROUP BY cloudKey, which returns one row per distinct key.
		Cursor cursor = cr.query(AlbumsRelationUri.contentUri,
				new String[] {
					"cloudKey"}, 
				"1 GROUP BY cloudKey", null, null);
		return readStrings(cursor);
	}
	/**
	 * Reads column 0 of every row, so callers must project exactly the wanted column. A null
	 * cursor gives an empty list. A read error is printed and the rows read so far are returned,
	 * and the cursor is closed in both cases.
	 */
	private static ArrayList<String> readStrings(Cursor cursor) {
		ArrayList<String> arr = new ArrayList<String>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						arr.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return arr;
	}
	/**
	 * 按条件删除关联记录
	 * 
	 * @param context
	 * @param where
	 * @return
	 */
	protected static int deleteWhere(Context context, String where) {
		ContentResolver cr = context.getContentResolver();
		// The caller's where string is used as-is with no selection args, so any values in it must
		// already be written into the SQL text.
		return cr.delete(AlbumsRelationUri.contentUri, where, null);
	}

	/**
	 * 向相册增加照片，并增加同步任务
	 * 
	 * @param context
	 * @param albumId
	 * @param photos
	 */
	public static int insertPhotosAndSync(Context context, String albumId, ArrayList<Photo> photos) {
		int res = insertPhotos(context, albumId, photos);
		if (res > 0) {
			// The task receives the keys joined by PhotoUtil.joinCloudKeys and is queued only when
			// at least one relation row was inserted.
			TaskStore.insertTask(context, TaskFactory.addPhotosTask(albumId, PhotoUtil.joinCloudKeys(photos)));
		}
		return res;
	}

	/**
	 * 插入关联数据，并增加同步任务
	 * 
	 * @param context
	 * @param relations
	 * @return
	 */
	public static int insertRelationsAndSync(Context context,
			ArrayList<AlbumRelation> relations) {
		int res = insertRelations(context, relations);
		if (res > 0) {
			// groupTasksByAlbum builds the task list from the same relations, and all of those
			// tasks are queued in one insertTasks call.
			TaskStore.insertTasks(context, TaskFactory.groupTasksByAlbum(relations));
		}
		return res;
	}
	
	/**
	 * 将云端文件加入多个相册，并增加同步任务
	 * 
	 * @param context
	 * @param albumIds
	 * @param cloudKeys
	 * @return
	 */
	public static int insertCloudKeysAndSync(Context context,
			ArrayList<String> albumIds, String cloudKeys) {
		int res = insertCloudKeys(context, albumIds, cloudKeys);
		if (res > 0) {
			// The same albumIds and key used for the rows are passed to addPhotosToAlbumsTask, and
			// the resulting tasks are queued together.
			TaskStore.insertTasks(context, TaskFactory.addPhotosToAlbumsTask(albumIds, cloudKeys));
		}
		return res;
	}

	/**
	 * 删除指定相册下的所有照片记录
	 * 
	 * @param context
	 * @param albumId
	 * @return
	 */
	public static int deleteByAlbumId(Context context, String albumId) {
		ContentResolver cr = context.getContentResolver();
		String where = "album_id" + "=?";

		return cr.delete(AlbumsRelationUri.contentUri, where, new String[] { String.valueOf(albumId) });
	}

	/**
	 * 批量删除指定相册中有的云端文件
	 * 
	 * @param context
	 * @param albumId
	 * @param ps
	 * @return
	 */
	public static int deletePhotos(Context context, String albumId, ArrayList<Photo> ps) {
		if (ps == null || ps.size() == 0) {
			return 0;
		}
		// Local rows are removed using keys joined by PhotoUtils.joinCloudKeys, while
		// deletePhotosAndSync builds its task from PhotoUtil.joinCloudKeys; both must yield the
		// same key set for the local delete and the queued task to agree.
		String cloudKeys = PhotoUtils.joinCloudKeys(ps);
		return deleteByAlbumIdAndCloudKeys(context, albumId, cloudKeys);
	}

	/**
	 * 增加关系，直接加入表中，不加同步任务
	 * 
	 * @param context
	 * @param sar
	 * @return
	 */
	public static int insertSyncRelations(Context context, ArrayList<SyncAlbumRelation> sar) {
		if (sar == null || sar.size() == 0) {
			return 0;
		}
		int cnt = sar.size();
		ContentValues[] contentValues = new ContentValues[cnt];
		for (int i = 0; i < cnt; i++) {
			// Each SyncAlbumRelation is read through the AlbumRelation type, so only album_id and
			// cloudKey are stored.
			AlbumRelation relation = sar.get(i);
			ContentValues cv = new ContentValues();
			cv.put("album_id", relation.getAlbumId());
			cv.put("cloudKey", relation.getCloudKey());
			contentValues[i] = cv;
		}
		ContentResolver cr = context.getContentResolver();
		return cr.bulkInsert(AlbumsRelationUri.contentUri, contentValues);
	}

	/**
	 * 批量删除照片，并增加同步任务
	 * 
	 * @param context
	 * @param albumId
	 * @param ps
	 */
	public static int deletePhotosAndSync(Context context, String albumId, ArrayList<Photo> ps) {
		int res = deletePhotos(context, albumId, ps);
		if (res > 0) {
			TaskStore.insertTask(context, TaskFactory.removePhotosTask(albumId, PhotoUtil.joinCloudKeys(ps)));
		}
		return res;
	}

	/**
	 * 批量删除关联记录
	 * 
	 * @param context
	 * @param sar
	 * @return
	 */
	public static int deleteRelations(Context context, ArrayList<AlbumRelation> sar) {
		if (sar == null || sar.size() == 0) {
			return 0;
		}
		StringBuilder album_ids = new StringBuilder();
		StringBuilder cloud_keys = new StringBuilder();
		PhotoUtils.appendRelationKeys(sar, album_ids, cloud_keys);
		// The IN lists from appendRelationKeys are spliced in as literal SQL, and the bound
		// album_id and cloudKey then narrow each delete to one exact pair.
		String where = String.format("%s in (%s) AND %s in (%s)",
				"album_id", album_ids.toString(), "cloudKey",
				cloud_keys.toString()) + " AND album_id=? AND cloudKey=?";

		ContentResolver cr = context.getContentResolver();
		int deleteResult = 0;
		// One delete runs per relation and the counts are summed: for (a, k1) and (b, k2) only
		// those two pairs go, never the cross pairs (a, k2) or (b, k1) that the IN lists alone
		// would match.
		for (AlbumRelation relation : sar) {
			deleteResult += cr.delete(AlbumsRelationUri.contentUri, where,
					new String[] { String.valueOf(relation.getAlbumId()), String.valueOf(relation.getCloudKey()) });
		}
		return deleteResult;
	}

	/**
	 * 查询指定相册中的云端文件
	 * 
	 * @param albumId
	 * @return
	 */
	public static ArrayList<String> queryCloudKeysByAlbumId(Context context, String albumId) {

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AlbumsRelationUri.contentUri, 
				new String[] {
				"cloudKey"}, 
				"album_id" + "=?", 
				new String[] { String.valueOf(albumId) }, null);
		return readStrings(cursor);
	}
	
	/**
	 * 查询包含指定云端文件的相册
	 * 
	 * @param cloudkey
	 * @return
	 */
	public static ArrayList<String> queryAlbumIdsByCloudKey(Context context, String cloudkey) {

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AlbumsRelationUri.contentUri, 
				new String[] {
				"album_id"}, 
				"cloudKey" + "=?", 
				new String[] { String.valueOf(cloudkey) }, null);
		return readStrings(cursor);
	}
}
