/*
 * ScanResultActivity is built straight from a stored scan list, without a scan being run. The
 * list's first key names no photo, and its second names a backed-up photo. Confirming the release
 * must then end in the failure toast, while the image file stays on disk and the photo's exist
 * column stays 1.
 */
package me.velvofen.roll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.provider.db.PhotosUri;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PreferenceStore;

import java.io.File;
import java.util.Arrays;

import me.velvofen.R;
import me.velvofen.sdcard.CardWifi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudAccount account;

    @After
    public void tearDown() {
        if (account != null) account.stop();
    }

    /** A release that stops at a photo gone since the scan keeps the photo it did not delete. */
    @Test
    public void aStoppedReleaseKeepsThePhotoItDidNotDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account = new CloudAccount(tmp.newFolder("server"), "free@example.com");
        File file = CardWifi.jpeg(tmp.getRoot(), "a.jpg");
        // The same helper as the scan test, so the photo is in the store and the cache before the
        // screen opens.
        Photo photo = ScanReleasableActivityTest.backedUpPhoto(app, file);
        // The scan's list as ScanReleasableService stores it, with a photo deleted since first.
        PreferenceStore.putString("sp_releasable_velvofen_photos", JSON.toJSONString(Arrays.asList("gone", photo.getCloudKey())));

        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class)).setup().get();
        screen.findViewById(R.id.ll_releasable_result_release_velvofen).performClick();
        // DialogUtil keeps the shown dialog in a static field, which is how the confirm button is
        // reached.
        DialogUtil.dialog.findViewById(R.id.material_dialog_confirm).performClick();
        // Waits for the failure toast, which marks the end of the release.
        CardWifi.await(() -> app.getString(R.string.delete_photo_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.isFile());
        // Reads the photo's row from the photos provider by cloud key; try-with-resources closes
        // the cursor.
        try (Cursor row = app.getContentResolver().query(PhotosUri.contentUri, new String[]{"exist"},
                "cloudKey = ?", new String[]{photo.getCloudKey()}, null)) {
            assertTrue(row.moveToFirst());
            // An exist value of 1 shows the row was not marked deleted.
            assertEquals(1, row.getInt(0));
        }
    }
}
