/*
 * Draws a RotateTextView into a bitmap and compares pixels. One test sets a bitmap on the view;
 * the other draws plain text and compares it with a stock TextView drawn the same way.
 */
package com.solsator.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotateTextViewTest {

    @Test
    public void aBitmapIsShownInTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RotateTextView view = new RotateTextView(activity);
        root.addView(view, new FrameLayout.LayoutParams(20, 20));
        activity.setContentView(root);
        // The 40x40 red source is larger than the 20x20 view; only the centre pixel is checked, so
        // the test does not pin down how the image is scaled or cropped.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);

        view.setBitmap(photo);
        // Measure and layout are called directly with exact sizes so that drawing does not depend
        // on a layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 20, 20);
        Bitmap shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(Color.RED, shown.getPixel(10, 10));
    }

    /**
     * Gives a TextView fixed padding, black text, a fixed string and an exact 120x40 size, then
     * draws it into a new bitmap so two views can be compared pixel by pixel.
     */
    private static Bitmap drawn(TextView view) {
        view.setPadding(12, 8, 12, 8);
        view.setTextColor(Color.BLACK);
        view.setText("Velvofen");
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 40);
        Bitmap shown = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void unturnedTextIsDrawnWhereATextViewDrawsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // sameAs compares dimensions, config and pixel data, so with no rotation set the custom
        // view must draw its text exactly where a TextView does.
        assertTrue(drawn(new TextView(activity)).sameAs(drawn(new RotateTextView(activity))));
    }
}
