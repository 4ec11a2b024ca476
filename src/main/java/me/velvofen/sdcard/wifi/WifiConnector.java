/*
 * Joins a chosen Wi‑Fi network and reports through sendResult with code 2 on success, or sendError
 * with code 1 and a network-error text on failure. connect asks WifiConnectHelper to start the
 * join. A started join arms a 30 s timeout and a supplicant-state receiver; an error result
 * toggles Wi‑Fi and retries after 4 s. A COMPLETED state on the target SSID with a live network
 * counts as success. wifiManager is set only in initialize, so initialize must run before connect.
 */
package me.velvofen.sdcard.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.sdk.util.WifiUtil;

import me.velvofen.R;
import me.velvofen.sdcard.net.WifiConnectHelper;

public class WifiConnector extends BasePresenter implements SdcardEventListener {

    private WifiManager wifiManager;
    private BroadcastReceiver stateReceiver;
    private ScanResult targetScan;
    private String password;

    /**
     * True while a started join awaits its outcome; onConnected accepts success only while it is
     * set.
     */
    private boolean reconnectPending;
    private boolean cancelled;
    private int retryCount;

    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            registerStateReceiver();
            int res = WifiConnectHelper.connect(context, wifiManager, targetScan, password);
            if (res <= 0) {
                onFailed();
            } else {
                reconnectPending = true;
                // Example: a join started at 0 s with no confirmed connection by 30 s is reported
                // as a failure.
                handler.postDelayed(timeoutRunnable, 30 * 1000);
            }
        }
    };
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (reconnectPending) {
                onFailed();
            }
        }
    };

    public WifiConnector(Context context, WeakHandler handler) {
        super(context, handler);
    }

    private void onStateChanged(Intent intent) {
        if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = WifiUtil.getSupplicantState(this.wifiManager);
            if (state == SupplicantState.COMPLETED) {
                try {
                    // The 8 s wait runs on the receiver's worker thread, so the main thread is not
                    // held.
                    Thread.sleep(8000L);
                } catch (InterruptedException e) {
                    //ignored
                }
                String connected = WifiUtil.getConnectedSsid(this.wifiManager);
                // The SSID must equal the target and the network must be up; otherwise nothing is
                // reported and the timeout decides.
                if (TextUtils.equals(this.targetScan.SSID, connected)) {
                    if (NetworkUtils.isNetworkConnected(context)) {
                        onConnected();
                    }
                }
            } else if (state == SupplicantState.DISCONNECTED) {

            }
        }
    }

    private void initWifiManager() {
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    private void registerStateReceiver() {
        try {
            this.stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Each broadcast gets its own thread, so several state checks can overlap.
                    Thread workThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            onStateChanged(intent);
                        }
                    });
                    workThread.start();
                }
            };
            IntentFilter filter = new IntentFilter(android.net.wifi.WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            this.context.registerReceiver(this.stateReceiver, filter);
        } catch (Exception e) {

        }
    }

    private synchronized void onConnected() {
        // A late success, after the timeout or a reset has cleared the flag, is ignored.
        if (!reconnectPending) return;
        resetState();
        // cancelled is checked after resetState, so a released connector still cleans up but
        // reports nothing.
        if (cancelled) return;
        sendResult(2, null);
    }

    private synchronized void onFailed() {
        resetState();
        if (cancelled) return;
        sendError(1, "NOT_CORRECT_WIFI_CONNECTED",
                context.getString(R.string.at_sdcard_network_error));
    }

    private void unregisterStateReceiver() {
        try {
            if (this.stateReceiver != null) {
                this.context.unregisterReceiver(this.stateReceiver);
            }
        } catch (Exception e) {

        }
    }

    public void connect(ScanResult result, String password) {
        cancelled = false;
        this.targetScan = result;
        this.password = password;

        WifiUtil.saveTargetSsid(context, result.SSID);
        int flag = WifiConnectHelper.connect(this.context, this.wifiManager, result, password);
        if (flag == 1) {
            reconnectPending = true;
            handler.postDelayed(timeoutRunnable, 30 * 1000);
            registerStateReceiver();
        } else if (flag == 0) {
            if (!cancelled) {
                onFailed();
            }
        } else if (flag == -1) {
            //-1：出错情况请先尝试开关wifi
            if (!cancelled) {
                // Wi‑Fi is switched off, reassociated and switched back on; the retry 4 s later
                // treats any result of 0 or below as failure.
                this.wifiManager.setWifiEnabled(false);
                this.wifiManager.reassociate();
                this.wifiManager.setWifiEnabled(true);
                handler.postDelayed(connectRunnable, 4 * 1000);
            }
        }
    }


    @Override
    public void release() {
        this.cancelled = true;
        // The posted retry is removed first, then resetState clears the timeout and the receiver.
        handler.removeCallbacks(connectRunnable);
        resetState();
    }

    public void resetState() {
        this.reconnectPending = false;
        this.retryCount = 0;
        handler.removeCallbacks(timeoutRunnable);
        unregisterStateReceiver();
    }

    @Override
    public void initialize() {
        super.initialize();
        initWifiManager();
    }
}
