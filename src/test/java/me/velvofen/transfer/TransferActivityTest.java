/*
 * Checks, under Robolectric, that a photo placed in both the photo store and the transfer table's
 * sync list shows on TransferActivity as a download. The test writes a JPEG into a temporary
 * folder and queues it. It then opens the screen and waits until the photo's formatted date is
 * among the screen's texts before it looks for the downloading label.
 */
package me.velvofen.transfer;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.MediaStoreUtils;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.StartApp;
import me.velvofen.edit.util.FormatUtils;
import me.velvofen.sdcard.CardWifi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsAQueuedDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A photo of the library that the photo browser queued for saving to the phone.
        Photo photo = MediaStoreUtils.buildImportedPhoto(CardWifi.jpeg(tmp.getRoot(), "a.jpg").getPath(), 0);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        // The photo is written to the photo store before it is added to the transfer table. The
        // same object is passed to both calls.
        PhotoStore.insertPhotoBatches(app, photos);
        // Asserting here makes a failed queue insert fail at this line, not later in the screen
        // checks.
        assertTrue(TransferDao.insertPhoto(app, TransferDao.syncUri, photo));

        // setup() takes the activity through create, start and resume, so the screen builds its
        // list as it would when shown.
        TransferActivity screen = Robolectric.buildActivity(TransferActivity.class,
                new Intent(app, TransferActivity.class)).setup().get();
        // getDate is in seconds, so it is multiplied by 1000L into milliseconds, as a long, before
        // formatting. The test polls because the list can fill in after setup returns.
        CardWifi.await(() -> StartApp.texts(screen).contains(FormatUtils.formatDate(photo.getDate() * 1000L)));
        // This is checked only after the row has appeared, so a missing label means the row was
        // not shown as a download.
        assertTrue(StartApp.texts(screen).contains(app.getString(R.string.upload_and_download_downloading)));
    }
}
