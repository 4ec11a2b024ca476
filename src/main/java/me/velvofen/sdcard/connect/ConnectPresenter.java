/*
 * Drives the camera hotspot connection screen. It shows the default network name and password as
 * tips, orders scan results so the remembered or typed SSID comes first, and hands the chosen
 * network to a WifiConnector. Replies from the connector arrive in handleMessage: a Wi‑Fi success
 * (what 2) starts the camera status check, and a failure (what 1) hides the loading view and shows
 * a toast. handleSdcardMessage takes a Boolean comparison result; when it is true, it saves the
 * current SSID and opens the photo list.
 */
package me.velvofen.sdcard.connect;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Message;
import android.text.TextUtils;

import com.solsator.sdk.result.Result;
import com.solsator.sdk.util.WifiUtil;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.sdcard.activity.SdcardPhotoListActivity;
import me.velvofen.sdcard.util.SdcardEventBus;
import me.velvofen.sdcard.helper.SdcardPathHelper;
import me.velvofen.sdcard.wifi.CameraConnectPresenter;
import me.velvofen.sdcard.wifi.DeviceInfoCallback;
import me.velvofen.sdcard.wifi.WifiConnector;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.UiHelper;

public class ConnectPresenter extends SdcardNetworkPresenter {

    private final Context context;
    private final DeviceInfoCallback view;
    private WifiConnector wifiConnector;
    private CameraConnectPresenter connectTask;
    //true表示扫描结果中包含connectedSsid
    private boolean targetFound = false;

    public ConnectPresenter(Context context, DeviceInfoCallback view) {
        this.context = context;
        this.view = view;
        connectTask = new CameraConnectPresenter(context, handler);
        wifiConnector = new WifiConnector(context, handler);
        this.showTips();
    }

    private void showTips() {
        String title = context.getString(R.string.at_sdcard_connect_tip);
        // The two literals fill the placeholders of the second tip string: the default hotspot
        // name and the default password that handleSdcardMessage compares against.
        String content = context.getString(R.string.at_sdcard_connect_tip1) + String.format(context.getString(R.string.at_sdcard_connect_tip2),
                "Velvofen", "66666666");
        this.view.setTips(title, content);
    }

    /**
     * 把目标ssid，以及在它之前出现、名称包含airtake的结果排在前面
     */
    public ArrayList<ScanResult> filterResults(List<ScanResult> scanResults) {
        // The matching entry and any earlier names containing "velvofen" (any case) are prepended;
        // later entries are appended. Example: [a, velvofenX, T, velvofenY] with T matching gives
        // [T, velvofenX, a, velvofenY].
        ArrayList<ScanResult> res = new ArrayList<ScanResult>();

        for (ScanResult result : scanResults) {
            // 保存的connectedSsid or 当前输入ssid相同
            if (!TextUtils.isEmpty(this.view.getSsid()) && TextUtils.equals(result.SSID, this.view.getSsid())) {
                targetFound = true;
            } else if (targetFound || !result.SSID.toLowerCase().contains("velvofen")) {
                res.add(result);
                continue;
            }
            res.add(0, result);
        }
        // targetFound is a field, so it is reset here; otherwise the next call would start with it
        // set and append every velvofen entry.
        targetFound = false;
        return res;
    }

    public void connect(ScanResult result, String password) {
        wifiConnector.connect(result, password);
    }

    @Override
    void handleSdcardMessage(Message msg) {
        Result result = (Result) msg.obj;
        boolean compare = (Boolean) result.getData();

        if (compare) {
            String password = this.view.getPassword();
            // Only a password other than the default "66666666" records a modification; typing the
            // default leaves the stored flag untouched.
            if (!"66666666".equals(password)) {
                SdcardPathHelper.markPasswordModified();
            }
            // The SSID is read from the phone's current connection, not from the view, before the
            // connected event is posted and the photo list opens.
            SdcardPathHelper.saveSsid(WifiUtil.getCurrentSsid(context));
            SdcardEventBus.notifyConnected();
            ActivityNavigator.openActivityClass((Activity) context, SdcardPhotoListActivity.class, 5, true);
        }
    }

    public void showMessage(String errorMsg) {
        this.view.hideLoading();
        UiHelper.showToastMessage(context, errorMsg);
    }

    @Override
    CameraConnectPresenter getModel() {
        return connectTask;
    }

    public void stopConnect(){
        // Clears the connector's pending flag, timeout and state receiver without marking it
        // released.
        wifiConnector.resetState();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Wi‑Fi joined: the connector's timeout and receiver are dropped before the camera
            // check starts.
            case 2:
                wifiConnector.release();
                connectTask.checkStatus();
                break;
            // Connection failed: the Result's error text is shown as a toast, and the loading view
            // is hidden.
            case 1:
                wifiConnector.release();
                Result result = (Result) msg.obj;
                String errorMsg = result.errorMessage;
                showMessage(errorMsg);
                break;
            case 17:
                Result profile = (Result) msg.obj;
                Boolean b = (Boolean)profile.getData();
                // Only a false data value shows the incorrect-SSID message; true is left to the
                // base class.
                if (!b){
                    String errorMsg2 = context.getString(R.string.at_sdcard_incorrect_ssid);
                    showMessage(errorMsg2);
                }
                break;
            default:
                // do nothing
        }
        // Every message, whether handled here or not, is still passed to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        super.release();
        wifiConnector.release();
        unregisterEventBus();
    }
}
