package me.velvofen.buy.view;

import com.solsator.sdk.model.buy.SdOrderDetail;

/**
 * hideLoading2 ends network waits. hideLoading runs only before pay success.
 */
public interface PaymentView {
    void showOrderDetail(SdOrderDetail orderDetail);
    void setOrderStatus(int orderStatus);
    void showPaySuccess();
    void hideLoading();
    void hideLoading2();
}
