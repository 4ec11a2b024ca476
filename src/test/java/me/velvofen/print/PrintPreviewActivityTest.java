/*
 * The test checks the print basket's preview screen against a ShopServer. It puts three photos
 * both in the local photo store and in the static basket, then opens the preview with the same
 * navigator call the basket's grid uses. It deletes the shown photo from the toolbar and reads
 * back the page counter and the basket's key order.
 */
package me.velvofen.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import me.velvofen.R;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.PrintPhotoList;

@RunWith(RobolectricTestRunner.class)
public class PrintPreviewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server in the rule's temporary folder. The constructor signs up and
        // signs in a user, then waits for the photo cache to load, so setUp returns only once that
        // is done.
        shop = new ShopServer(folder.newFolder("server"), "pia@example.com");
    }

    @After
    public void tearDown() {
        // This stops the user's session and the server and clears the server property, so the next
        // test starts its own.
        shop.stop();
    }

    /**
     * Builds a local photo from a key and a date, with a fixed 900 × 640 size and sync index 1,
     * the same way ShopServer keeps its library photos.
     */
    private static Photo photo(String key, long date) {
        Photo photo = new Photo();
        photo.setCloudKey(key);
        photo.setDate(date);
        photo.setImageWidth(900);
        photo.setImageHeight(640);
        photo.setIndexSync(1);
        return photo;
    }

    /** The basket's preview pages through its photos, and deleting one takes it out of the basket. */
    @Test
    public void previewDeletesThePhotoFromTheBasket() throws Exception {
        ArrayList<Photo> photos = new ArrayList<>(Arrays.asList(photo("k/a", 1), photo("k/b", 2), photo("k/c", 3)));
        PhotoStore.insertPhotoBatches(RuntimeEnvironment.getApplication(), photos);
        // The basket is static, so photos left by an earlier test are cleared before these three
        // are added. The page count of 3 depends on this.
        PrintPhotoList.clear();
        PrintPhotoList.addPhotos(photos);

        // As the basket's grid opens it on its second photo.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPrintPreview(host, 1, 1, PrintPhotoList.getPrintPhotos(), 0, false);
        // The preview is built from the intent the host was asked to start, so it gets exactly the
        // extras the navigator put in.
        PrintPreviewActivity preview = Robolectric.buildActivity(PrintPreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView page = preview.findViewById(R.id.print_preview_page_num);
        assertEquals("2 / 3", page.getText().toString());

        // The toolbar's right button deletes the shown photo, k/b. Afterwards the basket holds k/c
        // then k/a, and the counter stays on page 2 of the 2 photos left.
        preview.findViewById(R.id.toolbar).findViewById(R.id.right).performClick();

        assertEquals(Arrays.asList("k/c", "k/a"), PrintPhotoList.getPhotoKeys());
        assertEquals("2 / 2", page.getText().toString());
    }
}
