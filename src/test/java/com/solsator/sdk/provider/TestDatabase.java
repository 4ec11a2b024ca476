package com.solsator.sdk.provider;

import android.app.Application;

import com.solsator.sdk.provider.db.VelvoFenProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Registers the provider under the authority the manifest declares, the way the app starts it.
 */
public final class TestDatabase {

    public static final String AUTHORITY = "me.velvofen";

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // SoLoader, which the SDK's image setup starts, needs a native library folder.
        File libs = new File(app.getFilesDir(), "lib");
        libs.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        Robolectric.buildContentProvider(VelvoFenProvider.class).create(AUTHORITY);
        return app;
    }
}
