/*
 * Connects BaseBrowserActivity's view fields to views found by id in a source view, and clears
 * them again on unbind. Every lookup is required, so a layout missing one of these ids fails at
 * bind time with an error naming the field, rather than later with a null view. unbind may run
 * only once: the target reference is dropped first, and a second call throws
 * IllegalStateException.
 */
package me.velvofen.browser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solsator.sdk.widget.ScrollViewPager;

import me.velvofen.R;

public class BaseBrowserActivity_ViewBinding implements Unbinder {
  private BaseBrowserActivity target;

  public BaseBrowserActivity_ViewBinding(BaseBrowserActivity target,
      View source) {
    this.target = target;

    // The typed lookups also check the view's class, here for the pager and the text views; the
    // other fields stay plain View.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ScrollViewPager.class);
    target.mTouchTipsTextView = Utils.findRequiredViewAsType(source, R.id.touch_tips, "field 'mTouchTipsTextView'", TextView.class);
    target.mPhotoToolView = Utils.findRequiredView(source, R.id.ll_detail, "field 'mPhotoToolView'");
    target.mBottomToolBar = Utils.findRequiredView(source, R.id.toolbar_bottom_view, "field 'mBottomToolBar'");
    target.mBrowserTitleLayout = Utils.findRequiredView(source, R.id.browser_photo_title_layout, "field 'mBrowserTitleLayout'");
    target.mDetailRL = Utils.findRequiredView(source, R.id.rl_detail, "field 'mDetailRL'");
    target.mBrowserTimeTextView = Utils.findRequiredViewAsType(source, R.id.browser_photo_text_time, "field 'mBrowserTimeTextView'", TextView.class);
    target.mBrowserDateTextView = Utils.findRequiredViewAsType(source, R.id.browser_photo_text_date, "field 'mBrowserDateTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseBrowserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTouchTipsTextView = null;
    target.mPhotoToolView = null;
    target.mBottomToolBar = null;
    target.mBrowserTitleLayout = null;
    target.mDetailRL = null;
    target.mBrowserTimeTextView = null;
    target.mBrowserDateTextView = null;
  }
}
