/*
 * Binds a photo list fragment's grid view, empty-state background and swipe-refresh layout by view
 * id, casting the grid and refresh views to their field types. unbind nulls all three fields so
 * the fragment drops its references to them.
 */
package me.velvofen.sdcard.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class SdcardPhotoListFragment$$ViewBinder<T extends me.velvofen.sdcard.fragment.SdcardPhotoListFragment> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    // This fails with an error naming the field when the id is missing from source.
    view = finder.findRequiredView(source, 2131689606, "field 'mGridView'");
    target.mGridView = finder.castView(view, 2131689606, "field 'mGridView'");
    view = finder.findRequiredView(source, 2131689680, "field 'mBackGroundView'");
    target.mBackGroundView = view;
    view = finder.findRequiredView(source, 2131690377, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, 2131690377, "field 'mSwipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mBackGroundView = null;
    target.mSwipeRefreshLayout = null;
  }
}
