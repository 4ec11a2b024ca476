/*
 * Butter Knife binding for the detail page. On top of the parent binding, it routes debounced
 * clicks on the required to_pay view to target.toPay and on tv_order_cancel to target.cancelOrder.
 * unbind clears both listeners and references and then calls the parent's unbind.
 */
package me.velvofen.buy.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class SdOrderDetailActivity_ViewBinding extends OrderActivity_ViewBinding {
  private SdOrderDetailActivity target;

  private View viewToPay;

  private View viewOrderCancel;

  public SdOrderDetailActivity_ViewBinding(final SdOrderDetailActivity target, View source) {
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
    // Both views are required, so a layout missing either one fails here when the binding is
    // built.
    view = Utils.findRequiredView(source, R.id.tv_order_cancel, "method 'cancelOrder'");
    viewOrderCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelOrder();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target was nulled by the first.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewToPay.setOnClickListener(null);
    viewToPay = null;
    viewOrderCancel.setOnClickListener(null);
    viewOrderCancel = null;

    super.unbind();
  }
}
