package me.velvofen.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.velvofen.adapter.PhotosAdapter;

/**
 * A four-column photo grid. After a long press starts a selection (setSelecting), dragging the
 * finger over the grid selects the photos between the pressed one and the one under the finger.
 */
public class PhotosRecyclerView extends RecyclerView {

    private static final int SPAN_COUNT = 4;

    private boolean editMode;
    private boolean selecting;
    private int anchorPosition = NO_POSITION;

    public PhotosRecyclerView(Context context) {
        this(context, null);
    }

    public PhotosRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            setSelecting(false, NO_POSITION);
        }
    }

    /**
     * anchorPosition is the adapter position where the selecting drag starts.
     */
    public void setSelecting(boolean selecting, int anchorPosition) {
        this.selecting = selecting;
        this.anchorPosition = anchorPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While selecting, the grid takes the rest of the gesture from the pressed photo.
        if (selecting && editMode) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!selecting || !editMode) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                selectTo(findChildViewUnder(e.getX(), e.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setSelecting(false, NO_POSITION);
                break;
        }
        return true;
    }

    private void selectTo(View child) {
        if (child == null || !(getAdapter() instanceof PhotosAdapter)) {
            return;
        }
        int target = getChildAdapterPosition(child);
        if (target == NO_POSITION) {
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        ((PhotosAdapter) getAdapter()).updateSelectionRange(anchorPosition, target,
                layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }
}
