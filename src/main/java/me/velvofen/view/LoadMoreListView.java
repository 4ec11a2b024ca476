/*
 * A ListView that adds a footer with a progress bar and a "no more" text, and registers itself as
 * its own scroll listener. Scroll events are forwarded to any listener set through
 * setOnScrollListener. When the user scrolls to the end and no load is pending, it shows the
 * progress bar, sets isLoading and calls OnLoadMoreListener. The caller must call finishLoading
 * before the next load can start, and setCanLoadMore(false) makes the end of the list show the "no
 * more" text instead.
 */
package me.velvofen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.velvofen.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private boolean canLoadMore = true;
    private boolean isLoading = false;

    private OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;

    private LayoutInflater inflater;
    private RelativeLayout footer;
    private TextView noMoreText;
    private ProgressBar progressBar;

    private int scrollState;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The footer is added as not selectable. super.setOnScrollListener is called because the
     * overridden version only stores an external listener.
     */
    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        noMoreText = (TextView) footer.findViewById(R.id.no_more_textView);
        progressBar = (ProgressBar) footer.findViewById(R.id.load_more_progressBar);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void loadMore() {
        Log.d("LoadMoreListView", "onLoadMore");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * If this is never called after a load, isLoading stays true and no further load is triggered.
     */
    public void finishLoading() {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (loadMoreListener == null) {
            return;
        } else {
            // Every row, the footer included, fits on screen, so there is nothing to page. For
            // example, 5 rows plus the footer give 6 visible out of 6 total.
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);
                noMoreText.setVisibility(View.GONE);
                return;
            }

            // Example: first 10, visible 6, total 16 gives 16 >= 16, so the end is reached.
            // scrollState starts at 0, which equals SCROLL_STATE_IDLE, so no load fires until the
            // user has begun scrolling.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
            if (!isLoading && loadMore && scrollState != SCROLL_STATE_IDLE) {
                if (!canLoadMore) {
                    noMoreText.setVisibility(View.VISIBLE);
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.INVISIBLE);
                isLoading = true;
                loadMore();
            }
        }
    }

    /**
     * Keeps the latest state for the idle check in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }
    
    /**
     * Hides the "no more" text. If loading is disabled, it appears again on the next scroll to the
     * end.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        noMoreText.setVisibility(View.INVISIBLE);
    }
    
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Stores the listener instead of replacing this view as the list's scroll listener, so the
     * paging logic keeps receiving events.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }
    

}
