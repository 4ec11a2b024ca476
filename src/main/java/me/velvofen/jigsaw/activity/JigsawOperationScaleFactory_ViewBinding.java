/*
 * Binds the two views the scale panel needs. It looks each one up by id in a source view and
 * stores it in the target's public fields, and unbind reverses that.
 */
package me.velvofen.jigsaw.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;

public class JigsawOperationScaleFactory_ViewBinding implements Unbinder {
  private JigsawOperationScaleFactory target;

  public JigsawOperationScaleFactory_ViewBinding(JigsawOperationScaleFactory target,
      View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type, so the layout must contain both
    // views.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_operation_scale, "field 'mRecyclerView'", RecyclerView.class);
    target.mPuzzleTemplateImageView = Utils.findRequiredViewAsType(source, R.id.puzzle_image_view, "field 'mPuzzleTemplateImageView'", PuzzleTemplateImageView.class);
  }

  @Override
  public void unbind() {
    JigsawOperationScaleFactory target = this.target;
    // A second unbind is rejected, not ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mPuzzleTemplateImageView = null;
  }
}
