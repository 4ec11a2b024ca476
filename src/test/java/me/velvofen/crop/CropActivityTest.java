package me.velvofen.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /**
     * The avatar "from the phone": the profile opens the crop screen with no photo, which asks the
     * picker for one. Turned after the pick, the screen keeps the picked photo and asks no more,
     * and OK returns the 50 by 50 cut.
     */
    @Test
    public void aTurnAfterThePickKeepsThePickedPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        File photo = new File(app.getFilesDir(), "crop_source.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent("me.velvofen.action.CROP").setClass(app, CropActivity.class)
                .putExtra("outputX", 50).putExtra("outputY", 50).putExtra("return-data", true);
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        controller.recreate();
        CropActivity crop = controller.get();
        assertNull(shadowOf(crop).getNextStartedActivity());
        // The first frame drawn lays the crop frame over the picture, which eases to 1:1; then OK
        // (the bar's second button) cuts.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cut = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertNotNull(cut);
        assertEquals(50, cut.getWidth());
        int middle = cut.getPixel(25, 25);
        assertEquals(Integer.toHexString(middle), 255, Color.blue(middle), 40);
    }

    /**
     * Given neither an output nor its size, OK returns the whole 2000 by 1500 photo's cut inline,
     * scaled down to fit a result's transaction and keeping its 4:3 shape.
     */
    @Test
    public void aBigInlineCutIsScaledDownKeepingItsShape() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "crop_big.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().setClass(app, CropActivity.class).setData(Uri.fromFile(photo));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();

        Bitmap cut = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertTrue(cut.getWidth() + "x" + cut.getHeight(), cut.getWidth() * cut.getHeight() <= 200000);
        assertEquals(4 / 3f, cut.getWidth() / (float) cut.getHeight(), 0.02f);
    }
}
