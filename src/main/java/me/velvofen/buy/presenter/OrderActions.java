/*
 * Request side of the order list screen, implemented by OrderListPresenter.
 */
package me.velvofen.buy.presenter;

public interface OrderActions {
    void loadOrders(int offset, int limit);
    void fetchOrderDetail(String orderNo);
}
