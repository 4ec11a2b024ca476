/*
 * Image button for the shutter. It reports press changes, clicks and, optionally, long presses to
 * a single ShutterListener, and can draw a countdown number over itself. drawableStateChanged
 * turns pressed-state changes into onPressChanged calls. While disabled through setShutterEnabled,
 * touch dispatch is refused and long clicks are turned off.
 */
package me.velvofen.camera2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ShutterButton extends ImageView {
	/**
	 * Last pressed state seen, so onPressChanged fires only when it changes.
	 */
	private boolean pressed;
	private boolean enabled = true;

	public interface ShutterListener {
		public void onPressChanged(boolean pressed);

		public void onLongPress();

		public void onClick();
	}

	private ShutterListener listener;
	
	/**
	 * Created by the first setCountdown call and null until then.
	 */
	private TextDrawable countdownDrawable;

	private LongClickHandler longClickListener = new LongClickHandler();
	private int countdown = 0;

	public ShutterButton(Context context) {
		super(context);
	}

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void updateCountdown() {
		if (countdownDrawable == null) {
			countdownDrawable = new TextDrawable(getResources());
			countdownDrawable.setColor(Color.BLACK);
			countdownDrawable.setTextSize(36);
			countdownDrawable.setBold(true);
		}
		
		countdownDrawable.setText(String.valueOf(countdown));
		// requestLayout makes onLayout size the drawable to the button, which the first call needs
		// because the drawable was just created.
		requestLayout();
		
		invalidate();
	}
	
	private void notifyPressed(boolean pressed) {
		if (listener != null) {
			listener.onPressChanged(pressed);
		}
	}
	
	/**
	 * The long-click handler is installed only when allowsLongClick is true; passing false later
	 * does not remove one installed earlier.
	 */
	public void setShutterListener(ShutterListener listener, boolean allowsLongClick) {
		this.listener = listener;
		if (allowsLongClick) {
			setOnLongClickListener(longClickListener);
		}
	}
	
	public void setShutterEnabled(boolean enabled) {
		this.enabled = enabled;
		setLongClickable(enabled);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (enabled) {
			return super.dispatchTouchEvent(ev);
		}
		return false;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		final boolean pressed = isPressed();
		if (pressed != this.pressed) {
			// A press is reported at once; a release is posted, so it reaches the listener after
			// the current message finishes. The field is updated right away, so a repeated change
			// is not reported twice.
			if (!pressed) {
				post(new Runnable() {
					
					@Override
					public void run() {
						notifyPressed(pressed);
					}
				});
			} else {
				notifyPressed(pressed);
			}
			this.pressed = pressed;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Zero or less hides the number. countdownDrawable is non-null here, because countdown
		// only changes through setCountdown, which creates it.
		if (countdown > 0) {
			countdownDrawable.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (countdownDrawable != null) {
			countdownDrawable.setBounds(new Rect(0, 0, right - left, bottom - top));
		}
	}
	
	@Override
	public boolean performClick() {
		boolean res = super.performClick();
		// The listener hears the click only while the button is VISIBLE; the result of super is
		// returned either way.
		if (listener != null && getVisibility() == VISIBLE) {
			listener.onClick();
		}
		return res;
	}
	
	/**
	 * Consumes the long press only when a listener exists; returning false lets the normal click
	 * follow on release.
	 */
	private class LongClickHandler implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if (listener != null) {
				listener.onLongPress();
				return true;
			}
			return false;
		}
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
		updateCountdown();
	}
}
