/*
 * Shows a horizontal bar of numbered buttons, one for each frame FrameManager lists for a package,
 * in a scrolling row followed by a fixed close button. show fills the row and rebuilds it on every
 * call. A tap on a number recolors the row so only that item is amber, then passes the frame and
 * package to the listener. The close button calls onCancel. isDismissable reports whether an
 * animation on the bar is still running.
 */
package me.velvofen.quatrain.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.velvofen.quatrain.frame.FrameManager;
import me.velvofen.quatrain.frame.base.Describe;

/**
 * The frames of one package in a row to pick from, the current one highlighted, with a close
 * button at the end.
 */
public class FrameListLayout extends LinearLayout {

    /**
     * Both callbacks come from click handlers. With no listener set, a number tap only recolors
     * the row and the close tap does nothing.
     */
    public interface OnFrameListListener {
        void onFrameSelected(String frameId, String packageId);

        void onCancel();
    }

    private final LinearLayout row;
    private OnFrameListListener listener;

    public FrameListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xcc000000);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        scroller.addView(row);
        // Width 0 with weight 1 gives the scroller all the width the close button leaves, so the
        // button stays in view however many frames the row holds.
        addView(scroller, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = newItem("×");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        addView(close);
    }

    public void setOnFrameListListener(OnFrameListListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the frames of the package, numbered from 1, with frameId marked.
     */
    public void show(final String packageId, String frameId) {
        setVisibility(VISIBLE);
        // Clearing first keeps repeated calls from adding a second set of numbers.
        row.removeAllViews();
        List<Describe> describes = FrameManager.getInstance().getDescribesById(packageId);
        for (int i = 0; i < describes.size(); i++) {
            final String id = describes.get(i).getID();
            // Labels are 1-based positions in the list, not frame ids: the third frame shows "3".
            TextView item = newItem(String.valueOf(i + 1));
            item.setSelected(id.equals(frameId));
            item.setTextColor(id.equals(frameId) ? 0xffffa000 : Color.WHITE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every child is a TextView made by newItem in this method, so the cast holds.
                    for (int j = 0; j < row.getChildCount(); j++) {
                        TextView other = (TextView) row.getChildAt(j);
                        other.setTextColor(other == v ? 0xffffa000 : Color.WHITE);
                    }
                    if (listener != null) {
                        listener.onFrameSelected(id, packageId);
                    }
                }
            });
            row.addView(item);
        }
    }

    /**
     * True while the list is still sliding; a back press then leaves it alone.
     */
    public boolean isDismissable() {
        Animation animation = getAnimation();
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    private TextView newItem(String text) {
        // 16 dp in pixels, so at density 2.0 this is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        return item;
    }
}
