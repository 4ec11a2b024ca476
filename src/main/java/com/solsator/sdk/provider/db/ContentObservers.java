package com.solsator.sdk.provider.db;

import android.content.Context;
import android.database.ContentObserver;

/**
 * 数据库中数据的变更观察器
 */
public class ContentObservers {

	/**
	 * 取消通知注册过指定Uri的监听的指定对象
	 * @param context Context
	 * @param observer ContentObserver
	 */
	public static void unregisterObserver(Context context, ContentObserver observer) {
		// Removes the observer from every URI it was registered for, across all tables.
		context.getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * 注册对上传列表的监听
	 * @param context Context
	 * @param observer ContentObserver
	 */
	public static void registerUpLoadFileObserver(Context context, ContentObserver observer) {
		// Descendant matching is on, so the provider's notifications for this table reach the
		// observer with their db_operation and where or rowId query parameters.
		context.getContentResolver().registerContentObserver(UpLoadFileListUri.contentUri, true,
		        observer);
	}

	/**
	 * 注册对下载列表的监听
	 * @param context Context
	 * @param observer ContentObserver
	 */
	public static void registerDownloadFileObserver(Context context, ContentObserver observer) {
		context.getContentResolver().registerContentObserver(DownloadFileListUri.contentUri, true,
		        observer);
	}

	/**
	 * 注册对任务队列的监听
	 * @param context Context
	 * @param observer ContentObserver
	 */
	public static void registerTaskQueueObserver(Context context, ContentObserver observer) {
		context.getContentResolver().registerContentObserver(TaskQueueUri.contentUri, true,
		        observer);
	}

	/**
	 * 注册对相册的监听
	 * @param context Context
	 * @param observer ContentObserver
	 */
	public static void registerAlbumsObserver(Context context, ContentObserver observer) {
		context.getContentResolver().registerContentObserver(AlbumsUri.contentUri, true, observer);
	}

	/**
	 * 注册对照片的监听
	 * @param context Context
	 * @param observer ContentObserver
	 */
	public static void registerPhotosObserver(Context context, ContentObserver observer) {
		context.getContentResolver().registerContentObserver(PhotosUri.contentUri, true, observer);
	}

	/**
	 * 注册对相册内容的监听
	 * @param context Context
	 * @param observer ContentObserver
	 */
	public static void registerAlbumsRelationObserver(Context context, ContentObserver observer) {
		context.getContentResolver().registerContentObserver(AlbumsRelationUri.contentUri, true,
		        observer);
	}

}
