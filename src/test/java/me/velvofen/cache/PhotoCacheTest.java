/*
 * Gives a signed-in user a database with three photos, starts ServerController, and waits until
 * PhotoCache has told the observer it is ready. Each test then changes the store through
 * PhotoStore and waits for one more ready call before reading the cache. The counter ready, raised
 * by the observer, is the state that connects the store changes to the checks.
 */
package me.velvofen.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solsator.sdk.model.User;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.db.VelvoFenProvider;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo cache as a signed-in user's screens use it: ServerController opens the user's
 * database, the loader reads it off the main thread and follows the provider's change
 * notifications, and observers hear each time the cache is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCacheTest {

    private Application app;
    /**
     * Counts ready calls since setUp. awaitReady takes a running total: 1 after setUp, and one
     * more after each store change.
     */
    private int ready;
    private final Callback observer = new Callback() {
        @Override
        public void call() {
            ready++;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setObjectId("cache-user");
        user.setSessionToken("token");
        User.saveData(user);
        // The user_info preference is read only after User.saveData, so the database is opened for
        // the user saved just above.
        VelvoFenProvider.initDatabase(app.getContentResolver(), PreferenceUtil.getString("user_info"));
        // Arguments are key, date, type, indexSync, hidden, size. mid.jpg is uploaded but hidden,
        // and old.mp4 is not yet uploaded; the tests' totals follow from these values.
        insert("u/new.jpg", 3000, 0, 1, 0, 100);
        insert("u/mid.jpg", 2000, 0, 1, 1, 50);
        insert("u/old.mp4", 1000, 2, 0, 0, 400);
        // The observer is registered before the server starts, so the ready call from the first
        // load is counted; otherwise awaitReady(1) would time out.
        PhotoCache.getInstance().addListener(observer);
        ServerController.startServer(app);
        awaitReady(1);
    }

    @After
    public void tearDown() {
        // PhotoCache is a single shared instance, so an observer left behind would keep counting
        // into this test's counter during later tests.
        PhotoCache.getInstance().removeListener(observer);
        ServerController.stopServer(app);
    }

    private void insert(String key, long date, int type, int indexSync, int hidden, int size) {
        Photo photo = new Photo();
        photo.setCloudKey(key);
        photo.setDate(date);
        photo.setType(type);
        photo.setIndexSync(indexSync);
        photo.setHidden(hidden);
        photo.setSize(size);
        PhotoStore.insertPhotoWithRecord(app, photo);
    }

    private void awaitReady(int times) {
        // Idles the main looper so that work posted to it runs, then sleeps so the loader can
        // finish on its own thread. The exact assertEquals also fails if an extra ready call
        // arrives.
        long end = System.currentTimeMillis() + 5000;
        while (ready < times && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(times, ready);
    }

    private static List<String> keys(List<Photo> photos) {
        List<String> keys = new ArrayList<>();
        for (Photo photo : photos) {
            keys.add(photo.getCloudKey());
        }
        return keys;
    }

    @Test
    public void storedPhotosLoadNewestFirstWithCloudTotals() {
        PhotoCache cache = PhotoCache.getInstance();

        assertTrue(cache.isLoaded());
        assertEquals(Arrays.asList("u/new.jpg", "u/mid.jpg", "u/old.mp4"), keys(cache.listAllPhotos()));
        assertEquals(Arrays.asList("u/new.jpg", "u/old.mp4"), keys(cache.listVisible()));
        // uploaded photos only: the hidden one adds its size but is not counted
        assertEquals(1, cache.getRevision());
        // 150 is new.jpg's 100 plus hidden mid.jpg's 50; old.mp4 is not uploaded, so its 400 is
        // left out.
        assertEquals(150, cache.getTotalSize());
    }

    @Test
    public void photosAddedLaterTakeTheirPlaceByDate() {
        // Date 2500 falls between new.jpg (3000) and mid.jpg (2000). indexSync 0 keeps the cloud
        // totals unchanged.
        insert("u/between.jpg", 2500, 0, 0, 0, 10);
        awaitReady(2);
        insert("u/newest.jpg", 4000, 0, 0, 0, 10);
        awaitReady(3);

        assertEquals(Arrays.asList("u/newest.jpg", "u/new.jpg", "u/between.jpg", "u/mid.jpg", "u/old.mp4"),
                keys(PhotoCache.getInstance().listAllPhotos()));
        // 5 includes the hidden mid.jpg, so getCount counts hidden photos too.
        assertEquals(5, PhotoCache.getInstance().getCount());
    }

    @Test
    public void finishedUploadCountsTowardsTheCloudTotals() {
        PhotoStore.updateIndexSync(app, "u/old.mp4", 1);
        awaitReady(2);

        // old.mp4 now counts as uploaded: revision 2 (new, old) and size 100 + 50 + 400 = 550.
        assertEquals(2, PhotoCache.getInstance().getRevision());
        assertEquals(550, PhotoCache.getInstance().getTotalSize());
    }

    @Test
    public void rewrittenUploadedPhotoCountsWithItsNewSizeAndVisibility() {
        // The hidden uploaded photo, shown again and rewritten with a bigger file.
        insert("u/mid.jpg", 2000, 0, 1, 0, 80);
        awaitReady(2);

        assertEquals(2, PhotoCache.getInstance().getRevision());
        // 180 = 100 + 80. A total of 230 would mean the old record of 50 stayed, so inserting an
        // existing key replaces that record.
        assertEquals(180, PhotoCache.getInstance().getTotalSize());
    }

    @Test
    public void deletedPhotoLeavesTheCacheAndItsTotals() {
        PhotoStore.removeByCloudKey(app, "u/mid.jpg");
        awaitReady(2);

        PhotoCache cache = PhotoCache.getInstance();
        assertNull(cache.findPhotoByKey("u/mid.jpg"));
        assertEquals(Arrays.asList("u/new.jpg", "u/old.mp4"), keys(cache.listAllPhotos()));
        // Only new.jpg's 100 is left, since old.mp4 is still not uploaded.
        assertEquals(100, cache.getTotalSize());
    }

    @Test
    public void selectionsComeBackInListOrderAndDoNotCarryOver() {
        PhotoCache cache = PhotoCache.getInstance();

        assertEquals(Arrays.asList("u/new.jpg", "u/old.mp4"),
                keys(cache.checkAndCollect(new ArrayList<>(Arrays.asList("u/old.mp4", "u/new.jpg")))));
        // A second call with one key returns only that key, so the first selection is not kept.
        assertEquals(Arrays.asList("u/new.jpg"),
                keys(cache.checkAndCollect(new ArrayList<>(Arrays.asList("u/new.jpg")))));
        // the videos not selected, hidden ones left out
        assertEquals(Arrays.asList("u/old.mp4"),
                keys(cache.checkAndCollectVideos(new ArrayList<>(Arrays.asList("u/new.jpg")))));
        // Selecting old.mp4, the only video, leaves no unselected video to return.
        assertEquals(Arrays.asList(), keys(cache.checkAndCollectVideos(new ArrayList<>(Arrays.asList("u/old.mp4")))));
    }
}
