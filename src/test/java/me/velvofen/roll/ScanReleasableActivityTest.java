/*
 * A backed-up photo is planted in the local photo store, and then the clean button on
 * BackupActivity is clicked. The test builds the ScanReleasableActivity that the button starts and
 * runs the ScanReleasableService that screen asked for. It then follows the screen's hand-off to
 * ScanResultActivity, whose texts must name the releasable size and a count of one image.
 * backedUpPhoto is shared with ScanResultActivityTest.
 */
package me.velvofen.roll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.format.Formatter;

import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.cache.PhotoCache;
import me.velvofen.sdcard.CardWifi;
import me.velvofen.service.ScanReleasableService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanReleasableActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudAccount account;

    @After
    public void tearDown() {
        if (account != null) account.stop();
    }

    @Test
    public void findsTheBackedUpPhotoThatCanBeReleased() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account = new CloudAccount(tmp.newFolder("server"), "free@example.com");
        // The image sits in the temporary folder, not in the camera folder.
        Photo photo = backedUpPhoto(app, CardWifi.jpeg(tmp.getRoot(), "a.jpg"));

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class))
                .setup().get();
        backup.findViewById(R.id.tv_backup_clean_btn).performClick();
        Intent scan = shadowOf(backup).getNextStartedActivity();
        assertEquals(ScanReleasableActivity.class.getName(), scan.getComponent().getClassName());
        ScanReleasableActivity scanning = Robolectric.buildActivity(ScanReleasableActivity.class, scan).setup().get();

        // The host runs the scan service the screen starts.
        Intent service = CloudAccount.startedService(ScanReleasableService.class);
        // The host doesn't run services, so the service is created and given a single start with
        // flags 0 and startId 1.
        Robolectric.buildService(ScanReleasableService.class, service).create().startCommand(0, 1);
        // peek leaves the intent in the queue, so getNextStartedActivity below still receives it.
        CardWifi.await(() -> shadowOf(scanning).peekNextStartedActivity() != null);
        Intent result = shadowOf(scanning).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        // The scan screen closes itself once it has handed off to the result screen.
        assertTrue(scanning.isFinishing());

        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        // The photo's size is counted in kilobytes, so multiplying by 1024 gives the bytes that
        // formatFileSize expects; for example, 3 gives 3072 bytes.
        String size = Formatter.formatFileSize(app, photo.getSize() * 1024L);
        assertTrue(StartApp.texts(screen).contains(app.getString(R.string.at_release_btn_release_all_android, size)));
        assertTrue(StartApp.texts(screen).contains(app.getString(R.string.at_release_result_only_image, 1)));
    }

    /** A photo of the phone that the upload service has backed up. */
    static Photo backedUpPhoto(Application app, File file) throws Exception {
        Photo photo = MediaStoreUtils.buildImportedPhoto(file.getPath(), 0);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        // Inserts the photo's row into the local store, which the sync update below then finds by
        // cloud key.
        PhotoStore.insertPhotoBatches(app, photos);
        // Sets the sync value of the row to 1, found by its cloud key.
        PhotoStore.updateIndexSync(app, photo.getCloudKey(), 1);
        // The photo cache picks up the insert later, so the helper waits until it counts at least
        // one photo.
        CardWifi.await(() -> PhotoCache.getInstance().getCount() > 0);
        return photo;
    }
}
