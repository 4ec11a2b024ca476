/*
 * Hosts the jigsaw editing screen. It binds the template view and the slide-up operation panel,
 * sends user actions to a JigsawPresenter, and implements PolygonEditCallback so the presenter can
 * drive the screen back through methods such as setScale, redrawTemplate and showProgress.
 * onCreate binds views before the presenter is built and initialised, and attaches listeners last.
 * The first layout pass of the template view marks it ready and hands its template to the
 * presenter; getBounds returns a rectangle only after that pass. Back presses and taps on the
 * template close the operation panel first when it is showing, and saving also logs analytics
 * derived from the template's border, radius, layout key and scale.
 */
package me.velvofen.jigsaw.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.jigsaw.bean.JigsawResult;
import me.velvofen.jigsaw.bean.PieceRenderState;
import me.velvofen.jigsaw.callback.PolygonEditCallback;
import me.velvofen.jigsaw.presenter2.JigsawPresenter;
import me.velvofen.jigsaw.util.AnimationHelper;
import me.velvofen.jigsaw.util.JigsawUtil;
import me.velvofen.jigsaw.widget.PieceRenderer;
import me.velvofen.jigsaw.widget.PolygonEditOverlay;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;
import me.velvofen.util.UiHelper;

public class JigsawActivity extends BaseActivity implements PolygonEditCallback {
    @BindView(R.id.puzzle_image_view)
    public PuzzleTemplateImageView mPuzzleTemplateImageView;
    @BindView(R.id.rl_jigsaw_operations)
    public View mOperationBackgroundView;
    @BindView(R.id.rl_jigsaw_operation)
    public View mOperationView;
    @BindView(R.id.line_long)
    public View mLine;
    @BindView(R.id.ll_jigsaw_cancel)
    public View mCancelView;

    /**
     * Created in onCreate with this activity as both context and callback, and released in
     * onDestroy.
     */
    private JigsawPresenter presenter;

    // Set once the template view has been laid out for the first time
    private boolean templateReady;

    /**
     * ButterKnife binding comes first because the listener steps use the bound views, and the
     * presenter must exist and be initialised before any listener can call it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jigsaw);
        bindViews();
        createPresenter();
        initPresenter();
        initPolygonListener();
        onClick();
        initLayoutListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press that closes a showing operation panel is consumed, so the activity stays
        // open; otherwise default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissOperationIfShown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPresenter() {
        presenter.init();
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void createPresenter() {
        presenter = new JigsawPresenter(this, this);
    }

    private void initPolygonListener() {
        mPuzzleTemplateImageView.setOnPolygonEditViewItemClickListener(new PolygonEditOverlay.OnEditActionListener() {
            @Override
            public void onEditAction(int actionId, PieceRenderState pieceRenderState) {
                // Choosing a photo goes to the presenter, while mirror and rotate are applied
                // directly to the template view; any other action id is ignored.
                switch (actionId) {
                    case R.id.iv_select_photo:
                        presenter.onReplacePhotoChosen(pieceRenderState);
                        break;
                    case R.id.iv_mirror_photo:
                        mPuzzleTemplateImageView.updatePolygonView(pieceRenderState);
                        break;
                    case R.id.iv_rotate_photo:
                        mPuzzleTemplateImageView.setPolygonTag(pieceRenderState, 90);
                        break;
                }
            }
        });
    }

    private void onClick() {
        mPuzzleTemplateImageView.setmOnPuzzleViewClickListener(new PuzzleTemplateImageView.OnPuzzleClickListener() {
            @Override
            public boolean onClick() {
                // Returning true reports the tap as handled only when it actually closed the
                // panel.
                return dismissOperationIfShown();
            }
        });
    }

    /**
     * The background view's visibility marks an open panel: showOperationPanel sets it to VISIBLE,
     * and it becomes GONE only when the hide animation ends.
     */
    private boolean dismissOperationIfShown() {
        if (mOperationBackgroundView.getVisibility() == View.VISIBLE) {
            hideOperationView();
            return true;
        }
        return false;
    }

    private void initLayoutListener() {
        mPuzzleTemplateImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Logs every layout pass, including those after the first.
                Logger.debug("JigsawActivity", "left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
                // Only the first layout pass applies the frame; every later pass returns here, so
                // applyFrame is not repeated.
                if (templateReady) {
                    return;
                }
                templateReady = true;
                JigsawResult template = mPuzzleTemplateImageView.getPuzzleTemplateBean();
                // If no template is set yet, the ready flag is still set, so this listener never
                // applies a frame later.
                if (template != null) {
                    presenter.applyFrame(template);
                }
            }
        });
    }

    @Override
    public void setScale(float scale) {
        // Turns the given size into one uniform factor for both axes, e.g. a scale of 540 on a
        // view 1080 px wide gives 540 / 1080 = 0.5.
        float ratio = scale / mPuzzleTemplateImageView.getWidth();
        mPuzzleTemplateImageView.rescale(ratio, ratio);
    }

    @Override
    public void showToast(String message) {
        UiHelper.showToastMessage(this, message);
    }

    @Override
    public void resetPieceTransform(PieceRenderState pieceRenderState) {
        PieceRenderer.resetPieceTransform(pieceRenderState);
    }

    @Override
    public void setTemplateBean(JigsawResult puzzleTemplateBean) {
        mPuzzleTemplateImageView.setPuzzleTemplateBean(puzzleTemplateBean);
    }

    @Override
    public void showOperationPanel() {
        mCancelView.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        mOperationBackgroundView.setVisibility(View.VISIBLE);
        AnimationHelper.startTranslateAnimation(mOperationBackgroundView, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, 300, false, new
                Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // mOperationView is hidden only once the background has finished sliding;
                        // hideOperationView shows it again before its own slide starts.
                        mOperationView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
    }

    @Override
    public void showProgress(String message) {
        CoordinateValidator.show(this, null, message);
    }

    @Override
    public void redrawTemplate() {
        mPuzzleTemplateImageView.invalidateAnimated();
    }

    @Override
    public void reloadTemplate() {
        mPuzzleTemplateImageView.reloadTemplate();
    }

    @Override
    public Bitmap getBitmap() {
        return JigsawUtil.captureView(mPuzzleTemplateImageView);
    }

    @Override
    public void releaseTemplate() {
        mPuzzleTemplateImageView.release();
    }

    @Override
    public void hideTemplate() {
        mPuzzleTemplateImageView.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void finish2() {
        // Calls the superclass finish directly so the overridden finish and its left/right
        // transition are skipped, and only the bottom-to-top transition applies.
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time);
    }

    @Override
    public void dismissProgress() {
        CoordinateValidator.dismiss();
    }

    @Override
    public void endEditing() {
        mPuzzleTemplateImageView.endEditing();
    }

    @Override
    public Rect getBounds() {
        // Returns null until the first layout pass sets templateReady, so callers must handle a
        // missing rectangle before layout.
        if (!templateReady) {
            return null;
        }
        // The edges are relative to the view's parent, not the screen.
        return new Rect(mPuzzleTemplateImageView.getLeft(), mPuzzleTemplateImageView.getTop(), mPuzzleTemplateImageView.getRight(), mPuzzleTemplateImageView.getBottom
                ());
    }

    @Override
    public String getPageName() {
        return "JigsawActivity";
    }

    @OnClick(R.id.ll_jigsaw_cancel)
    public void hideOperationView() {
        // mOperationView is made visible before the slide so it reappears while the panel moves
        // away. The panel views and the presenter's panel are hidden only when the animation ends.
        mOperationView.setVisibility(View.VISIBLE);
        AnimationHelper.startTranslateAnimation(mOperationBackgroundView, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, 300, false, new
                Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mOperationBackgroundView.setVisibility(View.GONE);
                        mCancelView.setVisibility(View.GONE);
                        mLine.setVisibility(View.GONE);
                        // The presenter's panel is hidden only after the slide ends and the
                        // background, cancel view and line are gone.
                        presenter.hidePanel();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
    }

    @OnClick(R.id.jigsaw_exit)
    public void exitJigsaw() {
        finish();
    }

    @OnClick(R.id.tv_jigsaw_add)
    public void addOrRemovePhoto() {
        // The add/remove button logs its event and then hands control to presenter.onBack.
        Analytics.logEvent(this, "event_jigsaw_add_and_remove_photo");
        presenter.onBack();
    }

    @OnClick(R.id.tv_jigsaw_save)
    public void saveJigsaw() {
        // Analytics are recorded after save is started, from the template's values and the view's
        // scale at that moment.
        presenter.save();
        trackSaveEvent();
    }

    private void trackSaveEvent() {
        // Each put helper adds at most one key; the radius and scale helpers may add none.
        HashMap<String, String> params = new HashMap<>();
        putBorderParam(params);
        putRadiusParam(params);
        putLayoutParam(params);
        putScaleParam(params);
        Analytics.logEventWithParams(this, "event_jigsaw_save_photo", params);
    }

    private void putBorderParam(Map<String, String> params) {
        // The border width is truncated to int and bucketed in steps of 4: 0 gives "0", 6 gives 6
        // / 4 = 1 and "4_8dp", and anything from 24 up, including the border seek bar maximum of
        // 28, falls to the default.
        int borderSize = (int) mPuzzleTemplateImageView.getPuzzleTemplateBean().getBorderWidth();
        if (borderSize == 0) {
            params.put("key_jigsaw_boarder_size", "0");
        } else {
            switch (borderSize / 4) {
                case 0:
                    params.put("key_jigsaw_boarder_size", "1_4dp");
                    break;
                case 1:
                    params.put("key_jigsaw_boarder_size", "4_8dp");
                    break;
                case 2:
                    params.put("key_jigsaw_boarder_size", "8_12dp");
                    break;
                case 3:
                    params.put("key_jigsaw_boarder_size", "12_16dp");
                    break;
                case 4:
                    params.put("key_jigsaw_boarder_size", "16_20dp");
                    break;
                case 5:
                    params.put("key_jigsaw_boarder_size", "20_24dp");
                    break;
                default:
                    params.put("key_jigsaw_boarder_size", "24_28dp");
                    break;
            }
        }
    }

    private void putRadiusParam(Map<String, String> params) {
        // A zero radius adds no key at all. Other radii are bucketed in steps of 10: 35 gives 3
        // and "30_40", and 90 and above, including the radius seek bar maximum of 100, fall to the
        // default.
        int radiusSize = (int) mPuzzleTemplateImageView.getPuzzleTemplateBean().getCornerRadius();
        if (radiusSize == 0) {
            return;
        }
        switch (radiusSize / 10) {
            case 0:
                params.put("key_jigsaw_radius_size", "1_10");
                break;
            case 1:
                params.put("key_jigsaw_radius_size", "10_20");
                break;
            case 2:
                params.put("key_jigsaw_radius_size", "20_30");
                break;
            case 3:
                params.put("key_jigsaw_radius_size", "30_40");
                break;
            case 4:
                params.put("key_jigsaw_radius_size", "40_50");
                break;
            case 5:
                params.put("key_jigsaw_radius_size", "50_60");
                break;
            case 6:
                params.put("key_jigsaw_radius_size", "60_70");
                break;
            case 7:
                params.put("key_jigsaw_radius_size", "70_80");
                break;
            case 8:
                params.put("key_jigsaw_radius_size", "80_90");
                break;
            default:
                params.put("key_jigsaw_radius_size", "90_100");
                break;
        }
    }

    private void putLayoutParam(Map<String, String> params) {
        params.put("key_jigsaw_layout", mPuzzleTemplateImageView.getPuzzleTemplateBean().getKey());
    }

    private void putScaleParam(Map<String, String> params) {
        String scaleType = null;
        // Each scale is rounded to the nearest int by adding 0.5 and truncating; the cast applies
        // before the multiply. The two are then combined as x * 10 + y, so scaleX 2.0 and scaleY
        // 3.0 give 23 and "2_3", 16 and 9 give 169, and 9 and 16 give 106.
        switch ((int) (mPuzzleTemplateImageView.getScaleX() + 0.5f) * 10 + (int) (mPuzzleTemplateImageView.getScaleY() + 0.5f)) {
            case 11:
                scaleType = "1_1";
                break;
            case 23:
                scaleType = "2_3";
                break;
            case 32:
                scaleType = "3_2";
                break;
            case 34:
                scaleType = "3_4";
                break;
            case 43:
                scaleType = "4_3";
                break;
            case 106:
                scaleType = "9_16";
                break;
            case 169:
                scaleType = "16_9";
                break;
        }
        // Any combination that matches no case leaves scaleType null, and no scale key is added.
        if (!TextUtils.isEmpty(scaleType)) {
            params.put("key_jigsaw_scale", scaleType);
        }
    }

    @OnClick(R.id.tv_jigsaw_scale)
    public void onClickForScale() {
        // The scale and border buttons ask the presenter to switch to operations 2 and 1
        // respectively.
        presenter.switchOperation(2);
    }

    @OnClick(R.id.tv_jigsaw_border)
    public void onClickForBorder() {
        presenter.switchOperation(1);
    }
}
