/*
 * Receives the order list and one order's detail from OrderListPresenter's handler.
 */
package me.velvofen.buy.view;

import com.solsator.sdk.model.buy.Order;
import com.solsator.sdk.model.buy.OrderDetail;

import java.util.ArrayList;

public interface OrderListView {
    void showOrders(ArrayList<Order> orders);
    void showOrderDetail(OrderDetail orderDetail);
}
