/*
 * One node of the gesture grid, holding its pixel rectangle, a center precomputed from it, a
 * 1-based index and a selected flag. It also holds the ImageView whose background shows the node's
 * state. The path view reads the bounds for hit testing, the centers for drawing lines, and the
 * index for building the password string. setSelected keeps the flag and the image in step, while
 * showErrorState changes only the image.
 */
package me.velvofen.gesturePassword.point;

import android.widget.ImageView;

import me.velvofen.R;

public class GesturePoint {

	private int leftX;
	private int rightX;
	private int topY;
	private int bottomY;
	private int centerX;
	private int centerY;

    private int index;

	private boolean selected;
	private ImageView view;

	public GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView view, int index) {
		super();
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.view = view;

		// Integer division truncates, so bounds 10 and 15 give a center of 12.
		this.centerX = (leftX + rightX) / 2;
		this.centerY = (topY + bottomY) / 2;

        this.index = index;
	}

	public int getLeftX() {
		return leftX;
	}

	/**
	 * The path view relies on isSelected to refuse revisiting a node, so the flag must change
	 * together with the drawable.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (selected) {
			view.setBackgroundResource(R.drawable.gesture_node_highlighted);
		} else {
			view.setBackgroundResource(R.drawable.gesture_node_normal);
		}
	}

	public int getRightX() {
		return rightX;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getCenterX() {
		return centerX;
	}

	/**
	 * Compares the bounds and the view but not the index, the selection or the derived centers, so
	 * a point's state never affects equality. hashCode mixes exactly the same fields so equal
	 * points hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GesturePoint other = (GesturePoint) obj;
		if (bottomY != other.bottomY) {
			return false;
		}
		if (view == null) {
			if (other.view != null) {
				return false;
			}
		} else if (!view.equals(other.view)) {
			return false;
		}
		if (leftX != other.leftX) {
			return false;
		}
		if (rightX != other.rightX) {
			return false;
		}
		if (topY != other.topY) {
			return false;
		}
		return true;
	}

	public int getCenterY() {
		return centerY;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public String toString() {
		return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY=" + topY + ", bottomY=" + bottomY + "]";
	}

	/**
	 * Changes only the drawable and leaves selected as it was, so a later setSelected(false)
	 * restores the normal look.
	 */
	public void showErrorState() {
		view.setBackgroundResource(R.drawable.gesture_node_error);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bottomY;
		result = prime * result + ((view == null) ? 0 : view.hashCode());
		result = prime * result + leftX;
		result = prime * result + rightX;
		result = prime * result + topY;
		return result;
	}

    public int getIndex() {
        return index;
    }
}
