/*
 * Binds the wheel scroller to the vertical axis. Touch positions come from the pointer's Y
 * coordinate, and every animated scroll or fling moves only along Y on the shared Scroller, so the
 * deltas reported to the listener are vertical pixel distances.
 */
package com.solsator.sdk.widget.spinnerwheel;

import android.content.Context;
import android.view.MotionEvent;

public class VerticalWheelScroller extends WheelScroller {
  public VerticalWheelScroller(Context context, ScrollListener listener) {
    super(context, listener);
  }

  @Override
  protected float getPointerPosition(MotionEvent event) {
    return event.getY();
  }

  @Override
  protected int getCurrentPosition() {
    return scroller.getCurrY();
  }

  @Override
  protected void startScroll(int offset, int scrollDuration) {
    scroller.startScroll(0, 0, 0, offset, scrollDuration);
  }

  @Override
  protected void flingScroll(int offset, int velocityX, int velocityY) {
    // Velocity is negated so that a downward swipe (positive velocityY) drives Y toward negative
    // values; with the base class's delta of previous minus current, that yields positive deltas,
    // matching a downward drag. X is pinned at 0 and the Y range is effectively unbounded.
    scroller.fling(0, offset, 0, -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  protected int getFinalPosition() {
    return scroller.getFinalY();
  }
}
