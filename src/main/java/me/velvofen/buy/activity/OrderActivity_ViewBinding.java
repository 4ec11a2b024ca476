/*
 * Connects OrderActivity to its layout. The constructor finds each required view by id, casts it
 * to the field's type and stores it in the activity's public fields. It also hooks the two
 * receiver rows and the back button to the activity's click methods. The three clickable views are
 * kept here so unbind can detach their listeners. unbind clears every bound field and listener and
 * may run only once. ButterKnife.bind in OrderActivity is what creates this binding.
 */
package me.velvofen.buy.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.velvofen.R;

public class OrderActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private OrderActivity target;

  /**
   * Held only so unbind can remove the click listener it was given.
   */
  private View gotoReceiverNoView;

  private View gotoReceiverView;

  private View leftView;

  public OrderActivity_ViewBinding(final OrderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given type. The quoted text names the field in that error.
    target.loading = Utils.findRequiredViewAsType(source, R.id.order_loading, "field 'loading'", LinearLayout.class);
    target.loaded = Utils.findRequiredViewAsType(source, R.id.order_loaded, "field 'loaded'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.detail_container, "field 'container'", LinearLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", RelativeLayout.class);
    target.orderCancel = Utils.findRequiredViewAsType(source, R.id.tv_order_cancel, "field 'orderCancel'", TextView.class);
    target.toPay = Utils.findRequiredViewAsType(source, R.id.to_pay, "field 'toPay'", TextView.class);
    // This view is both a field and a click target, so it is looked up once, cast for the field,
    // and then given the listener.
    view = Utils.findRequiredView(source, R.id.goto_receiver_no, "field 'gotoReceiverNo' and method 'gotoReceiverNO'");
    target.gotoReceiverNo = Utils.castView(view, R.id.goto_receiver_no, "field 'gotoReceiverNo'", RelativeLayout.class);
    gotoReceiverNoView = view;
    // ButterKnife's debouncing listener drops a click that comes right after another, so a quick
    // double tap does not start the receiver screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoReceiverNO();
      }
    });
    view = Utils.findRequiredView(source, R.id.goto_receiver, "field 'gotoReceiver' and method 'gotoReceiver'");
    target.gotoReceiver = Utils.castView(view, R.id.goto_receiver, "field 'gotoReceiver'", RelativeLayout.class);
    gotoReceiverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoReceiver();
      }
    });
    target.receiverName = Utils.findRequiredViewAsType(source, R.id.receiver_name, "field 'receiverName'", TextView.class);
    target.receiverPhone = Utils.findRequiredViewAsType(source, R.id.receiver_phone, "field 'receiverPhone'", TextView.class);
    target.receiverAddress = Utils.findRequiredViewAsType(source, R.id.receiver_address, "field 'receiverAddress'", TextView.class);
    target.payMethod = Utils.findRequiredViewAsType(source, R.id.pay_method, "field 'payMethod'", LinearLayout.class);
    target.payMethodList = Utils.findRequiredViewAsType(source, R.id.pay_method_list, "field 'payMethodList'", ListView.class);
    target.orderMemo = Utils.findRequiredViewAsType(source, R.id.order_memo, "field 'orderMemo'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.orderDetailTips = Utils.findRequiredViewAsType(source, R.id.order_detail_tips, "field 'orderDetailTips'", TextView.class);
    // The back button has no field; it is found only to attach left().
    view = Utils.findRequiredView(source, R.id.left, "method 'left'");
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.left();
      }
    });
  }

  @Override
  public void unbind() {
    OrderActivity target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
    target.loaded = null;
    target.container = null;
    target.bottomLayout = null;
    target.orderCancel = null;
    target.toPay = null;
    target.gotoReceiverNo = null;
    target.gotoReceiver = null;
    target.receiverName = null;
    target.receiverPhone = null;
    target.receiverAddress = null;
    target.payMethod = null;
    target.payMethodList = null;
    target.orderMemo = null;
    target.title = null;
    target.orderDetailTips = null;

    // Listeners are removed along with the fields, so the views no longer call into the activity.
    gotoReceiverNoView.setOnClickListener(null);
    gotoReceiverNoView = null;
    gotoReceiverView.setOnClickListener(null);
    gotoReceiverView = null;
    leftView.setOnClickListener(null);
    leftView = null;
  }
}
