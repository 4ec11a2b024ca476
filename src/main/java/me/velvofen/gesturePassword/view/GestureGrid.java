/*
 * Builds a square 3x3 grid of node images sized from the screen width, plus a GesturePathView that
 * receives the same list of GesturePoint objects. The nodes are created before the path view so
 * the list is already filled when it is handed over. setParentView then adds both views to a
 * container at the same size. The path view goes in first so the grid, added later, draws above
 * the lines. onLayout places each image with the same formula createNodes used for its touch
 * rectangle.
 */
package me.velvofen.gesturePassword.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.gesturePassword.point.GesturePoint;

public class GestureGrid extends ViewGroup {
	/**
	 * Used both to shrink the screen width and to inset each node inside its cell. GesturePathView
	 * sizes its bitmap with a literal 6, so the two only match at this value.
	 */
	private int marginDivisor = 6;

	private int size;
	private int cellSize;

    private List<GesturePoint> nodes;
	private GesturePathView pathView;
	private Context context;

	public GestureGrid(Context context, GesturePathView.OnPasswordListener listener) {
		super(context);
		size=CoordinateValidator.getScreenWidth(context);
		// Drops one sixth of the width: a 1080-pixel screen gives 1080 - 180 = 900, so cellSize is
		// 300.
		size=size-size/marginDivisor;
		cellSize=size/3;
        nodes = new ArrayList<GesturePoint>();
		this.context=context;
		createNodes();
		pathView = new GesturePathView(context, nodes, listener);
	}

    private void createNodes() {
        for (int i = 0; i < 9; i++) {
            ImageView nodeView = new ImageView(context);
            nodeView.setBackgroundResource(R.drawable.gesture_node_normal);
            addView(nodeView);

            int rowNo = i / 3;
            int colNo = i % 3;
            int leftX, topY, rightX, bottomY;
            // Each node is inset by cellSize/6 on every side: with cellSize 300, column 1 spans
            // 300+50 = 350 to 300+300-50 = 550.
            leftX = colNo * cellSize + cellSize / marginDivisor;
            topY = rowNo * cellSize + cellSize / marginDivisor;
            rightX = colNo * cellSize + cellSize - cellSize / marginDivisor;
            bottomY = rowNo * cellSize + cellSize - cellSize / marginDivisor;

            // Index of the node Begin with 1
            GesturePoint node = new GesturePoint(leftX, rightX, topY, bottomY, nodeView, i + 1);
            // Nodes are added row by row, so index 1 is top-left and index 9 is bottom-right.
            nodes.add(node);
        }
    }

	public void showErrorPath() {
		pathView.showErrorPath();
	}

	public void resetPath() {
		pathView.resetPath();
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Repeats the coordinate math from createNodes so each image sits exactly over its
		// GesturePoint hit rectangle; changing one formula without the other would misalign
		// touches and images.
		for (int i = 0; i < getChildCount(); i++) {
            int rowNo = i / 3;
            int colNo = i % 3;

            int leftX, topY, rightX, bottomY;
            leftX = colNo * cellSize + cellSize / marginDivisor;
            topY = rowNo * cellSize + cellSize / marginDivisor;
            rightX = colNo * cellSize + cellSize - cellSize / marginDivisor;
            bottomY = rowNo * cellSize + cellSize - cellSize / marginDivisor;

            getChildAt(i).layout(leftX, topY, rightX, bottomY);
		}
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Children get the parent's specs unchanged; their actual size comes from the layout
			// call in onLayout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setParentView(ViewGroup parent) {
		// Both views get the same size-by-size params so bitmap coordinates in the path view line
		// up with node coordinates in the grid.
		LayoutParams params = new LayoutParams(size, size);
		setLayoutParams(params);
		pathView.setLayoutParams(params);

		parent.addView(pathView);
		parent.addView(this);
	}

}
