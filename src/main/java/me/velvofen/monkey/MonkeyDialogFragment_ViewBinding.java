/*
 * Binds the views of a dialog layout to fields of MonkeyDialogFragment and wires four clickable
 * views to its methods, then undoes all of it in unbind. The constructor looks up each view by id
 * in the given root, so all of those ids must exist in that root when the binding is created. The
 * four clickable views are also kept in this object's own fields, because unbind needs them to
 * detach the listeners. unbind must be called at most once: it clears the target reference first
 * and throws on a second call.
 */
package me.velvofen.monkey;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsator.sdk.widget.RoundedImageView;

import me.velvofen.R;

public class MonkeyDialogFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled in; unbind sets it back to null, and that null is
   * how a repeated unbind is detected.
   */
  private MonkeyDialogFragment target;

  /**
   * Kept only so unbind can remove the listener that was attached to this view.
   */
  private View closeView;

  private View pickLocalView;

  private View pickCameraView;

  private View pickInAppView;

  /**
   * source must be the root view that contains every id used below; ButterKnife's findRequired
   * lookups throw IllegalStateException when a view is missing or has the wrong type. The quoted
   * strings name the field or method and appear in that error message.
   */
  public MonkeyDialogFragment_ViewBinding(final MonkeyDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mMonkeyDialogChooseLl = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_choose_ll, "field 'mMonkeyDialogChooseLl'", LinearLayout.class);
    target.mFatherDefaultHead = Utils.findRequiredViewAsType(source, R.id.iv_monkey_dialog_head_father_default, "field 'mFatherDefaultHead'", RoundedImageView.class);
    target.mFatherResultHead = Utils.findRequiredViewAsType(source, R.id.iv_monkey_dialog_head_result, "field 'mFatherResultHead'", RoundedImageView.class);
    target.mFatherHeadContainer = Utils.findRequiredViewAsType(source, R.id.fl_monkey_dialog_head_father_container, "field 'mFatherHeadContainer'", FrameLayout.class);
    target.mFatherHeadSelected = Utils.findRequiredViewAsType(source, R.id.iv_monkey_dialog_head_father_selected, "field 'mFatherHeadSelected'", ImageView.class);
    target.mMotherHead = Utils.findRequiredViewAsType(source, R.id.iv_monkey_dialog_head_mother, "field 'mMotherHead'", RoundedImageView.class);
    target.mTotalTip = Utils.findRequiredViewAsType(source, R.id.tv_monkey_tip_total, "field 'mTotalTip'", TextView.class);
    target.mMonkeyDialogAnalysing = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_analysing, "field 'mMonkeyDialogAnalysing'", RelativeLayout.class);
    target.mAnalysingProgressText = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_analysing_progress, "field 'mAnalysingProgressText'", TextView.class);
    target.mAnalysingHead = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_analysing_head, "field 'mAnalysingHead'", ImageView.class);
    target.mAnalysingCircle = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_analysing_circle, "field 'mAnalysingCircle'", ImageView.class);
    target.mAnalysingBottom = Utils.findRequiredViewAsType(source, R.id.iv_monkey_dialog_analysing_bottom, "field 'mAnalysingBottom'", ImageView.class);
    target.mAnalysingBottomLeft = Utils.findRequiredViewAsType(source, R.id.iv_monkey_dialog_analysing_bottom_left, "field 'mAnalysingBottomLeft'", ImageView.class);
    target.mAnalysingBottomRight = Utils.findRequiredViewAsType(source, R.id.iv_monkey_dialog_analysing_bottom_right, "field 'mAnalysingBottomRight'", ImageView.class);
    target.mMonkeyDialogMaking = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_making, "field 'mMonkeyDialogMaking'", LinearLayout.class);
    target.mMakingProgressbar = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_making_progress, "field 'mMakingProgressbar'", ProgressBar.class);
    target.mMakingAnimationIV = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_making_animation, "field 'mMakingAnimationIV'", ImageView.class);
    target.mMonkeyDialogResult = Utils.findRequiredViewAsType(source, R.id.monkey_dialog_result, "field 'mMonkeyDialogResult'", LinearLayout.class);
    // Only a listener is attached here, so the plain View lookup is enough and no cast is done.
    view = Utils.findRequiredView(source, R.id.iv_monkey_dialog_close, "method 'closeDialog'");
    closeView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
    // been handled and re-enabled, so a quick double tap calls closeDialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_monkey_dialog_pick_local, "method 'gotoSystemAlbum'");
    pickLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSystemAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_monkey_dialog_pick_camera, "method 'gotoCamera'");
    pickCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_monkey_dialog_pick_velvofen, "method 'gotoVelvofen'");
    pickInAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoVelvofen();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the field into a local before nulling it, so the rest of the method can still clear
    // the fragment's fields.
    MonkeyDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonkeyDialogChooseLl = null;
    target.mFatherDefaultHead = null;
    target.mFatherResultHead = null;
    target.mFatherHeadContainer = null;
    target.mFatherHeadSelected = null;
    target.mMotherHead = null;
    target.mTotalTip = null;
    target.mMonkeyDialogAnalysing = null;
    target.mAnalysingProgressText = null;
    target.mAnalysingHead = null;
    target.mAnalysingCircle = null;
    target.mAnalysingBottom = null;
    target.mAnalysingBottomLeft = null;
    target.mAnalysingBottomRight = null;
    target.mMonkeyDialogMaking = null;
    target.mMakingProgressbar = null;
    target.mMakingAnimationIV = null;
    target.mMonkeyDialogResult = null;

    // Removes each listener before dropping the view reference, so the views no longer hold the
    // anonymous listeners that point back at the fragment.
    closeView.setOnClickListener(null);
    closeView = null;
    pickLocalView.setOnClickListener(null);
    pickLocalView = null;
    pickCameraView.setOnClickListener(null);
    pickCameraView = null;
    pickInAppView.setOnClickListener(null);
    pickInAppView = null;
  }
}
