/*
 * A FrameLayout that follows display rotation by rewriting its children's layout params rather
 * than rotating how they are drawn. On first attach it guesses a starting rotation from the
 * orientation captured at construction and the natural orientation, then updateRotation compares
 * that guess with the current display rotation. Configuration changes and the window becoming
 * visible repeat the comparison. A quarter turn swaps this layout's own width and height and moves
 * each child's gravity, margins and size one step, and a half turn applies two steps to each
 * child.
 */
package com.solsator.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsator.sdk.util.ScreenUtils;

public class RotatableLayout extends FrameLayout {

	public RotatableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOrientation();
	}

	public RotatableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOrientation();
	}

	/**
	 * Captured once at construction; it only seeds the first rotation guess in onAttachedToWindow
	 * and is never refreshed.
	 */
	private int orientation;
	private void initOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }
	
	/**
	 * True only when every bit of flag is set. LEFT and RIGHT share CENTER_HORIZONTAL's bit, and
	 * TOP and BOTTOM share CENTER_VERTICAL's, so the center checks below also match edges, but
	 * they only add bits already set.
	 */
	private static boolean hasGravityFlag(int gravity, int flag) {
        return (gravity & flag) == flag;
    }
	
	public static void rotateViewLeft(View view) {
        if (view == null) return;
        // The params must be this FrameLayout's LayoutParams, or the cast throws; they are edited
        // in place and set back at the end.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();

        int gravity = lp.gravity;
        int newGravity = 0;
        // Edges move one step: left to top, right to bottom, top to right, bottom to left, so
        // TOP|LEFT becomes TOP|RIGHT.
        if (hasGravityFlag(gravity, Gravity.LEFT)) {
        	newGravity |= Gravity.TOP;
        }
        if (hasGravityFlag(gravity, Gravity.RIGHT)) {
        	newGravity |= Gravity.BOTTOM;
        }
        if (hasGravityFlag(gravity, Gravity.TOP)) {
        	newGravity |= Gravity.RIGHT;
        }
        if (hasGravityFlag(gravity, Gravity.BOTTOM)) {
        	newGravity |= Gravity.LEFT;
        }
        if (hasGravityFlag(gravity, Gravity.CENTER)) {
        	newGravity |= Gravity.CENTER;
        }
        if (hasGravityFlag(gravity, Gravity.CENTER_HORIZONTAL)) {
        	newGravity |= Gravity.CENTER_VERTICAL;
        }
        if (hasGravityFlag(gravity, Gravity.CENTER_VERTICAL)) {
        	newGravity |= Gravity.CENTER_HORIZONTAL;
        }
        lp.gravity = newGravity;

        int left = lp.leftMargin;
        int right = lp.rightMargin;
        int top = lp.topMargin;
        int bottom = lp.bottomMargin;
        // Margins follow the gravity mapping: left 10 and top 20 become top 10 and right 20.
        lp.leftMargin = bottom;
        lp.rightMargin = top;
        lp.topMargin = left;
        lp.bottomMargin = right;

        // Swapping also carries wrap_content or match_parent over, since those live in the same
        // fields.
        int width = lp.width;
        lp.width = lp.height;
        lp.height = width;

        view.setLayoutParams(lp);
    }

    /**
     * Inverse of rotateViewLeft, so for gravities built from these flags one call of each restores
     * gravity, margins and size.
     */
    public static void rotateViewRight(View view) {
        if (view == null) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();

        int gravity = lp.gravity;
        int newGravity = 0;
        if (hasGravityFlag(gravity, Gravity.LEFT)) {
        	newGravity |= Gravity.BOTTOM;
        }
        if (hasGravityFlag(gravity, Gravity.RIGHT)) {
        	newGravity |= Gravity.TOP;
        }
        if (hasGravityFlag(gravity, Gravity.TOP)) {
        	newGravity |= Gravity.LEFT;
        }
        if (hasGravityFlag(gravity, Gravity.BOTTOM)) {
        	newGravity |= Gravity.RIGHT;
        }
        if (hasGravityFlag(gravity, Gravity.CENTER)) {
            newGravity |= Gravity.CENTER;
        }
        if (hasGravityFlag(gravity, Gravity.CENTER_HORIZONTAL)) {
            newGravity |= Gravity.CENTER_VERTICAL;
        }
        if (hasGravityFlag(gravity, Gravity.CENTER_VERTICAL)) {
            newGravity |= Gravity.CENTER_HORIZONTAL;
        }
        lp.gravity = newGravity;

        int left = lp.leftMargin;
        int right = lp.rightMargin;
        int top = lp.topMargin;
        int bottom = lp.bottomMargin;
        lp.leftMargin = top;
        lp.rightMargin = bottom;
        lp.topMargin = right;
        lp.bottomMargin = left;

        int width = lp.width;
        lp.width = lp.height;
        lp.height = width;

        view.setLayoutParams(lp);
    }
    
    /**
     * After two left steps, gravity and margins sit on the opposite edges, and width and height
     * are back to their starting values.
     */
    public static void rotateViewLeft180(View view) {
        rotateViewLeft(view);
        rotateViewLeft(view);
    }
		/** The last known display rotation, or -1 before the view is attached. */
	    private int rotation = -1;
	    /**
	     * Set on first attach and read by getUnifiedRotation.
	     */
	    private boolean isNaturalLandscape = false;

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        updateRotation();
	    }

	    @Override
	    public void onWindowVisibilityChanged(int visibility) {
	        // Re-check for a 180 degree rotation once the window becomes visible again.
	        if (visibility == VISIBLE) {
	            rotateBy180IfNeeded();
	        }
	    }

	    private void updateRotation() {
	        // No-op until onAttachedToWindow has set a starting rotation.
	        if (rotation == -1) return;
	        // The context must be an Activity, or this cast throws.
	        int newRotation = ScreenUtils.getDisplayRotation((Activity) getContext());
	        
	        // Adding 360 keeps the difference non-negative: going from 270 to 0 gives (0 - 270 +
	        // 360) % 360 = 90.
	        int diff = (newRotation - rotation + 360) % 360;
	        
	        if (diff != 0) {
	            if (diff == 180) {
	                rotation = newRotation;
	                rotateChildren180();
	            } else {
	                // The direction must be computed before rotation is overwritten, since
	                // isNextRotation compares against the old value.
	                boolean rotateRight = isNextRotation(rotation, newRotation);
	                rotation = newRotation;
	                applyRotation(rotateRight);
	            }
	        }
	    }

	    public static boolean isNextRotation(int previousRotation, int newRotation) {
	        // Example: from 90 to 0 gives true; from 0 to 90 gives (90 + 90) % 360 = 180, not 0,
	        // so false.
	        return previousRotation == (newRotation + 90) % 360;
	    }

	    /* A rotation by 180 degrees does not always produce a configuration
	     * change, so it is checked for here.
	     */
	    public void rotateBy180IfNeeded() {
	        int newRotation = ScreenUtils.getDisplayRotation((Activity) getContext());
	        // Only an exact half turn acts here; quarter turns are left to updateRotation.
	        if ((newRotation - rotation + 360) % 360 == 180) {
	            rotation = newRotation;
	            rotateChildren180();
	            requestLayout();
	        }
	    }

	    protected void applyRotation(boolean rotateRight) {
	        // Needs this layout to have params, which holds once it is in a parent.
	        ViewGroup.LayoutParams lp = getLayoutParams();
	        int width = lp.width;
	        int height = lp.height;
	        lp.height = width;
	        lp.width = height;
	        setLayoutParams(lp);
	        applyRotationToChildren(rotateRight);
	    }

	    protected void rotateChildren180() {
	        for (int i = 0, count = getChildCount(); i < count; i++) {
	            rotateViewLeft180(getChildAt(i));
	        }
	    }

	    protected void applyRotationToChildren(boolean rotateRight) {
	        for (int i = 0, count = getChildCount(); i < count; i++) {
	            rotateView(getChildAt(i), rotateRight);
	        }
	    }

	    public static void rotateView(View view, boolean rotateRight) {
	        // True applies rotateViewLeft and false applies rotateViewRight.
	        if (rotateRight) {
	            rotateViewLeft(view);
	        } else {
	            rotateViewRight(view);
	        }
	    }
	protected int getUnifiedRotation() {
        // Shift by 90 degrees unless the natural orientation is landscape.
        int rotation = ScreenUtils.getDisplayRotation((Activity) getContext());
        // Example: on a portrait-natural device, display rotation 270 gives 0 and 0 gives 90.
        if (!isNaturalLandscape) rotation = (rotation + 90) % 360;
        return rotation;
    }
	
	@Override
    public void onAttachedToWindow() {
        // Guarded so that setup runs only on the first attach.
        if (rotation == -1) {
            isNaturalLandscape = ScreenUtils.isNaturalLandscape((Activity) getContext());
            if (!isNaturalLandscape) {
                // The guess is 0 when the orientation matches the natural one, otherwise 90 or
                // 270. updateRotation then corrects it: a guess of 90 against a display rotation
                // of 270 turns the children by 180.
                rotation = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 90;
            } else {
                rotation = orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? 0 : 270;
            }
            updateRotation();
        }
    }
}
