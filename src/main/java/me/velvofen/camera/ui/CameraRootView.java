/*
 * Root frame that keeps camera content clear of the navigation bar. fitSystemWindows stores the
 * window insets and takes the first non-zero bottom or right inset as the bar size. onMeasure
 * turns display rotation and orientation into per-side insets and shrinks the measure specs by
 * them. onLayout places children inside those insets and centers a CameraControls child on the
 * short axis. When the feature flag is set, a DisplayListener registered between attach and detach
 * forwards display changes to displayChangeListener.
 */
package me.velvofen.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import me.velvofen.camera.util.DisplayUtils;
import me.velvofen.camera.util.FeatureFlags;

@SuppressLint("NewApi")
public class CameraRootView extends FrameLayout {
    @SuppressWarnings("unused")
    private final boolean listenersEnabled;

    /**
     * Held as Object and cast when registering or unregistering; it stays null when the feature
     * flag is off.
     */
    private Object displayListener;
    DisplayChangeListener displayChangeListener;

    private int insetTop = 0;
    private int insetBottom = 0;
    private int insetLeft = 0;
    private int insetRight = 0;
    private final Rect lastInsets = new Rect(0, 0, 0, 0);
    private final Rect windowInsets = new Rect();
    /**
     * Set once from the first non-zero bottom inset, or the right inset if bottom is zero; it
     * stays 0 until then.
     */
    private int navBarSize = 0;

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenersEnabled = false;
        initDisplayListener();
    }

    /**
     * Passes the stored insets back through fitSystemWindows, as a copy, only when at least one
     * side is non-zero.
     */
    public void applyWindowInsets() {
        if (windowInsets.left != 0 || windowInsets.right != 0
                || windowInsets.top != 0 || windowInsets.bottom != 0) {
            fitSystemWindows(new Rect(windowInsets));
        }
    }

    public void initDisplayListener() {
        if (FeatureFlags.HAS_DISPLAY_LISTENER) {
            displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                    // not used
                }

                @Override
                public void onDisplayChanged(int displayId) {
                    // Read at call time, so setting or clearing the listener takes effect without
                    // re-registering.
                    if (displayChangeListener != null) {
                        displayChangeListener.onDisplayChanged();
                    }
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    // not used
                }
            };
        }
    }

    public void clearDisplayChangeListener() {
        displayChangeListener = null;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        windowInsets.set(insets);
        // A layout is requested only when the insets differ from the last ones; returning false
        // leaves them unconsumed.
        if (!lastInsets.equals(insets)) {
            // Remember the navigation bar size from the first non-zero bottom or right inset
            if (navBarSize == 0) {
                if (insets.bottom > 0) {
                    navBarSize = insets.bottom;
                } else if (insets.right > 0) {
                    navBarSize = insets.right;
                }
            }
            lastInsets.set(insets);
            requestLayout();
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (FeatureFlags.HAS_DISPLAY_LISTENER) {
            DisplayManager dm = (DisplayManager) getContext()
                    .getSystemService(Context.DISPLAY_SERVICE);
            // A null handler makes DisplayManager deliver callbacks on the calling thread's
            // looper.
            dm.registerDisplayListener((DisplayManager.DisplayListener) displayListener, null);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (FeatureFlags.HAS_DISPLAY_LISTENER) {
            DisplayManager dm = (DisplayManager) getContext()
                    .getSystemService(Context.DISPLAY_SERVICE);
            dm.unregisterDisplayListener((DisplayManager.DisplayListener) displayListener);
        }

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int orientation = getResources().getConfiguration().orientation;
        for (int i = 0, n = getChildCount(); i < n; ++i) {
            View child = getChildAt(i);
            // In portrait, CameraControls keeps its measured width, is centered horizontally and
            // spans from the top inset to the bottom inset. In landscape it keeps its measured
            // height, is centered vertically and spans from the left inset to the right inset.
            // Every other child fills the inset rectangle.
            if (child instanceof CameraControls) {
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int left = (0 + width - w) / 2;
                    int top = 0 + insetTop;
                    int right = left + w;
                    int bottom = height - insetBottom;
                    child.layout(left, top, right, bottom);
                } else {
                    int left = (0 + insetLeft);
                    int top = (0 + height - h) / 2;
                    int right = width - insetRight;
                    int bottom = top + h;
                    child.layout(left, top, right, bottom);
                }
            } else {
                child.layout(0 + insetLeft, 0 + insetTop, width - insetRight,
                        height - insetBottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int rotation = DisplayUtils.getDisplayRotation((Activity) getContext());
        int orientation = getResources().getConfiguration().orientation;
        // Shifts rotation by 90 when it disagrees with the orientation. Example: rotation 0 in
        // landscape becomes 90, so the bar size goes to the right inset.
        if (rotation % 180 == 0) {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                rotation = (rotation + 90) % 360;
            }
        } else if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            rotation = (rotation + 90) % 360;
        }
        insetLeft = insetRight = insetBottom = insetTop = 0;
        switch (rotation) {
            case 0:
                insetBottom += navBarSize;
                break;
            case 90:
                insetRight += navBarSize;
                break;
            case 180:
                insetTop += navBarSize;
                break;
            case 270:
                insetLeft += navBarSize;
                break;
        }
        if (lastInsets != null) {
            // When the last insets had a right side, that side wins. Example: rotation 0 sets
            // insetBottom to navBarSize; with lastInsets.right 96, insetRight becomes 96 and
            // insetBottom drops back to 0.
            if (lastInsets.right > 0) {
                insetRight = insetRight > 0 ? insetRight : lastInsets.right;
                if (insetBottom > 0) {
                    insetBottom -= navBarSize;
                }
            } else {
                // Otherwise the bottom side wins. Example: rotation 90 sets insetRight to
                // navBarSize; with lastInsets.bottom 144, insetBottom becomes 144 and insetRight
                // drops to 0.
                insetBottom = insetBottom > 0 ? insetBottom : lastInsets.bottom;
                if (insetRight > 0) {
                    insetRight -= navBarSize;
                }
            }
        }
        int widthDelta = insetLeft + insetRight;
        int heightDelta = insetTop + insetBottom;
        // The deltas are subtracted from the packed MeasureSpec values, which only reduces the
        // size part while that size is at least the delta.
        widthSpec -= widthDelta;
        heightSpec -= heightDelta;
        super.onMeasure(widthSpec, heightSpec);
        setMeasuredDimension(widthSpec + widthDelta, heightSpec + heightDelta);
    }

    public void setDisplayChangeListener(
            DisplayChangeListener displayChangeListener) {
        this.displayChangeListener = displayChangeListener;
    }

}
