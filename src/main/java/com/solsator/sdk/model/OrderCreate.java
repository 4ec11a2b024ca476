/*
 * Holds the result of creating an order: an order id, whether payment is needed, and an error
 * message with error keys.
 */
package com.solsator.sdk.model;

import android.text.TextUtils;

public class OrderCreate {
    public static String ERROR_MSG = "1000";
    public static int NEED_PAY = 1;
    public static int NO_NEED_PAY = 0;

    private String errorKeys;
    private String errorMsg;// 1000表示失败
    private String orderId;
    /**
     * Compare with NEED_PAY (1) and NO_NEED_PAY (0).
     */
    private int needPay;// 1需要支付

    public String getErrorKeys() {
        return errorKeys;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    public int getNeedPay() {
        return needPay;
    }

    public String getOrderId() {
        return orderId;
    }
    /**
     * TextUtils.equals gives true only when errorMsg is exactly "1000"; null or any other text
     * counts as no error.
     */
    public boolean isError() {
        return TextUtils.equals(errorMsg, ERROR_MSG);
    }
    public void setErrorKeys(String errorKeys) {
        this.errorKeys = errorKeys;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setNeedPay(int needPay) {
        this.needPay = needPay;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
