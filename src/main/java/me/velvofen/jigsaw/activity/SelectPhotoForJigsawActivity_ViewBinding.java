/*
 * Connects the photo-selection activity to its layout. The constructor looks up seven views into
 * public fields and wires two clickable views to makePhoto and onClickTitle. It keeps those two
 * views so unbind can detach their listeners as well as clear the fields.
 */
package me.velvofen.jigsaw.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.view.RecyclerWithHeaderView;

public class SelectPhotoForJigsawActivity_ViewBinding implements Unbinder {
  private SelectPhotoForJigsawActivity target;

  private View makePhotoView;

  private View titleView;

  public SelectPhotoForJigsawActivity_ViewBinding(final SelectPhotoForJigsawActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing, and the typed lookups also throw if the view has
    // the wrong type.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", RecyclerWithHeaderView.class);
    target.mChoosedPhotoTextView = Utils.findRequiredViewAsType(source, R.id.jigsaw_choose_photo, "field 'mChoosedPhotoTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSelectView = Utils.findRequiredView(source, R.id.rl_jigsaw_choose_photo, "field 'mSelectView'");
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTV'", TextView.class);
    target.mToolBar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mNoPic = Utils.findRequiredView(source, R.id.no_pic, "field 'mNoPic'");
    view = Utils.findRequiredView(source, R.id.button_jigsaw_photo, "method 'makePhoto'");
    // Kept so unbind can remove the listener later.
    makePhotoView = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // pending, so a quick double tap confirms only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.makePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_photo_select_title, "method 'onClickTitle'");
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTitle();
      }
    });
  }

  @Override
  public void unbind() {
    SelectPhotoForJigsawActivity target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.mChoosedPhotoTextView = null;
    target.mRecyclerView = null;
    target.mSelectView = null;
    target.mTitleTV = null;
    target.mToolBar = null;
    target.mNoPic = null;

    // Removes the click listeners so the views no longer hold the activity through them.
    makePhotoView.setOnClickListener(null);
    makePhotoView = null;
    titleView.setOnClickListener(null);
    titleView = null;
  }
}
