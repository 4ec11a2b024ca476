package me.velvofen.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.solsator.sdk.filter.FilterNative;

import me.velvofen.R;
import me.velvofen.edit.widget.CropImageView;
import me.velvofen.edit.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageEditActivityTest.NoFilterLibrary.class)
public class ImageEditActivityTest {

    /**
     * The filter engine's native library (libvelvofen) is not in the tree, so its loading is
     * skipped here; rotating and cropping do not call into it.
     */
    @Implements(FilterNative.class)
    public static class NoFilterLibrary {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    /** Opens a photo as the photo browser does, turns it clockwise, crops it to 3:4 and saves it. */
    @Test
    public void rotatesCropsAndSavesPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "edit_source.jpg");
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, ImageEditActivity.class)
                .putExtra("image_edit_image", photo.getAbsolutePath())
                .putExtra("image_cloud_key", "edit-source-key");
        ImageEditActivity screen = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        idle(0);

        HorizontalListView menu = screen.findViewById(R.id.hl_menu_bottom);
        RecyclerView tools = screen.findViewById(R.id.rv_edit_func_mode1_list);
        click(menu, String.valueOf(R.drawable.edit_rotate_image_selector));
        idle(0);
        click(tools, R.drawable.rotate_clockwise_selector);
        idle(400);
        screen.findViewById(R.id.bt_edit_adjust_done).performClick();
        idle(0);

        click(menu, String.valueOf(R.drawable.edit_crop_image_selector));
        idle(0);
        CropImageView crop = screen.findViewById(R.id.iv_original_display);
        // The first frame drawn lays the crop frame over the picture.
        crop.draw(new Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888)));
        click(tools, 2); // 3:4
        idle(400);
        screen.findViewById(R.id.bt_edit_adjust_done).performClick();
        idle(0);

        screen.findViewById(R.id.edit_ok).performClick();
        long deadline = System.currentTimeMillis() + 15000;
        while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(screen.isFinishing());
        String[] saved = shadowOf(screen).getResultIntent().getStringArrayExtra("new_image_clound_key");
        assertNotNull(saved);
        File out = new File(saved[1]);
        assertTrue(out.exists());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getAbsolutePath(), bounds);
        // Turned to 200x400, then cut to 3:4 across the full width.
        assertEquals(200, bounds.outWidth, 2);
        assertEquals(266, bounds.outHeight, 4);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(ViewGroup list, Object tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (tag.equals(item.getTag())) {
                if (list instanceof HorizontalListView) {
                    ((HorizontalListView) list).performItemClick(item, i, i);
                } else {
                    item.performClick();
                }
                return;
            }
        }
        throw new AssertionError("no item tagged " + tag + " among " + list.getChildCount());
    }
}
