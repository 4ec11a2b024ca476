/*
 * Shows the layout choices for the current photo count in a horizontal list and applies the tapped
 * one to the shared template view. The constructor binds views, builds the adapter and
 * RecyclerView, and then loads layouts from GridLayoutCache. That order is required because
 * loading fills the adapter created in initRecyclerView. After each tap, the list moves by one
 * item when the tapped entry sits at a visible edge, and the stored item count keeps it from
 * scrolling past either end.
 */
package me.velvofen.jigsaw.activity;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.jigsaw.adapter.JigsawLayoutAdapter;
import me.velvofen.jigsaw.bean.JigsawLayoutBean;
import me.velvofen.jigsaw.grid.GridLayoutCache;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;

public class JigsawOperationLayoutFactory extends BaseOperationPanel {
    @BindView(R.id.rv_operation_layout)
    public RecyclerView mRecyclerView;
    @BindView(R.id.puzzle_image_view)
    public PuzzleTemplateImageView mPuzzleTemplateImageView;
    private JigsawLayoutAdapter adapter;
    private Activity activity;
    private LinearLayoutManager layoutManager;
    /**
     * The number of loaded layouts; scrollToItem uses it to recognise the last index.
     */
    private int itemCount;

    public JigsawOperationLayoutFactory(Activity activity) {
        this.activity = activity;
        bindViews(activity);
        initRecyclerView();
        loadLayouts();
    }

    private void bindViews(Activity activity) {
        ButterKnife.bind(this, activity);
    }

    private void loadLayouts() {
        // Layouts are chosen by the template view's polygon count and loaded only once, in the
        // constructor.
        ArrayList<JigsawLayoutBean> layouts = GridLayoutCache.getLayouts(mPuzzleTemplateImageView.getPolygonNums());
        adapter.addLayouts(layouts);
        itemCount = layouts.size();
    }

    private void initRecyclerView() {
        // offset is read once and captured by the click listener, so every scroll uses the mg_15
        // dimension in pixels.
        final int offset = activity.getResources().getDimensionPixelOffset(R.dimen.mg_15);
        adapter = new JigsawLayoutAdapter(activity);
        adapter.setOnLayoutClickListener(new JigsawLayoutAdapter.OnLayoutClickListener() {
            @Override
            public void onLayoutClick(View view, JigsawLayoutBean layoutBean, int position) {
                // The layout is applied before scrolling. itemCount is read at click time, after
                // loadLayouts has set it.
                mPuzzleTemplateImageView.setLayoutBean(layoutBean);
                scrollToItem(position, itemCount, offset);
            }
        });
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
    }

    // Scrolls by one item when the clicked item sits at the visible edge of the list
    private void scrollToItem(int position, int count, int offset) {
        // Index 0 never scrolls left and the final index never scrolls right, so neither end is
        // passed. If an item is both first and last visible, the left branch wins, and a tap on
        // any other item does nothing.
        if ((position == layoutManager.findFirstCompletelyVisibleItemPosition() || position == layoutManager.findFirstVisibleItemPosition()) && position != 0) {
            // The scroll distance is the width of the view from getChildAt(0) plus half the mg_15 offset,
            // e.g. 200 + 30 / 2 = 215 px. Integer division drops an odd remainder.
            mRecyclerView.smoothScrollBy(-(layoutManager.getChildAt(0).getWidth() + offset / 2), 0);
        } else if ((position == layoutManager.findLastCompletelyVisibleItemPosition() || position == layoutManager.findLastVisibleItemPosition()) && position != count - 1) {
            // Scrolls right by the same distance, measured from the first child's width.
            mRecyclerView.smoothScrollBy(layoutManager.getChildAt(0).getWidth() + offset / 2, 0);
        }
    }

    @Override
    public void showPanel() {
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePanel() {
        mRecyclerView.setVisibility(View.GONE);
    }
}
