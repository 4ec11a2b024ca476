/*
 * Binds JigsawOperationBorderFactory's fields to views found by id under a given root and fails if
 * any id is missing; unbind nulls the fields again. No listeners are attached here, because the
 * factory registers its own seek bar listener.
 */
package me.velvofen.jigsaw.activity;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;

public class JigsawOperationBorderFactory_ViewBinding implements Unbinder {
  private JigsawOperationBorderFactory target;

  public JigsawOperationBorderFactory_ViewBinding(JigsawOperationBorderFactory target, View source) {
    this.target = target;

    target.mBorderRLView = Utils.findRequiredView(source, R.id.rl_jigsaw_operation_border, "field 'mBorderRLView'");
    target.mRadiusRLView = Utils.findRequiredView(source, R.id.rl_jigsaw_operation_border_radius, "field 'mRadiusRLView'");
    target.mBorderSeekBar = Utils.findRequiredViewAsType(source, R.id.jigsaw_border_seek_bar, "field 'mBorderSeekBar'", SeekBar.class);
    target.mRadiusSeekBar = Utils.findRequiredViewAsType(source, R.id.jigsaw_radius_seek_bar, "field 'mRadiusSeekBar'", SeekBar.class);
    target.mPuzzleTemplateImageView = Utils.findRequiredViewAsType(source, R.id.puzzle_image_view, "field 'mPuzzleTemplateImageView'", PuzzleTemplateImageView.class);
  }

  @Override
  public void unbind() {
    JigsawOperationBorderFactory target = this.target;
    // Because target is cleared before the fields, a second unbind throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBorderRLView = null;
    target.mRadiusRLView = null;
    target.mBorderSeekBar = null;
    target.mRadiusSeekBar = null;
    target.mPuzzleTemplateImageView = null;
  }
}
