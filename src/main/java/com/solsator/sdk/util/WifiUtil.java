package com.solsator.sdk.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * The phone's Wi-Fi connection: which network it is on, and joining a network it can join
 * without a password.
 */
public class WifiUtil {

    private static final String KEY_TARGET_SSID = "wifi_target_ssid";

    public static String getCurrentSsid(Context context) {
        return getConnectedSsid((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * The SSID without the quotes that WifiInfo puts around it; null when not connected.
     */
    public static String getConnectedSsid(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return null;
        }
        return unquote(info.getSSID());
    }

    public static SupplicantState getSupplicantState(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getSupplicantState();
    }

    /**
     * Remembers the network the user asked to join.
     */
    public static void saveTargetSsid(Context context, String ssid) {
        PreferenceStore.putString(KEY_TARGET_SSID, ssid);
    }

    public static ScanResult findResult(List<ScanResult> results, String ssid) {
        if (results == null) {
            return null;
        }
        for (ScanResult result : results) {
            if (TextUtils.equals(result.SSID, ssid)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Starts joining the first of the networks that the phone has saved, or that is open.
     * True when a join was started; the outcome comes as a supplicant state broadcast.
     */
    public static boolean connect(Context context, List<ScanResult> results) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        for (ScanResult result : results) {
            int networkId = -1;
            if (saved != null) {
                for (WifiConfiguration config : saved) {
                    if (TextUtils.equals(unquote(config.SSID), result.SSID)) {
                        networkId = config.networkId;
                        break;
                    }
                }
            }
            if (networkId == -1 && isOpen(result)) {
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = "\"" + result.SSID + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                networkId = wifiManager.addNetwork(config);
            }
            if (networkId != -1 && wifiManager.enableNetwork(networkId, true)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOpen(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        return !capabilities.contains("WEP") && !capabilities.contains("PSK") && !capabilities.contains("EAP");
    }

    private static String unquote(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
