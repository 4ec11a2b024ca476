/*
 * Opens BrowserActivity with a single photo handed in as a parcelable list. It then checks the
 * current photo's key and that the title starts with the photo's date. Finally it polls until the
 * page has decoded the file to its real pixel size.
 */
package me.velvofen.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.solsator.sdk.provider.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older photo browser over a list of photos handed in the intent ("mBrowserType" 4): the
 * photo at "position" comes up on its page, with its date in the title.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void showsThePhotoHandedInTheIntent() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        // Width 300 and height 400 differ, so the size checks at the end would catch swapped
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo();
        photo.setName("beach.jpg");
        // This cloud key is what getCurrentPhoto must return, proving that position 0 picked this
        // photo.
        photo.setCloudKey("local-beach");
        photo.setAssetPath(file.getAbsolutePath());
        // The date is fixed, and the expected title below is computed with the same TimeUtils
        // calls rather than written out. This keeps the check independent of time zone and locale.
        photo.setDate(1500000000L);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);

        // mBrowserType 4 selects the list-in-intent mode, and position 0 is the only entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("mBrowserType", 4).putParcelableArrayListExtra("photos", photos)
                .putExtra("position", 0);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        assertEquals("local-beach", browser.getCurrentPhoto().getCloudKey());
        String date = TimeUtils.formatMonthDay(TimeUtils.createTimeFromPhoto(photo));
        assertTrue(((TextView) browser.findViewById(R.id.main_browser_title)).getText().toString().startsWith(date));
        // The deadline bounds the wait. If decoding never finishes, the loop ends and the
        // assertion below fails with a width of 0.
        long deadline = System.currentTimeMillis() + 15000;
        // The page decodes the file off the main thread and posts the image back.
        BaseBrowserFragment page = (BaseBrowserFragment) browser.getFragmentManager().getFragments().get(0);
        // A width of 0 means the decoded image has not been posted yet. Each pass sleeps, then
        // idles the main looper so any posted result runs.
        while (page.getImageWidth() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(300, page.getImageWidth());
        assertEquals(400, page.getImageHeight());
    }
}
