/*
 * Draws a copy of the nearest pinned row over the list's children after each normal draw pass,
 * measuring it to the list's inner width. The cached pinnedView and pinnedPosition let one row
 * view be reused while the same section stays pinned; setAdapter clears that cache. The adapter
 * must implement PinnedSectionAdapter, or nothing is pinned.
 */
package me.velvofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the last pinned row above the first visible row drawn at its top, until
 * the next pinned row pushes it up. A shadow can be drawn under it.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Turned into pixels at draw time: at density 2.0 the shadow is 12 px tall.
     */
    private static final int SHADOW_HEIGHT_DP = 6;

    private boolean shadowVisible = true;
    /**
     * The gradient runs top to bottom, so the shadow fades away from the pinned row's lower edge.
     */
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x50000000, 0x00000000});
    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cached view came from the previous adapter, so it must not be handed to the new one
        // as a convertView.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned copy paints over them.
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int position = first;
        // Walks back from the first visible row to the nearest pinned position: with first 7 and
        // pinned rows 0 and 3 it stops at 3; with none it ends at -1.
        while (position >= 0 && !adapter.isPinnedPosition(position)) {
            position--;
        }
        // Nothing to pin, or the pinned row itself still sits fully in view.
        if (position < 0 || (position == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        // The cached view is reused only for the same position; otherwise the adapter builds a
        // fresh one.
        View view = adapter.getView(position, position == pinnedPosition ? pinnedView : null, this);
        measurePinned(view);
        pinnedView = view;
        pinnedPosition = position;

        int top = getPaddingTop();
        // The next pinned row on screen pushes the copy up: padding 0, height 40 and next row top
        // 25 give top = min(0, 25 - 40) = -15.
        for (int i = 1; i < getChildCount(); i++) {
            if (adapter.isPinnedPosition(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - view.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        view.draw(canvas);
        if (shadowVisible) {
            int shadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
            shadow.setBounds(0, view.getMeasuredHeight(), view.getMeasuredWidth(), view.getMeasuredHeight() + shadowHeight);
            shadow.draw(canvas);
        }
        canvas.restore();
    }

    private void measurePinned(View view) {
        // Width is fixed to the list's inner width; height follows a fixed layout height, or else
        // the view's own wanted height.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laid out at the origin because dispatchDraw places it with canvas.translate.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * An adapter whose rows at the positions it names stay pinned at the top.
     */
    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isPinnedPosition(int position);
    }
}
