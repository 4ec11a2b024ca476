/*
 * Turns touch gestures into a password by collecting the 1-based indexes of crossed nodes and
 * drawing the connecting lines into an offscreen bitmap that onDraw copies to the screen. On
 * ACTION_UP it passes the index string and the number of connections to the listener. The owner
 * may then call showErrorPath, which paints the path in the error color and posts a message that
 * calls resetPath one second later. The flags touching, locked and errorShowing decide which
 * touches are ignored while an error is displayed or a reset happens mid-gesture.
 */
package me.velvofen.gesturePassword.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.gesturePassword.point.GesturePoint;

public class GesturePathView extends View {
	/**
	 * Message 1001 is posted by showErrorPath; handling it clears the drawing and ends the error
	 * state so new gestures are accepted again.
	 */
	private Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				resetPath();
                errorShowing = false;
			}
		}
	};
    /**
     * True between ACTION_DOWN and ACTION_UP; resetPath checks it so a reset during a touch keeps
     * the rest of that gesture ignored.
     */
    private boolean touching;
	public interface OnPasswordListener {
		/**
		 * @param password
		 *            The password entered by user
		 * @param selectedPointsSize
		 *            The number of lines drawn between nodes
		 */
		public void onPasswordDrawn(String password, int selectedPointsSize);
	}

	private Canvas canvas;
	private Bitmap bitmap;
	private Paint paint;

	private GesturePoint currentNode;
	private List<GesturePoint> nodes;
	private List<Pair<GesturePoint, GesturePoint>> connections;
	private OnPasswordListener listener;

	private int lastX;
	private int lastY;

	/**
	 * While set, moves are ignored, and ACTION_UP clears it without reporting to the listener.
	 */
	private boolean locked;

	/**
	 * Set from showErrorPath until the delayed reset; while set, ACTION_DOWN does not unlock and
	 * ACTION_UP reports nothing.
	 */
	private boolean errorShowing;

    private StringBuilder passWordSb;

	public GesturePathView(Context context, List<GesturePoint> nodes, OnPasswordListener listener) {
		super(context);
		int w = CoordinateValidator.getScreenWidth(context);

		// The same one-sixth reduction GestureGrid applies, so the bitmap matches the grid's size.
		w = w-w/6;
		bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setBitmap(bitmap);

		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8.0F);
		paint.setColor(getResources().getColor(R.color.gesture_password_normal_line));
		paint.setAntiAlias(true);

		this.nodes = nodes;
		connections = new ArrayList<Pair<GesturePoint, GesturePoint>>();
		this.listener = listener;
        passWordSb=new StringBuilder();
	}

	/**
	 * Bounds are half-open, so a touch in the gap between node rectangles returns null rather than
	 * a neighbor.
	 */
	private GesturePoint nodeAt(int x, int y) {
		for (GesturePoint point : nodes) {
			if (x >= point.getLeftX() && x < point.getRightX() && y >= point.getTopY() && y < point.getBottomY()) {
				return point;
			}
		}

		return null;
	}

	/**
	 * Draws red lines over the current bitmap, marks both ends as errors, then empties
	 * connections. Because of that, the next redrawConnections wipes the bitmap instead of
	 * restoring the path. The paint color is restored at the end so later lines draw normally.
	 */
	private void flashErrorLines() {
		paint.setColor(getResources().getColor(R.color.gesture_password_error_line));

		for (Pair<GesturePoint, GesturePoint> pair : connections) {
			canvas.drawLine(pair.first.getCenterX(), pair.first.getCenterY(), pair.second.getCenterX(), pair.second
					.getCenterY(), paint);
			pair.first.showErrorState();
			pair.second.showErrorState();
		}
		connections.clear();

		paint.setColor(getResources().getColor(R.color.gesture_password_normal_line));
	}

	/**
	 * Clearing first discards the rubber-band line to the finger that the previous move drew,
	 * leaving only the saved segments.
	 */
	private void redrawConnections() {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Pair<GesturePoint, GesturePoint> pair : connections) {
			canvas.drawLine(pair.first.getCenterX(), pair.first.getCenterY(), pair.second.getCenterX(), pair.second
					.getCenterY(), paint);
		}
	}

	/**
	 * Locks before drawing so further moves cannot redraw over the error. With a single-node
	 * gesture there are no connections, so only currentNode turns red.
	 */
	public void showErrorPath() {
		locked = true;
		redrawConnections();

		if (currentNode != null) {
			currentNode.showErrorState();
		}
		flashErrorLines();
        errorShowing = true;
		invalidate();
		// Posted to the handler above; one second later it resets the path and clears
		// errorShowing.
		clearHandler.sendEmptyMessageDelayed(1001, 1000);
	}

	/**
	 * With connections empty, redrawConnections just wipes the bitmap. The lock is kept while a
	 * finger is down so the gesture in progress stays ignored.
	 */
	public void resetPath() {
		connections.clear();
		redrawConnections();
		for (GesturePoint point : nodes) {
			point.setSelected(false);
		}
        if (!touching) {
            locked = false;
        }
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (clearHandler != null) {
			// Drops a pending reset so resetPath is not run after the view leaves the window.
			clearHandler.removeMessages(1001);
		}
		super.onDetachedFromWindow();
	}

	@Override
    protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            touching = true;
            // Each gesture starts a fresh password string.
            passWordSb = new StringBuilder();
            // A new touch lifts a lock left by resetPath, but not while an error is still
            // displayed.
            if (!errorShowing) {
                locked = false;
            }
			if (locked) {
				return true;
			}
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			// A touch-down between nodes leaves currentNode null; the first node the finger
			// reaches is then picked up in ACTION_MOVE.
			currentNode = nodeAt(lastX, lastY);
			if (currentNode != null) {
				currentNode.setSelected(true);
                passWordSb.append(currentNode.getIndex());
			}
			break;
		case MotionEvent.ACTION_UP:
            touching = false;
			if (errorShowing) {
				// Wait until the error is reset
				return true;
			}
			// Reached when resetPath ran while the finger was down: the gesture is discarded and
			// the lock lifted for the next one.
			if (locked) {
                locked = false;
				return true;
			}

			Logger.debug("Drawl", "passWordSb length " + passWordSb.length());

			// Crossing nodes 1, 2 and 3 reports "123" with 2 connections; touching only node 5
			// reports "5" with 0.
			listener.onPasswordDrawn(passWordSb.toString(), connections.size());
            passWordSb = new StringBuilder();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (locked) {
				return true;
			}
			// Each move wipes the bitmap and redraws the saved segments, then adds either a new
			// segment or a line to the finger.
			redrawConnections();
			GesturePoint node = nodeAt((int) event.getX(), (int) event.getY());

			if (currentNode == null && node == null) {
				return true;
			} else if (currentNode == null) {
				currentNode = node;
				currentNode.setSelected(true);
                passWordSb.append(currentNode.getIndex());
			}

			// Selected nodes are skipped, so each node appears at most once. A move event that
			// jumps over a node does not add the node in between.
			if (node != null && !currentNode.equals(node) && !node.isSelected()) {
				canvas.drawLine(currentNode.getCenterX(), currentNode.getCenterY(), node.getCenterX(), node
						.getCenterY(), paint);
				node.setSelected(true);

				Pair<GesturePoint, GesturePoint> connection = new Pair<GesturePoint, GesturePoint>(currentNode, node);
				connections.add(connection);
				currentNode = node;
                passWordSb.append(currentNode.getIndex());
            } else {
				// Rubber-band line from the last node to the finger; it is erased by the next
				// move's redraw.
				canvas.drawLine(currentNode.getCenterX(), currentNode.getCenterY(), event.getX(), event.getY(), paint);
			}
			break;
		default:
			return true;
		}
		invalidate();
		return true;
	}
}
