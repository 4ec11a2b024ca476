/*
 * Queues original-resolution downloads of photos by cloud key and runs them one at a time. Each
 * photo's state is shown in a status TextView when that photo is the one on screen. The queue,
 * busy flag, per-key state map and callbacks are static, so all instances share one queue and one
 * running download; the handler, current photo and status view belong to each instance. bindPhoto
 * and downloadOriginal enqueue a photo and call startNextDownload. The download listener posts to
 * the handler, whose runnables record the result, fire any registered callback, and call
 * onDownloadFinished to pull the next key.
 */
package me.velvofen.browser;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.transfer.DownloadClient;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.camera2.core.CameraController;

/**
 * 原始文件下载管理类
 * 根据不同状态更新UI
 */
public class OriginalDownloader{
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	private static boolean isBusy;
	/**
	 * Cloud keys waiting to download, oldest first; null until addPending creates it, and null
	 * again after clearPendingQueue.
	 */
	private static List<String> pendingCloudKeys;
	/**
	 * Last known state per cloud key, using the codes listed at setStatus; getStatus reads an
	 * unseen key as 1.
	 */
	private static HashMap<String, Integer> downloadStates = new HashMap<String, Integer>();
	/**
	 * Callbacks by cloud key, told when that key's original finishes; put replaces, so each key
	 * holds at most one.
	 */
	private static HashMap<String, DownloadCallback> downloadCallbacks = new HashMap<String, DownloadCallback>();
	
	/**
	 * Built with no looper argument, so it binds to the thread that creates this object, and the
	 * result runnables run there rather than on the listener's thread.
	 */
	Handler handler = new Handler();
	/**
	 * Photo whose download is in flight; the result runnables read it to know which key finished.
	 */
	private Photo downloadingPhoto;
	// 当前显示的图片
	private Photo currentPhoto;
	private TextView statusView;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public OriginalDownloader() {
		super();
	}
	
	/**
	 * Kept for status text; without a view, isShowingPhoto returns false and the downloading,
	 * exists and error states change no UI.
	 */
	public OriginalDownloader(TextView statusView) {
		super();
		this.statusView = statusView;
	}

	// ===========================================================
	// Public Methods
	// ===========================================================
	
	/**
	 * 清除下载队列
	 */
	public static void clearPendingQueue() {
		if (pendingCloudKeys != null) {
			// Dropping the list discards waiting keys but does not touch a download already
			// running or any recorded state.
			pendingCloudKeys = null;
		}
	}

	// ===========================================================
	// Private Methods
	// ===========================================================
	
	/**
	 * 设置下载任务状态
	 * state: 1 none, 2 downloading, 3 exists, 4 error
	 * @param photo
	 * @param state
	 */
	private synchronized void setStatus(Photo photo, int state) {
		if (downloadStates == null) {
			downloadStates = new HashMap<String, Integer>();
		}
		if (photo == null || TextUtils.isEmpty(photo.getCloudKey())) {
			return;
		}
		downloadStates.put(photo.getCloudKey(), state);
	}
	
	/**
	 * 开始下载队列中下一个任务
	 */
	private synchronized void startNextDownload() {
		// A call while busy returns at once, and the queued key waits until onDownloadFinished
		// runs this again.
		if (isBusy) {
			return;
		}
		isBusy = true;
		downloadingPhoto = pollPendingPhoto();
		if (downloadingPhoto == null) {
			// A key whose photo the cache no longer holds yields null; if keys remain,
			// onDownloadFinished clears busy and recurses, e.g. queue [a, b] with a missing skips
			// to b.
			if (pendingCloudKeys == null || pendingCloudKeys.size() == 0) {
				isBusy = false;
			} else {
				onDownloadFinished();
			}
			return;
		}
		
		// 如果文件已经存在本地，就不需要重新下载
		if (PhotoUtil.hasLocalFile(downloadingPhoto)) {
			showExistsState(downloadingPhoto);
			onDownloadFinished();
			return ;
		}
		DownloadClient
				.download(downloadingPhoto, "original", PhotoUtil.getLocalPath(downloadingPhoto), new DownloadListener());
	}
	
	private void showExistsState(Photo photo) {
		setStatus(photo, 3);
		if (isShowingPhoto(photo)) {
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(R.string.photo_original_exists);
		}
	}

	/**
	 * Clearing isBusy before the recursive call is what lets startNextDownload proceed instead of
	 * returning early.
	 */
	private void onDownloadFinished() {
		isBusy = false;
		startNextDownload();
	}
	
	private void showDownloadingState(Photo photo) {
		// Marks the photo as downloading and enqueues it; the caller still has to call
		// startNextDownload to begin.
		queueDownload(photo);
		if (isShowingPhoto(photo)) {
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(R.string.photo_original_downloading);
		}
	}

	/**
	 * 从下载队列中获取下一个任务
	 * 
	 * @return
	 */
	private Photo pollPendingPhoto() {
		if (pendingCloudKeys == null || pendingCloudKeys.isEmpty()) {
			return null;
		}
		String cloudKey = pendingCloudKeys.get(0);
		// remove(Object) drops the first equal key, which is index 0 because addPending keeps keys
		// unique.
		pendingCloudKeys.remove(cloudKey);
		return PhotoCache.getInstance().findPhotoByKey(cloudKey);
	}

	private void showErrorState(Photo photo) {
		setStatus(photo, 4);
		if (isShowingPhoto(photo)) {
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(R.string.photo_original_error);
		}
	}

	private void showNoneState(Photo photo) {
		setStatus(photo, 1);
		statusView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * With a null photo it only checks that a view and a current photo exist; otherwise it
	 * compares cloud keys with the photo on screen.
	 */
	private boolean isShowingPhoto(Photo photo) {
		if (photo == null) {
			if (statusView != null && this.currentPhoto != null) {
				return true;
			}
		} else if (statusView != null && this.currentPhoto != null && photo.getCloudKey().equals(this.currentPhoto.getCloudKey())) {
			return true;
		}
		return false;
	}

	private int getStatus(Photo photo) {
		if (downloadStates.containsKey(photo.getCloudKey())) {
			return downloadStates.get(photo.getCloudKey());
		}
		return 1;
	}

	/**
	 * 添加Photo下载任务
	 * @param photo
	 */
	private synchronized void queueDownload(Photo photo) {
		addPending(photo);
		setStatus(photo, 2);
	}

	/**
	 * 添加Photo下载队列
	 * @param photo
	 */
	private void addPending(Photo photo) {
		if (pendingCloudKeys == null) {
			pendingCloudKeys = new ArrayList<String>();
		}
		if (photo == null || TextUtils.isEmpty(photo.getCloudKey())) {
			return;
		}
		// Skipping keys already present means re-binding a downloading photo does not queue it
		// twice.
		if (!pendingCloudKeys.contains(photo.getCloudKey())) {
			pendingCloudKeys.add(photo.getCloudKey());
		}
	}
	
	// ===========================================================
	// Inner classes
	// ===========================================================
	
	public interface DownloadCallback {
        public void onOriginalDownloaded(Photo photo);
    }

	/**
	 * 下载回调
	 */
	class DownloadListener implements ResponseAdapter.ResponseCallback {
		@Override
		public void onProgress(long percent, long bytesTransferred) {
		}

		@Override
		public void onSuccess(String localPath) {
			// Both callbacks only post runnables, so the state change and queue advance happen on
			// the handler's thread; scanFile is handed the saved path.
			handler.post(onSuccessRunnable);
			CameraController.getInstance().scanFile(localPath);
			Logger.debug("DownloadOriginal", "onSuccess");
		}

		@Override
		public void onError() {
			handler.post(onErrorRunnable);
			Logger.debug("DownloadOriginal", "onFailure");
		}
	}

	// ===========================================================
	// Others
	// ===========================================================

	public void bindPhoto(Photo photo) {
		// Restores the display from the recorded state: 2 re-queues and restarts the queue, 3
		// shows exists only if the file is still on disk and none otherwise, 4 shows error, and
		// any other value, including 1 for unknown keys, hides the status view.
		currentPhoto = photo;
		
		int status = getStatus(photo);
		switch (status) {
		default:
			showNoneState(photo);
			break;
		case 2:
			showDownloadingState(photo);
			startNextDownload();
			break;
		case 3:
			if (PhotoUtil.hasLocalFile(photo)) {
				showExistsState(photo);
			} else {
				showNoneState(photo);
			}
			break;
		case 4:
			showErrorState(photo);
			break;
		}
	}

	public void removeCallback(String cloudkey) {
		if (TextUtils.isEmpty(cloudkey)) {
			return;
		}
		downloadCallbacks.remove(cloudkey);
	}

	public void addCallback(String cloudkey, DownloadCallback callback) {
		if (callback == null) return;
		downloadCallbacks.put(cloudkey, callback);
	}
	
	/**
	 * An existing local file just shows exists; otherwise the photo is queued and the queue is
	 * started.
	 */
	public void downloadOriginal(Photo photo) {
		currentPhoto = photo;
		
		if (PhotoUtil.hasLocalFile(photo)) {
			showExistsState(photo);
		} else {
			showDownloadingState(photo);
			startNextDownload();
		}
	}
	
	/**
	 * After a successful download, marks the photo as existing, notifies any callback registered
	 * under its key, then moves to the next queued key.
	 */
	Runnable onSuccessRunnable = new Runnable() {
		@Override
		public void run() {
			// 更新下载状态为已下载
			Logger.debug("DownloadOriginal exists", downloadingPhoto.getCloudKey());
			showExistsState(downloadingPhoto);
			// 通知自定义的下载完成事件
			if (downloadCallbacks.containsKey(downloadingPhoto.getCloudKey())) {
				Logger.debug("DownloadOriginal", "onOriginalDownload");
				DownloadCallback callback = downloadCallbacks.get(downloadingPhoto.getCloudKey());
				callback.onOriginalDownloaded(downloadingPhoto);
			}
			onDownloadFinished();
		}
	};
	
	/**
	 * Records the error state for the finished key but still advances the queue, so later keys
	 * keep downloading.
	 */
	Runnable onErrorRunnable = new Runnable() {
		@Override
		public void run() {
			// 更新下载状态为下载失败
			Logger.debug("DownloadOriginal error", downloadingPhoto.getCloudKey());
			showErrorState(downloadingPhoto);
			onDownloadFinished();
		}
	};

}
