/*
 * Each test starts from one uploaded camera photo. setUp uploads it, starts the signed-in user and
 * waits until PhotoCache holds it, so openBrowser finds it at position 0. Each test presses one
 * action button, then polls the server's sync list through onServer until the photo carries the
 * expected flag. Only after that does it check the local side: the list screens read through
 * shown, PhotoCache, PhotoStore and the browser itself. tearDown stops the user after every test.
 */
package me.velvofen.photobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncPhoto;
import com.solsator.sdk.model.SyncPhotoData;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.album.FavorActivity;
import me.velvofen.album.HiddenPhotoActivity;
import me.velvofen.album.SignedInUser;
import me.velvofen.browser.PhotoBrowserActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.gesturePassword.GesturePasswordUtil;
import me.velvofen.view.RecyclerWithHeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The browser's favourite, hide and delete buttons on a photo of the cloud library: the server
 * keeps the change, and the photo moves to the favourites or the hidden photos, or is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserPresenterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInUser signedIn;
    private String cloudKey;

    @Before
    public void setUp() throws Exception {
        // The user's files live under the rule's folder, which is deleted after each test.
        signedIn = new SignedInUser(folder.getRoot(), "fay@example.com");
        // A photo the camera made.
        cloudKey = signedIn.uploadPhoto(SignedInUser.jpeg(folder.getRoot(), "cloud.jpg"), "camera");
        // The upload comes before start. The wait below then holds until the started session has
        // put the photo into PhotoCache.
        signedIn.start();
        // Without this wait openBrowser could open on an empty gallery, and its key check would
        // fail.
        SignedInUser.await(() -> PhotoCache.getInstance().findPhotoByKey(cloudKey) != null);
    }

    @After
    public void tearDown() {
        signedIn.stop();
    }

    /** The gallery's way in: the browser over the visible photos, at the one tapped. */
    private PhotoBrowserActivity openBrowser() {
        // The extras are passed as given. Position 0 must be the uploaded photo, which the
        // assertion checks before any test acts on it.
        Intent intent = new Intent(signedIn.app, PhotoBrowserActivity.class)
                .putExtra("mBrowserType", -1).putExtra("position", 0);
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
        assertEquals(cloudKey, browser.getPhoto().getCloudKey());
        return browser;
    }

    /** The photo as the server's library lists it, once check holds for it. */
    private SyncPhoto onServer(java.util.function.Predicate<SyncPhoto> check) {
        // One-element arrays act as holders the lambdas can write to, since captured locals must
        // be effectively final.
        final SyncPhoto[] found = new SyncPhoto[1];
        // The outer await repeats the whole request until check passes, so a change the server
        // applies later is still seen.
        SignedInUser.await(() -> {
            final SyncPhoto[] listed = new SyncPhoto[1];
            final boolean[] answered = new boolean[1];
            new StorageApi().getStorageSyncList(0, 0, 100, new BaseApi.BusinessCallback<SyncPhotoData>() {
                @Override
                public void onSuccess(BusinessResponse response, SyncPhotoData result, String apiName) {
                    // Only the first listed photo is read. setUp uploads a single photo, so it is
                    // the one under test.
                    listed[0] = result.getList().get(0);
                    answered[0] = true;
                }

                @Override
                public void onFailure(BusinessResponse response, SyncPhotoData result, String apiName) {
                    // A failure still sets answered, so the inner wait ends. listed stays null and
                    // the outer await sends the request again.
                    answered[0] = true;
                }
            });
            // The inner wait turns the callback into a blocking step for this round.
            SignedInUser.await(() -> answered[0]);
            found[0] = listed[0];
            return listed[0] != null && check.test(listed[0]);
        });
        // found holds the photo from the last round, the one check accepted when await returned.
        return found[0];
    }

    /**
     * The casts assume the screen's grid_view is a RecyclerWithHeaderView whose adapter is a
     * PhotosAdapter. Callers turn photo index 0 into an adapter position with toAdapterPosition
     * before reading it.
     */
    private static PhotosAdapter shown(Activity list) {
        return (PhotosAdapter) ((RecyclerWithHeaderView) list.findViewById(R.id.grid_view))
                .getRecyclerView().getAdapter();
    }

    @Test
    public void aFavouriteFromTheBrowserIsKeptOnTheServerAndListedInFavourites() {
        openBrowser().findViewById(R.id.action_favor).performClick();

        // The server side is checked first, and FavorActivity is built only afterwards, so it
        // opens after the favourite has reached the server.
        assertEquals(cloudKey, onServer(p -> p.getFav() == 1).getCloudKey());
        FavorActivity favourites = Robolectric.buildActivity(FavorActivity.class).setup().get();
        assertEquals(1, shown(favourites).getPhotoCount());
        assertEquals(cloudKey, shown(favourites).getPhoto(shown(favourites).toAdapterPosition(0)).getCloudKey());
    }

    @Test
    public void aPhotoHiddenFromTheBrowserLeavesTheGalleryForTheHiddenPhotos() {
        // The password is stored before the browser opens, so the hide action finds a gesture
        // password already set.
        GesturePasswordUtil.saveGesturePassword("0124");
        openBrowser().findViewById(R.id.action_lock).performClick();

        assertEquals(cloudKey, onServer(p -> p.getHidden() == 1).getCloudKey());
        // Every visible photo is checked against the key. An empty gallery also passes this loop.
        for (Photo photo : PhotoCache.getInstance().listVisible()) {
            assertTrue(!cloudKey.equals(photo.getCloudKey()));
        }
        HiddenPhotoActivity hidden = Robolectric.buildActivity(HiddenPhotoActivity.class).setup().get();
        assertEquals(1, shown(hidden).getPhotoCount());
        assertEquals(cloudKey, shown(hidden).getPhoto(shown(hidden).toAdapterPosition(0)).getCloudKey());
    }

    @Test
    public void aPhotoDeletedFromTheBrowserLeavesTheLibraryAndTheServer() {
        PhotoBrowserActivity browser = openBrowser();
        browser.findViewById(R.id.action_delete).performClick();
        // The dialog's left button deletes, its right one cancels.
        ShadowDialog.getLatestDialog().findViewById(R.id.material_dialog_cancel).performClick();

        // The photo is still listed after the delete; what changes is that its status is no longer
        // 1.
        assertEquals(cloudKey, onServer(p -> p.getStatus() != 1).getCloudKey());
        // The cache, the store and the browser are checked only after the server shows the delete.
        assertNull(PhotoCache.getInstance().findPhotoByKey(cloudKey));
        assertNull(PhotoStore.queryByCloudKey(signedIn.app, cloudKey));
        assertTrue(browser.isFinishing());
    }
}
