/*
 * Looks up child views by resource id and caches them in a SparseArray stored as the parent view's
 * tag.
 */
package me.velvofen.widget.view;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int resId) {
        // The tag must be unset or already this cache. A lookup that returned null is repeated on
        // the next call.
        SparseArray<View> viewHolder = (SparseArray) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(resId);
        if (childView == null) {
            childView = view.findViewById(resId);
            viewHolder.put(resId, childView);
        }
        return (T) childView;
    }
}
