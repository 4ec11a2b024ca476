package me.velvofen.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout that can also start a refresh by itself, as if the user had pulled.
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener refreshListener;

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    /**
     * Shows the spinner and tells the listener to refresh, once the layout has run.
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }
}
