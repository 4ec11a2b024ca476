/*
 * Runs repeated Wi‑Fi scans for the connect screen and checks a chosen network before handing it
 * on. Each scan pass keeps the strongest result per SSID, sorts the list by name and publishes it
 * through the listener on the UI thread. submitResult reads the security type from the result's
 * capabilities and the password from the listener. It passes the result to onResultFound only when
 * checkPassword accepts it. The context must be an Activity, because it is cast for UI work and
 * for closing the screen.
 */
package me.velvofen.sdcard.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.util.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.velvofen.R;
import me.velvofen.sdcard.wifi.WifiScanListener;

/**
 * 扫描wifi，完成过滤选择，checkWifiEnabled
 */
public class WifiScanner extends HandlerHolder {

    /**
     * Runs a continuous scan loop. Each results broadcast that arrives while no earlier one is
     * still being handled is handled on a new thread, which
     * publishes the results, waits 2 s and starts the next scan. This continues until the receiver
     * is unregistered.
     */
    private final Context context;
    private WifiManager wifiManager;
    private BroadcastReceiver scanReceiver;
    private Thread scanThread;

    /**
     * Holds a copy of the latest sorted list and is written from the scan thread.
     */
    private List<ScanResult> scanResults = null;
    private final WifiScanListener listener;
    /**
     * Set by parseSecurity: 0 open, 1 WEP, 3 WPA, 4 WPA2.
     */
    private int securityType;
    private String password;

    private String selectedSsid;

    private ArrayList<Integer> channelFrequencies = new ArrayList<Integer>(Arrays.asList(0,
            2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484));


    public WifiScanner(Context context, WifiScanListener listener) {
        this.context = context;
        this.listener = listener;
        initWifiManager();
    }


    /**
     * 去重，只保留信号最强的相同SSID
     */
    private List<ScanResult> dedupeBySsid(List<ScanResult> results) {
        HashMap<String, ScanResult> dedupeMap = new HashMap<String, ScanResult>();
        for (ScanResult result : results) {
            String SSID = result.SSID;
            if (TextUtils.isEmpty(SSID)) {
                //ignored
                continue;
            }
            ScanResult prevScan = dedupeMap.get(SSID);
            // Levels are in dBm, so -40 replaces -70; on a tie the first result seen is kept.
            if (prevScan == null || result.level > prevScan.level) {
                dedupeMap.put(SSID, result);
            }
        }
        List<ScanResult> dedupedResults = new ArrayList<ScanResult>();
        // HashMap order is unspecified, which is why scanAndSort sorts the returned list.
        for (String SSID : dedupeMap.keySet()) {
            dedupedResults.add(dedupeMap.get(SSID));
        }

        return dedupedResults;
    }

    private void scanAndSort(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 扫描得到的结果
        final List<ScanResult> scanResults_list = wifiManager.getScanResults();
        // SSID相同的只保留信号最强的结果
        final List<ScanResult> sortedList = dedupeBySsid(scanResults_list);
        // 排序：按SSID字母排序
        Collections.sort(sortedList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ScanResult s1 = (ScanResult) o1;
                ScanResult s2 = (ScanResult) o2;
                // The comparison ignores case, so "velvofen" and "Velvofen" sort together.
                return s1.SSID.toLowerCase().compareTo(s2.SSID.toLowerCase());
            }
        });

        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                publishResults(sortedList);
            }
        });

        // 找到列表
        if (this.scanResults == null) {
            this.scanResults = new ArrayList<ScanResult>();
        } else {
            // The list object is cleared and refilled in place rather than replaced.
            this.scanResults.clear();
        }
        this.scanResults.addAll(sortedList);

        try {
            // While this wait holds the worker thread alive, onReceive skips any results broadcast
            // that arrives.
            Thread.sleep(2 * 1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.wifiManager.startScan();
    }

    private void parseSecurity(ScanResult result) {
        String capabilities = result.capabilities;

        int type;
        // WPA2 is tested before WPA because any capabilities string containing WPA2 also contains
        // WPA; "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 4.
        if (capabilities.contains("WPA2")) {
            type = 4;
        } else if (capabilities.contains("WPA")) {
            type = 3;
        } else if (capabilities.contains("WEP")) {
            type = 1;
        } else {
            type = 0;
        }
        this.securityType = type;
        // The password is captured here, so checkPassword validates the value present at submit
        // time.
        this.password = this.listener.getPassword();
    }

    private boolean checkPassword() {
        String password = this.password;
        int length = password.length();
        // The empty check comes first, so a blank key on any secured network shows the input
        // prompt rather than a format message.
        if (securityType != 0 && password.equalsIgnoreCase("")) {
            DialogUtil.showAlert(this.context, context.getString(R.string.please_input_password));
            return false;
        } else if (securityType == 1 && (!password.matches("^[0-9A-Fa-f]+$") || length != 5) && length != 13 && (!password.matches("^[0-9A-Fa-f]+$") || length != 10) && length != 26) {
            DialogUtil.showAlert(this.context, context.getString(R.string.connect_wifi_wep_key_with_digits));
            return false;
        } else if (securityType == 3 && length < 8) {
            DialogUtil.showAlert(this.context, context.getString(R.string.connect_wifi_wpa_must_with_eghit_characters));
            return false;
        } else if (securityType == 4 && length < 8) {
            DialogUtil.showAlert(this.context, context.getString(R.string.connect_wifi_wpa2_must_with_eghit_characters));
            return false;
        } else {
            return true;
        }
    }

    private void initWifiManager() {
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void checkWifiEnabled(final Context context) {

        // When Wi‑Fi is already enabled, no dialog is shown.
        if (wifiManager.isWifiEnabled()) {
            return;
        }
        // Cancel dismisses the dialog and finishes the Activity passed in; confirm dismisses it
        // and switches Wi‑Fi on.
        DialogUtil.showCustomDialog(context, context.getString(R.string.connect_wifi_dialog_title_point_out),
                context.getString(R.string.at_sdcard_connect_wlan_disable),
                context.getString(R.string.cancel),
                context.getString(R.string.yes),
                new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                        DialogUtil.dismiss();
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onConfirm() {
                        DialogUtil.dismiss();
                        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        wifi.setWifiEnabled(true);
                    }
                }, false, true);
    }

    public void selectSecurity(ScanResult result) {
        this.listener.onError(result.capabilities);
    }

    public void setSelectedSsid(String ssid) {
        this.selectedSsid = ssid;
    }

    public void publishResults(List<ScanResult> items) {
        this.listener.onScanResults(items);
    }

    public void startScanning() {
        // 创建IntentFilter
        IntentFilter mIntentFilterPause = new IntentFilter();
        mIntentFilterPause.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // A receiver from an earlier start is unregistered first, so only one stays registered.
        stopScanning();
        // 注册广播接收者
        // 实现onReceive（）方法，针对接收到的Intent进行处理

        this.scanReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context ctx, Intent intent) {
                // A broadcast starts a new thread only when the previous one has finished, so at
                // most one thread runs and release interrupts it.
                if (scanThread != null && scanThread.isAlive()) {
                    return;
                }
                scanThread = new Thread(new Runnable() {
                    public void run() {
                        scanAndSort(ctx);
                    }
                });
                scanThread.start();
            }
        };

        try {
            // Registration errors are swallowed, and the first startScan below still runs.
            this.context.registerReceiver(this.scanReceiver, mIntentFilterPause);
        } catch (Exception e) {

        }

        // The broadcast from this scan starts the first pass of the loop.
        this.wifiManager.startScan();
    }

    public void submitResult(ScanResult result) {
        this.parseSecurity(result);
        // A failed check has already shown an alert, so nothing further happens.
        if (this.checkPassword()) {
            this.connectTo(result);
        }
    }

    public void stopScanning() {
        try {
            if (this.scanReceiver != null) {
                // Unregistering a receiver that is no longer registered throws
                // IllegalArgumentException, which the catch absorbs, so repeated calls are
                // tolerated.
                this.context.unregisterReceiver(this.scanReceiver);
            }
        } catch (Exception e) {

        }
    }

    public void connectTo(ScanResult result) {
        this.listener.onResultFound(result);
    }

    public String getSelectedSsid() {
        return this.selectedSsid;
    }

    @Override
    public void release() {
        super.release();
        // The receiver goes first so no new scan thread starts; interrupting then cuts short the
        // current thread's 2 s wait.
        stopScanning();
        if (scanThread != null) {
            scanThread.interrupt();
        }
    }
}
