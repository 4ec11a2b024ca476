package me.velvofen.sdcard.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the phone to a scanned network with the password the user typed.
 */
public class WifiConnectHelper {

    /**
     * 1 when joining started (the outcome comes as a supplicant state broadcast), 0 when it
     * could not start, -1 when Wi-Fi refused the network, which switching Wi-Fi off and on may
     * cure.
     */
    public static int connect(Context context, WifiManager wifiManager, ScanResult result, String password) {
        if (wifiManager == null || result == null) {
            return 0;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + result.SSID + "\"";
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        String key = password == null ? "" : password;
        if (capabilities.contains("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // 10 or 26 hex digits are a raw key; anything else is ASCII and goes in quotes.
            boolean hex = key.matches("^[0-9A-Fa-f]+$") && (key.length() == 10 || key.length() == 26);
            config.wepKeys[0] = hex ? key : "\"" + key + "\"";
            config.wepTxKeyIndex = 0;
        } else if (capabilities.contains("WPA")) {
            config.preSharedKey = "\"" + key + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // A network saved before under the same name would keep its old password.
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration old : saved) {
                if (config.SSID.equals(old.SSID)) {
                    wifiManager.removeNetwork(old.networkId);
                }
            }
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            return -1;
        }
        return wifiManager.enableNetwork(networkId, true) ? 1 : 0;
    }
}
