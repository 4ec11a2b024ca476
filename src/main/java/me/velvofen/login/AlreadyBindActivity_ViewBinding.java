/*
 * Binds AlreadyBindActivity's annotated fields to views found in the given source view, failing if
 * a required id is missing or has the wrong type. It wires the change button's click to
 * popConfirmPwdDialog through a debouncing listener. unbind clears those fields and the click
 * listener; a second call throws IllegalStateException.
 */
package me.velvofen.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class AlreadyBindActivity_ViewBinding implements Unbinder {
  private AlreadyBindActivity target;

  private View changeView;

  public AlreadyBindActivity_ViewBinding(final AlreadyBindActivity target, View source) {
    this.target = target;

    View view;
    target.mCurrentTV = Utils.findRequiredViewAsType(source, R.id.tv_already_bind_current, "field 'mCurrentTV'", TextView.class);
    target.mTipTV = Utils.findRequiredViewAsType(source, R.id.tv_already_bind_tip, "field 'mTipTV'", TextView.class);
    target.mImageIV = Utils.findRequiredViewAsType(source, R.id.iv_already_bind_image, "field 'mImageIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_already_bind_change, "field 'mChangeBtn' and method 'popConfirmPwdDialog'");
    target.mChangeBtn = Utils.castView(view, R.id.btn_already_bind_change, "field 'mChangeBtn'", Button.class);
    // The button view is kept so unbind can remove its listener after the target's fields are set
    // to null.
    changeView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popConfirmPwdDialog();
      }
    });
  }

  @Override
  public void unbind() {
    AlreadyBindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentTV = null;
    target.mTipTV = null;
    target.mImageIV = null;
    target.mChangeBtn = null;

    changeView.setOnClickListener(null);
    changeView = null;
  }
}
