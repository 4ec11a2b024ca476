package com.solsator.sdk.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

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
}
