/*
 * Creates and migrates the per-user SQLite schema that VelvoFenProvider reads and writes. onCreate
 * builds every table at the current version in one pass, and onUpgrade replays only the schema
 * steps added since the version stored in the file. A new or changed table must therefore be
 * written into both methods, so that a fresh file and an upgraded file end with the same schema.
 * The provider makes one helper per user, and SQLiteOpenHelper runs these callbacks when
 * getWritableDatabase or getReadableDatabase first opens the file.
 */
package com.solsator.sdk.provider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户数据库
 */
final class VelvoFenDbHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a file already at 9
	 * skips onUpgrade, and a file at 6 runs cases 6, 7 and 8.
	 */
	private static final int VELVOFEN_DATABASE_VERSION = 9;//新加表时，版本号要+1
	private static final String VELVOFEN_DATABASE_NAME = "velvofen";

	/**
	 * Each user gets a separate file, velvofen_<userId>. VelvoFenProvider.openDatabase builds the
	 * same name to detect a switch.
	 */
	public VelvoFenDbHelper(Context context, String userId) {
		super(context, VELVOFEN_DATABASE_NAME + "_" + userId, null, VELVOFEN_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// parameter is NOT NULL, so a provider insert without it makes replace return -1, and
		// insert then returns null.
		db.execSQL("CREATE TABLE IF NOT EXISTS task_queue (id INTEGER DEFAULT 0 PRIMARY KEY AUTOINCREMENT,"
		        + "action INTEGER DEFAULT 0," + "weight INTEGER DEFAULT 0," + "parameter TEXT NOT NULL,"
		        + "status INTEGER DEFAULT 0)");
		// MultiUpLoadFile declares no key or unique index, so the provider's replace-based insert
		// always adds a new row and never overwrites an existing one.
		db.execSQL("CREATE TABLE IF NOT EXISTS MultiUpLoadFile (cloudKey Varchar(64),"
		        + "partNumber INTEGER DEFAULT 1," + "upLoadId Varchar(50) NOT NULL,"
		        + "etag Varchar(50) NOT NULL," + "size INTEGER DEFAULT 0" + ")");
		// cloudKey is the primary key and name gets a unique index below, so a replace that
		// matches an existing row on either column deletes that row first.
		db.execSQL("CREATE TABLE IF NOT EXISTS photos (cloudKey Varchar(64) PRIMARY KEY,"
		        + "name Varchar(40) NOT NULL," + "indexSync TINYINT DEFAULT 0,"
		        + "latitude Varchar(10) DEFAULT \"\"," + "longitude Varchar(10) DEFAULT \"\","
		        + "size INTEGER DEFAULT 0," + "date INTEGER DEFAULT 0," + "fav TINYINT DEFAULT 0,"
		        + "hidden TINYINT DEFAULT 0," + "type TINYINT DEFAULT 0,"
		        + "day Varchar(10) DEFAULT \"\"," + "filter Varchar(16) DEFAULT \"\","
		        + "fromz Varchar(6) DEFAULT \"camera\"," + "assetPath Varchar(128) DEFAULT \"\","
		        + "exist TINYINT DEFAULT 1," + "imageHeight TINYINT DEFAULT 0,"
		        + "imageWidth TINYINT DEFAULT 0" + ");");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_date ON photos(date);");
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_name ON photos(name);");

		//建立相册表
		db.execSQL("CREATE TABLE IF NOT EXISTS albums (album_id  Varchar(32) PRIMARY KEY,"
		        + "name Varchar(128) DEFAULT \"\","//相册名
		        + "gmt_create INTEGER DEFAULT 0"//创建时间
		        + ");");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_create ON albums(gmt_create);");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_name ON albums(name);");

		//表间关系表
		db.execSQL("CREATE TABLE IF NOT EXISTS albums_relation (album_id Varchar(32) DEFAULT \"\","//相册表id
		        + "cloudKey Varchar(128) DEFAULT \"\","//图片id
		        + "PRIMARY KEY (album_id,cloudKey)" + ");");

		// UpLoadFileList and DownloadFileList are keyed by cloudKey, so each file has at most one
		// row in each table.
		db.execSQL("CREATE TABLE IF NOT EXISTS UpLoadFileList (cloudKey Varchar(64) PRIMARY KEY,"
		        + "date INTEGER DEFAULT 0," + "status TINYINT DEFAULT 0,"
		        + "weight Varchar(50)" + ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS DownloadFileList (cloudKey Varchar(64) PRIMARY KEY,"
		        + "date INTEGER DEFAULT 0," + "status TINYINT DEFAULT 0" + ")");

		//sdcard下载表
		db.execSQL("CREATE TABLE IF NOT EXISTS sdcardDownload (cloudKey Varchar(64) PRIMARY KEY,"
		        + "date LONG DEFAULT 0," + "size INTEGER DEFAULT 0,"
		        + "type TINYINT DEFAULT 0," + "insertTime INTEGER DEFAULT 0,"
		        + "day Varchar(10) DEFAULT \"\"," + "name Varchar(40) NOT NULL,"
		        + "assetPath Varchar(128) DEFAULT \"\","
		        + "fromz Varchar(6) DEFAULT \"camera\"," + "sdkPath Varchar(128) DEFAULT\"\","
		        + "snId Varchar(32) DEFAULT\"\"," + "status TINYINT DEFAULT 0,"
		        + "keyImageUrl Varchar(128) DEFAULT \"\"" + ");");

		//反馈表
		db.execSQL("CREATE TABLE IF NOT EXISTS feedback ("
		        + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "content text DEFAULT ''," + //反馈内容
		        "ctime INTEGER DEFAULT 0," + //反馈创建时间
		        "type TINYINT DEFAULT 0" + ");");
		// Keyed by dirName, so each folder appears at most once.
		db.execSQL("CREATE TABLE IF NOT EXISTS table_autouploaddir (dirName Varchar(64) PRIMARY KEY,"
		        + "date INT DEFAULT 0)");
		// Name/value pairs with integer values; replacing a row with the same name overwrites its
		// value.
		db.execSQL("CREATE TABLE IF NOT EXISTS setting (name Varchar(64) PRIMARY KEY,"
		        + "value INTEGER DEFAULT 0);");
	}

	/**
	 * DB更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Worked example: with oldVersion 5, the switch creates table_autouploaddir, adds
		// imageHeight and imageWidth, adds MultiUpLoadFile.size, creates sdcardDownload and
		// setting, then adds photos.exist.
		switch (oldVersion) {
		//各case依次向下执行到最新版本
			case 1:
				// Files at version 1 lack photos.hidden; onCreate already includes it, so new
				// files never come through here.
				db.execSQL("ALTER TABLE photos  ADD COLUMN  hidden TINYINT DEFAULT 0");
			case 2:
				// The IF NOT EXISTS clauses let this step run even if these tables or indexes are
				// already present.
				db.execSQL("CREATE TABLE IF NOT EXISTS albums (album_id  Varchar(32) PRIMARY KEY,"
				        + "name Varchar(128) DEFAULT \"\"," + "gmt_create INTEGER DEFAULT 0"
				        + ");");
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_create ON albums(gmt_create);");
				db.execSQL("CREATE INDEX IF NOT EXISTS idx_name ON albums(name);");
				db.execSQL("CREATE TABLE IF NOT EXISTS albums_relation (album_id Varchar(32) DEFAULT \"\","// 相册表id
				        + "cloudKey Varchar(128) DEFAULT \"\","// 图片id
				        + "PRIMARY KEY (album_id,cloudKey)" + ");");
			case 3:
				db.execSQL("CREATE TABLE IF NOT EXISTS DownloadFileList (cloudKey Varchar(64) PRIMARY KEY,"
				        + "date INTEGER DEFAULT 0," + "status TINYINT DEFAULT 0" + ")");
				db.execSQL("ALTER TABLE UpLoadFileList  ADD COLUMN  status TINYINT DEFAULT 0");
				// This runs only when the upgrade starts at 3, because a file at 1 or 2 has just
				// received albums from case 2 with gmt_create already in it. Adding the column a
				// second time would fail.
				if (oldVersion == 3) {
					db.execSQL("ALTER TABLE albums ADD COLUMN gmt_create INTEGER DEFAULT 0");
				}
			case 4:
				db.execSQL("CREATE TABLE IF NOT EXISTS feedback ("
				        + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "content text DEFAULT ''," +// 反馈内容
				        "ctime INTEGER DEFAULT 0," +// 反馈创建时间
				        "type TINYINT DEFAULT 0" + ");");
			case 5:
				db.execSQL("CREATE TABLE IF NOT EXISTS table_autouploaddir (dirName Varchar(64) PRIMARY KEY,"
				        + "date INT DEFAULT 0)");
			case 6:
				// ALTER TABLE ADD COLUMN fails if the column already exists, so each ALTER step
				// must run only for files older than its version. The case order provides this.
				db.execSQL("ALTER TABLE photos  ADD COLUMN  imageHeight TINYINT DEFAULT 0");
				db.execSQL("ALTER TABLE photos  ADD COLUMN  imageWidth TINYINT DEFAULT 0");
			case 7:
				db.execSQL("ALTER TABLE MultiUpLoadFile  ADD COLUMN  size INTEGER DEFAULT 0");
				// Same definition as in onCreate, so upgraded and new files agree.
				db.execSQL("CREATE TABLE IF NOT EXISTS sdcardDownload (cloudKey Varchar(64) PRIMARY KEY,"
				        + "date LONG DEFAULT 0,"
				        + "size INTEGER DEFAULT 0,"
				        + "type TINYINT DEFAULT 0,"
				        + "insertTime INTEGER DEFAULT 0,"
				        + "day Varchar(10) DEFAULT \"\","
				        + "name Varchar(40) NOT NULL,"
				        + "assetPath Varchar(128) DEFAULT \"\","
				        + "fromz Varchar(6) DEFAULT \"camera\","
				        + "sdkPath Varchar(128) DEFAULT\"\","
				        + "snId Varchar(32) DEFAULT\"\","
				        + "status TINYINT DEFAULT 0,"
				        + "keyImageUrl Varchar(128) DEFAULT \"\"" + ");");
				db.execSQL("CREATE TABLE IF NOT EXISTS setting (name Varchar(64) PRIMARY KEY,"
				        + "value INTEGER DEFAULT 0);");
			case 8:
				db.execSQL("ALTER TABLE photos  ADD COLUMN  exist TINYINT DEFAULT 1");
				// Any other oldVersion value reaches default and changes nothing.
				break;
			default:
				break;
		}
	}

}
