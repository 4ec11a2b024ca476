package com.solsator.sdk.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.io.IOException;

import me.velvofen.sdcard.CardWifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The disks the app may keep photos on, as the camera screen collects them on its start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilTest {

    @Test
    public void aRemovableCardJoinsTheMountPaths() {
        // A phone with its shared storage and a removable SD card.
        File primary = ShadowEnvironment.addExternalDir("primary");
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        File card = ShadowEnvironment.addExternalDir("card");
        CardWifi.mountStorage();

        StorageUtil.collectExternalDirs(RuntimeEnvironment.getApplication());

        String paths = StorageUtil.getMountPaths().toString();
        assertTrue(paths, paths.contains(card.getAbsolutePath()));
    }

    @Test
    public void anExternalCacheThatCannotBeMadeFallsBackToTheInternalOne() throws IOException {
        File primary = ShadowEnvironment.addExternalDir("primary");
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        CardWifi.mountStorage();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file stands where the app's folder under Android/data should be.
        File data = new File(primary, "Android/data");
        assertTrue(data.mkdirs() && new File(data, app.getPackageName()).createNewFile());

        File cache = StorageUtil.getCacheDir(app);

        assertTrue(cache.getPath(), cache.isDirectory());
    }
}
