/*
 * Wraps the order endpoints of OrderApi2 for the presenters. Each public method starts one
 * asynchronous request and passes its success payload to sendResult with a fixed code, while every
 * failure goes through notifyFailure as -30. The presenters build this class with their own
 * handler and switch on those same codes in handleMessage, reading a Result from msg.obj. A code
 * changed here must therefore change in the matching presenter case too. All seven request methods
 * share one OrderApi2 instance, and release cancels whatever that instance still has open.
 */
package me.velvofen.buy.model;

import android.content.Context;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.OrderApi2;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.WxPay;
import com.solsator.sdk.model.buy.Order;
import com.solsator.sdk.model.buy.OrderCancel;
import com.solsator.sdk.model.OrderCreate;
import com.solsator.sdk.model.buy.SdOrderDetail;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.weak.WeakHandler;

import java.util.ArrayList;

public class OrderApi extends BasePresenter {

    private OrderApi2 service;

    public OrderApi(Context context, WeakHandler handler) {
        super(context, handler);
    }

    /**
     * Created on first use, so a release before any request has nothing to cancel.
     */
    private OrderApi2 getService() {
        if (service == null) {
            service = new OrderApi2();
        }

        return service;
    }

    /**
     * Posts the prepaid SdOrderDetail as code 48, which CreateOrderPresenter passes to
     * showOrderDetail.
     */
    public void fetchOrderDetailById(int productId, int addressId) {
        getService().prepaySd(productId, addressId, new BaseApi.BusinessCallback<SdOrderDetail>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, SdOrderDetail model, String description) {
                sendResult(48, model);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, SdOrderDetail o, String description) {
                notifyFailure(businessResponse);
            }
        });
    }

    /**
     * Only the order id taken from OrderCreate is posted, as code 49, so CreateOrderPresenter
     * casts it to String rather than to OrderCreate.
     */
    public void createOrder(int productId, int prepayId, String addressId, int promoterId) {
        getService().createSdOrder(productId, prepayId, addressId, promoterId, new BaseApi.BusinessCallback<OrderCreate>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, OrderCreate model, String description) {
                sendResult(49, model.getOrderId());
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, OrderCreate o, String description) {
                notifyFailure(businessResponse);
            }
        });
    }

    /**
     * Offset and limit go to the server unchanged, and the list comes back as code 52.
     */
    public void loadOrders(int offset, int limit) {
        getService().listSdOrders(offset, limit, new BaseApi.BusinessCallback<ArrayList<Order>>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<Order> data, String description) {
                sendResult(52, data);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<Order> data, String description) {
                notifyFailure(businessResponse);
            }
        });
    }

    /**
     * Returns the same SdOrderDetail type as fetchOrderDetailById, but keyed by order number and
     * posted as code 50, which both OrderListPresenter and PaymentPresenter handle.
     */
    public void fetchOrderDetailByNo(String orderNo) {
        getService().getSdOrderDetail(orderNo, new BaseApi.BusinessCallback<SdOrderDetail>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, SdOrderDetail model, String description) {
                sendResult(50, model);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, SdOrderDetail o, String description) {
                notifyFailure(businessResponse);
            }
        });
    }

    /**
     * The WxPay parameters are posted as code 53, and PaymentPresenter hands them to
     * PaymentHelper.sendWxPay.
     */
    public void payWithWeixin(String transactionNo) {
        getService().requestWxPay(transactionNo, "weixin", new BaseApi.BusinessCallback<WxPay>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, WxPay model, String description) {
                sendResult(53, model);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, WxPay o, String description) {
                notifyFailure(businessResponse);
            }
        });
    }

    /**
     * Uses a different endpoint from WeChat, and posts the raw String as code 54 so that
     * PaymentPresenter can start the Alipay flow.
     */
    public void payWithAlipay(String transactionNo) {
        getService().requestSdOrderPay(transactionNo, "alipay", new BaseApi.BusinessCallback<String>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, String model, String description) {
                sendResult(54, model);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, String s, String description) {
                notifyFailure(businessResponse);
            }
        });
    }

    /**
     * The OrderCancel is posted as code 51, where PaymentPresenter shows its message.
     */
    public void cancelOrder(String orderNo) {
        getService().cancelSdOrder(orderNo, new BaseApi.BusinessCallback<OrderCancel>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, OrderCancel model, String description) {
                sendResult(51, model);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, OrderCancel o, String description) {
                notifyFailure(businessResponse);
            }
        });
    }

    // -30 is the failure code the presenters show as a toast
    private void notifyFailure(BusinessResponse businessResponse) {
        // The server description fills both text arguments, so whichever one the handler shows
        // carries the same text.
        sendError(-30, businessResponse.getDescription(), businessResponse.getDescription());
    }

    @Override
    public void release() {
        // Checks the field rather than calling getService, so an OrderApi that never sent a
        // request does not build a service just to cancel it.
        if (service != null) {
            service.cancelAll();
        }
    }
}
