package me.velvofen.app;

import android.os.Environment;

import com.amap.api.maps2d.MapsInitializer;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.broadcast.ReceiverManager;
import com.solsator.sdk.util.PreferenceUtil;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, which creates this class in place of VelvofenApp: the image
 * pipeline's SoLoader reads ApplicationInfo.nativeLibraryDir, which a device sets and Robolectric
 * leaves null, and external storage is mounted, as on a device. This host has no network, so the
 * map SDK is told not to fetch its tiles. Each test's app starts as in a new process. The app
 * itself runs unchanged.
 */
public class TestVelvofenApp extends VelvofenApp {
    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MapsInitializer.setNetworkEnable(false);
        // A device starts the app in a new process; the tests of one JVM share one. What the SDK
        // keeps process-wide starts over, so it sets up again for this app.
        SolsatorSdk.resetInitialized();
        ReflectionHelpers.setStaticField(ReceiverManager.class, "started", false);
        SolsatorSdk.appContext = this;
        PreferenceUtil.globalPrefs = getSharedPreferences("preferences_global_key", MODE_PRIVATE);
        super.onCreate();
    }
}
