package me.velvofen.buy.view;

import com.solsator.sdk.model.buy.SdOrderDetail;

/**
 * hideLoading2 ends network waits. hideLoading runs only before a paid order is
 * reloaded through loadOrderDetail.
 */
public interface PaymentView {
    void showOrderDetail(SdOrderDetail orderDetail);
    void setOrderStatus(int orderStatus);
    void loadOrderDetail();
    void hideLoading();
    void hideLoading2();
}
