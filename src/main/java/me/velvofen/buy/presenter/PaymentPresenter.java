/*
 * Runs the payment screen. It fetches and cancels orders through OrderApi and starts either an
 * Alipay or a WeChat payment, then maps the results onto PaymentView. Alipay comes back through
 * the same handler twice: first the order string as code 54, then the payment result as message 1.
 * WeChat success instead arrives as a WeiXinPayCallBackEventModel on the app event bus. The
 * constructor registers with that bus, so release must be called to unregister, and both success
 * paths end in delayedPaySuccess.
 */
package me.velvofen.buy.presenter;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.solsator.sdk.model.WxPay;
import com.solsator.sdk.model.buy.OrderCancel;
import com.solsator.sdk.model.buy.SdOrderDetail;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.buy.model.OrderApi;
import me.velvofen.buy.view.PaymentView;
import me.velvofen.event.type.WeiXinPayCallBackEventModel;
import me.velvofen.service.payment.PaymentResult;
import me.velvofen.util.PaymentHelper;
import me.velvofen.util.ShareTargets;

public class PaymentPresenter extends HandlerHolder {

    private Activity activity;
    private PaymentView paymentView;
    public OrderApi orderApi;

    public PaymentPresenter(Activity activity, PaymentView paymentView) {
        this.activity = activity;
        this.paymentView = paymentView;
        this.orderApi = new OrderApi(activity, handler);
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    /**
     * Hides the first loading indicator, blocks the calling thread for one second, then asks the
     * view to reload the order. An interrupt is only printed, and the reload still happens.
     */
    private void delayedPaySuccess() {
        paymentView.hideLoading();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        paymentView.loadOrderDetail();
    }

    public void fetchOrderDetail(String orderNo) {
        orderApi.fetchOrderDetailByNo(orderNo);
    }

    /**
     * Only the exact string "alipay" selects Alipay. Any other payType, null included, takes the
     * WeChat path, which shows a toast and calls hideLoading2 without sending a request if WeChat
     * is not installed.
     */
    public void pay(String orderNo, String payType) {
        if ("alipay".equals(payType)) {
            orderApi.payWithAlipay(orderNo);
        } else {
            if (!ShareTargets.isWeChatInstalled()) {
                Toast.makeText(activity, R.string.shareto_not_install_weixin, Toast.LENGTH_LONG).show();
                paymentView.hideLoading2();
            } else {
                orderApi.payWithWeixin(orderNo);
            }
        }
    }

    public void cancelOrder(String orderNo) {
        orderApi.cancelOrder(orderNo);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // order detail by number
            case 50: {
                paymentView.hideLoading2();
                Result result = (Result) msg.obj;
                paymentView.showOrderDetail((SdOrderDetail) result.getData());
            }
            break;
            // WeChat pay parameters received
            case 53: {
                paymentView.hideLoading2();
                Result result = (Result) msg.obj;
                PaymentHelper.sendWxPay(activity, (WxPay) result.getData());
            }
            break;
            // Alipay order string received, payment result comes back as message 1
            case 54: {
                paymentView.hideLoading2();
                Result result = (Result) msg.obj;
                PaymentHelper.startPayment(activity, (String) result.getData(), handler);
            }
            break;
            // Here msg.obj is the raw result string, not a Result, so PaymentResult parses it.
            // Only status "9000" counts as paid; any other status, null included, shows the result
            // message.
            case 1: {
                PaymentResult paymentResult = new PaymentResult((String) msg.obj);

                String resultStatus = paymentResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {
                    delayedPaySuccess();
                } else {
                    Toast.makeText(activity, paymentResult.getResultMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // order cancelled
            case 51: {
                paymentView.hideLoading2();
                // Sets status 4 before the toast, whose text is the message inside OrderCancel.
                paymentView.setOrderStatus(4);
                Result result = (Result) msg.obj;
                Toast.makeText(activity, ((OrderCancel) result.getData()).getMsg(), Toast.LENGTH_SHORT).show();
            }
            break;
            // request failed
            case -30: {
                paymentView.hideLoading2();
                Result result = (Result) msg.obj;
                Toast.makeText(activity, result.errorMessage, Toast.LENGTH_LONG).show();
            }
            break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        super.release();
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    /**
     * Called by the event bus. A false result is ignored, so nothing hides a loading indicator on
     * that path.
     */
    public void onEvent(WeiXinPayCallBackEventModel model) {
        if (model.isResult()) {
            delayedPaySuccess();
        }
    }
}
