/*
 * Reads and writes album rows through the ContentResolver at AlbumsUri.contentUri, keyed by the
 * album_id column. The plain methods touch only local rows. Each AndSync variant first calls its
 * plain counterpart and queues a matching TaskFactory task through TaskStore only when that call
 * reports a positive result, so a rejected or empty local change never creates a sync task.
 * Deleting an album with sync also removes its rows from the album–photo relation table through
 * AlbumPhotoRelationDao.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.provider.db.AlbumsUri;
import com.solsator.sdk.provider.model.Album;

import java.util.ArrayList;
import java.util.HashMap;

public final class AlbumDao {

	/**
	 * Returns 0 when toContentValues2 rejects the model, 1 when the provider returns a row Uri and
	 * -1 when it returns null, so callers can tell a rejected model from a failed insert.
	 */
	public static int insertAlbum(Context context, Album model) {		
		ContentValues cv = toContentValues2(model);
		if (cv == null) {
			return 0;
		}
		Uri insert = context.getContentResolver().insert(AlbumsUri.contentUri, cv);
		return insert != null ? 1 : -1;
	}


	/**
	 * @param context
	 * @param albumId
	 * @return
	 */
	public static int deleteAlbum(Context context, String albumId) {
		ContentResolver cr = context.getContentResolver();
		String where = "album_id" + "=?";

		// String.valueOf turns a null id into the literal text "null", so a null albumId only
		// matches a row whose id is that text.
		return cr.delete(AlbumsUri.contentUri, where, new String[] { String.valueOf(albumId) });
	}

	/**
	 * @param context
	 * @param albumsOnServer
	 * @return
	 */
	public static int insertAlbums(Context context, ArrayList<Album> albumsOnServer) {
		if (albumsOnServer == null || albumsOnServer.size() == 0) {
			return 0;
		}
		ContentValues[] contentValues = toContentValuesArray(albumsOnServer);
		ContentResolver cr = context.getContentResolver();
		return cr.bulkInsert(AlbumsUri.contentUri, contentValues);
	}
	
	/**
	 * Unlike toContentValuesArray, this rejects a null model or an empty id or name by logging and
	 * returning null, which insertAlbum reports as 0.
	 */
	private static ContentValues toContentValues2(Album model) {
		if (model == null || TextUtils.isEmpty(model.getAlbumId())
				|| TextUtils.isEmpty(model.getAlbumName())) {
			Log.e("AlbumDbSet", "AlbumSet toContentValues(), album\u3001id or name is null");
			return null;
		}
		ContentValues cv = new ContentValues();
		cv.put("album_id", model.getAlbumId());
		cv.put("name", model.getAlbumName());
		cv.put("gmt_create", model.getGmtCreate());
		return cv;

	}

	/**
	 * 按创建时间倒序查询所有相册
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Album> queryAlbums(Context context) {
		ArrayList<Album> result = new ArrayList<Album>();
		ContentResolver cr = context.getContentResolver();
		// Rows are sorted newest first by gmt_create, but only album_id and name are copied into
		// each Album, so gmt_create is left unset on the returned models.
		Cursor cursor = cr.query(AlbumsUri.contentUri, null, null, null, "gmt_create" + " DESC");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					Album model;
					int iRid = cursor.getColumnIndex("album_id");
					int iName = cursor.getColumnIndex("name");
					do {
						model = new Album();
						model.setAlbumId(cursor.getString(iRid));
						model.setAlbumName(cursor.getString(iName));
						result.add(model);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Copies id, name and creation time for each album without validation, so empty ids or names
	 * go to bulkInsert unchanged.
	 */
	private static ContentValues[] toContentValuesArray(ArrayList<Album> albumsOnServer) {
		int cnt = albumsOnServer.size();
		ContentValues[] contentValues = new ContentValues[cnt];
		for (int i = 0; i < cnt; i++) {
			Album a = albumsOnServer.get(i);
			ContentValues cv = new ContentValues();
			cv.put("album_id", a.getAlbumId());
			cv.put("name", a.getAlbumName());
			cv.put("gmt_create", a.getGmtCreate());
			contentValues[i] = cv;
		}
		return contentValues;
	}
	
	public static int insertAlbumAndSync(Context context, Album model) {
		int res = insertAlbum(context, model);
		if (res > 0) {
			TaskStore.insertTask(context, TaskFactory.createAlbumTask(model));
		}
		return res;
	}
	
	/**
	 * 删除相册及其照片，并增加同步任务
	 * 
	 * @param context
	 * @param albumId
	 * @return
	 */

	public static int deleteAlbumAndSync(Context context, String albumId) {
		// Relation rows are removed only after the album row itself was deleted; if no album row
		// matched, neither the delete task nor the relation cleanup happens.
		int res = deleteAlbum(context, albumId);
		if (res > 0) {
			TaskStore.insertTask(context, TaskFactory.deleteAlbumTask(albumId));
			AlbumPhotoRelationDao.deleteByAlbumId(context, albumId);
		}
		return res;
	}
	

	/**
	 * 批量新增相册，自动增加一个同步任务
	 * 
	 * @param context
	 * @param remoteAlbums
	 */
	public static int insertAlbumsAndSync(Context context, ArrayList<Album> remoteAlbums) {
		int res = insertAlbums(context, remoteAlbums);
		if (res > 0) {
			TaskStore.insertTasks(context, TaskFactory.createAlbumsTask(remoteAlbums));
		}
		return res;
	}

	/**
	 * 查询相册名到相册id的映射
	 * 
	 * @param context
	 * @return
	 */
	public static HashMap<String, String> queryAlbumNameIdMap(Context context) {
		HashMap<String, String> result = new HashMap<String, String>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AlbumsUri.contentUri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int iRid = cursor.getColumnIndex("album_id");
					int iName = cursor.getColumnIndex("name");
					do {
						// Keyed by name: if two albums share a name, the row read later replaces
						// the earlier one, and with no sort order given, which one wins depends on
						// the provider.
						result.put(cursor.getString(iName), cursor.getString(iRid));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * @param context
	 * @param model
	 * @return
	 */
	public static int updateAlbumName(Context context, Album model) {
		// Only the name is validated; the album id is not checked and goes into the selection
		// through String.valueOf.
		if (model == null || TextUtils.isEmpty(model.getAlbumName())) {
			Log.e("AlbumDbSet", "AlbumSet toContentValues(), album\u3001id or name is null");
			return 0;
		}
		ContentValues cv = new ContentValues();
		cv.put("name", model.getAlbumName());

		ContentResolver cr = context.getContentResolver();
		String where = "album_id" + "=?";

		return cr.update(AlbumsUri.contentUri, cv, where, new String[] { String.valueOf(model.getAlbumId()) });
	}

	/**
	 * 仅从相册表中删除相册
	 * 
	 * @param context
	 * @param albums
	 */
	public static int deleteAlbums(Context context, ArrayList<Album> albums) {
		if (albums == null) {
			return 0;
		}
		if (albums.size() == 0) {
			return 0;
		}
		// The joined ids are spliced into the IN clause as literal SQL and no selection args are
		// passed, so the text from PhotoUtils.joinAlbumIds must already be valid SQL list content;
		// the empty-list check above keeps an empty IN () from reaching the provider.
		String where = String.format("%s in (%s)",
				"album_id", PhotoUtils.joinAlbumIds(albums));
		ContentResolver cr = context.getContentResolver();
		return cr.delete(AlbumsUri.contentUri, where, null);
	}

	/**
	* @param context
	* @param album_id
	* @return
	*/
	public static boolean hasAlbum(Context context, String album_id) {
		if (TextUtils.isEmpty(album_id)) {
			return false;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(AlbumsUri.contentUri, new String[] {
				"album_id" }, 
				"album_id" + "=?", new String[] { album_id }, null);
		boolean result = false;
		if (cursor != null) {
			// moveToFirst is true exactly when at least one row has this id; an empty id returns
			// false without querying.
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	/**
	 * 修改名字，并增加同步任务
	 * 
	 * @param context
	 * @param a
	 */
	public static int updateAlbumNameAndSync(Context context, Album a) {
		int res = updateAlbumName(context, a);
		if (res > 0) {
			TaskStore.insertTask(context, TaskFactory.renameAlbumTask(a));
		}
		return res;
	}
}
