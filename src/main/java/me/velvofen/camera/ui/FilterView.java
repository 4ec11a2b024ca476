package me.velvofen.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The filter choice panel; each child is tagged with the name of its filter.
 */
public class FilterView extends LinearLayout {

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks the child whose tag is the filter name selected and every other child not selected.
     */
    public void setSelectFilter(String filterName) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(filterName != null && filterName.equals(child.getTag()));
        }
    }
}
