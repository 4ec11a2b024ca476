/*
 * Drives the border and corner radius controls of the jigsaw screen. Two seek bars in the
 * activity's layout write their progress straight into the shared template view, one as corner
 * radius and one as border width. Showing or hiding the panel toggles the two rows that hold the
 * bars.
 */
package me.velvofen.jigsaw.activity;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.velvofen.R;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;

public class JigsawOperationBorderFactory extends BaseOperationPanel implements SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.rl_jigsaw_operation_border)
    public View mBorderRLView;
    @BindView(R.id.rl_jigsaw_operation_border_radius)
    public View mRadiusRLView;
    @BindView(R.id.jigsaw_border_seek_bar)
    public SeekBar mBorderSeekBar;
    @BindView(R.id.jigsaw_radius_seek_bar)
    public SeekBar mRadiusSeekBar;
    @BindView(R.id.puzzle_image_view)
    public PuzzleTemplateImageView mPuzzleTemplateImageView;

    public JigsawOperationBorderFactory(Activity activity) {
        bindViews(activity);
        initSeekBars();
    }

    private void bindViews(Activity activity) {
        ButterKnife.bind(this, activity);
    }

    private void initSeekBars() {
        // Maximums are set before progress, so the initial values read from the template view and
        // truncated to int are clamped to 0..100 for radius and 0..28 for border. Listeners are
        // attached last so these setProgress calls do not feed back into the view.
        mRadiusSeekBar.setMax(100);
        mBorderSeekBar.setMax(28);
        mRadiusSeekBar.setProgress((int) mPuzzleTemplateImageView.getCornerRadius());
        mBorderSeekBar.setProgress((int) mPuzzleTemplateImageView.getBorderWidth());
        mBorderSeekBar.setOnSeekBarChangeListener(this);
        mRadiusSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void showPanel() {
        mBorderRLView.setVisibility(View.VISIBLE);
        mRadiusRLView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePanel() {
        mBorderRLView.setVisibility(View.GONE);
        mRadiusRLView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change, whether from the user or from code, is applied at once; the bar's id
        // decides whether it sets radius or border width.
        switch (seekBar.getId()) {
            case R.id.jigsaw_radius_seek_bar:
                mPuzzleTemplateImageView.setCornerRadius(progress);
                break;
            case R.id.jigsaw_border_seek_bar:
                mPuzzleTemplateImageView.setBorderWidth(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
