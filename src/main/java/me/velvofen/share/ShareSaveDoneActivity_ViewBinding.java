/*
 * Fills ShareSaveDoneActivity's eight view fields by looking up each id in the given root view,
 * and clears them again in unbind. The left, right and two button views also get debouncing click
 * listeners that call the matching handler, and these four views are kept in fields so unbind can
 * remove their listeners. unbind nulls target first, so a second call throws
 * IllegalStateException.
 */
package me.velvofen.share;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class ShareSaveDoneActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also uses it to detect a repeated unbind.
   */
  private ShareSaveDoneActivity target;

  /**
   * Only the views with click listeners are kept, because only those need clearing later.
   */
  private View leftView;
  private View rightView;
  private View button1View;
  private View button2View;

  public ShareSaveDoneActivity_ViewBinding(final ShareSaveDoneActivity target, View source) {
    this.target = target;

    View view;
    // A findRequired lookup fails when the id is missing or has the wrong type; the quoted text
    // names the field in the error.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_share_and_save_icons, "field 'mGridView'", GridView.class);
    // Fetched once and reused both for the field cast and for the listener.
    view = Utils.findRequiredView(source, R.id.left, "field 'mLeftTV' and method 'onLeftClicked'");
    target.mLeftTV = Utils.castView(view, R.id.left, "field 'mLeftTV'", TextView.class);
    leftView = view;
    // Debouncing ignores further clicks until the main thread has handled the first, so a double
    // tap cannot run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'mRightTV' and method 'onRightClicked'");
    target.mRightTV = Utils.castView(view, R.id.right, "field 'mRightTV'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClicked();
      }
    });
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_share_and_save_button1, "field 'mButton1TV' and method 'onButton1Clicked'");
    target.mButton1TV = Utils.castView(view, R.id.tv_share_and_save_button1, "field 'mButton1TV'", TextView.class);
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_and_save_button2, "field 'mButton2TV' and method 'onButton2Clicked'");
    target.mButton2TV = Utils.castView(view, R.id.tv_share_and_save_button2, "field 'mButton2TV'", TextView.class);
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton2Clicked();
      }
    });
    target.mDescriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_share_and_save_description, "field 'mDescriptionTV'", TextView.class);
    target.mShareTipTV = Utils.findRequiredViewAsType(source, R.id.tv_share_and_save_share_tip, "field 'mShareTipTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareSaveDoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even an exception later in this method leaves the binding
    // marked as unbound.
    this.target = null;

    target.mGridView = null;
    target.mLeftTV = null;
    target.mRightTV = null;
    target.mTitleTV = null;
    target.mButton1TV = null;
    target.mButton2TV = null;
    target.mDescriptionTV = null;
    target.mShareTipTV = null;

    // Removing the listeners drops the anonymous listeners that capture target, so the views no
    // longer keep the activity reachable.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
  }
}
