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
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.velvofen.R;
import me.velvofen.edit.menu.CropMenuAdapter;
import me.velvofen.edit.widget.HorizontalListView;
import me.velvofen.widget.filter.ImageFilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    private static final int RED = Color.rgb(170, 90, 90);
    private static final int GREEN = Color.rgb(90, 170, 90);
    private static final int BLUE = Color.rgb(90, 90, 170);
    private static final int YELLOW = Color.rgb(170, 170, 90);

    /**
     * One session on a camera shot of four coloured quarters, opened as the photo browser opens it:
     * each tool's Done shows its change on screen, and the saved copy, which replays every edit on
     * the full photo, shows them all.
     */
    @Test
    public void editsWithEveryToolAndSavesPhoto() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        Paint paint = new Paint();
        int[] quarters = {RED, GREEN, BLUE, YELLOW}; // top left, top right, bottom left, bottom right
        for (int i = 0; i < 4; i++) {
            paint.setColor(quarters[i]);
            canvas.drawRect(i % 2 * 200, i / 2 * 100, i % 2 * 200 + 200, i / 2 * 100 + 100, paint);
        }
        ImageEditActivity screen = open(source);
        HorizontalListView menu = screen.findViewById(R.id.hl_menu_bottom);
        View panel = screen.findViewById(R.id.edit_func_mode0);
        RecyclerView tools = panel.findViewById(R.id.rv_edit_func_mode1_list);
        SeekBar seekBar = panel.findViewById(R.id.edit_adjust_seekbar);
        ImageView display = screen.findViewById(R.id.iv_original_display);

        // Turned clockwise: 200x400, the left quarters on top.
        click(menu, String.valueOf(R.drawable.edit_rotate_image_selector));
        idle(0);
        click(tools, R.drawable.rotate_clockwise_selector);
        idle(400);
        done(panel);
        assertEquals(200, shown(display).getWidth());
        assertEquals(400, shown(display).getHeight());
        assertNear(BLUE, shown(display).getPixel(50, 100), 12);
        assertNear(RED, shown(display).getPixel(150, 100), 12);

        // Cut to 3:4 across the full width, about the middle.
        click(menu, String.valueOf(R.drawable.edit_crop_image_selector));
        idle(0);
        draw(display); // the first frame lays the crop frame over the picture
        click(tools, 2);
        idle(400);
        done(panel);
        assertEquals(200, shown(display).getWidth());
        assertEquals(267, shown(display).getHeight(), 1);
        assertNear(YELLOW, shown(display).getPixel(50, 200), 12);
        assertNear(GREEN, shown(display).getPixel(150, 200), 12);

        // Saturation (the adjust tool's first item) dragged up.
        click(menu, String.valueOf(R.drawable.edit_saturation_image_selector));
        idle(0);
        click(tools, 0);
        seekBar.setProgress(200);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        done(panel);
        int blue = shown(display).getPixel(50, 60);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) - Color.red(blue) > 120);

        // A filter from the list: the Tools package, then its Clarity filter.
        click(menu, String.valueOf(R.drawable.edit_filter_image_selector));
        idle(0);
        ImageFilterView filters = screen.findViewById(R.id.blocker_fitler);
        pick(filters, "Tools");
        idle(600); // the list slides out and back with the package's filters
        int unfiltered = shown(display).getPixel(150, 60);
        pick(filters, "Clarity");
        await(() -> shown(display).getPixel(150, 60) != unfiltered);
        done(panel);
        assertTrue(Color.green(shown(display).getPixel(150, 60)) < Color.green(unfiltered) - 15);

        // Blur: all but a ring about the middle; the edge between the top quarters blends.
        Bitmap sharp = shown(display).copy(Bitmap.Config.ARGB_8888, false);
        click(menu, String.valueOf(R.drawable.edit_blur_image_selector));
        View blur = screen.findViewById(R.id.blur_display);
        // A device draws the first frame, which lays the sharp ring over the picture, before the
        // ring's hint fades out 200 ms later and the preview blur starts.
        blur.layout(0, 0, display.getWidth(), display.getHeight());
        draw(blur);
        idle(400);
        done(panel);
        await(() -> blur.getVisibility() != View.VISIBLE);
        Bitmap blurred = shown(display).copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(Color.red(blurred.getPixel(97, 5)) > Color.red(sharp.getPixel(97, 5)) + 20);
        assertNear(sharp.getPixel(97, 100), blurred.getPixel(97, 100), 2);

        // Mosaic: one stroke across the right half of the middle, where red meets green. The picture
        // fills the view's width, centred.
        click(menu, String.valueOf(R.drawable.edit_mosaic_image_selector));
        idle(0);
        View mosaic = screen.findViewById(R.id.iv_edit_mosaic);
        draw(mosaic); // the first frame fits the picture to the view
        float scale = mosaic.getWidth() / 200f;
        float x = mosaic.getWidth() / 2f;
        float y = mosaic.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 5 * scale, y, 0));
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 25 * scale, y, 0));
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, x + 45 * scale, y, 0));
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + 45 * scale, y, 0));
        idle(0);
        done(panel);
        Bitmap pixelated = shown(display);
        // The cell from (100, 120) to (120, 140) is one colour.
        assertNear(pixelated.getPixel(101, 121), pixelated.getPixel(118, 138), 2);
        assertTrue(Color.red(blurred.getPixel(101, 121)) - Color.red(blurred.getPixel(118, 138)) > 100);

        // Beauty at its panel's levels. Its preview is drawn with GL, which this host leaves blank.
        Bitmap plain = pixelated.copy(Bitmap.Config.ARGB_8888, false);
        click(menu, String.valueOf(R.drawable.edit_beauty_image_selector));
        idle(0);
        await(() -> shown(display) != pixelated);
        done(panel);

        Bitmap saved = BitmapFactory.decodeFile(save(screen).getAbsolutePath());
        assertEquals(200, saved.getWidth());
        assertEquals(267, saved.getHeight(), 1);
        // The quarters, the blurred edge and the mosaic cell are as last shown, a little lighter.
        for (int[] point : new int[][] {{50, 40}, {150, 40}, {50, 230}, {150, 230}, {97, 5}, {106, 126}, {114, 134}}) {
            assertNear(plain.getPixel(point[0], point[1]), saved.getPixel(point[0], point[1]), 24);
        }
        // Beauty softens the sharp edge between the left quarters, inside the ring: the step in
        // brightness across it, which JPEG keeps at full resolution, shrinks.
        int edge = luma(plain.getPixel(80, 134)) - luma(plain.getPixel(80, 133));
        int smoothed = luma(saved.getPixel(80, 134)) - luma(saved.getPixel(80, 133));
        assertTrue(edge + " -> " + smoothed, smoothed < edge - 10);
    }

    /**
     * Holding the picture shows the original photo; a hold let go at once leaves undo and redo
     * working.
     */
    @Test
    public void undoWorksAfterAShortHoldOnThePicture() throws Exception {
        ImageEditActivity screen = open(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        HorizontalListView menu = screen.findViewById(R.id.hl_menu_bottom);
        View panel = screen.findViewById(R.id.edit_func_mode0);
        RecyclerView tools = panel.findViewById(R.id.rv_edit_func_mode1_list);
        ImageView display = screen.findViewById(R.id.iv_original_display);
        View undo = screen.findViewById(R.id.bt_edit_undo);
        View redo = screen.findViewById(R.id.bt_edit_redo);
        click(menu, String.valueOf(R.drawable.edit_rotate_image_selector));
        idle(0);
        click(tools, R.drawable.rotate_clockwise_selector);
        idle(400);
        done(panel);
        // Undo and redo take a step once the history has stored it.
        tapUntil(undo, display, 400);
        tapUntil(redo, display, 200);

        display.performLongClick();
        long now = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(200, shown(display).getWidth());
        tapUntil(undo, display, 400);
    }

    /**
     * The crop ratios that turn (2:3, 9:16) are labelled with the ratio that they cut, before and
     * after a second tap turns them.
     */
    @Test
    public void cropRatiosAreLabelledWithTheRatioTheyCut() throws Exception {
        ImageEditActivity screen = open(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        HorizontalListView menu = screen.findViewById(R.id.hl_menu_bottom);
        RecyclerView tools = screen.findViewById(R.id.edit_func_mode0).findViewById(R.id.rv_edit_func_mode1_list);
        click(menu, String.valueOf(R.drawable.edit_crop_image_selector));
        idle(0);
        CropMenuAdapter ratios = (CropMenuAdapter) tools.getAdapter();
        for (int turn = 0; turn < 2; turn++) {
            for (int item = 3; item <= 4; item++) {
                TextView label = tools.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.tv_image_crop_item);
                assertEquals(ratios.getWidthRatio(item) + ":" + ratios.getHeightRatio(item), label.getText().toString());
                click(tools, item); // selects it
                click(tools, item); // turns it
                idle(400);
            }
        }
    }

    private static void tapUntil(View button, ImageView display, int width) throws Exception {
        await(() -> {
            if (shown(display).getWidth() != width) {
                button.performClick();
            }
            return shown(display).getWidth() == width;
        });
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
        await(screen::isFinishing);
        String[] saved = shadowOf(screen).getResultIntent().getStringArrayExtra("new_image_clound_key");
        assertNotNull(saved);
        File out = new File(saved[1]);
        assertTrue(out.exists());
        return out;
    }

    /** The picture the editor shows. */
    private static Bitmap shown(ImageView display) {
        return ((BitmapDrawable) display.getDrawable()).getBitmap();
    }

    private static void done(View panel) {
        panel.findViewById(R.id.bt_edit_adjust_done).performClick();
        idle(0);
    }

    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Work off the main thread ends on it: idles until it has. */
    private static void await(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertNear(int expected, int actual, int tolerance) {
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), tolerance);
        assertEquals(message, Color.green(expected), Color.green(actual), tolerance);
        assertEquals(message, Color.blue(expected), Color.blue(actual), tolerance);
    }

    private static int luma(int colour) {
        return (299 * Color.red(colour) + 587 * Color.green(colour) + 114 * Color.blue(colour)) / 1000;
    }

    /** Taps the filter list's item of that title, scrolled into view. */
    private static void pick(ImageFilterView list, String title) {
        for (int i = 0; i < list.getFilters().size(); i++) {
            if (title.equals(list.getFilters().get(i).title)) {
                list.scrollToPosition(i);
                idle(0);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no filter " + title);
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
