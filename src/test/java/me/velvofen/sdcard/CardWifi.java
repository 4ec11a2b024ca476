package me.velvofen.sdcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.b.card.CardStandIn;
import com.b.xml.DeviceClient;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test help for the card's screens: starts the card stand-in over a folder of small JPEGs and puts
 * the phone on the card's Wi-Fi (gateway and DNS 127.0.0.1), as DeviceClientTest does.
 */
public final class CardWifi {
    private CardWifi() {
    }

    public static CardStandIn start(File photos) throws IOException {
        mountStorage();
        CardStandIn card = new CardStandIn(photos, 0);
        DeviceClient.deviceAddress = "127.0.0.1:" + card.getPort();
        DeviceClient.macUnknown = true;
        DeviceClient.cachedMac = null;
        join(DeviceClient.getInstance(RuntimeEnvironment.getApplication()).getContext());
        join(RuntimeEnvironment.getApplication());
        return card;
    }

    /**
     * A phone's shared storage is mounted; the app keeps the card's photos there. StorageUtil reads
     * the mount once a process, and Robolectric's start has it unmounted, so its reading is dropped.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (String name : new String[] {"primaryPath", "mountPaths"}) {
                Field field = StorageUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void join(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first
        dhcp.dns1 = dhcp.gateway;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    public static File jpeg(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // Noise over red keeps the file over a kilobyte, the unit the app counts sizes in.
        Random random = new Random(name.hashCode());
        int[] pixels = new int[48 * 48];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.RED ^ (random.nextInt() & 0x3f3f3f);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 48, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Idles the main looper until done holds, for at most 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor lets the clock reach the next frame, which lays out lists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
