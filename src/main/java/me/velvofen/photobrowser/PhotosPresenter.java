/*
 * Runs a photo list screen and the upload tip above it. PhotoListPresenterImpl posts load results
 * to this holder's handler, and handleMessage turns them into the list or an empty view. Sync
 * broadcasts are turned into handler messages that drive updateState. onStart attaches the sync
 * receiver, the PhotoCache listener and the user listener, and release detaches them. A load
 * requested while the fragment is hidden is remembered in needsReload or resultPending and retried
 * from onResume.
 */
package me.velvofen.photobrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.PhotosFragment;
import me.velvofen.browser.PhotoBrowserActivity;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.analytics.Analytics;
import me.velvofen.presenter.PhotoListPresenter;
import me.velvofen.presenter.PhotoListPresenterImpl;
import me.velvofen.presenter.PhotosView;
import me.velvofen.select.PreviewPhotoActivity;

public class PhotosPresenter extends HandlerHolder {

    final private Activity activity;
    final private PhotosView view;
    private ArrayList<Photo> photos;
    private PhotoListPresenter photoLoader;

    private final PhotosFragment fragment;

    private PhotosNetworkListener networkListener;
    /**
     * Set when a load is wanted; only loadPhotos clears it, and only once it actually requests a
     * load, so a load skipped while hidden is retried by onResume.
     */
    private boolean needsReload = false;

    /**
     * Limit on automatic resends of the increment broadcast after failures; onRetryClick sets the
     * count back to zero.
     */
    final static private int UPLOAD_RETRY = 3;
    /**
     * Last sync state shown: 0 idle (tip hidden), 2 failed, 3 finished, 5 syncing.
     */
    private int retryState = 0;
    private int retryCount = 0;

    /**
     * True while networkListener is not attached to PhotoCache; it makes register and unregister
     * idempotent and turns late callbacks into no-ops.
     */
    private boolean unregistered = true;
    /**
     * Guards unregisterSyncReceiver, because Android's unregisterReceiver throws for a receiver
     * that is not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Cached so the user listener touches the view only when VIP status really changes.
     */
    private boolean isVip;

    public PhotosPresenter(PhotosFragment fragment, PhotosView view) {
        this.activity = fragment.getActivity();
        this.view = view;
        this.fragment = fragment;
        // Passing handler makes load results arrive in handleMessage, which treats what == 1 as a
        // Result.
        this.photoLoader = new PhotoListPresenterImpl(this.activity, handler);
    }

    /**
     * For a nonzero state the tip is shown first; when offline, any state except 3 shows the
     * check-upload text and returns before the switch. For example, state 5 offline shows no
     * progress, while state 3 offline still shows success. State 0 skips the tip block, and
     * updateView hides the tip.
     */
    private void updateState(int state) {
        retryState = state;
        view.resetUploadTip();
        if (retryState != 0) {
            view.showUploadTip();
            if (!NetworkUtils.isNetworkConnected(SolsatorSdk.appContext) && state != 3) {
                view.hideUploadProgress();
                view.setUploadTipColor(activity.getResources().getColor(R.color.uploading_photo_fragment));
                view.setUploadTipText(activity.getString(R.string.check_upload));
                return;
            }

            view.setUploadTipColor(activity.getResources().getColor(R.color.uploading_photo_framgent_tip));
        }
        switch (retryState) {
            case 0:
                updateView();
                break;
            case 2:
                view.hideUploadProgress();
                view.setUploadTipText(activity.getString(R.string.upload_retry_click));
                break;
            case 3:
                view.hideUploadProgress();
                view.setUploadTipText(activity.getString(R.string.syncphoto_success));
                break;
            case 5:
                view.setUploadTipText(activity.getString(R.string.syncing_photos));
                view.showUploadProgress();
                break;
        }
    }

    /**
     * loadResult is the whole load result; only its first element, stored in photos, decides
     * between the empty view and the list.
     */
    private void showPhotos(ArrayList<Object> loadResult) {
        // photos stays null until the first load result arrives, so nothing is shown before then.
        if (photos == null) return;
        if (photos.size() > 0) {
            view.hideEmptyView();
        } else {
            view.showEmptyView();
        }
        view.showPhotos(loadResult);
        view.refreshList();
    }

    private void openBrowser(int position) {
        Intent intent = new Intent(this.activity, PhotoBrowserActivity.class);
        intent.putExtra("mBrowserType", -1);
        intent.putExtra("position", position);
        // Request code 1002 lets onActivityResult scroll the list back to the photo last viewed.
        fragment.startActivityForResult(intent, 1002);
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.abc_fade_out);
    }

    private void updateView() {
        if (retryState != 0) {
            view.showUploadTip();
            return;
        }
        view.hideUploadTip();
    }

    private void registerNetworkListener() {
        if (!unregistered) return;

        PhotoCache.getInstance().addListener(networkListener);
        unregistered = false;
    }

    private void unregisterNetworkListener() {
        if (unregistered) return;

        unregistered = true;
        PhotoCache.getInstance().removeListener(networkListener);
    }

    private void loadPhotos() {
        // While hidden, needsReload is left as it is so the load is retried later.
        if (!view.isFragmentVisible()) return;
        needsReload = false;
        photoLoader.requestLoad();
    }

    //重试逻辑判断
    private void handleSyncFailure() {
        // With UPLOAD_RETRY 3, the first three failures while online resend the broadcast; on the
        // fourth, retryCount is 3, so message 2 shows the retry tip. Being offline goes straight
        // to message 2.
        if (NetworkUtils.isNetworkConnected(activity) && retryCount < UPLOAD_RETRY) {
            retryCount++;
            BroadcastHelper.sendAction(activity, "action_start_increment_photo");
            return;
        }
        handler.sendEmptyMessage(2);
    }
    private void startAlbumSync() {
        // The incremental album sync starts only when isPhotoFirstTimeSync is false and the
        // is_new_user preference is false.
        if (!PushSettings.isPhotoFirstTimeSync(activity)
                && !PreferenceStore.getBoolean("is_new_user")) {
            BroadcastHelper.sendAction(activity, "action_start_increment_album");
        }
    }



    private void registerUserListener() {
        // User changes arrive through userChangedListener, which posts its work onto handler.
        SolsatorSdk.currentUser.registerOnUserChangedListener(userChangedListener);
    }
    private void unregisterUserListener() {
        if (userChangedListener != null)
            SolsatorSdk.currentUser.unregisterOnUserChangedListener(userChangedListener);
    }
    private void registerSyncReceiver() {
        // The receiver is attached only when isPhotoFirstTimeSync is false. It then asks for the
        // current state by broadcast and shows the syncing tip (state 5) until a state arrives.
        if (PushSettings.isPhotoFirstTimeSync(activity)) return;
        Log.e("PhotosFragmentPresenter", "onCreateView state");

        IntentFilter filter = new IntentFilter();
        filter.addAction("sync_photo_state");
        activity.registerReceiver(syncStateReceiver, filter);
        BroadcastHelper.sendAction(activity, "action_current_photo_init_state");
        receiverRegistered = true;
        updateState(5);
        Log.e("PhotosFragmentPresenter", "onCreateView end");
    }
    private void unregisterSyncReceiver() {
        // The "finish" broadcast may already have unregistered the receiver, so release must not
        // call unregisterReceiver a second time.
        if (receiverRegistered) {
            activity.unregisterReceiver(syncStateReceiver);
            receiverRegistered = false;
        }
    }

    //---------------------
    //处理其他页面返回结果
    //---------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 1001 comes from openPreview and request 1002 from openBrowser.
            case 1001:
                // A selection from the preview is applied only for RESULT_CANCELED.
                if (resultCode != Activity.RESULT_CANCELED) return;
                if (data == null) return;
                ArrayList<String> keys = data.getStringArrayListExtra(PreviewPhotoActivity.keySelectedCloudKeys);
                if (keys == null) return;
                if (photos == null) return;
                view.updateSelectedPhotos(photos, keys);
                break;
            case 1002:
                // The browser reports a position only with result 777; -1 means none was given.
                if (resultCode != 777) return;
                int position = -1;
                if (data != null)
                    position = data.getIntExtra("cur_photo_position", -1);
                if (position == -1) return;
                view.scrollToPhoto(position);
                break;
        }
    }
    public void openPreview(int index, ArrayList<Photo> list) {
        ArrayList<String> keys = new ArrayList<>();
        // The cloud keys are sent under the same extra key that the 1001 result is read from.
        for (Photo photo: list) keys.add(photo.getCloudKey());

        Intent intent = new Intent(this.activity, PreviewPhotoActivity.class);
        intent.putExtra("mBrowserType", -1);
        intent.putExtra(PreviewPhotoActivity.keyPosition, index);
        intent.putExtra(PreviewPhotoActivity.keySelectedCloudKeys, keys);
        fragment.startActivityForResult(intent, 1001);
    }
    public void onPhotoClick(int position, boolean multi) {
        // In multi-select mode, or for a negative position, the click goes to selection handling
        // instead of opening the browser.
        if (multi || position < 0) {
            view.handleSelectModeClick();
            return;
        }

        Analytics.onEvent("event_photos_click");
        this.openBrowser(position);
    }
    public void onRetryClick(String tag) {
        // The tag is compared with the tip texts, so only the retry or check-upload tip restarts a
        // sync: the count is reset, the syncing tip is shown, and the increment broadcast is sent.
        if (tag.equals(activity.getString(R.string.upload_retry_click)) || tag.equals(activity.getString(R.string.check_upload))) {
            retryCount = 0;
            updateState(5);
            BroadcastHelper.sendAction(activity, "action_start_increment_photo");
        }
    }

    //---------------------
    //Fragment生命周期
    //---------------------
    public void onPause() {
        view.pauseView();
    }
    public void onStop() {
    }

    public void onStart() {
        // Created once and kept, so the same instance is added and later removed from PhotoCache.
        if (networkListener == null) networkListener = new PhotosNetworkListener();
        isVip = SolsatorSdk.currentUser.isValidVip();
        startAlbumSync();
        registerSyncReceiver();
        registerNetworkListener();
        registerUserListener();
        view.initView();
        // A load is requested here only when PhotoCache reports it is loaded.
        if (PhotoCache.getInstance().isLoaded()) {
            needsReload = true;
            loadPhotos();
        }
        this.view.setVip(isVip);
    }

    /**
     * Set when a result arrives while the fragment is hidden; onResume then requests a fresh load
     * instead of showing the stored data.
     */
    private boolean resultPending;
    public void onResume() {
        if (resultPending) {
            resultPending = false;
            needsReload = true;
        }
        if (needsReload) this.loadPhotos();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 1 load result; 0, 2, 3 and 5 sync states; 1004 sync progress update; 1005 sync
        // failure.
        switch (msg.what) {
            case 1:
                Result result = (Result)msg.obj;
                ArrayList data = (ArrayList)result.getData();
                // The first element of the result is the photo list; the whole list still goes to
                // the view.
                photos = (ArrayList<Photo>)data.get(0);

                if (view.isFragmentVisible()) {
                    this.showPhotos(data);
                } else {
                    resultPending = true;
                }
                break;
            case 2:
            case 3:
            case 5:
                this.updateState(msg.what);
                view.updateSyncStatus();
                break;
            case 0:
                updateState(0);
                break;
            case 1004:
                view.updateSyncStatus();
                break;
            case 1005:
                handleSyncFailure();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        unregisterSyncReceiver();
        super.release();
        photoLoader.release();
        // Drops the message 0 that "finish" delays by 2 s, so it cannot reach updateState after
        // release.
        handler.removeMessages(0);
        unregisterNetworkListener();
        unregisterUserListener();
    }

    private class PhotosNetworkListener implements Callback {
        @Override
        public void call() {
            // Guards against a callback that arrives after removal.
            if (unregistered) return;
            needsReload = true;
            loadPhotos();
        }
    }

    private final BroadcastReceiver syncStateReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("sync_state");
            Log.e("PhotosFragmentPresenter", "SyncPhoto State:" + state);
            // A missing or unknown state is ignored.
            if (state == null) return;
            // Each known state is forwarded to handler, so the view is updated from handleMessage.
            switch (state) {
                case "next": //更新数量
                    if (handler != null) {
                        handler.sendEmptyMessage(1004);
                    }
                    break;
                case "start":
                    if (handler != null) {
                        handler.sendEmptyMessage(5);
                    }
                    break;
                case "fail":
                    if (handler != null) {
                        handler.sendEmptyMessage(1005);
                    }
                    break;
                case "finish":
                    if (handler != null) {
                        handler.sendEmptyMessage(1004);
                        // Finish shows the success tip, then after 2000 ms message 0 hides it; the
                        // receiver unregisters itself, so later broadcasts are ignored until the
                        // next onStart.
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessageDelayed(0, 2000);
                        unregisterSyncReceiver();
                    }
                    break;
                default:
                    Log.e("PhotosFragmentPresenter", "not find state=" + state);
                    break;
            }
        }
    };

    User.OnUserChangedListener userChangedListener = new User.OnUserChangedListener() {
        @Override
        public void onUserChanged(final User user) {
            // Posted onto handler so the check and the view update run on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isVip != user.isValidVip()) {
                        isVip = user.isValidVip();
                        view.setVip(isVip);
                    }
                }
            });
        }
    };
}
