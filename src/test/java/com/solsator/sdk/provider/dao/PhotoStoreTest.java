/*
 * Exercises PhotoStore and TransferDao on the provider's database, which TestDatabase starts
 * before each test; a photo inserted with its record gets a transfer row under the same cloud key.
 * Tests read both back, take pending transfers one at a time in the order the store gives them,
 * and reset a photo's sync state so its upload is queued again.
 */
package com.solsator.sdk.provider.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solsator.sdk.provider.TestDatabase;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Transfer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestDatabase.start();
    }

    /**
     * Each photo gets a cloud key, a source and a type, and date 86400.
     */
    private static Photo photo(String key, String from, int type) {
        Photo photo = new Photo();
        photo.setCloudKey(key);
        photo.setFrom(from);
        photo.setType(type);
        photo.setDate(86400);
        return photo;
    }

    @Test
    public void insertedPhotoReadsBackWithItsUploadRecord() {
        Photo photo = photo("u/2024/a.jpg", "camera", 0);
        photo.setLatitude("30.1");
        photo.setSize(2048);
        photo.setFav(1);
        photo.setImageWidth(640);
        photo.setImageHeight(480);
        // Returns 1 for the one photo inserted, and adds its transfer row.
        assertEquals(1, PhotoStore.insertPhotoWithRecord(context, photo));

        Photo read = PhotoStore.queryByCloudKey(context, "u/2024/a.jpg");
        // The name is never set above; it comes out as the last part of the cloud key, "a.jpg".
        assertEquals("a.jpg", read.getName());
        assertEquals("camera", read.getFrom());
        assertEquals("30.1", read.latitude);
        assertEquals(2048, read.getSize());
        assertEquals(86400, read.getDate());
        // getFav returns a boxed value, hence the cast.
        assertEquals(1, (int) read.getFav());
        assertEquals(640, read.getImageWidth());
        assertEquals(480, read.getImageHeight());

        Transfer transfer = TransferDao.findByCloudKey(context, TransferDao.transferUri, "u/2024/a.jpg");
        // The new transfer row starts at status 0.
        assertEquals(0, transfer.status);

        // Removing by cloud key deletes both the photo and its transfer row.
        assertEquals(1, PhotoStore.removeByCloudKey(context, "u/2024/a.jpg"));
        assertNull(PhotoStore.queryByCloudKey(context, "u/2024/a.jpg"));
        assertNull(TransferDao.findByCloudKey(context, TransferDao.transferUri, "u/2024/a.jpg"));
    }

    @Test
    public void uploadsRunInWeightOrder() {
        // Inserted as import/type 2, import/type 0, camera/type 3 and words/type 0; they come out
        // as words, raw, imported, video.
        PhotoStore.insertPhotoBatches(context, new ArrayList<>(Arrays.asList(
                photo("u/video", "import", 2),
                photo("u/imported", "import", 0),
                photo("u/raw", "camera", 3),
                photo("u/words", "words", 0))));

        String[] expected = {"u/words", "u/raw", "u/imported", "u/video"};
        for (String key : expected) {
            Transfer next = TransferDao.findNextPending(context, TransferDao.transferUri);
            assertEquals(key, next.cloudKey);
            // Marking each transfer finished is what lets findNextPending move to the next; after
            // all four, nothing is pending.
            TransferDao.updateStatusByCloudKey(context, TransferDao.transferUri, key, Transfer.STATUS_FINISH);
        }
        assertNull(TransferDao.findNextPending(context, TransferDao.transferUri));
    }

    @Test
    public void resettingSyncStateRequeuesTheUpload() {
        PhotoStore.insertPhotoWithRecord(context, photo("u/a", "camera", 0));
        TransferDao.updateStatusByCloudKey(context, TransferDao.transferUri, "u/a", Transfer.STATUS_FAIL);
        // Before the reset the transfer has failed and indexSync is 1.
        PhotoStore.updateIndexSync(context, "u/a", 1);

        // Setting sync state 0 changes one row, sets indexSync back to 0 and puts the transfer
        // back to STATUS_LOADING.
        assertEquals(1, PhotoStore.updateSyncState(context, "u/a", 0));

        assertEquals(0, (int) PhotoStore.queryByCloudKey(context, "u/a").getIndexSync());
        assertEquals(Transfer.STATUS_LOADING,
                TransferDao.findByCloudKey(context, TransferDao.transferUri, "u/a").status);
    }
}
