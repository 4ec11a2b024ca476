package me.velvofen.app;

import java.io.File;

/**
 * The host's part under Robolectric, which creates this class in place of VelvofenApp: the image
 * pipeline's SoLoader reads ApplicationInfo.nativeLibraryDir, which a device sets and Robolectric
 * leaves null. It gets an empty folder before the app starts; the app itself runs unchanged.
 */
public class TestVelvofenApp extends VelvofenApp {
    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        super.onCreate();
    }
}
