/*
 * Builds a PhotoImageView in a started activity, sets its requestTag, and hands loaded bitmaps to
 * TaggedLoadListener while the view's tag either differs from that request tag or matches it. A
 * result shows only when the tag matches, and only after the main looper runs, so the drawable
 * arrives through a posted message.
 */
package com.solsator.sdk.widget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.android.volley.toolbox.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoImageViewTest {

    /**
     * Wraps a bitmap in an ImageLoader.ImageContainer the way a finished load reports it; the
     * loader gets no queue or cache because no request is ever sent.
     */
    private static ImageLoader.ImageContainer result(Bitmap bitmap) {
        ImageLoader loader = new ImageLoader(null, null);
        return loader.new ImageContainer(bitmap, "http://host/a.jpg", "a", null);
    }

    @Test
    public void aResultShowsOnlyWhileTheViewStillHoldsItsRequestTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoImageView view = new PhotoImageView(activity);
        activity.setContentView(view);
        view.requestTag = "photo-a";
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // The tag no longer matches requestTag, so this result is dropped.
        view.setTag("photo-b");
        new PhotoImageView.TaggedLoadListener(view, false).onResult(result(bitmap), false);
        assertNull(view.getDrawable());

        view.setTag("photo-a");
        new PhotoImageView.TaggedLoadListener(view, true).onResult(result(bitmap), true);
        // Even with a matching tag the image is not set yet; idling the looper delivers it.
        assertNull(view.getDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
