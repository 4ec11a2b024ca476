/*
 * Sets the default display to rotation 270, builds a RotatableLayout in a created activity and
 * adds a child of fixed size with bottom gravity. The activity is then made visible and pending
 * main-looper work is run. The child's layout params must come out unchanged: gravity BOTTOM,
 * width 100 and height 50.
 */
package com.solsator.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class RotatableLayoutTest {

    @Test
    public void aLayoutBuiltInPortraitOnANaturallyLandscapeDeviceKeepsItsChildrenAsLaidOut() {
        // A portrait screen at rotation 270: the device's natural orientation is landscape.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // The rotation is set before the activity is created, so the layout already sees it when
        // it is constructed.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        RotatableLayout layout = new RotatableLayout(activity, null);
        View child = new View(activity);
        layout.addView(child, new FrameLayout.LayoutParams(100, 50, Gravity.BOTTOM));
        activity.setContentView(layout);
        // Start, resume and visible come after setContentView, so any rotation handling runs on a
        // layout that already holds the child.
        controller.start().resume().visible();
        // Idling runs the work posted during those steps before the params are read.
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(100, lp.width);
        assertEquals(50, lp.height);
    }
}
