/*
 * Connects JigsawActivity to its layout. The constructor looks up each required view by id, stores
 * it in the activity's public fields, and attaches debouncing click listeners that call the
 * activity's click methods. The clickable views are kept here as well so unbind can detach their
 * listeners. unbind clears the activity fields and can run only once.
 */
package me.velvofen.jigsaw.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;

public class JigsawActivity_ViewBinding implements Unbinder {
  private JigsawActivity target;

  private View viewCancel;

  private View viewAdd;

  private View viewSave;

  private View viewExit;

  private View viewBorder;

  private View viewScale;

  /**
   * Utils.findRequiredView throws with a message naming the field or method when an id is missing,
   * so a layout lacking any of these ids cannot be bound.
   */
  public JigsawActivity_ViewBinding(final JigsawActivity target, View source) {
    this.target = target;

    View view;
    target.mPuzzleTemplateImageView = Utils.findRequiredViewAsType(source, R.id.puzzle_image_view, "field 'mPuzzleTemplateImageView'", PuzzleTemplateImageView.class);
    target.mOperationBackgroundView = Utils.findRequiredView(source, R.id.rl_jigsaw_operations, "field 'mOperationBackgroundView'");
    target.mOperationView = Utils.findRequiredView(source, R.id.rl_jigsaw_operation, "field 'mOperationView'");
    target.mLine = Utils.findRequiredView(source, R.id.line_long, "field 'mLine'");
    // The cancel view is both a bound field and a click target, so one lookup serves both, and its
    // listener runs hideOperationView.
    view = Utils.findRequiredView(source, R.id.ll_jigsaw_cancel, "field 'mCancelView' and method 'hideOperationView'");
    target.mCancelView = view;
    viewCancel = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself on a later
    // main-thread pass, so a quick double tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hideOperationView();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jigsaw_add, "method 'addOrRemovePhoto'");
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addOrRemovePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jigsaw_save, "method 'saveJigsaw'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveJigsaw();
      }
    });
    view = Utils.findRequiredView(source, R.id.jigsaw_exit, "method 'exitJigsaw'");
    viewExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.exitJigsaw();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jigsaw_border, "method 'onClickForBorder'");
    viewBorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickForBorder();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jigsaw_scale, "method 'onClickForScale'");
    viewScale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickForScale();
      }
    });
  }

  @Override
  public void unbind() {
    JigsawActivity target = this.target;
    // target is cleared right after this check, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPuzzleTemplateImageView = null;
    target.mOperationBackgroundView = null;
    target.mOperationView = null;
    target.mLine = null;
    target.mCancelView = null;

    // Listeners are detached through the stored views because the activity's fields do not hold
    // the add, save, exit, border and scale buttons.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewExit.setOnClickListener(null);
    viewExit = null;
    viewBorder.setOnClickListener(null);
    viewBorder = null;
    viewScale.setOnClickListener(null);
    viewScale = null;
  }
}
