/*
 * Butter Knife binding for the create page. On top of the parent binding, it finds the required
 * to_pay view and sends its debounced clicks to target.toPay. unbind clears that listener and
 * reference before the parent's unbind. Calling unbind a second time throws, because target is
 * already null.
 */
package me.velvofen.buy.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class SdOrderCreateActivity_ViewBinding extends OrderActivity_ViewBinding {
  private SdOrderCreateActivity target;

  private View viewToPay;

  public SdOrderCreateActivity_ViewBinding(final SdOrderCreateActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.to_pay, "method 'toPay'");
    viewToPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toPay();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewToPay.setOnClickListener(null);
    viewToPay = null;

    super.unbind();
  }
}
