/*
 * Keeps an in-memory index of the logged-in user's photo records: a doubly linked chain in
 * descending date order, a map from cloud key to chain node, and running totals of size and
 * visible count. init starts one background thread that reads the records and registers a content
 * observer. Each observed change becomes a task on that same thread, which merges, updates or
 * unlinks nodes. After a change, a flush posts the ready notice to the listener on the main
 * thread. destroy marks the loader destroyed so queued tasks stop, then drops all state.
 */
package me.velvofen.cache;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.db.ContentObservers;
import com.solsator.sdk.provider.model.CachePhoto;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import me.velvofen.app.VelvofenApp;

final class PhotoCacheLoader {
	private static final String TAG = "PhotoCacheLoading";
	/**
	 * Created eagerly, so getInstance always returns this one object.
	 */
	private static PhotoCacheLoader instance = new PhotoCacheLoader();
	private ScheduledExecutorService executor = null;

	private Handler handler = null;

	private ListenerNotifier notifyTask = null;

	private Listener listener = null;

	/**
	 * Static flag for whether init has run since the last destroy; init, destroy, removePhotos and
	 * scheduleFlush all check it.
	 */
	private static boolean initialized = false;

	private PhotoCacheLoader() {

	}

	private CacheObserver observer = null;
	/**
	 * Starts true, so merges, removals, tasks and the observer do nothing until init clears it.
	 */
	private boolean destroyed = true;

	private FlushTask flushTask = null;

	// 链表的头部
	private CachePhoto head = null;
	// 缓存全部数据
	private HashMap<String, CachePhoto> cache = null;
	/** 总文件数 **/
	private int count = 0;
	/** 总文件大小 **/
	private long totalSize = 0;
	/**
	 * Set when a flush is queued and cleared when it runs, so a burst of changes queues only one
	 * FlushTask.
	 */
	private boolean pending = false;
	private boolean loaded = false;
	/**
	 * Set by the observer when a change other than operation 2 arrives before the initial load is
	 * done.
	 */
	private boolean dirty = false;
	private boolean initDone = false;

	protected static PhotoCacheLoader getInstance() {
		return instance;
	}

	/**
	 * Only records with index sync 1 count, and hidden ones add their size but not to count: a
	 * hidden record of size 500 adds 500 to totalSize and leaves count unchanged.
	 */
	private void addCounts(Photo p) {
		if (p.getIndexSync() == 1) {
			count += p.hidden == 0 ? 1 : 0;
			totalSize += p.getSize();
		}
	}

	// 后续更新的时候使用
	private void updateCounts(Photo p, Photo newp) {
		// The old state leaves the totals and the new state joins them.
		if(p.getIndexSync() != 1) {
			if(newp.getIndexSync() == 1) {
				addCounts(newp);
			}
		} else {  
			// Example: old visible size 100 and new hidden size 120 leave count one lower and
			// totalSize 20 higher.
			removeCounts(p);
			if(newp.getIndexSync() == 1) {
				addCounts(newp);
			} 
			}
		}
	
	/**
	 * 将两条链表合并
	 */
	private synchronized boolean mergePhotos(CachePhoto p) {
		// Each incoming node is placed before the first existing node with an earlier date.
		// Returns false only for null input or after destroy.
		if (p == null || destroyed) {
			return false;
		}
		if (head == null) {
			head = p;
			indexChain(head);
			return true;
		}

		CachePhoto tmp = head;
		CachePhoto pre = null;
		CachePhoto toInstert = p;
		while (tmp != null && toInstert != null) {
			CachePhoto next = toInstert.getNext();
			Photo _p = toInstert.mPhoto;
			CachePhoto existed = cache.get(_p.cloudKey);
			// A cached record keeps its node in place; only its photo and the totals change, and
			// the incoming node is detached.
			if (existed != null) {
				updateCounts(existed.mPhoto, _p);
				existed.mPhoto = _p;
				toInstert.setPrevious(null);
				toInstert.setNext(null);
			} else {
				// Example: existing dates 9, 5 and incoming 7: 9 >= 7 advances, then 5 < 7 puts 7
				// between 9 and 5.
				if (tmp.mPhoto.date >= toInstert.mPhoto.date) {
					pre = tmp;
					tmp = tmp.getNext();
					// only the existing chain advances; the same photo is compared again
					continue;
				} else {
					toInstert.setNext(tmp);
					toInstert.setPrevious(pre);
					tmp.setPrevious(toInstert);
					if (pre != null) {
						pre.setNext(toInstert);
					}
					cache.put(toInstert.mPhoto.cloudKey, toInstert);
					addCounts(toInstert.mPhoto);
					pre = toInstert;
				}
			}
			toInstert = next;
		}
		// The existing chain ran out, so the rest of the incoming chain is appended and indexed as
		// is.
		if (tmp == null) {
			pre.setNext(toInstert);
			toInstert.setPrevious(pre);
			indexChain(toInstert);
		}
		// Nodes inserted before the current head supply the new head.
		while (head.getPrevious() != null) {
			head = head.getPrevious();
		}

		return true;
	}

	private synchronized boolean loadPhoto(String rowId) {
		if (TextUtils.isEmpty(rowId)) {
			return false;
		}
		// Merging before the recheck lets missing records join the updated chain; either change
		// asks for a flush.
		CachePhoto p = PhotoStore.queryByRowIds(VelvofenApp.instance, rowId);
		boolean mergeNeeded = mergePhotos(p);
		return recheckMissing() || mergeNeeded;
	}
	
	private synchronized void indexChain(CachePhoto ph) {
		// The destroyed check stops indexing once destroy has begun.
		while (ph != null && !destroyed) {
			cache.put(ph.mPhoto.cloudKey, ph);
			addCounts(ph.mPhoto);
			ph = ph.getNext();
		}
	}
	private void removeCounts(Photo p) {
		if (p.getIndexSync() == 1) {
			totalSize -= p.getSize();
			if(p.hidden == 0) count --;
		}
	}

	private synchronized boolean loadPhotos(String rowIds) {
		if (TextUtils.isEmpty(rowIds) || destroyed) {
			return false;
		}
		// Slot 0 is added to totalSize and slot 1 to count, and only when the sync reports a
		// change.
		int[] counts = new int[2];
		boolean mergeNeeded = PhotoStore.syncExistingPhotos(VelvofenApp.instance, rowIds, cache, counts);
		if(mergeNeeded){
			totalSize += counts[0];
			count += counts[1];
		}
		return mergeNeeded;
	}

	private boolean removeKeys(String keys) {
		if (TextUtils.isEmpty(keys)) {
			return false;
		}
		String[] keySplits = keys.split(",");
		boolean removed = false;
		for (String key : keySplits) {
			// The first and last character of each key are stripped, so the value 'a','b' yields a
			// and b.
			key = key.substring(1, key.length() - 1);
			boolean removeNeeded = removePhoto(key);
			removed = removed || removeNeeded;
		}
		return removed;
	}

	protected void removePhotos(ArrayList<Photo> photos) {
		if (!initialized) {
			return;
		}
		for (Photo p : photos) {
			removePhoto(p.cloudKey);
		}
	}

	private synchronized boolean removePhoto(String ckey) {
		// After destroy cache is null, so the lookup is skipped.
		CachePhoto existed = destroyed ? null : cache.remove(ckey);
		if (existed == null) {
			return false;
		}
		removeCounts(existed.mPhoto);
		CachePhoto pre = existed.getPrevious();
		CachePhoto ne = existed.getNext();
		existed.setPrevious(null);
		existed.setNext(null);
		// Removing the head promotes its successor; removing the only node empties the chain.
		if (pre == null) {
			if (ne != null) {
				ne.setPrevious(null);
				head = ne;
			} else {
				head = null;
			}
		} else {
			if (ne == null) {
				pre.setNext(null);
			} else {
				pre.setNext(ne);
				ne.setPrevious(pre);
			}
		}
		return true;
	}

	protected void setListener(Listener listener) {
		this.listener = listener;
	}

	private class ListenerNotifier implements Runnable {

		@Override
		public void run() {
			if (destroyed) {
				return;
			}
			// Read once, so the listener checked for null is the one called.
			Listener l = listener;
			if (l != null) {
				l.onCacheReady();
			}
		}

	}

	private class FlushTask implements Runnable {

		@Override
		public void run() {
			flush();
		}
	}

	private synchronized void scheduleFlush() {
		if (initialized && !pending) {
			pending = true;
			executor.execute(flushTask);
		}
	}

	private synchronized void flush() {
		if (!destroyed) {
			// The handler runs the notifier on the main thread; clearing pending lets the next
			// change queue another flush.
			handler.post(notifyTask);
			pending = false;
		}
	}

	private boolean recheckMissing() {
		// Checks only after the initial load has finished and a change was seen during it.
		if (!initDone || !dirty) {
			return false;
		}
		boolean merged = false;
		int[] flag = new int[] { 0 };
		ArrayList<CachePhoto> missingPhotos = PhotoStore.findLosePhotos(VelvofenApp.instance, cache, flag);
		// A zero flag clears dirty; any other value keeps it, so the next single-row load checks
		// again.
		if (flag[0] == 0) {
			dirty = false;
		}
		for (CachePhoto mp : missingPhotos) {
			merged = mergePhotos(mp) || merged;
		}
		Log.e(TAG, "检查有数据丢失, 是否需要重新检查，state=" + dirty);
		return merged;
	}

	private class InitTask implements Runnable {
		@Override
		public void run() {

			Log.e(TAG, "start InitLimit");
			long start = System.currentTimeMillis();
			cache = new HashMap<String, CachePhoto>();
			Cursor cursor = PhotoStore.queryAllCursor(VelvofenApp.instance);
			// The first 1500 rows are read and announced at once, so the listener sees a partial
			// cache early.
			head = PhotoStore.readPhotoChainLimit(cursor, 1500);
			indexChain(head);
			loaded = true;
			flush();
			long end = System.currentTimeMillis();
			Log.e(TAG, "先初始化1500条记录缓存耗时:" + (end - start) + ", 当前加载数据：" + getCacheSize());

			// A full first batch means the cursor may hold more rows, which are read from the same
			// cursor and merged.
			if (getCacheSize() == 1500) {
				// 还有未处理的
				CachePhoto half = PhotoStore.readPhotoChain(cursor);
				if (mergePhotos(half)) {
					scheduleFlush();
				}
			}

			if (cursor != null){
				cursor.close();
			}
			// Set only after the full load; this enables recheckMissing and stops the observer
			// from marking dirty.
			initDone = true;
			end = System.currentTimeMillis();
			Log.e(TAG, "初始化缓存总耗时:" + (end - start) + ", 当前加载数据：" + getCacheSize());
		}
	}

	/**
	 * 初始化，如果需要的数据比较多，需要放到后台完成
	 */
	protected synchronized void init() {
		if (initialized) {
			return;
		}
		// Without a logged-in user it only logs, leaving initialized false so a later call can
		// retry.
		if (SolsatorSdk.currentUser != null && SolsatorSdk.currentUser.isLogin()) {
			Log.e(TAG, "Cache init start");
			count = 0;
			totalSize = 0;
			handler = new Handler(VelvofenApp.instance.getMainLooper());
			notifyTask = new ListenerNotifier();
			flushTask = new FlushTask();
			pending = false;
			loaded = false;
			dirty = false;
			initDone = false;
			head = null;
			cache = new HashMap<String, CachePhoto>();
			executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("cache-loading-"));
			destroyed = false;
			initialized = true;
			// The executor has one thread and the init task is queued before the observer is
			// registered, so change tasks run after the initial load.
			executor.execute(new InitTask());
			observer = new CacheObserver(new Handler(VelvofenApp.instance.getMainLooper()));
			ContentObservers.registerPhotosObserver(VelvofenApp.instance, observer);
			Log.e(TAG, "Cache init end");
		} else {
			Log.e(TAG, "No Login, please check");
		}
	}

	protected synchronized void destroy() {
		if (!initialized) {
			return;
		}
		Log.e(TAG, "Cache destroy start");
		// Set first so queued tasks and the observer return early.
		destroyed = true;
		ContentObservers.unregisterObserver(VelvofenApp.instance, observer);
		observer = null;
		if (!executor.isShutdown()) {
			executor.shutdown();
			try {
				executor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "shutDown exception");
			}
		}
		executor = null;
		head = null;
		cache.clear();
		cache = null;
		loaded = false;
		dirty = false;
		pending = false;
		initDone = false;
		flushTask = null;
		notifyTask = null;
		handler = null;
		count = 0;
		totalSize = 0;
		initialized = false;
		Log.e(TAG, "Cache destroy end");
	}

	private class DbChangeTask implements Runnable {

		private Uri uri;

		public DbChangeTask(Uri uri) {
			this.uri = uri;
		}

		@Override
		public void run() {

			if (destroyed) {
				return;
			}

			// Operation 1 loads one row, 2 syncs several rows against the cache, 3 removes keys;
			// anything else is rethrown as a RuntimeException on the executor thread.
			String operation = uri.getQueryParameter("db_operation");

			if (TextUtils.isEmpty(operation)) {
				return;
			}

			boolean flush = false;
			try {
				switch (operation) {
					case "1":
						flush = loadPhoto(BroadcastHelper.getRowId(uri));
						break;
					case "2":
						flush = loadPhotos(BroadcastHelper.getWhereValue(uri));
						break;
					case "3":
						flush = removeKeys(BroadcastHelper.getWhereValue(uri));
						break;
					default:
						throw new IllegalArgumentException("PhotoCacheLoading, error type, please check uri =" + uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			if (flush) {
				scheduleFlush();
			}
		}

	}

	private class CacheObserver extends ContentObserver {

		public CacheObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			if (!destroyed) {
				// Before the initial load is done, any change except operation 2 marks the cache
				// dirty.
				if (!initDone
				// etag更新有可能造成uploading状态的图片数据丢失
						&& !dirty) {
					String operation = uri.getQueryParameter("db_operation");
					if (TextUtils.isEmpty(operation)) {
						return;
					}
					if (!operation.equals("2")) {
						dirty = true;
					}
				}
				executor.execute(new DbChangeTask(uri));
			}
		}
	}

	protected boolean getLoaded() {
		return this.loaded;
	}

	/**
	 * Returns the field itself, so callers see later changes.
	 */
	protected HashMap<String, CachePhoto> getCache() {
		return cache;
	}

	protected CachePhoto getHead() {
		return head;
	}

	/**
	 * Returns 0 before init and after destroy, when cache is null.
	 */
	protected synchronized int getCacheSize() {
		if (cache == null) {
			return 0;
		}
		return cache.size();
	}

	protected long getTotalSize() {
		return totalSize;
	}

	protected int getCount() {
		return count;
	}

	public interface Listener {
		void onCacheReady();
	}
}
