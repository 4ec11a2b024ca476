/*
 * Inserts two photos straight into PhotoStore and waits for PhotoCache to hold them.
 * PrintPhotosViewActivity is then opened through ActivityNavigator with the keys joined by a comma
 * and print size 5. The test checks the grid shows both photos without the empty notice. It also
 * checks that tapping the second starts PrintPreviewActivity with the source, position and size
 * extras.
 */
package me.velvofen.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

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
import me.velvofen.cache.PhotoCache;
import me.velvofen.util.ActivityNavigator;

@RunWith(RobolectricTestRunner.class)
public class PrintPhotosViewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer(folder.newFolder("server"), "ivy@example.com");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /**
     * The two photos differ only in key. Size and sync index are the same fixed values for both.
     */
    private static Photo photo(String key) {
        Photo photo = new Photo();
        photo.setCloudKey(key);
        photo.setImageWidth(900);
        photo.setImageHeight(640);
        photo.setIndexSync(1);
        return photo;
    }

    /** An order's photos, named by their keys, show in the grid at the order's size; a tap previews one. */
    @Test
    public void showsTheOrdersPhotosAndPreviewsOne() throws Exception {
        ArrayList<Photo> photos = new ArrayList<>(Arrays.asList(photo("o/a"), photo("o/b")));
        PhotoStore.insertPhotoBatches(RuntimeEnvironment.getApplication(), photos);
        // The grid is built only after the cache holds o/b, the last photo of the inserted batch.
        ShopServer.await(() -> PhotoCache.getInstance().findPhotoByKey("o/b") != null);

        // As the order detail opens it from a created order's print size row.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The size 5 given here is expected back as the preview's printSize extra.
        ActivityNavigator.openPrintPhotos(host, "o/a,o/b", 5, false);
        PrintPhotosViewActivity view = Robolectric.buildActivity(PrintPhotosViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = view.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, view.findViewById(R.id.tv_print_no_photos).getVisibility());

        // The second item is clicked at position 1, which is expected back as the preview's
        // position extra.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent preview = shadowOf(view).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("photoSource", 0));
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(5, preview.getIntExtra("printSize", 0));
    }
}
