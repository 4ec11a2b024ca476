/*
 * Wraps the photo-print order, payment and delivery-address remote calls. Each method builds one
 * ApiRequest at version 1.0, adds its arguments as business parameters, and hands it to an
 * inherited async helper together with a result class. Replies therefore reach the callback as
 * typed models such as Order, OrderDetail, Receiver, Spec or WxPay. The class holds no state and
 * enforces no call order, so sequences such as pricing, creating and then paying an order are
 * driven by the caller.
 */
package com.solsator.sdk.api;

import android.text.TextUtils;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.Message;
import com.solsator.sdk.model.Order;
import com.solsator.sdk.model.OrderCreate;
import com.solsator.sdk.model.OrderDetail;
import com.solsator.sdk.model.PromotionConf;
import com.solsator.sdk.model.Receiver;
import com.solsator.sdk.model.Spec;
import com.solsator.sdk.model.WxPay;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物相关接口
 */
public class OrderApi extends BaseApi {

    /**
     * 获取订单列表
     *
     * @param offset The number of records skipped
     * @param limit The number of records retrieved
     */
    public void listOrders(int offset, int limit, BusinessCallback<ArrayList<Order>> callback) {

        // Uses the same remote method as listOrdersByCondition but sends no condition; for
        // example, offset 20 and limit 10 asks for records 21 to 30.
        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.list", "1.0");

        request.addBusinessParam("offset", offset);
        request.addBusinessParam("limit", limit);

        request.setSessionRequired(true);

        asyncArrayList(request, Order.class, callback);
    }

    /**
     *
     * @param specId Sent as the "inch" parameter
     * @param photoCount Number of photos
     * @param couponId Optional coupon Id, not sent if empty or "0"
     * @param callback BusinessCallback<OrderDetail>
     */
    public void calcOrder(int specId, int photoCount, String couponId, BusinessCallback<OrderDetail> callback) {
        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.calc", "1.0");
        request.setSessionRequired(true);
        request.addBusinessParam("inch", specId);
        request.addBusinessParam("photoCount", photoCount);
        // TextUtils.isEmpty also treats null as empty, so null, "" and "0" all leave the coupon
        // out; "12" is sent.
        if (!TextUtils.isEmpty(couponId) && !TextUtils.equals("0", couponId)) {
            request.addBusinessParam("couponId", couponId);
        }
        asyncRequest(request, OrderDetail.class, callback);
    }

    public void createOrder(int receiverId, int specId, String couponIds, String cloudKeys, BusinessCallback<OrderCreate> callback) {

        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.create", "1.0");
        request.setSessionRequired(true);
        // Unlike calcOrder, all fields go into one map sent as the single "data" parameter, so the
        // server sees them nested rather than as separate parameters.
        HashMap params = new HashMap();
        params.put("receiverId", receiverId);
        params.put("inch", specId);
        // Uses the same coupon rule as calcOrder: null, empty or "0" omits "couponIds", and any
        // other string is sent whole.
        if (!TextUtils.isEmpty(couponIds) && !TextUtils.equals("0", couponIds))
            params.put("couponIds", couponIds);
        params.put("cloudkeys", cloudKeys);
        request.addBusinessParam("data", params);

        asyncRequest(request, OrderCreate.class, callback);
    }

    public void getReceiver(int receiverId, BusinessCallback<Receiver> callback) {
        ApiRequest request = new ApiRequest("velvofen.receiver.getReceiver", "1.0");
        // The receiver id is sent under the key "id".
        request.addBusinessParam("id", receiverId);
        request.setSessionRequired(true);
        asyncRequest(request, Receiver.class, callback);
    }

    public void getReceivers(BusinessCallback<ArrayList<Receiver>> callback) {
        ApiRequest request = new ApiRequest("velvofen.receiver.getReceivers", "1.0");

        request.setSessionRequired(true);

        asyncArrayList(request, Receiver.class, callback);
    }

    /**
     *  获取订单列表数据
     */
    public void listOrdersByCondition(String orderState, int limit, int offset, BusinessCallback<ArrayList<Order>> callback) {

        // Same remote method as listOrders, but note the parameter order: limit comes before
        // offset here, while listOrders takes offset first, so swapped arguments silently request
        // a different page.
        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.list", "1.0");
        request.setSessionRequired(true);

        request.addBusinessParam("limit", limit);
        request.addBusinessParam("offset", offset);
        // The order state string is sent unchanged as "condition".
        request.addBusinessParam("condition", orderState);

        asyncArrayList(request, Order.class, callback);
    }

    public void getOrderDetail(String orderId, BusinessCallback<OrderDetail> callback) {

        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.info", "1.0");
        request.setSessionRequired(true);

        request.addBusinessParam("orderId", orderId);
        asyncRequest(request, OrderDetail.class, callback);
    }

    public void modifyOrderAddress(String orderId, Receiver newAddr, BusinessCallback<Boolean> callback) {

        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.modifyaddr", "1.0");

        request.addBusinessParam("orderId", orderId);
        // The whole Receiver object is added as one parameter, not split into fields.
        request.addBusinessParam("newAddr", newAddr);
        asyncRequestBoolean(request, callback);
    }

    public void requestOrderPayString(String orderId, String payType, BusinessCallback<String> callback) {

        // This and requestWxPay call the same remote method with the same two parameters; they
        // differ only in the type asyncRequest builds from the "data" key: a String here, a WxPay
        // there.
        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.request", "1.0");
        request.setSessionRequired(true);

        request.addBusinessParam("orderId",orderId);
        request.addBusinessParam("payType",payType);

        asyncRequest(request, String.class, "data", callback);
    }

    public void addReceiver(String receiverName, String phone, String province, String city,
                            String area, String addr, String postcode, BusinessCallback<Boolean> callback) {

        ApiRequest request = new ApiRequest("velvofen.receiver.addReceiver", "1.0");

        request.setSessionRequired(true);
        request.setCacheable(false);
        request.addBusinessParam("receiverName", receiverName);
        request.addBusinessParam("phone", phone);
        request.addBusinessParam("province", province);
        request.addBusinessParam("city", city);
        request.addBusinessParam("area", area);
        // The addr argument is sent under the key "address".
        request.addBusinessParam("address", addr);
        request.addBusinessParam("postcode", postcode);
        // Every new receiver is sent with status fixed at 1; callers cannot choose it.
        request.addBusinessParam("status", 1);

        // Uses asyncRequest with Boolean.class rather than asyncRequestBoolean.
        asyncRequest(request, Boolean.class, callback);
    }

    public void getPromotionConf(BusinessCallback<PromotionConf> callback) {

        ApiRequest request = new ApiRequest("velvofen.pay.promotion.conf", "1.0");
        request.setSessionRequired(true);

        asyncRequest(request, PromotionConf.class, callback);
    }

    public void cancelOrder(String orderId, BusinessCallback<Message> callback) {

        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.cancel", "1.0");
        request.setSessionRequired(true);

        request.addBusinessParam("orderId", orderId);
        // The cancel reply is delivered as a Message model, not a Boolean.
        asyncRequest(request, Message.class, callback);
    }

    /**
     * 从服务端获取支付参数
     */
    public void requestWxPay(String orderId,String payType, BusinessCallback<WxPay> callback) {

        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.request", "1.0");
        request.setSessionRequired(true);

        request.addBusinessParam("orderId",orderId);
        request.addBusinessParam("payType",payType);

        asyncRequest(request, WxPay.class, "data", callback);
    }

    public void getSpecs(BusinessCallback<ArrayList<Spec>> callback) {

        ApiRequest request = new ApiRequest("velvofen.pay.photo.speclist", "1.0");
        request.setSessionRequired(true);
        // Of this class's methods, only this one turns caching on explicitly; addReceiver turns it
        // off, and the rest keep the ApiRequest default.
        request.setCacheable(true);

        // The list is built from the "result" key, whereas listOrders and getReceivers pass no
        // key.
        asyncArrayList(request, Spec.class, "result", callback);
    }

    public void canModifyOrder(String orderId, BusinessCallback<Boolean> callback) {
        ApiRequest request = new ApiRequest("velvofen.pay.photo.order.canimodify", "1.0");

        request.addBusinessParam("orderId", orderId);
        // The answer to whether the order can be modified reaches the callback as a Boolean.
        asyncRequestBoolean(request, callback);
    }
}
