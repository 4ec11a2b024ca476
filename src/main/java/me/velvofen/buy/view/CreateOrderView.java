/*
 * Callbacks CreateOrderPresenter makes for order detail, order creation and ending the wait.
 */
package me.velvofen.buy.view;

import com.solsator.sdk.model.buy.SdOrderDetail;

public interface CreateOrderView {
    void showOrderDetail(SdOrderDetail orderDetail);
    void onOrderCreated(String orderNo);
    void hideLoading();
}
