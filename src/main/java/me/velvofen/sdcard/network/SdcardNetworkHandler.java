/*
 * Tracks whether the sdcard device can be reached and starts or stops sdcard work to match. On
 * construction it registers on the app event bus and, on a background task, probes the device if a
 * device address is stored. Each probe or network event ends in message 5 (reachable) or 6
 * (unreachable) sent to handler. handleMessage then either starts loading, refreshes auto push and
 * broadcasts "sdcard_network", or hides the wifi tip and cancels work. release unregisters from
 * the bus and cancels the same work.
 */
package me.velvofen.sdcard.network;

import android.os.Message;
import android.text.TextUtils;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.broadcast.BroadcastHelper;
import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.util.Logger;
import com.b.xml.DeviceClient;

import java.lang.ref.WeakReference;

import me.velvofen.album.TabsActivity;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.SdcardNetWorkStatusEventModel;
import me.velvofen.sdcard.connect.SdcardConnectManager;
import me.velvofen.sdcard.connect.SdcardPhotoManager;
import me.velvofen.sdcard.connect.SdcardStorage;
import me.velvofen.sdcard.helper.SdcardPathHelper;

public class SdcardNetworkHandler extends HandlerHolder {

    /**
     * Held weakly so the handler does not keep the activity alive; handleMessage skips the
     * activity calls once it has been collected.
     */
    private WeakReference<TabsActivity> activityRef;

    public SdcardNetworkHandler(TabsActivity activity) {
        activityRef = new WeakReference<TabsActivity>(activity);
        VelvofenApp.getInstance().getEventBus().register(this);
        startNetworkCheck();
    }

    /**
     * When the network is reported available, the device connection is still probed on a
     * background task before choosing message 5 or 6. When it is unavailable, message 6 is sent at
     * once without a probe.
     */
    private void handleNetworkState(boolean networkAvailabel) {
        if (networkAvailabel) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    if (DeviceClient.getInstance(SolsatorSdk.getAppContext()).detectConnection()) {
                        handler.sendEmptyMessage(5);
                    }
                    else {
                        handler.sendEmptyMessage(6);
                    }
                }
            }, 1).execute();
        }
        else {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Static so it can be called without a handler instance. It stops storage loading, pending
     * connection work and the photo manager together.
     */
    public static void cancelTasks() {
        // 取消后台下载任务
        SdcardStorage.getInstance().destroy();
        SdcardConnectManager.getInstance().cancelPending();
        SdcardPhotoManager.getInstance().release();
    }

    private void startNetworkCheck() {
        BackgroundTask loadTask = new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                String deviceAddress = SdcardPathHelper.getDeviceAddress();
                // When the device address is empty, no message is sent, so nothing is loaded or
                // cancelled at startup.
                if (!TextUtils.isEmpty(deviceAddress)) {
                    handleNetworkState(true);
                }
            }
        }, 1);
        loadTask.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Read once per message and may be null; in that case only the activity calls are skipped,
        // and the sdcard work still runs.
        TabsActivity activity = activityRef.get();
        switch (msg.what) {
            case 5: // the sdcard device is reachable
                if (activity != null) {
                    Logger.error("WHAT_NETWORK_WITH_EASY_SHARE");
                }

                SdcardStorage.getInstance().loadAsync();
                SdcardConnectManager.getInstance().refreshAutoPush();
                BroadcastHelper.sendAction(SolsatorSdk.appContext, "sdcard_network");
                break;
            case 6: // the sdcard device is not reachable
                if (activity != null) {
                    activity.hideWifiTip();
                }

                cancelTasks();
                break;
            default:
                break;
        }
        // Every message is passed on to the parent handler after the switch, including 5 and 6.
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        super.release();
        // Unregistering stops further onEvent calls from starting new probes after release.
        VelvofenApp.getInstance().getEventBus().unregister(this);
        cancelTasks();
    }

    /**
     * Called through the event bus for network status changes; each event starts a fresh check.
     */
    public void onEvent(SdcardNetWorkStatusEventModel event) {
        handleNetworkState(event.isAvailable());
    }
}
