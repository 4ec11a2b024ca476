/*
 * Fills seven view fields of a PhotosFragment1 from a source through a ButterKnife Finder, and
 * wires the upload tip header to the fragment's uploadTipOnClick. Views that need a specific type
 * pass through castView. Plain View fields are assigned directly. unbind nulls exactly the fields
 * bind assigned.
 */
package me.velvofen.album;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class PhotosFragment1$$ViewBinder<T extends PhotosFragment1> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624050, "field 'mPhotoGridView'");
    // castView converts the found view to the field's declared type, here the pinned section grid.
    target.mPhotoGridView = finder.castView(view, 2131624050, "field 'mPhotoGridView'");
    view = finder.findRequiredView(source, 2131624981, "field 'mLoadingView'");
    target.mLoadingView = view;
    // One lookup supplies both the field and the click target, so the header and its handler
    // always refer to the same view.
    view = finder.findRequiredView(source, 2131624811, "field 'mUploadTip' and method 'uploadTipOnClick'");
    target.mUploadTip = view;
    // A DebouncingOnClickListener ignores a click that arrives too soon after the previous one, so
    // rapid taps trigger uploadTipOnClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.uploadTipOnClick();
        }
      });
    view = finder.findRequiredView(source, 2131624814, "field 'mUploadDetail'");
    target.mUploadDetail = view;
    view = finder.findRequiredView(source, 2131624812, "field 'mUploadTextView'");
    target.mUploadTextView = finder.castView(view, 2131624812, "field 'mUploadTextView'");
    view = finder.findRequiredView(source, 2131624813, "field 'mUploadProgressImageView'");
    target.mUploadProgressImageView = finder.castView(view, 2131624813, "field 'mUploadProgressImageView'");
    view = finder.findRequiredView(source, 2131624133, "field 'mBackGroundView'");
    target.mBackGroundView = view;
  }

  /**
   * Releases every reference set in bind, and only those. headerButton and the other plain fields
   * of the fragment are left untouched.
   */
  @Override public void unbind(T target) {
    target.mPhotoGridView = null;
    target.mLoadingView = null;
    target.mUploadTip = null;
    target.mUploadDetail = null;
    target.mUploadTextView = null;
    target.mUploadProgressImageView = null;
    target.mBackGroundView = null;
  }
}
