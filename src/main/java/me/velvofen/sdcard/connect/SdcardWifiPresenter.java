/*
 * Connects to the card's Wi-Fi network and opens the photo list once it is reachable. connect()
 * scans for the saved SSID through wifiController or, with none saved, opens the Wi-Fi setup
 * screen; message 2 also hides loading and opens that screen. Connection results arrive in
 * handleSdcardMessage as a Boolean Result and are gated by the base class flags networkReady and
 * sdcardReady.
 */
package me.velvofen.sdcard.connect;

import android.app.Activity;
import com.solsator.sdk.util.CoordinateValidator;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.solsator.sdk.result.Result;

import me.velvofen.R;
import me.velvofen.sdcard.activity.ConfigWifiActivity;
import me.velvofen.sdcard.activity.SdcardPhotoListActivity;
import me.velvofen.sdcard.util.SdcardEventBus;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.wifi.CameraConnectPresenter;
import me.velvofen.sdcard.wifi.WifiScanPresenter;
import me.velvofen.util.ActivityNavigator;

public class SdcardWifiPresenter extends SdcardNetworkPresenter {
    private final WifiScanPresenter wifiController;
    private CameraConnectPresenter networkController;
    private Context context;

    public SdcardWifiPresenter(Context context) {
        this.context = context;
        wifiController = new WifiScanPresenter(context, handler);
        networkController = new CameraConnectPresenter(context, handler);
        registerEventBus();
    }

    /**
     * Resets the connection before showing the setup screen.
     */
    private void openWifiConfig() {
        SdcardEventBus.resetConnection((Activity) context);
        ActivityNavigator.openActivityClass((Activity) context, ConfigWifiActivity.class, 5, false);
    }

    private void openPhotoList() {
        ActivityNavigator.openActivityClass((Activity) context, SdcardPhotoListActivity.class, 5, true);
    }

    @Override
    void handleSdcardMessage(Message msg) {
        boolean available = (Boolean) ((Result) msg.obj).getData();
        if (available && !networkReady) {
            CoordinateValidator.hideLoading();
            networkReady = true;
            openPhotoList();
            release();
        } else {
            if (sdcardReady) {
                CoordinateValidator.hideLoading();
                sdcardReady = false;
                connect();
            }
        }
    }

    @Override
    CameraConnectPresenter getModel() {
        return networkController;
    }

    public void connect() {
        String ssid = SdcardPathHelper.getSavedSsid();
        if (TextUtils.isEmpty(ssid)) {
            openWifiConfig();
        } else {
            CoordinateValidator.showLoading(context, "", R.string.loading);
            wifiController.scanAndConnect(ssid);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                CoordinateValidator.hideLoading();
                openWifiConfig();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        super.release();
        wifiController.release();
        unregisterEventBus();
    }

}
