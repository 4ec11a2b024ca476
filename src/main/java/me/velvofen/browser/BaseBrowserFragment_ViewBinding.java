/*
 * Connects BaseBrowserFragment's view fields to views in the inflated page and wires the play
 * button to onPlayViewClick. Every lookup is required, so a missing id fails at bind time with a
 * message naming the field and method. unbind clears the fields and detaches the click listener.
 * It may run only once; a second call throws IllegalStateException.
 */
package me.velvofen.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solsator.sdk.widget.TileView.TouchImageView;

import me.velvofen.R;

public class BaseBrowserFragment_ViewBinding implements Unbinder {
  private BaseBrowserFragment target;

  /**
   * Kept apart from target.mPlayView so unbind can still remove the listener after the fields are
   * nulled.
   */
  private View playView;

  public BaseBrowserFragment_ViewBinding(final BaseBrowserFragment target,
      View source) {
    this.target = target;

    target.mPhotoViewLayout = Utils.findRequiredView(source, R.id.rl_fragment_detail, "field 'mPhotoViewLayout'");
    View view = Utils.findRequiredView(source, R.id.play_view, "field 'mPlayView' and method 'onPlayViewClick'");
    target.mPlayView = Utils.castView(view, R.id.play_view, "field 'mPlayView'", ImageView.class);
    playView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double press calls
    // onPlayViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayViewClick();
      }
    });
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'mPhotoView'", TouchImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.photo_progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mDefaultRawView = Utils.findRequiredView(source, R.id.iv_raw_default_tip, "field 'mDefaultRawView'");
  }

  @Override
  public void unbind() {
    BaseBrowserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoViewLayout = null;
    target.mPlayView = null;
    target.mPhotoView = null;
    target.mProgressBar = null;
    target.mDefaultRawView = null;

    playView.setOnClickListener(null);
    playView = null;
  }
}
