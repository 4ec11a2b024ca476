/*
 * Drives the card's photo list screen: it probes the connection, loads the list through dataLoader
 * and queues downloads. Connection state comes from a background probe at start and from network
 * events, arriving as messages 5 and 6 that set networkAvailable and toggle the disconnected view.
 * downloadPhotos, openPhotoAt and openSettings show a retry dialog when offline, and setListType
 * silently returns. The list type is kept in a preference and picks which dataLoader refresh runs.
 * Event bus handlers reload the list, show the storage tip and update the importing count, and
 * release() stops the loader and unregisters.
 */
package me.velvofen.sdcard.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.b.xml.DeviceClient;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.model.SdcardPhotoBean;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PreferenceStore;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.SdcardDownloadEventModel;
import me.velvofen.event.type.SdcardNetWorkStatusEventModel;
import me.velvofen.event.type.SdcardPhotoListEventModel;
import me.velvofen.event.type.SdcardStorageNotEnoughModel;
import me.velvofen.roll.BackupActivity;
import me.velvofen.sdcard.activity.ConfigWifiActivity;
import me.velvofen.sdcard.activity.SdcardBrowserActivity;
import me.velvofen.sdcard.activity.SdcardSettingsIndexActivity;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.view.SdcardPhotoListView;
import me.velvofen.util.ActivityNavigator;

public class SdcardPhotoListPresenter extends HandlerHolder {
    private final Context context;
    /**
     * A different class with the same simple name, from the wifi package, given this presenter's
     * handler.
     */
    private final me.velvofen.sdcard.wifi.SdcardPhotoListPresenter dataLoader;

    /**
     * Last list from message 1, null until then; openPhotoAt passes it to the browser.
     */
    private ArrayList<Photo> photos;
    /**
     * Starts true so calls made before the first probe result are not blocked.
     */
    private boolean networkAvailable;
    private boolean disconnectedShown;
    private SdcardPhotoListView view;
    /**
     * 3 for all items, 0 for photos only, 1 for videos only, matching the empty-text cases; read
     * from the preference with default 3.
     */
    private int listType;

    public SdcardPhotoListPresenter(Context context, SdcardPhotoListView view) {
        networkAvailable = true;
        this.view = view;
        this.context = context;
        dataLoader = new me.velvofen.sdcard.wifi.SdcardPhotoListPresenter(context, handler);
        VelvofenApp.getInstance().getEventBus().register(this);
        makeDownloadFolder();
        SdcardPathHelper.attach((Activity) this.context);
        listType = PreferenceStore.getInt("sdcard_get_photos_list_type", 3);
        // Starts a probe at once; its outcome arrives as message 5 or 6.
        refreshNetworkStatus(true);
    }

    /**
     * An available report is still checked with detectConnection on a background task, while an
     * unavailable one goes straight to message 6 without a probe.
     */
    private void refreshNetworkStatus(boolean available) {
        if (available) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    DeviceClient client = DeviceClient.getInstance(SolsatorSdk.getAppContext());
                    if (client.detectConnection()) {
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(6);
                    }
                }
            }, 1).execute();
        } else {
            handler.sendEmptyMessage(6);
        }
    }

    private void showPhotos(ArrayList<Photo> photos) {
        // An empty list gets the empty view with text by list type; a listType outside 0, 1 and 3
        // leaves the text unchanged.
        if (photos != null && photos.size() == 0) {
            view.showEmptyView();
            switch (listType) {
                case 3:
                    view.setEmptyText(R.string.at_sdcard_browse_emptylist);
                    break;
                case 0:
                    view.setEmptyText(R.string.at_sdcard_browse_emptylist_photo);
                    break;
                case 1:
                    view.setEmptyText(R.string.at_sdcard_browse_emptylist_video);
                    break;
            }
        } else {
            view.hideEmptyView();
            // The raw tip shows when the preference flag is false and the list holds at least one
            // raw item.
            if (!PreferenceStore.getBoolean("sdcard_raw_tip_is_shoud_show") && hasRawPhoto(photos)) {
                view.showRawTip();
            }
        }
        // A null list leaves the view's items as they were, but refreshing still stops.
        if (photos != null) {
            view.setPhotos(photos);
        }
        view.hideRefreshing();
    }

    private boolean hasRawPhoto(ArrayList<Photo> photos) {
        for (Photo p : photos) {
            if (Photo.isRaw(p)) {
                return true;
            }
        }
        return false;
    }

    private void makeDownloadFolder() {
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                SdcardPathHelper.makeDownloadFolder(context);
            }
        }, 1).execute();
    }

    private void showDisconnectedView() {
        // Not shown while the screen is paused. disconnectedShown keeps show and hide balanced.
        if (view.isPaused() || disconnectedShown) {
            return;
        }
        disconnectedShown = true;
        view.showUnconnectView();
    }

    private void hideDisconnectedView() {
        if (!disconnectedShown) {
            return;
        }
        disconnectedShown = false;
        view.hideUnconnectView();
        view.hideRefreshing();
    }

    private void showDisconnectDialog() {
        String content = context.getString(R.string.at_sdcard_browse_disconnect);
        String confirmText = context.getString(R.string.at_sdcard_browse_disconnect_retry);
        DialogUtil.showMessage(context, content, confirmText, new DialogUtil.SimpleCallback() {
            @Override
            public void onConfirm() {
                DialogUtil.dismiss();
                openWifiConfig();
            }
        });
    }

    /**
     * Posted to handler so the count is set on its thread, including when called from the async
     * download event.
     */
    private void refreshTitle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showImportingCount(SdcardStorage.getInstance().getCount());
            }
        });
    }

    /**
     * Stores the type before the refresh, so reloadList repeats the last requested type.
     */
    public void setListType(int listType) {
        // Calls are ignored while offline. Results come back as message 1, or message 3 when
        // loading finishes without data.
        if (!networkAvailable) {
            return;
        }
        this.listType = listType;
        switch (listType) {
            case 3:
                dataLoader.refreshBoth();
                break;
            case 0:
                dataLoader.refreshType0();
                break;
            case 1:
                dataLoader.refreshType1();
                break;
        }
        view.showRefreshing();
    }

    /**
     * Only items with status 0 are queued, and each is set to status 2 first so a later selection
     * skips it. Example: three selected items of size 2, 3 and 5 with statuses 0, 2, 0 queue two
     * items and check storage for 7. The list is redrawn to show the new statuses, and the count
     * refreshes even when nothing was queued.
     */
    public void downloadPhotos(ArrayList<Photo> list) {
        if (!networkAvailable) {
            showDisconnectDialog();
            return;
        }
        ArrayList<SdcardPhotoBean> needStore = new ArrayList<>();
        long totalSize = 0;
        for (Photo p : list) {
            SdcardPhotoBean photo = (SdcardPhotoBean) p;
            if (photo.getStatus() == 0) {
                photo.setStatus(2);
                totalSize += photo.getSize();
                needStore.add(photo);
            }
        }
        if (needStore.size() > 0) {
            SdcardPathHelper.checkStorage((Activity) context, totalSize);
            SdcardStorage.getInstance().addPhotos(needStore);
            SdcardPathHelper.keepAwakeForDownload((Activity)context);
            if (photos != null) {
                view.setPhotos(photos);
            }
            view.showNormalBottomBar();
        }
        refreshTitle();
    }

    /**
     * Counts selected items still at status 0; with none, the bottom bar returns to normal.
     */
    public void countPending() {
        ArrayList<Photo> photos = view.getSelectedPhotos();
        if (photos == null) {
            return;
        }
        int pending = 0;
        for (Photo p : photos) {
            SdcardPhotoBean photo = (SdcardPhotoBean) p;
            if (photo.getStatus() == 0) {
                pending ++;
            }
        }
        if (pending > 0) {
            view.showSelectedCount(pending);
        } else {
            view.showNormalBottomBar();
        }
    }

    /**
     * Sends the whole list with the tapped index, so position must index into photos.
     */
    public void openPhotoAt(int position) {
        if (!networkAvailable) {
            showDisconnectDialog();
            return;
        }
        Intent intent = new Intent(context, SdcardBrowserActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data_photos", photos);
        context.startActivity(intent);
        ActivityNavigator.overrideTransition((Activity) context, 8);
    }

    /**
     * These store the choice before setListType, so the preference changes even when offline and
     * the refresh is skipped.
     */
    public void showAllPhotos() {
        PreferenceStore.putInt("sdcard_get_photos_list_type", 3);
        setListType(3);
    }

    public void showVideos() {
        PreferenceStore.putInt("sdcard_get_photos_list_type", 1);
        setListType(1);
    }

    public void showPhotoOnly() {
        PreferenceStore.putInt("sdcard_get_photos_list_type", 0);
        setListType(0);
    }

    public void reloadList() {
        setListType(listType);
    }

    /**
     * Re-applies the disconnected view, which showDisconnectedView skips while the screen is
     * paused.
     */
    public void refreshOnResume() {
        if (!networkAvailable) {
            showDisconnectedView();
        } else {
            hideDisconnectedView();
        }
        refreshTitle();
        countPending();
    }

    public void openWifiConfig() {
        ActivityNavigator.openActivityClass((Activity) context, ConfigWifiActivity.class, 8, true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 brings the loaded list, and message 3 only ends the refresh. Messages 5
            // and 6 come from the connection probe.
            case 1:
                Result result = (Result) msg.obj;
                photos = (ArrayList<Photo>) result.getData();
                showPhotos(photos);
                break;
            case 3:
                view.hideRefreshing();
                break;
            case 5:
                networkAvailable = true;
                hideDisconnectedView();
                break;
            case 6:
                networkAvailable = false;
                showDisconnectedView();
                break;
        }
        return super.handleMessage(msg);
    }

    public void openSettings() {
        if (!networkAvailable) {
            showDisconnectDialog();
            return;
        }
        Analytics.onEvent("event_sdcard_onclick_setting");
        ActivityNavigator.openActivityClass((Activity) context, SdcardSettingsIndexActivity.class, 8, false);
    }

    public void openBackup() {
        Intent intent = new Intent(context, BackupActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unregisters so bus events stop reaching this presenter.
     */
    @Override
    public void release() {
        super.release();
        dataLoader.stop();
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    public void onEvent(SdcardNetWorkStatusEventModel model) {
        refreshNetworkStatus(model.isAvailable());
    }

    /**
     * A list change reloads with the current type and refreshes the count.
     */
    public void onEvent(SdcardPhotoListEventModel model) {
        reloadList();
        refreshTitle();
    }

    public void onEvent(SdcardStorageNotEnoughModel model) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.showStorageNotEnoughTip();
            }
        });
    }

    /**
     * Unlike the storage event, passes the model to the view directly without posting to handler;
     * status 5 also refreshes the count.
     */
    public void onEventAsync(SdcardDownloadEventModel model) {
        view.onDownloadEvent(model);
        if (model.getStatus() == 5) {
            refreshTitle();
        }
    }
}
