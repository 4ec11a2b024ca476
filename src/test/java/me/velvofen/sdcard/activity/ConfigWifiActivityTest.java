package me.velvofen.sdcard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Collections;

import me.velvofen.R;
import me.velvofen.sdcard.CardWifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class ConfigWifiActivityTest {
    /** The card's network goes out of reach: the next scan finds nothing and the list says it is searching. */
    @Test
    public void aScanThatFindsNoNetworkShowsTheSearchAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("velvofen-card", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412)));
        ConfigWifiActivity screen = Robolectric.buildActivity(ConfigWifiActivity.class,
                new Intent(app, ConfigWifiActivity.class)).setup().get();
        // The host's Wi-Fi reports each scan's end as the phone does.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        CardWifi.await(() -> screen.mNetworkSpinner.getSelectedItem() instanceof ScanResult);

        shadowOf(wifi).setScanResults(Collections.emptyList());
        // The scanner waits 2 s between scans before it takes the next broadcast.
        Thread.sleep(2500);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        CardWifi.await(() -> app.getString(R.string.connect_wifi_searching).equals(screen.mNetworkSpinner.getSelectedItem()));
        assertEquals(1, screen.mNetworkSpinner.getCount());
    }
}
