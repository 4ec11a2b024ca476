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
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.velvofen.R;
import me.velvofen.edit.widget.CropImageView;
import me.velvofen.edit.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /** Opens a photo as the photo browser does, turns it clockwise, crops it to 3:4 and saves it. */
    @Test
    public void rotatesCropsAndSavesPhoto() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ImageEditActivity screen = open(source);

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

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(save(screen).getAbsolutePath(), bounds);
        // Turned to 200x400, then cut to 3:4 across the full width.
        assertEquals(200, bounds.outWidth, 2);
        assertEquals(266, bounds.outHeight, 4);
    }

    /** The adjust tool's first item (saturation) is dragged up; the saved copy is more saturated. */
    @Test
    public void adjustsAndSavesPhoto() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(160, 120, 100));
        ImageEditActivity screen = open(source);
        click(screen.findViewById(R.id.hl_menu_bottom), String.valueOf(R.drawable.edit_saturation_image_selector));
        idle(0);
        View panel = screen.findViewById(R.id.edit_func_mode0);
        click(panel.findViewById(R.id.rv_edit_func_mode1_list), 0);
        SeekBar seekBar = panel.findViewById(R.id.edit_adjust_seekbar);
        seekBar.setProgress(200);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        panel.findViewById(R.id.bt_edit_adjust_done).performClick();
        idle(0);

        int pixel = BitmapFactory.decodeFile(save(screen).getAbsolutePath()).getPixel(200, 100);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) - Color.blue(pixel) > 80);
    }

    /** The blur tool blurs all but the middle of the photo; stripes at the edge blend in the saved copy. */
    @Test
    public void blursAndSavesPhoto() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.WHITE);
        for (int x = 0; x < 400; x += 8) {
            for (int y = 0; y < 200; y++) {
                for (int i = 0; i < 4; i++) {
                    source.setPixel(x + i, y, Color.BLACK);
                }
            }
        }
        ImageEditActivity screen = open(source);
        click(screen.findViewById(R.id.hl_menu_bottom), String.valueOf(R.drawable.edit_blur_image_selector));
        idle(0);
        View blur = screen.findViewById(R.id.blur_display);
        // The first frame drawn lays the sharp ring over the middle of the picture.
        blur.draw(new Canvas(Bitmap.createBitmap(blur.getWidth(), blur.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(400);
        screen.findViewById(R.id.edit_func_mode0).findViewById(R.id.bt_edit_adjust_done).performClick();
        // The blur is worked out off the main thread; the panel closes once it is in the picture.
        long deadline = System.currentTimeMillis() + 15000;
        while (blur.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(0);
        }

        Bitmap saved = BitmapFactory.decodeFile(save(screen).getAbsolutePath());
        // A white stripe at the left edge is grey once blurred.
        assertTrue(Integer.toHexString(saved.getPixel(6, 100)), Color.red(saved.getPixel(6, 100)) < 200);
    }

    /** Opens a photo as the photo browser does. */
    private static ImageEditActivity open(Bitmap source) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "edit_source.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, ImageEditActivity.class)
                .putExtra("image_edit_image", photo.getAbsolutePath())
                .putExtra("image_cloud_key", "edit-source-key");
        ImageEditActivity screen = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        idle(0);
        return screen;
    }

    /** Saves the edits as a new image and returns its file. */
    private static File save(ImageEditActivity screen) throws Exception {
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
        return out;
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
