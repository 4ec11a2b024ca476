package me.velvofen.sdcard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.b.card.CardStandIn;

import java.io.File;

import me.velvofen.R;
import me.velvofen.browser.BaseBrowserFragment;
import me.velvofen.sdcard.CardWifi;
import me.velvofen.sdcard.adapter.PhotoAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The card's photo opened from its list: the browser downloads the photo's preview from the card and
 * shows it at full size.
 */
@RunWith(RobolectricTestRunner.class)
public class SdcardBrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CardStandIn card;

    @After
    public void tearDown() {
        if (card != null) card.stop();
    }

    /**
     * Lists the card's one photo, then taps it; with missing, the card has lost the file by then. The
     * preview downloads are app-wide and keyed by the photo, so each case names its own.
     */
    private BaseBrowserFragment open(String name, boolean missing) throws Exception {
        File folder = tmp.newFolder("100CARD");
        File shot = CardWifi.jpeg(folder, name);
        card = CardWifi.start(folder);
        SdcardPhotoListActivity list = Robolectric.buildActivity(SdcardPhotoListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SdcardPhotoListActivity.class)).setup().get();
        RecyclerView grid = list.mGridView.getRecyclerView();
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        CardWifi.await(() -> adapter.getPhotoCount() == 1 && grid.findViewHolderForAdapterPosition(1) != null);
        if (missing) shot.delete();
        ((PhotoAdapter.PhotoViewHolder) grid.findViewHolderForAdapterPosition(1)).photoView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        SdcardBrowserActivity browser = Robolectric.buildActivity(SdcardBrowserActivity.class, intent).setup().get();
        return (BaseBrowserFragment) browser.getFragmentManager().getFragments().get(0);
    }

    /** The preview the card sends is shown at full size. */
    @Test
    public void showsThePreviewTheCardSends() throws Exception {
        BaseBrowserFragment page = open("IMG_0027.JPG", false);
        CardWifi.await(() -> "large".equals(page.getQuality()));
        assertEquals(48, page.getImageWidth());
    }

    /** A preview the card can't send is reported, after the retries, as a failed load. */
    @Test
    public void reportsAPreviewTheCardCannotSend() throws Exception {
        open("IMG_0036.JPG", true);
        CardWifi.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.image_load_failure),
                ShadowToast.getTextOfLatestToast());
    }
}
