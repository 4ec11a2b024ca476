/*
 * Links PhotosFragment's annotated fields and click methods to the views in its layout. The
 * constructor looks up each id in the source view and assigns it to the matching fragment field.
 * It attaches debounced click listeners that call uploadTipOnClick, clikcVipTip and
 * onNoPhotoBackupClick, and keeps those three views so it can detach them later. unbind undoes all
 * of this in one pass.
 */
package me.velvofen.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.view.RecyclerWithHeaderView;

public class PhotosFragment_ViewBinding implements Unbinder {
  private PhotosFragment target;

  private View uploadTipView;

  private View vipTipView;

  private View noPhotoBackupView;

  /**
   * Each findRequired call throws if the id is missing from the layout, or is of the wrong type,
   * and uses the quoted description in the error message. The upload tip and the VIP tip are both
   * stored as fields and used as click targets. The no-photo button is only a click target.
   */
  public PhotosFragment_ViewBinding(final PhotosFragment target, View source) {
    this.target = target;

    View view;
    target.mPhotoRecyclerView = Utils.findRequiredViewAsType(source, R.id.prv_photos, "field 'mPhotoRecyclerView'", RecyclerWithHeaderView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.progress_loading, "field 'mLoadingView'");
    view = Utils.findRequiredView(source, R.id.uploading_photo_fragment_tip, "field 'mUploadTip' and method 'uploadTipOnClick'");
    target.mUploadTip = view;
    uploadTipView = view;
    // DebouncingOnClickListener drops a click that comes right after another one, so a quick
    // double tap does not start a retry twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.uploadTipOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_tip, "field 'mVipTip' and method 'clikcVipTip'");
    target.mVipTip = view;
    vipTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clikcVipTip();
      }
    });
    target.mUploadDetail = Utils.findRequiredView(source, R.id.upload_detail, "field 'mUploadDetail'");
    target.mUploadTextView = Utils.findRequiredViewAsType(source, R.id.uploading_files, "field 'mUploadTextView'", TextView.class);
    target.mUploadProgressImageView = Utils.findRequiredViewAsType(source, R.id.upload_progress, "field 'mUploadProgressImageView'", ImageView.class);
    target.mBackGroundView = Utils.findRequiredView(source, R.id.no_photo, "field 'mBackGroundView'");
    view = Utils.findRequiredView(source, R.id.btn_no_photo_backup, "method 'onNoPhotoBackupClick'");
    noPhotoBackupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNoPhotoBackupClick();
      }
    });
  }

  /**
   * A second call throws, because target is cleared first. After that, the fragment's view fields
   * are set to null and the three click listeners are removed, so the views stop referring back to
   * the fragment.
   */
  @Override
  public void unbind() {
    PhotosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoRecyclerView = null;
    target.mLoadingView = null;
    target.mUploadTip = null;
    target.mVipTip = null;
    target.mUploadDetail = null;
    target.mUploadTextView = null;
    target.mUploadProgressImageView = null;
    target.mBackGroundView = null;

    uploadTipView.setOnClickListener(null);
    uploadTipView = null;
    vipTipView.setOnClickListener(null);
    vipTipView = null;
    noPhotoBackupView.setOnClickListener(null);
    noPhotoBackupView = null;
  }
}
