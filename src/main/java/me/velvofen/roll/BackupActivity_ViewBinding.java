/*
 * Connects BackupActivity's view fields and handlers to the views under a given root. The
 * constructor looks up each view by id, assigns the typed fields and attaches listeners that
 * forward to the activity's annotated methods, keeping its own reference to every view that
 * received a listener. unbind clears both the activity's fields and those listeners, and can
 * succeed only once.
 */
package me.velvofen.roll;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class BackupActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; unbind checks this field to reject a second call.
   */
  private BackupActivity target;

  /**
   * These view references are held only so that unbind can remove the listeners this constructor
   * set.
   */
  private View autoUploadSwitchView;

  private View gotoAutoUploadView;

  private View cleanBtnView;

  private View gotoCameraRollView;

  private View gotoUploadListView;

  public BackupActivity_ViewBinding(final BackupActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has a different type, and the
    // quoted text names the field or method in the error message.
    target.mProgressTv = Utils.findRequiredViewAsType(source, R.id.tv_backup_progress, "field 'mProgressTv'", TextView.class);
    target.mMobileTypeTV = Utils.findRequiredViewAsType(source, R.id.tv_backup_mobile_type, "field 'mMobileTypeTV'", TextView.class);
    target.mReleasableSizeTV = Utils.findRequiredViewAsType(source, R.id.tv_backup_releasable_size, "field 'mReleasableSizeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sw_backup_auto_upload, "field 'mAutoUploadSW' and method 'onAutoUploadChanged'");
    target.mAutoUploadSW = Utils.castView(view, R.id.sw_backup_auto_upload, "field 'mAutoUploadSW'", SwitchCompat.class);
    autoUploadSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onAutoUploadChanged(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_backup_goto_auto_upload, "field 'mGotoAutoUploadTV' and method 'onGotoAutoUploadClicked'");
    target.mGotoAutoUploadTV = Utils.castView(view, R.id.tv_backup_goto_auto_upload, "field 'mGotoAutoUploadTV'", TextView.class);
    gotoAutoUploadView = view;
    // The debouncing listener ignores repeat clicks that come in before the main thread has
    // handled the first, so a quick double tap starts one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotoAutoUploadClicked();
      }
    });
    target.mReleasableSizeLL = Utils.findRequiredViewAsType(source, R.id.ll_backup_releasable_size, "field 'mReleasableSizeLL'", LinearLayout.class);
    // The clean button and both row links get handlers but no fields in the activity.
    view = Utils.findRequiredView(source, R.id.tv_backup_clean_btn, "method 'onCleanBtnClicked'");
    cleanBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCleanBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_backup_goto_camera_roll, "method 'onGotoChooseUploadClicked'");
    gotoCameraRollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotoChooseUploadClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_backup_goto_upload_list, "method 'onProgressClicked'");
    gotoUploadListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProgressClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BackupActivity target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, so any of its methods that read them would
    // see null.
    target.mProgressTv = null;
    target.mMobileTypeTV = null;
    target.mReleasableSizeTV = null;
    target.mAutoUploadSW = null;
    target.mGotoAutoUploadTV = null;
    target.mReleasableSizeLL = null;

    ((CompoundButton) autoUploadSwitchView).setOnCheckedChangeListener(null);
    autoUploadSwitchView = null;
    gotoAutoUploadView.setOnClickListener(null);
    gotoAutoUploadView = null;
    cleanBtnView.setOnClickListener(null);
    cleanBtnView = null;
    gotoCameraRollView.setOnClickListener(null);
    gotoCameraRollView = null;
    gotoUploadListView.setOnClickListener(null);
    gotoUploadListView = null;
  }
}
