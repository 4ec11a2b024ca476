/*
 * Assigns the three views that ScanReleasableActivity declares with BindView, looking each up by
 * id in the given root view and failing if one is missing or of the wrong type. unbind nulls those
 * fields and forgets the target, so a second call throws.
 */
package me.velvofen.roll;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvofen.R;

public class ScanReleasableActivity_ViewBinding implements Unbinder {
  private ScanReleasableActivity target;

  public ScanReleasableActivity_ViewBinding(ScanReleasableActivity target, View source) {
    this.target = target;

    target.mReleasableSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_scan_releasable_size, "field 'mReleasableSizeTv'", TextView.class);
    target.mSearchingIV = Utils.findRequiredViewAsType(source, R.id.iv_scan_releasable_search, "field 'mSearchingIV'", ImageView.class);
    target.mToolbarLeftTV = Utils.findRequiredViewAsType(source, R.id.left, "field 'mToolbarLeftTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanReleasableActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReleasableSizeTv = null;
    target.mSearchingIV = null;
    target.mToolbarLeftTV = null;
  }
}
