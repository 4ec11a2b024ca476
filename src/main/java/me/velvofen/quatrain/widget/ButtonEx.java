/*
 * Sends every touch on an image view through a GestureDetector and turns its callbacks into three
 * listener calls, each carrying getId(). A single tap is reported only once the double-tap timeout
 * passes with no second tap. Because of this, a double tap produces only the double-tap call, and
 * a long press may come without any tap call.
 */
package me.velvofen.quatrain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A button that tells a single tap, a double tap and a long press apart. Each is reported with the
 * view's id.
 */
public class ButtonEx extends ImageView {

    public interface OnExClickListener {
        void onSingleTap(int id);

        void onDoubleTap2(int id);

        void onLongPress2(int id);
    }

    private final GestureDetector detector;
    private OnExClickListener listener;

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event claims the gesture. Without it, the view would
                // not receive the later events that taps and long presses need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap(getId());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap2(getId());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress2(getId());
                }
            }
        });
    }

    public void setOnClickExListener(OnExClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sets the pressed look on a down event and keeps it through moves only while already
        // pressed. Up, cancel and every other action clear it.
        setPressed(event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_MOVE && isPressed());
        // While disabled, the view consumes no events and the detector gets no events, but the
        // pressed state above is still updated.
        return isEnabled() && detector.onTouchEvent(event);
    }
}
