/*
 * Assigns each BindView field of ScanResultActivity by looking its id up in the given root view,
 * and wires the three OnClick handlers to their views. findRequiredView and castView throw an
 * exception naming the field when a view is missing or of the wrong type, so a layout change
 * breaks binding at once rather than later. Each clickable view is also kept in its own field, so
 * unbind can detach its listener. unbind nulls every bound field and the target, and calling it
 * twice throws.
 */
package me.velvofen.roll;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class ScanResultActivity_ViewBinding implements Unbinder {
  private ScanResultActivity target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View totalSizeBtnView;

  private View shareView;

  private View releaseVelvofenView;

  /**
   * target is final because the anonymous listeners call back into it. The activity's bound fields
   * are package-private, so this class in the same package can assign them directly.
   */
  public ScanResultActivity_ViewBinding(final ScanResultActivity target, View source) {
    this.target = target;

    View view;
    target.mTotalSizeTV = Utils.findRequiredViewAsType(source, R.id.tv_releasable_result_total_size, "field 'mTotalSizeTV'", TextView.class);
    target.mDetailTV = Utils.findRequiredViewAsType(source, R.id.tv_releasable_result_detail, "field 'mDetailTV'", TextView.class);
    target.mCleanResultTV = Utils.findRequiredViewAsType(source, R.id.tv_releasable_result_clean_result, "field 'mCleanResultTV'", TextView.class);
    target.mHistorySavedStorgaeTV = Utils.findRequiredViewAsType(source, R.id.tv_releasable_result_history_saved_storage, "field 'mHistorySavedStorgaeTV'", TextView.class);
    // The description string names both the field and the handler, so a failure message points at
    // both.
    view = Utils.findRequiredView(source, R.id.btn_releasable_result_total_size, "field 'mTotalSizeBtn' and method 'onReleaseAllClicked'");
    target.mTotalSizeBtn = Utils.castView(view, R.id.btn_releasable_result_total_size, "field 'mTotalSizeBtn'", Button.class);
    totalSizeBtnView = view;
    // The debouncing listener drops further clicks until a re-enable task it posts to the view has
    // run, which cuts down on double taps opening two confirm dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReleaseAllClicked();
      }
    });
    target.mVelvofenSizeTV = Utils.findRequiredViewAsType(source, R.id.tv_releasable_result_velvofen_size, "field 'mVelvofenSizeTV'", TextView.class);
    target.mTotalSizeTipTV = Utils.findRequiredViewAsType(source, R.id.tv_releasable_result_total_size_tip, "field 'mTotalSizeTipTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_releasable_result_share, "field 'mShareLL' and method 'share'");
    target.mShareLL = Utils.castView(view, R.id.ll_releasable_result_share, "field 'mShareLL'", LinearLayout.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.mBeforeCleanLL = Utils.findRequiredViewAsType(source, R.id.ll_releasable_result_before_clean, "field 'mBeforeCleanLL'", LinearLayout.class);
    target.mAfterCleanLL = Utils.findRequiredViewAsType(source, R.id.rl_releasable_result_after_clean, "field 'mAfterCleanLL'", RelativeLayout.class);
    target.mAfterCleanResultTV = Utils.findRequiredViewAsType(source, R.id.tv_releasable_result_after_clean_result_size, "field 'mAfterCleanResultTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_releasable_result_release_velvofen, "field 'mReleaseVelvofenLL' and method 'onReleaseVelvofenClicked'");
    target.mReleaseVelvofenLL = Utils.castView(view, R.id.ll_releasable_result_release_velvofen, "field 'mReleaseVelvofenLL'", LinearLayout.class);
    releaseVelvofenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReleaseVelvofenClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScanResultActivity target = this.target;
    // Guards against a second unbind, which would otherwise find the target already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTotalSizeTV = null;
    target.mDetailTV = null;
    target.mCleanResultTV = null;
    target.mHistorySavedStorgaeTV = null;
    target.mTotalSizeBtn = null;
    target.mVelvofenSizeTV = null;
    target.mTotalSizeTipTV = null;
    target.mShareLL = null;
    target.mBeforeCleanLL = null;
    target.mAfterCleanLL = null;
    target.mAfterCleanResultTV = null;
    target.mReleaseVelvofenLL = null;

    // Detaching the listeners drops their hold on the target activity, which each anonymous
    // listener references.
    totalSizeBtnView.setOnClickListener(null);
    totalSizeBtnView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    releaseVelvofenView.setOnClickListener(null);
    releaseVelvofenView = null;
  }
}
