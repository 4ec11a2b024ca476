/*
 * A single scenario walks the backup screens against the local server and signed-in user that
 * CloudAccount sets up. Two images are planted through DeviceMediaStore, one in the camera folder
 * and one in a sibling album. The network helper switches the active network, first to mobile data
 * to get the waiting-for-Wi-Fi text and then to Wi-Fi for the upload. Each screen is built from
 * the intent the previous one started, taken from its shadow, so the clicks must run in this
 * order. Services are not run by the host, so the test finds the requested upload start and runs
 * it by hand.
 */
package me.velvofen.roll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.solsator.sdk.model.SyncPhoto;
import com.solsator.sdk.util.MediaStoreUtils;
import com.solsator.sdk.util.PreferenceUtil;

import java.io.File;
import java.util.List;

import me.velvofen.R;
import me.velvofen.app.VelvofenLauncher;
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
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept as a field so that tearDown can stop the server and clear its system property even when
     * the test fails partway.
     */
    private CloudAccount account;

    @After
    public void tearDown() {
        // A null account means the test failed before the constructor finished, and there is
        // nothing to stop.
        if (account != null) account.stop();
    }

    /**
     * Makes the given ConnectivityManager type the active network, connected and available.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * On mobile data the camera roll's photo waits for Wi-Fi; on Wi-Fi, turning auto upload on
     * backs it up with the album chosen for auto upload, and a new start asks for auto upload again.
     */
    @Test
    public void backsUpTheCameraRollAndTheChosenAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account = new CloudAccount(tmp.newFolder("server"), "roll@example.com");
        // This replaces the Wi-Fi network that the CloudAccount constructor made active, so the
        // first import has to wait.
        network(ConnectivityManager.TYPE_MOBILE);

        // A photo the phone's camera made, in the camera folder the media store lists, and one in
        // another album.
        CardWifi.mountStorage();
        File dir = new File(MediaStoreUtils.getCameraRollDir());
        dir.mkdirs();
        File shot = CardWifi.jpeg(dir, "IMG_20260101_120000.jpg");
        // Trips lies beside the camera folder, which gives the album screen a second folder to
        // offer.
        File trips = new File(dir.getParentFile(), "Trips");
        trips.mkdirs();
        // install clears the list left by earlier tests, so the store lists exactly these two
        // images.
        DeviceMediaStore.install(shot, CardWifi.jpeg(trips, "beach.jpg"));

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class))
                .setup().get();
        backup.findViewById(R.id.rl_backup_goto_camera_roll).performClick();
        // getNextStartedActivity takes the intent off the queue, and that intent builds the real
        // next screen.
        Intent next = shadowOf(backup).getNextStartedActivity();
        assertEquals(CameraRollActivity.class.getName(), next.getComponent().getClassName());
        CameraRollActivity roll = Robolectric.buildActivity(CameraRollActivity.class, next).setup().get();
        // The import button is only clicked once the screen has enabled it.
        CardWifi.await(() -> roll.findViewById(R.id.btn_camera_roll_import).isEnabled());
        roll.findViewById(R.id.btn_camera_roll_import).performClick();
        CardWifi.await(() -> roll.isFinishing());
        // Runs the work the finishing screen posted before the backup screen is built again.
        shadowOf(Looper.getMainLooper()).idle();
        // A new BackupActivity reads the state that the import left; the text with a count of 1
        // says one photo waits for Wi-Fi.
        backup = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class)).setup().get();
        assertEquals(app.getString(R.string.upload_no_wifi, 1),
                ((TextView) backup.findViewById(R.id.tv_backup_progress)).getText().toString());

        // On Wi-Fi, auto upload is turned on and an album chosen for it.
        network(ConnectivityManager.TYPE_WIFI);
        ((SwitchCompat) backup.findViewById(R.id.sw_backup_auto_upload)).setChecked(true);
        // Lets the switch's posted work run before the album choice opens.
        shadowOf(Looper.getMainLooper()).idle();
        backup.findViewById(R.id.tv_backup_goto_auto_upload).performClick();
        AutoUploadActivity albums = Robolectric.buildActivity(AutoUploadActivity.class,
                shadowOf(backup).getNextStartedActivity()).setup().get();
        ListView list = albums.findViewById(R.id.upload_dir);
        // Two entries are expected, one for each folder that holds an image.
        CardWifi.await(() -> list.getCount() == 2);
        // Clicks the entry at position 1, the one whose choice the library check below depends on.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        albums.onBackPressed();

        // The host starts the upload service the app asks for.
        Intent service = CloudAccount.startedService(MediaUploadService.class);
        assertNotNull(service);
        // The host never runs services on its own, so this creates the service and gives it one
        // start with startId 1.
        Robolectric.buildService(MediaUploadService.class, service).create().startCommand(0, 1);
        // Two items on the server means both the camera roll photo and the chosen album's photo
        // were uploaded.
        CardWifi.await(() -> account.library().size() == 2);
        List<SyncPhoto> library = account.library();
        assertEquals(2, library.size());

        // A new start of the signed-in app, after the starts asked so far.
        PreferenceUtil.putString("guide_first_in_string", "1.0");
        // Empties the queue of earlier starts, so the assertion below only sees what the launcher
        // asks for.
        CloudAccount.startedService(MediaUploadService.class);
        Robolectric.buildActivity(VelvofenLauncher.class).setup();
        assertNotNull(CloudAccount.startedService(MediaUploadService.class));
    }
}
