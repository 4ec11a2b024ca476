/*
 * Connects the phone to a wifi network by SSID. It turns wifi on at construction, starts a scan
 * with a receiver registered for scan results, and on the first result set looks up the SSID and
 * asks WifiUtil to connect. Three cases are reported as error code 2: the SSID is not found, the
 * connect call fails, or no clearWaiting call comes within 30 seconds of a started connect. The
 * receiver callback runs the lookup on a background task, and scanHandled limits handling to the
 * first broadcast after each startScan.
 */
package me.velvofen.sdcard.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.solsator.sdk.task.BackgroundTask;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;
import com.solsator.sdk.util.WifiUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiScanPresenter extends BasePresenter {

    private WifiManager wifiManager;
    private boolean scanHandled;
    private boolean waitingConnect;
    private BroadcastReceiver scanReceiver;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(waitingConnect){
              notifyFailure();
            }
        }
    };

    public WifiScanPresenter(Context context, WeakHandler handler) {
        super(context, handler);
        enableWifi();
    }

    private void connectToSsid(Context context, final String ssid) {
        WifiManager wifiManager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Later broadcasts from the same scan are ignored once one has been handled.
        if(scanHandled)return;
        unregisterScanReceiver();
        List<ScanResult> list = wifiManager.getScanResults();
        scanHandled=true;
        ScanResult result = WifiUtil.findResult(list, ssid);
        if(result!=null){
            List<ScanResult> filtered = new ArrayList();
            filtered.add(result);
            if(WifiUtil.connect(context, filtered)){
                waitingConnect = true;
                // The caller clears waitingConnect with clearWaiting once connected; otherwise
                // this timeout reports failure.
                handler.postDelayed(timeoutRunnable, 30 * 1000);
                return;
            }
        }
        // Reached when the SSID is not in the results or WifiUtil.connect returned false.
        notifyFailure();
    }

    private void enableWifi() {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);
        }
    }

    private void notifyFailure(){
        // Clearing the flag first keeps a pending timeout from reporting failure a second time.
        clearWaiting();
        sendError(2, null, null);
    }

    private void unregisterScanReceiver() {
        try {
            // scanReceiver is not cleared after unregistering, so a second unregister throws, and
            // the exception is caught here.
            if(scanReceiver!=null)
                context.unregisterReceiver(scanReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startScan(final String ssid) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        unregisterScanReceiver();
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                BackgroundTask task = new BackgroundTask(new Runnable() {
                    @Override
                    public void run() {
                        connectToSsid(context, ssid);
                    }
                }, 1);
                task.execute();
            }
        };
        try {context.registerReceiver(scanReceiver,filter);} catch (Exception e) {e.printStackTrace();}
        // Reset after registering so that the coming scan-results broadcast is handled.
        scanHandled=false;
        wifiManager.startScan();
    }

    @Override
    public void release() {
        // Removes a pending timeout so that no error is sent after release.
        handler.removeCallbacks(timeoutRunnable);
        unregisterScanReceiver();
    }

    public void scanAndConnect(String ssid){
       startScan(ssid);
    }

    public void clearWaiting(){
        waitingConnect=false;
    }
}
