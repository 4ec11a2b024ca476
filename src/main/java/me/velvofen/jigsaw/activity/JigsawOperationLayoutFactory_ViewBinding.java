/*
 * Binds the layout factory's RecyclerView and template view by id under the given root and fails
 * on a missing id; unbind nulls both fields.
 */
package me.velvofen.jigsaw.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.jigsaw.widget.PuzzleTemplateImageView;

public class JigsawOperationLayoutFactory_ViewBinding implements Unbinder {
  private JigsawOperationLayoutFactory target;

  public JigsawOperationLayoutFactory_ViewBinding(JigsawOperationLayoutFactory target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_operation_layout, "field 'mRecyclerView'", RecyclerView.class);
    target.mPuzzleTemplateImageView = Utils.findRequiredViewAsType(source, R.id.puzzle_image_view, "field 'mPuzzleTemplateImageView'", PuzzleTemplateImageView.class);
  }

  @Override
  public void unbind() {
    JigsawOperationLayoutFactory target = this.target;
    // A second call throws here, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mPuzzleTemplateImageView = null;
  }
}
