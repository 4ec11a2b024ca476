/*
 * Wires PhotoListActivity's four annotated view fields and its left and right click handlers to
 * views found in a source view, and undoes all of it in unbind.
 */
package me.velvofen.album;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.view.RecyclerWithHeaderView;

public class PhotoListActivity_ViewBinding implements Unbinder {
  private PhotoListActivity target;

  private View leftView;

  private View rightView;

  public PhotoListActivity_ViewBinding(final PhotoListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception that names the field or method if the id is absent or
    // the view has the wrong type.
    target.mBottomHolder = Utils.findRequiredView(source, R.id.view_favor_bottom_holder, "field 'mBottomHolder'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", RecyclerWithHeaderView.class);
    target.mBackGroundView = Utils.findRequiredViewAsType(source, R.id.photo_list_background, "field 'mBackGroundView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left, "method 'onClickMenuLeft'");
    leftView = view;
    // The debouncing listeners forward to the target's menu methods, and the views are kept so
    // that unbind can remove the listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMenuLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "method 'onClickMenuRight'");
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMenuRight();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoListActivity target = this.target;
    // unbind works only once: a second call throws, because target is cleared before the fields
    // and listeners are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomHolder = null;
    target.mTitle = null;
    target.mGridView = null;
    target.mBackGroundView = null;

    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
