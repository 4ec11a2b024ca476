/*
 * Wraps the order and payment calls. Each method builds an ApiRequest at version 1.0, marks it
 * session-bound, adds its parameters and passes it to a BaseApi async helper, which decodes the
 * reply into the model class given to the callback. Methods that take an orderId need that id from
 * the caller, and the class keeps no state linking one call to another.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.WxPay;
import com.solsator.sdk.model.buy.Order;
import com.solsator.sdk.model.buy.OrderCancel;
import com.solsator.sdk.model.OrderCreate;
import com.solsator.sdk.model.buy.SdOrderDetail;

import java.util.ArrayList;

public class OrderApi2 extends BaseApi {
    /**
     * offset and limit are passed through unchecked for paging. The reply decodes as a list of
     * Order with no key argument, unlike CaptionApi's keyed list calls.
     */
    public void listSdOrders(int offset, int limit, BusinessCallback<ArrayList<Order>> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.pay.sd.order.list", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.addParam("offset", Integer.valueOf(offset));
        apiRequest.addParam("limit", Integer.valueOf(limit));
        asyncArrayList(apiRequest, Order.class, businessCallback);
    }

    /**
     * All four values are sent as named parameters, so the order in which they are added does not
     * decide how they are read. The reply decodes into OrderCreate.
     */
    public void createSdOrder(int specId, int buyNum, String payType, int receiverId, BusinessCallback<OrderCreate> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.pay.sd.order.create", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.addParam("receiverId", Integer.valueOf(receiverId));
        apiRequest.addParam("payType", payType);
        apiRequest.addParam("specId", Integer.valueOf(specId));
        apiRequest.addParam("buyNum", Integer.valueOf(buyNum));
        asyncRequest(apiRequest, OrderCreate.class, businessCallback);
    }

    /**
     * Cancels by the order id string, decoding the reply into OrderCancel.
     */
    public void cancelSdOrder(String orderId, BusinessCallback<OrderCancel> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.pay.sd.order.cancel", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.addParam("orderId", orderId);
        asyncRequest(apiRequest, OrderCancel.class, businessCallback);
    }

    /**
     * Uses the same remote method and parameters as requestSdOrderPay. The only difference is that
     * here the data field decodes into a WxPay object.
     */
    public void requestWxPay(String orderId, String payType, BusinessCallback<WxPay> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.pay.sd.order.request", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.addParam("orderId", orderId);
        apiRequest.addParam("payType", payType);
        asyncRequest(apiRequest, WxPay.class, "data", businessCallback);
    }

    /**
     * Looks up one order by id, decoding into SdOrderDetail, the same type prepaySd returns.
     */
    public void getSdOrderDetail(String orderId, BusinessCallback<SdOrderDetail> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.pay.sd.order.detail", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.addParam("orderId", orderId);
        asyncRequest(apiRequest, SdOrderDetail.class, businessCallback);
    }

    /**
     * Takes the same specId and buyNum as createSdOrder but sends no payType or receiverId.
     */
    public void prepaySd(int specId, int buyNum, BusinessCallback<SdOrderDetail> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.pay.sd.prepay", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.addParam("specId", Integer.valueOf(specId));
        apiRequest.addParam("buyNum", Integer.valueOf(buyNum));
        asyncRequest(apiRequest, SdOrderDetail.class, businessCallback);
    }

    /**
     * Sends the same request as requestWxPay, but the data field comes back as a plain String
     * instead of a WxPay object.
     */
    public void requestSdOrderPay(String orderId, String payType, BusinessCallback<String> businessCallback) {
        ApiRequest apiRequest = new ApiRequest("velvofen.pay.sd.order.request", "1.0");
        apiRequest.setSessionRequired(true);
        apiRequest.addParam("orderId", orderId);
        apiRequest.addParam("payType", payType);
        asyncRequest(apiRequest, String.class, "data", businessCallback);
    }
}
