package me.velvofen.app;

import android.os.Environment;

import com.amap.api.maps2d.MapsInitializer;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.broadcast.ReceiverManager;
import com.solsator.sdk.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, which creates this class in place of VelvofenApp: the image
 * pipeline's SoLoader reads ApplicationInfo.nativeLibraryDir, which a device sets and Robolectric
 * leaves null, and finds the pipeline's native libraries there; external storage is mounted, as on
 * a device. This host has no network, so the map SDK is told not to fetch its tiles. Each test's app starts as in a new process. The app
 * itself runs unchanged.
 */
public class TestVelvofenApp extends VelvofenApp {
    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        // As a device's installer unpacks the app's native libraries there: the pipeline's, built
        // for this host (stubs/native), from the JVM's library path.
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            for (String name : new String[] {"imagepipeline", "native-imagetranscoder"}) {
                File lib = new File(dir, System.mapLibraryName(name));
                try {
                    if (lib.isFile()) {
                        Files.copy(lib.toPath(), new File(libs, lib.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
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
