/*
 * Serves every table of the current user's database through one ContentProvider. The Uri path
 * picks the table through tableNames and uriMatcher, and queries go straight to SQLite. insert,
 * bulkInsert, update, delete and the batch update behind call("update") all write first, then
 * notify observers on the same Uri with query parameters that describe the change. dbHelper is the
 * database every operation uses; call("init_database") swaps it through openDatabase, keeping
 * earlier users' helpers in dbHelpers and closing idle ones once more than five are cached.
 */
package com.solsator.sdk.provider.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.PhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 数据库表的Content Provider
 */
public class VelvoFenProvider extends ContentProvider {

	//数据库表的名称集合，下标即UriMatcher的匹配码，顺序不能乱动
	private static final ArrayList<String> tableNames = new ArrayList<String>();
	static {
		// The index here is the UriMatcher code, and getType maps the code back to this name. A
		// new table needs an entry here, a create statement in VelvoFenDbHelper and a Uri class
		// with the same path.
		tableNames.add("albums");
		tableNames.add("albums_relation");
		tableNames.add("table_autouploaddir");
		tableNames.add("DownloadFileList");
		tableNames.add("feedback");
		tableNames.add("MultiUpLoadFile");
		tableNames.add("photos");
		tableNames.add("task_queue");
		tableNames.add("UpLoadFileList");
		tableNames.add("sdcardDownload");
		tableNames.add("setting");
	}

	/**
	 * Unknown paths return NO_MATCH from match, which getType turns into null and getTableName
	 * into an IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < tableNames.size(); i++) {
			uriMatcher.addURI("me.velvofen", tableNames.get(i), i);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	private VelvoFenDbHelper dbHelper;//当前持有的AirTakeDbHelper
	/**
	 * Keyed by database name, for example velvofen_abc. openDatabase adds the helper it switches
	 * away from and reuses a cached one on a switch back.
	 */
	private HashMap<String, VelvoFenDbHelper> dbHelpers = new HashMap<String, VelvoFenDbHelper>();//缓存AirTakeDbHelper信息

	/**
	 * Runs one update per whereArgs entry inside a single transaction: row i gets values.get(i),
	 * with the one "?" in selection bound to whereArgs.get(i). Null or empty input returns null
	 * without touching the database, and so does any update that matches no row.
	 */
	private Bundle updateBatch(String selection, Bundle extras) {
		if (extras == null) {
			return null;
		}
		Uri uri = extras.getParcelable("uri");
		ArrayList<ContentValues> values = extras.getParcelableArrayList("values");
		ArrayList<String> whereArgs = extras.getStringArrayList("whereArgs_0");//只考虑where条件填入一个参数的批量更新
		if (uri == null || whereArgs == null || values == null || whereArgs.size() == 0 || values.size() == 0) {
			return null;
		}

		int result = 0;
		boolean updated = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			int count = whereArgs.size();//whereArgs与values是一一对应的（调用方保证），所以whereArgs与values的size必定相等
			String tableName = getTableName(uri);

			for (int i = 0; i < count; i++) {
				int r = db.update(tableName, values.get(i), selection,
				        new String[] { whereArgs.get(i) });

				// An update that matches zero rows, for example a key that no longer exists,
				// counts as a failure and aborts the whole batch.
				if (r <= 0) {
					updated = false;
					break;
				}
			}

			// Only returned when every update matched; a failed batch returns null further down.
			result = count;

			// Only the success path ends the transaction here, which commits it. The failure path
			// leaves it open for the rollback below, so it is ended once either way.
			if (updated) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Throwable e) {
			// Ending without setTransactionSuccessful rolls back, and the exception then
			// propagates to the caller of call().
			try {
				db.endTransaction();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw e;
		}

		//有一条更新失败时回滚事务
		if (!updated) {
			try {
				// Rolls back every update already made in this batch.
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		if (result > 0) {
			// One notification covers the whole batch, with all keys joined by
			// PhotoUtil.joinQuotedNames in the where parameter.
			Uri.Builder uriBuilder = Uri.parse(uri.toString()).buildUpon();
			uriBuilder.appendQueryParameter("db_operation", "2");//表示是批量update
			uriBuilder.appendQueryParameter("where", PhotoUtil.joinQuotedNames(whereArgs));
			notifyUri(uriBuilder.build(), null);
		}

		Bundle ret = new Bundle();
		// The caller reads the number of updated rows under "result".
		ret.putInt("result", result);
		return ret;
	}

	/**
	 * The selection as observers read it: each "?" becomes its argument as an escaped literal, so
	 * "cloudKey=?" with "a" gives "cloudKey='a'".
	 */
	private static String bindArgs(String selection, String[] args) {
		if (selection == null || args == null) {
			return selection;
		}
		StringBuilder sb = new StringBuilder();
		int next = 0;
		for (char ch : selection.toCharArray()) {
			// Characters are scanned without parsing SQL, so each "?" is replaced in order,
			// including one inside a quoted literal. Any "?" left after the arguments run out
			// stays as it is.
			if (ch == '?' && next < args.length) {
				// sqlEscapeString wraps the value in single quotes and doubles embedded quotes, so
				// o'k becomes 'o''k'.
				sb.append(DatabaseUtils.sqlEscapeString(args[next++]));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	//根据传进来的uri解析出对应的table name
	private String getTableName(Uri uri) {
		// This relies on getType returning the table name rather than a MIME type, so an unmatched
		// Uri fails here before any SQL runs.
		String table = getType(uri);
		if (table == null) {
			throw new IllegalArgumentException("uri not match, please check!, uri=" + uri);
		}

		return table;
	}

	/**
	 * 当缓存的数据库超过5个时，关闭当前线程未在使用的数据库
	 */
	private void closeIdleDatabases() {
		// Up to five cached helpers stay open. From six on, every cached helper whose database
		// this thread is not using is closed and dropped.
		if (dbHelpers.size() <= 5) {
			return;
		}

		Set<Map.Entry<String, VelvoFenDbHelper>> entrys = dbHelpers.entrySet();
		ArrayList<String> removes = new ArrayList<String>();
		for (Map.Entry<String, VelvoFenDbHelper> e : entrys) {
			VelvoFenDbHelper helper = e.getValue();

			if (helper.getWritableDatabase().isDbLockedByCurrentThread()//如果该数据库有读/写操作，isDbLockedByCurrentThread为true
			        || helper.getReadableDatabase().isDbLockedByCurrentThread()) {
				continue;
			}

			// Keys are collected first and removed after the loop, because removing from the map
			// while iterating its entry set would throw ConcurrentModificationException.
			removes.add(e.getKey());
		}

		if (removes.size() == 0) {
			return;
		}

		for (String dn : removes) {
			VelvoFenDbHelper helper = dbHelpers.remove(dn);
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * 关闭数据库
	 * @param cr ContentRolver
	 */
	public static void closeDatabase(ContentResolver cr) {
		Log.e("VelvoFenProvider", "closeDatabase");
		cr.call(SettingUri.contentUri, "close_database", null, null);
	}

	/**
	 * 初始化数据库
	 * @param cr ContentRolver
	 */
	public static void initDatabase(ContentResolver cr, String userId) {
		Log.e("VelvoFenProvider", "initDatabase");
		// The user id travels as call's arg. The provider hands it to openDatabase, after which
		// every table Uri reads and writes that user's database.
		cr.call(SettingUri.contentUri, "init_database", userId, null);
	}

	/**
	 * 通知注册过指定Uri的监听的对象
	 * @param uri Uri
	 * @param observer ContentObserver
	 */
	private void notifyUri(Uri uri, ContentObserver observer) {
		Context context = getContext();
		// A null context or resolver only skips the notification; the write has already been
		// committed.
		if (context == null) {
			return;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		cr.notifyChange(uri, observer);
	}

	/**
	 * 打开指定用户的数据库
	 * @param userId 用户id
	 */
	private void openDatabase(String userId) {
		//按传入的用户重新初始化SDK
		SolsatorSdk.resetInitialized();
		// The database name below comes from SolsatorSdk.currentUser as set by this init, not from
		// userId directly.
		SolsatorSdk.init(getContext(), SolsatorSdk.Environment2.ONLINE, userId);

		// On the first call dbHelper is null, so the cache is skipped and a helper is created
		// directly.
		if (dbHelper != null) {
			String oldDatabaseName = dbHelper.getDatabaseName();
			// This must build the same name as the VelvoFenDbHelper constructor, or a switch would
			// never be detected. Example: object id abc gives velvofen_abc.
			String dbName = "velvofen_"
			        + (SolsatorSdk.currentUser == null ? "null" : SolsatorSdk.currentUser.getObjectId());

			//目标数据库与当前数据库一致时，不做处理
			if (oldDatabaseName.equals(dbName)) {
				return;
			}

			// The outgoing helper is cached, so switching back to this user reuses it instead of
			// opening the file anew.
			dbHelpers.put(oldDatabaseName, dbHelper);//旧数据库与新数据库不一致，将旧数据库加入缓存集合中

			//如果缓存中包含所切换到的目标数据库，则直接将目标数据库作为当前的操作目标
			if (dbHelpers.containsKey(dbName)) {
				// The target helper becomes current and also stays in dbHelpers.
				dbHelper = dbHelpers.get(dbName);

				return;
			} else {//否则，检查缓存中是否存在无用的数据库
				closeIdleDatabases();
			}
		}

		// Creating the helper does not open the file; that happens on the first
		// getReadableDatabase or getWritableDatabase.
		dbHelper = new VelvoFenDbHelper(getContext(), SolsatorSdk.currentUser.getObjectId());
		Log.e("VelvoFenProvider",
		        "创建DbHelper, databaseName=" + dbHelper.getDatabaseName() + ", sEnv=" + SolsatorSdk.env);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// An empty array returns 0 without starting a transaction.
		if (values.length == 0) {
			return 0;
		}

		int result = 0;
		boolean inserted = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();

		StringBuilder rowIds = new StringBuilder();//所要添加的id集合
		try {
			String tableName = getTableName(uri);
			for (ContentValues cv : values) {
				// Null entries are skipped and not counted in the result.
				if (cv == null) {
					continue;
				}
				// replace returns -1 on a constraint failure, which stops the loop so the rollback
				// below undoes every earlier row.
				long rowId = db.replace(tableName, null, cv);
				if (rowId <= 0) {
					inserted = false;
					break;
				}

				// Row ids collect as, for example, "3,4,7,", and the trailing comma is cut before
				// the notification.
				rowIds.append(rowId);
				rowIds.append(",");

				result++;
			}

			if (inserted) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Throwable e) {
			try {
				db.endTransaction();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw e;
		}

		//有一条插入失败时回滚事务
		if (!inserted) {
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a rollback, 0 tells the caller that nothing was inserted.
			return 0;
		}

		// If every entry was null, result stays 0 and rowIds is empty, so this check also keeps
		// substring(0, -1) from throwing.
		if (result > 0) {
			Uri.Builder uriBuilder = Uri.parse(uri.toString()).buildUpon();
			uriBuilder.appendQueryParameter("db_operation", "1");//表示是insert
			uriBuilder.appendQueryParameter("rowId",
			        rowIds.substring(0, rowIds.length() - 1).toString());
			notifyUri(uriBuilder.build(), null);
		}

		return result;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// A null or empty method returns null, while an unknown name throws.
		if (TextUtils.isEmpty(method)) {
			return null;
		}

		switch (method) {
			case "update":
				// arg holds the selection for a batch update and the user id for init_database.
				return updateBatch(arg, extras);
			case "init_database":
				Log.e("VelvoFenProvider", method);
				openDatabase(arg);
				break;
			case "close_database":
				break;
			default:
				throw new IllegalArgumentException("call method not defined, method=" + method);
		}

		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Observers get the selection as the "where" parameter, with each "?" replaced by its
		// argument as a quoted literal.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// When nothing was deleted, no notification is sent, so observers only hear of real
		// changes.
		int result = db.delete(getTableName(uri), selection, selectionArgs);
		if (result > 0) {
			Uri.Builder uriBuilder = Uri.parse(uri.toString()).buildUpon();
			uriBuilder.appendQueryParameter("db_operation", "3");//表示是delete
			uriBuilder.appendQueryParameter("where", bindArgs(selection, selectionArgs));
			notifyUri(uriBuilder.build(), null);
		}

		return result;
	}

	@Override
	public String getType(Uri uri) {
		int index = uriMatcher.match(uri);

		// Returns the table name rather than a MIME type, and getTableName depends on this.
		return (index == UriMatcher.NO_MATCH ? null : tableNames.get(index));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Null values return null without touching the database.
		if (values == null) {
			return null;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// replace, not insert: a row matching an existing primary key or unique column overwrites
		// it, for example a photo with an existing cloudKey.
		long rowId = db.replace(getTableName(uri), null, values);
		if (rowId <= 0) {
			return null;
		}

		Uri.Builder uriBuilder = Uri.parse(uri.toString()).buildUpon();
		uriBuilder.appendQueryParameter("db_operation", "1");//表示是insert
		uriBuilder.appendQueryParameter("rowId", String.valueOf(rowId));
		notifyUri(uriBuilder.build(), null);

		// Returns the Uri passed in, with no row id appended; only observers receive the id.
		return uri;
	}

	@Override
	public boolean onCreate() {
		Log.e("VelvoFenProvider", "onCreate");
		// Runs openDatabase with a null user id so that dbHelper is set at start-up; init_database
		// switches it later.
		openDatabase(null);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	        String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The cursor is returned open, and the caller must close it.
		return db.query(getTableName(uri), projection, selection, selectionArgs, null,
		        null, sortOrder);
	}

	@Override
	public void shutdown() {
		if (dbHelper != null) {
			// The SDK's appContext is cleared together with the helper, and only when a helper is
			// open.
			SolsatorSdk.appContext = null;
			dbHelper.close();
			dbHelper = null;
		}
		super.shutdown();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] whereArgs) {
		// Observers get the selection as in delete.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// As in delete, a notification is only sent when at least one row changed.
		int result = db.update(getTableName(uri), values, selection, whereArgs);
		if (result > 0) {
			Uri.Builder uriBuilder = Uri.parse(uri.toString()).buildUpon();
			uriBuilder.appendQueryParameter("db_operation", "2");//表示是update
			uriBuilder.appendQueryParameter("where", bindArgs(selection, whereArgs));

			notifyUri(uriBuilder.build(), null);
		}

		return result;
	}

}
