/*
 * Runs the album screens for a signed-in user on a local server in a temporary folder. The first
 * test names a new album in the picker's dialog, then polls the server's album and relation lists
 * until each holds an entry. It checks that they link that album to the photo's cloud key, then
 * opens the album screen and checks its grid and add button. The second test feeds the picker a
 * send intent for a file and reads back the relation and asset path the chosen album ends up with.
 */
package me.velvofen.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.SyncAlbum;
import com.solsator.sdk.model.SyncAlbumData;
import com.solsator.sdk.model.SyncAlbumRelation;
import com.solsator.sdk.model.SyncAlbumRelationData;
import com.solsator.sdk.provider.dao.AlbumDao;
import com.solsator.sdk.provider.dao.AlbumPhotoRelationDao;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.adapter.PhotosAdapter;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.view.RecyclerWithHeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Albums: one made in the album picker gets the photos it was opened with, on the server too, and
 * its screen shows them; a photo shared from another app lands in the album picked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToAlbumActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInUser signedIn;

    @Before
    public void setUp() throws Exception {
        signedIn = new SignedInUser(folder.getRoot(), "alba@example.com").start();
    }

    @After
    public void tearDown() {
        signedIn.stop();
    }

    /** The server's albums and album photos, as the sync reads them: {albums, relations}. */
    private static List<?>[] serverAlbums() {
        // Each callback fills its own slot and the two calls are answered separately, so the await
        // holds until both lists have arrived.
        final List<?>[] lists = new List<?>[2];
        new StorageApi().getAlbumSync(0, new Answer<SyncAlbumData>() {
            @Override
            public void onSuccess(BusinessResponse response, SyncAlbumData result, String apiName) {
                lists[0] = result.getLists();
            }
        });
        new StorageApi().getAlbumRelationSync(0, 0, 100, new Answer<SyncAlbumRelationData>() {
            @Override
            public void onSuccess(BusinessResponse response, SyncAlbumRelationData result, String apiName) {
                lists[1] = result.getLists();
            }
        });
        SignedInUser.await(() -> lists[0] != null && lists[1] != null);
        return lists;
    }

    /**
     * Any failed call fails the test with the server's description, so callers only write
     * onSuccess.
     */
    private abstract static class Answer<T> implements BaseApi.BusinessCallback<T> {
        @Override
        public void onFailure(BusinessResponse response, T result, String apiName) {
            throw new AssertionError(response.getDescription());
        }
    }

    @Test
    public void anAlbumMadeForAPhotoHoldsItOnTheServerAndOnItsScreen() throws Exception {
        Photo photo = signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "beach.jpg"));
        ArrayList<Photo> selected = new ArrayList<>();
        selected.add(photo);
        // The photos to add are passed under this key; the album created through the dialog is
        // expected to receive them.
        Intent intent = new Intent(signedIn.app, AddToAlbumActivity.class)
                .putParcelableArrayListExtra("key_selected_photos", selected);
        AddToAlbumActivity picker = Robolectric.buildActivity(AddToAlbumActivity.class, intent).setup().get();

        // The right toolbar button opens the naming dialog, which is then the latest dialog
        // Robolectric has seen.
        picker.findViewById(R.id.right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.album_name)).setText("Trip");
        dialog.findViewById(R.id.click_confirm).performClick();
        // Confirming closes the picker at once; the server's copy is checked below by polling.
        assertTrue(picker.isFinishing());

        final SyncAlbum[] album = new SyncAlbum[1];
        final SyncAlbumRelation[] relation = new SyncAlbumRelation[1];
        // Each pass sends both requests again, until the new album and its relation have reached
        // the server.
        SignedInUser.await(() -> {
            List<?>[] lists = serverAlbums();
            album[0] = lists[0].isEmpty() ? null : (SyncAlbum) lists[0].get(0);
            relation[0] = lists[1].isEmpty() ? null : (SyncAlbumRelation) lists[1].get(0);
            return album[0] != null && relation[0] != null;
        });
        assertEquals("Trip", album[0].getAlbumName());
        assertEquals(album[0].getAlbumId(), relation[0].getAlbumId());
        assertEquals(photo.getCloudKey(), relation[0].getCloudKey());

        Intent open = new Intent(signedIn.app, AlbumActivity.class)
                .putExtra("albumId", album[0].getAlbumId()).putExtra("albumTitle", "Trip");
        ActivityController<AlbumActivity> screen = Robolectric.buildActivity(AlbumActivity.class, open).setup();
        AlbumActivity albumScreen = screen.get();
        PhotosAdapter shown = (PhotosAdapter) ((RecyclerWithHeaderView) albumScreen.findViewById(R.id.grid_view))
                .getRecyclerView().getAdapter();
        assertEquals(1, shown.getPhotoCount());
        // toAdapterPosition turns photo index 0 into the row that holds it, which is not the same
        // number once section headers are counted.
        assertEquals(photo.getCloudKey(), shown.getPhoto(shown.toAdapterPosition(0)).getCloudKey());
        // The empty-album placeholder stays hidden because the album holds a photo.
        assertEquals(View.GONE, albumScreen.findViewById(R.id.no_pic).getVisibility());
        albumScreen.findViewById(R.id.add_photo).performClick();
        assertEquals(PhotoSelectActivity.class.getName(),
                shadowOf(albumScreen).getNextStartedActivity().getComponent().getClassName());
        screen.destroy();
    }

    @Test
    public void aPhotoSharedFromAnotherAppJoinsTheLibraryAndThePickedAlbum() throws Exception {
        Album shared = Album.createAlbum("Shared");
        // The album is stored before the picker is built, so it is already in the list the picker
        // shows.
        AlbumDao.insertAlbumAndSync(signedIn.app, shared);
        File file = SignedInUser.jpeg(folder.getRoot(), "sent.jpg");
        // A share from another app arrives as ACTION_SEND with the file's URI in EXTRA_STREAM, not
        // under the selected-photos key.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        AddToAlbumActivity picker = Robolectric.buildActivity(AddToAlbumActivity.class, send).setup().get();

        RecyclerView albums = (RecyclerView) picker.findViewById(R.id.rv_album_select_list);
        assertEquals("Shared", ((TextView) albums.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Picking the row is what links the shared file to the album; the relation and the photo's
        // asset path are read back below.
        albums.getChildAt(0).performClick();

        ArrayList<String> keys = AlbumPhotoRelationDao.queryCloudKeysByAlbumId(signedIn.app, shared.getAlbumId());
        assertEquals(1, keys.size());
        assertEquals(file.getAbsolutePath(), PhotoStore.queryByCloudKey(signedIn.app, keys.get(0)).getAssetPath());
        assertTrue(picker.isFinishing());
    }
}
