/*
 * Turns touch gestures and timed animations into a stream of integer scroll deltas for a
 * ScrollListener. Drags are converted directly in handleTouch. Flings and smoothScrollTo start an
 * android.widget.Scroller, and a Handler loop then polls it, reporting the change since the last
 * poll through the shared currentOffset. When a MSG_SCROLL animation ends, onScrollFinished is
 * called and a MSG_FINISH pass follows, whose end fires onScrollStop; the scrolling flag pairs
 * each onScrollStarted with one onScrollStop. Subclasses choose the axis by supplying the pointer
 * coordinate and the Scroller calls.
 */
package com.solsator.sdk.widget.spinnerwheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class WheelScroller {

  /**
   * Replaced wholesale by setInterpolator, so subclasses must always read this field rather than
   * keep their own reference to an older instance.
   */
  protected Scroller scroller;

  @SuppressWarnings("deprecation")
  public WheelScroller(Context context, ScrollListener listener) {
    // Only flings are acted on here; onScroll just returns true, because drags are already turned
    // into deltas in handleTouch.
    gestureDetector = new GestureDetector(context, new
        GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
          }

          @Override
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling starts from 0 and currentOffset is reset to 0, so the poll loop's first
            // delta is measured from the same origin as the animation.
            currentOffset = 0;
            flingScroll(currentOffset, (int) velocityX, (int) velocityY);
            scheduleScroll(MSG_SCROLL);
            return true;
          }
        });
    gestureDetector.setIsLongpressEnabled(false);

    scroller = new Scroller(context);

    this.listener = listener;
    this.context = context;
  }

  /**
   * Clearing both message kinds first leaves at most one poll loop pending, so a new scroll
   * replaces a running animation or finish pass instead of running beside it.
   */
  private void scheduleScroll(int what) {
    cancelMessages();
    scrollHandler.sendEmptyMessage(what);
  }

  private void cancelMessages() {
    scrollHandler.removeMessages(MSG_SCROLL);
    scrollHandler.removeMessages(MSG_FINISH);
  }

  private ScrollListener listener;
  private Context context;
  private GestureDetector gestureDetector;

  /**
   * MSG_SCROLL polls a fling or smooth scroll, and MSG_FINISH polls the settling pass started by
   * finishScroll; only the end of a MSG_FINISH pass calls onScrollStop.
   */
  private final int MSG_SCROLL = 0;
  private final int MSG_FINISH = 1;

  /**
   * Currently scrolling offset
   */
  private int currentOffset;

  /**
   * Pointer coordinate at which the last nonzero drag delta was sent.
   */
  private float lastTouchPosition;
  /**
   * True from onScrollStarted until onScrollStop, so each start is reported once and each stop
   * only after a start.
   */
  private boolean scrolling;

  public interface ScrollListener {

    void onScrollStarted();

    void onScrollDelta(int delta);

    void onTouchDown();

    void onTouchUp();

    void onScrollStop();

    void onScrollFinished();

  }

  protected abstract float getPointerPosition(MotionEvent event);

  protected abstract int getCurrentPosition();

  protected abstract void startScroll(int offset, int scrollDuration);

  protected abstract void flingScroll(int offset, int velocityX, int velocityY);

  /**
   * The running animation is forced to stop before the new Scroller, built with the given
   * interpolator, takes its place.
   */
  @SuppressWarnings("deprecation")
  public void setInterpolator(Interpolator interpolator) {
    scroller.forceFinished(true);
    scroller = new Scroller(context, interpolator);
  }

  @SuppressLint("HandlerLeak")
  private Handler scrollHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Each message advances the animation, reports previous offset minus current position, and
      // stores the position; for example, an offset of 0 followed by a position of 12 sends a
      // delta of -12.
      scroller.computeScrollOffset();
      int currentPosition = getCurrentPosition();
      int delta = currentOffset - currentPosition;
      currentOffset = currentPosition;

      if (delta != 0) {
        listener.onScrollDelta(delta);
      }

      // Both positions are ints, so this only holds when the target has been reached exactly;
      // forcing the finish then ends the loop on this message instead of waiting out the remaining
      // duration.
      if (Math.abs(currentPosition - getFinalPosition()) < 1) {
        scroller.forceFinished(true);
      }

      // Re-sending the same message kind with no delay keeps polling, one step per message. An
      // ended MSG_SCROLL moves on to the finish pass, and an ended MSG_FINISH ends the scroll.
      if (!scroller.isFinished()) {
        scrollHandler.sendEmptyMessage(msg.what);
      } else if (msg.what == MSG_SCROLL) {
        finishScroll();
      } else {
        notifyScrollFinished();
      }
    }
  };

  /**
   * Guarded so that repeated drag moves or scroll starts report onScrollStarted only once per
   * scroll.
   */
  private void notifyStarted() {
    if (!scrolling) {
      scrolling = true;
      listener.onScrollStarted();
    }
  }

  protected abstract int getFinalPosition();

  /**
   * position is a relative distance rather than a target: the animation runs from 0 to position,
   * so the deltas sent sum to minus position. For example, smoothScrollTo(30, 0) animates for 400
   * ms and reports a total of -30.
   */
  public void smoothScrollTo(int position, int duration) {
    scroller.forceFinished(true);
    currentOffset = 0;

    if (duration == 0) duration = JUSTIFYING_SCROLL_DURATION;

    startScroll(position, duration);
    scheduleScroll(MSG_SCROLL);
    notifyStarted();
  }

  protected void notifyScrollFinished() {
    if (scrolling) {
      listener.onScrollStop();
      scrolling = false;
    }
  }

  /**
   * onScrollFinished is reported first. If the listener starts a new scroll from inside it, the
   * MSG_FINISH sent here cancels that scroll's MSG_SCROLL, so the new animation is polled as the
   * finish pass and ends with onScrollStop rather than another onScrollFinished.
   */
  private void finishScroll() {
    listener.onScrollFinished();
    scheduleScroll(MSG_FINISH);
  }

  /**
   * Every event is consumed. DOWN stops any animation and pending messages, and MOVE sends raw
   * drag deltas. Every event is then passed to the gesture detector, and an UP that does not start
   * a fling runs finishScroll.
   */
  public boolean handleTouch(MotionEvent motionEvent) {

    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Start touch scroll
        lastTouchPosition = getPointerPosition(motionEvent);
        scroller.forceFinished(true);
        cancelMessages();
        listener.onTouchDown();
        break;
      case MotionEvent.ACTION_MOVE:
        // The cast truncates, and the stored position only moves when a whole pixel is reached.
        // For example, three moves of 0.4 each give 0, 0, and then a delta of 1 at 1.2, after
        // which the remaining 0.2 is dropped.
        int delta = (int) (getPointerPosition(motionEvent) - lastTouchPosition);
        if (delta != 0) {
          notifyStarted();
          listener.onScrollDelta(delta);
          lastTouchPosition = getPointerPosition(motionEvent);
        }
        break;
      case MotionEvent.ACTION_UP:
        // onTouchUp fires only when no animation is running; since DOWN stopped the scroller, this
        // holds unless something started a scroll during the drag.
        if (scroller.isFinished()) {
          // Touch up if no scrolling
          listener.onTouchUp();
        }
        break;

    }

    // The detector reports the UP as handled when onFling ran and returned true, so a fling keeps
    // animating, while a plain release ends the scroll through finishScroll.
    if (!gestureDetector.onTouchEvent(motionEvent) && motionEvent.getAction() == MotionEvent.ACTION_UP) {
      finishScroll();
    }
    return true;
  }

  /**
   * Stops only the animation; a poll message that is still pending sees the finished scroller on
   * its next step and ends through the usual finish path.
   */
  public void stop() {
    scroller.forceFinished(true);
  }


  /**
   * Used in milliseconds as the Scroller duration whenever smoothScrollTo is given a duration of
   * 0.
   */
  private static final int JUSTIFYING_SCROLL_DURATION = 400;


}
