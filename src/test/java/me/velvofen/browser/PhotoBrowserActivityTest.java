/*
 * Drives PhotoBrowserActivity over photos imported into a signed-in user's library. The tests
 * cover the EXIF detail panel, moving to the next page, and the bars and low-profile state across
 * rotation. Each test builds a fresh SignedInUser in setUp and stops it in tearDown, so the
 * server, sync service and signed-in user do not carry over between tests. No photo list goes in
 * the intent: the tests rely on the browser opened with mBrowserType -1 at position 0 finding the
 * photos that importPhoto put in the store.
 */
package me.velvofen.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsator.sdk.exif.ExifData;
import com.solsator.sdk.exif.ExifRational;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import me.velvofen.R;
import me.velvofen.album.SignedInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The browser's detail button shows what the camera wrote in the photo's EXIF; a swipe pages on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserActivityTest {

    /**
     * A new root for each test. It holds the user's server data and the JPEG files, and is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SignedInUser signedIn;

    @Before
    public void setUp() throws Exception {
        // start() runs the app's initializer and starts the sync service the initializer asked
        // for. Photos imported afterwards therefore reach the photo cache that importPhoto waits
        // on.
        signedIn = new SignedInUser(folder.getRoot(), "exa@example.com").start();
    }

    @After
    public void tearDown() {
        // Stopping destroys the service and stops the server. It also signs the user out locally,
        // so a later test does not start as this user.
        signedIn.stop();
    }

    /**
     * Reads the text of a TextView found by id in the browser's layout.
     */
    private static String text(PhotoBrowserActivity browser, int id) {
        return ((TextView) browser.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailPanelShowsTheCameraAndExposureFromThePhotosExif() throws Exception {
        // The plain JPEG supplies the image data; exif.jpg receives the same data behind the tags
        // built below.
        File plain = SignedInUser.jpeg(folder.getRoot(), "plain.jpg");
        File photo = new File(folder.getRoot(), "exif.jpg");
        ExifData exif = new ExifData();
        exif.setTag(exif.buildTag(ExifData.TAG_MODEL, "Velvo One"));
        exif.setTag(exif.buildTag(ExifData.TAG_ISO_SPEED_RATINGS, 400));
        // 28/10 is an aperture of 2.8, which the panel must print with one decimal.
        exif.setTag(exif.buildTag(ExifData.TAG_F_NUMBER, new ExifRational(28, 10)));
        // 1/125 must appear in the panel as "1/125s".
        exif.setTag(exif.buildTag(ExifData.TAG_EXPOSURE_TIME, new ExifRational(1, 125)));
        // The panel is expected to render this flash value as "Auto".
        exif.setTag(exif.buildTag(ExifData.TAG_FLASH, 0x19));
        // The plain JPEG's bytes are written through the EXIF writer stream. Try-with-resources
        // closes it, so exif.jpg is complete before it is imported.
        try (OutputStream out = exif.getExifWriterStream(photo.getAbsolutePath())) {
            out.write(Files.readAllBytes(plain.toPath()));
        }
        // importPhoto returns only once the photo cache can find the photo by its cloud key, so
        // the browser built next sees it.
        signedIn.importPhoto(photo);

        Intent intent = new Intent(signedIn.app, PhotoBrowserActivity.class)
                .putExtra("mBrowserType", -1).putExtra("position", 0);
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
        browser.findViewById(R.id.rl_detail).performClick();

        assertEquals(View.VISIBLE, browser.findViewById(R.id.exif_detail).getVisibility());
        assertEquals("Velvo One", text(browser, R.id.exif_phone_type));
        assertEquals("400", text(browser, R.id.exif_iso));
        assertEquals("1/125s", text(browser, R.id.exif_exposure));
        assertEquals("Auto", text(browser, R.id.exif_flash));
        // The expected text is built from the app's string resource and the same default-locale
        // format, so it follows both the resource text and the locale.
        assertEquals(browser.getString(R.string.photo_exif_detail_aperture) + String.format("%.1f", 2.8),
                text(browser, R.id.exif_aperture));
        assertEquals("JPEG", text(browser, R.id.exif_photo_type));
    }

    @Test
    public void aSwipeMovesTheBrowserToTheNextPhoto() throws Exception {
        // Two photos give the pager a page 1 to move to. Each file is an 8 by 6 blue JPEG.
        signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "first.jpg"));
        signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "second.jpg"));
        Intent intent = new Intent(signedIn.app, PhotoBrowserActivity.class)
                .putExtra("mBrowserType", -1).putExtra("position", 0);
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pager);

        // setCurrentItem lands on page 1 as a completed swipe would. Idling the looper runs the
        // pager's posted work before the check.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Turned to landscape the bars hide and the photo goes low profile; back in portrait both come back. */
    @Test
    public void thePhotoGoesLowProfileOnlyWhileTheBarsAreHidden() throws Exception {
        signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "first.jpg"));
        signedIn.importPhoto(SignedInUser.jpeg(folder.getRoot(), "second.jpg"));
        Intent intent = new Intent(signedIn.app, PhotoBrowserActivity.class)
                .putExtra("mBrowserType", -1).putExtra("position", 0);
        // The controller is kept so the test can push configuration changes to the same activity
        // instance.
        ActivityController<PhotoBrowserActivity> controller =
                Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup();
        PhotoBrowserActivity browser = controller.get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pager);

        // "+land" changes only the orientation qualifier. configurationChange then delivers the
        // new configuration to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, browser.findViewById(R.id.toolbar_bottom_view).getVisibility());
        // Exact equality means the pager has only the low-profile flag set while in landscape.
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, pager.getSystemUiVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.toolbar_bottom_view).getVisibility());
        // SYSTEM_UI_FLAG_VISIBLE is 0, so equality means every system UI flag was cleared on the
        // way back to portrait.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, pager.getSystemUiVisibility());
    }
}
