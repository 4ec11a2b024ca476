package me.velvofen.roll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solsator.sdk.model.SyncPhoto;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.util.List;

import me.velvofen.R;
import me.velvofen.sdcard.CardWifi;
import me.velvofen.service.MediaUploadService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudAccount account;

    @After
    public void tearDown() {
        if (account != null) account.stop();
    }

    @Test
    public void backsUpAPhotoOfTheCameraRoll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account = new CloudAccount(tmp.newFolder("server"), "roll@example.com");

        // A photo the phone's camera made, in the camera folder the media store lists.
        CardWifi.mountStorage();
        File dir = new File(MediaStoreUtils.getCameraRollDir());
        dir.mkdirs();
        File shot = CardWifi.jpeg(dir, "IMG_20260101_120000.jpg");
        DeviceMediaStore.install(shot);

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class))
                .setup().get();
        backup.findViewById(R.id.rl_backup_goto_camera_roll).performClick();
        Intent next = shadowOf(backup).getNextStartedActivity();
        assertEquals(CameraRollActivity.class.getName(), next.getComponent().getClassName());
        CameraRollActivity roll = Robolectric.buildActivity(CameraRollActivity.class, next).setup().get();
        CardWifi.await(() -> roll.findViewById(R.id.btn_camera_roll_import).isEnabled());
        roll.findViewById(R.id.btn_camera_roll_import).performClick();

        // The host starts the upload service the app asks for.
        CardWifi.await(() -> roll.isFinishing());
        Intent service = CloudAccount.startedService(MediaUploadService.class);
        assertNotNull(service);
        Robolectric.buildService(MediaUploadService.class, service).create().startCommand(0, 1);

        CardWifi.await(() -> account.library().size() > 0);
        List<SyncPhoto> library = account.library();
        assertEquals(1, library.size());
        assertEquals((Object) (int) shot.length(), library.get(0).getSize());
    }
}
