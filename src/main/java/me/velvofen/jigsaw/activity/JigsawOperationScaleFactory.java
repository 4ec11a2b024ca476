/*
 * Builds a horizontal strip of aspect-ratio buttons that resize the puzzle template view when
 * tapped. The constructor binds the RecyclerView and PuzzleTemplateImageView through ButterKnife,
 * then creates the adapter and the layout, then fills the adapter with four EdgePair entries. That
 * order matters because loading the items uses both the adapter and the template view. showPanel
 * and hidePanel only toggle the strip's visibility.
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
import me.velvofen.jigsaw.adapter.JigsawOperationAdapter;
import me.velvofen.jigsaw.bean.EdgePair;
import me.velvofen.jigsaw.bean.PieceMetrics;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;

/**
 * 拼图缩放
 */
public class JigsawOperationScaleFactory extends BaseOperationPanel {

    /**
     * Context for the adapter and the layout manager, and the activity the views are bound from.
     */
    private Activity activity;
    private JigsawOperationAdapter scaleAdapter;
    private LinearLayoutManager layoutManager;

    @BindView(R.id.rv_operation_scale)
    public RecyclerView mRecyclerView;

    @BindView(R.id.puzzle_image_view)
    public PuzzleTemplateImageView mPuzzleTemplateImageView;

    public JigsawOperationScaleFactory(Activity activity) {
        this.activity = activity;
        bindViews(activity);
        // Must run before loadScaleItems, which adds items to the adapter created here.
        initRecyclerView();
        loadScaleItems();
    }

    private void bindViews(Activity activity) {
        ButterKnife.bind(this, activity);
    }

    /**
     * 加载比例调整按钮
     * 1*1, 2*3, 3*4, 9*16
     */
    private void loadScaleItems() {
        // List order fixes the adapter positions: 0 is the square, 1 is 2:3, 2 is 3:4 and 3 is
        // 9:16.
        ArrayList<EdgePair> operations = new ArrayList<>();
        operations.add(createSquareItem());
        operations.add(create2x3Item());
        operations.add(create3x4Item());
        operations.add(create9x16Item());
        scaleAdapter.addOperations(operations);
        // Adding 0.5 and truncating rounds a non-negative aspect width to the nearest integer, so
        // 2.7 becomes 3.2 and then 3. A template width of 3 preselects position 2, the 3:4 entry,
        // and the whole list is redrawn to show it.
        if (((int) (mPuzzleTemplateImageView.getPuzzleTemplateBean().getAspectWidth() + 0.5f) == 3)) {
            scaleAdapter.setSelectedPosition(2);
            scaleAdapter.notifyDataSetChanged();
        }
    }

    private EdgePair createSquareItem() {
        PieceMetrics pieceMetrics = new PieceMetrics(1.0f, 1.0f, R.string.jigsaw_scale1X1, R.drawable.crop_11, R.drawable.crop_11_hover);
        // The square has only one orientation, so no second PieceMetrics is passed.
        return new EdgePair(pieceMetrics, null, false, true);

    }

    private EdgePair create2x3Item() {
        PieceMetrics pieceMetrics1 = new PieceMetrics(2, 3, R.string.jigsaw_scale2X3, R.drawable.crop_23, R.drawable.crop_23_hover);
        PieceMetrics pieceMetrics2 = new PieceMetrics(3, 2, R.string.jigsaw_scale3X2, R.drawable.crop_32, R.drawable.crop_32_hover);
        // The 3:2 metrics go in the first slot and the 2:3 metrics in the second, the same order
        // the 3:4 and 9:16 entries use.
        return new EdgePair(pieceMetrics2, pieceMetrics1, true, false);
    }

    private EdgePair create3x4Item() {
        PieceMetrics pieceMetrics1 = new PieceMetrics(3, 4, R.string.jigsaw_scale3X4, R.drawable.crop_34, R.drawable.crop_34_hover);
        PieceMetrics pieceMetrics2 = new PieceMetrics(4, 3, R.string.jigsaw_scale4X3, R.drawable.crop_43, R.drawable.crop_43_hover);
        return new EdgePair(pieceMetrics2, pieceMetrics1, true, false);
    }

    private EdgePair create9x16Item() {
        PieceMetrics pieceMetrics1 = new PieceMetrics(9, 16, R.string.jigsaw_scale9X16, R.drawable.crop_916, R.drawable.crop_916_hover);
        PieceMetrics pieceMetrics2 = new PieceMetrics(16, 9, R.string.jigsaw_scale16X9, R.drawable.crop_169, R.drawable.crop_169_hover);
        return new EdgePair(pieceMetrics2, pieceMetrics1, true, true);

    }

    private void initRecyclerView() {
        scaleAdapter = new JigsawOperationAdapter(activity);
        scaleAdapter.setOnOperationClickListener(new JigsawOperationAdapter.OnOperationClickListener() {
            @Override
            public void onOperationClick(View view, PieceMetrics pieceMetrics) {
                // A tap resizes the template to the tapped metrics' aspect width and height.
                mPuzzleTemplateImageView.resize(pieceMetrics.getAspectWidth(), pieceMetrics.getAspectHeight());
            }
        });
        // Laid out horizontally so the buttons form a single scrolling row.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to its items don't change its own size, so it can skip
        // measuring itself again.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(scaleAdapter);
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
