/*
 * Connects OrderListActivity to its layout. The constructor stores the four required views in the
 * activity's fields and forwards list item taps to onItemClick with only the position. unbind
 * clears those fields and the item listener, and it throws if run twice.
 */
package me.velvofen.buy.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvofen.R;
import me.velvofen.view.AutoSwipeRefreshLayout;
import me.velvofen.view.LoadMoreListView;

public class OrderListActivity_ViewBinding implements Unbinder {
  private OrderListActivity target;

  /**
   * Kept so unbind can remove the item click listener.
   */
  private View orderListView;

  public OrderListActivity_ViewBinding(final OrderListActivity target, View source) {
    this.target = target;

    View view;
    target.hasOrder = Utils.findRequiredViewAsType(source, R.id.order_list_has_order, "field 'hasOrder'", LinearLayout.class);
    target.noOrder = Utils.findRequiredViewAsType(source, R.id.order_list_no_orders, "field 'noOrder'", RelativeLayout.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe'", AutoSwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.order_list_view, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, R.id.order_list_view, "field 'listView'", LoadMoreListView.class);
    orderListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    OrderListActivity target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hasOrder = null;
    target.noOrder = null;
    target.swipe = null;
    target.listView = null;

    ((AdapterView<?>) orderListView).setOnItemClickListener(null);
    orderListView = null;
  }
}
