package me.velvofen.vip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.WxPay;
import com.solsator.sdk.model.vip.VipOrderRequest;
import com.solsator.sdk.model.vip.VipPayPrompt;
import com.solsator.sdk.result.Result;
import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;
import me.velvofen.event.type.WeiXinPayCallBackEventModel;
import me.velvofen.service.payment.PaymentResult;
import me.velvofen.util.PaymentHelper;
import me.velvofen.util.ShareHelper;
import me.velvofen.util.ShareTargets;
import me.velvofen.vip.pay.PayPresenter;
import me.velvofen.vip.pay.PayPresenterImpl;
import me.velvofen.vip.view.VipPayView;

/**
 * Runs the VIP purchase screen. The presenter's results come back as handler messages, and an
 * order result starts an Alipay or WeChat payment from the order data. The Alipay call is given
 * this handler, and code 1 messages are parsed as payment results. WeChat outcomes arrive instead
 * as WeiXinPayCallBackEventModel on the app event bus. Both success paths end in waitAndRefresh. A
 * separate share-login flow runs through ShareHelper, whose activity results must be forwarded
 * through handleActivityResult. The constructor registers on the event bus and release
 * unregisters, so each controller has to be released.
 */
public class VipPayController extends HandlerHolder {

    private Activity activity;
    private VipPayView view;

    private ShareHelper shareHelper;

    public PayPresenter presenter;

    public VipPayController(Activity activity, VipPayView vipPayView) {
        this.activity = activity;
        this.view = vipPayView;
        // The presenter gets the inherited handler, so its -30, 49 and 50 messages land in
        // handleMessage below.
        presenter = new PayPresenterImpl(activity, handler);
        VelvofenApp.getInstance().getEventBus().register(this);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false until startShareLogin has created a helper; after that the helper decides
        // whether it consumed the result.
        if (null != shareHelper) {
            return shareHelper.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    public void payVip() {
        presenter.pay();
    }

    public void pay(String payType) {
        // Only WeChat is checked. If the app is missing, no order is requested, so no -30 or 50
        // message will come to close the dialog; it is closed here instead.
        if (TextUtils.equals("weixin", payType) && !ShareTargets.isWeChatInstalled()) {
            Toast.makeText(activity, R.string.shareto_not_install_weixin, Toast.LENGTH_LONG).show();
            view.dismissDialog();
            return;
        }

        presenter.payOrder(payType);
    }

    private void startPay(VipOrderRequest payPrompt) {
        // The order data type depends on the pay type: a String for alipay, a fastjson JSONObject
        // for weixin. Any other pay type only shows a validation toast.
        if (TextUtils.equals(payPrompt.getPayType(), "alipay")) {
            PaymentHelper.startPayment(activity, (String) payPrompt.getData(), handler);
        } else if (TextUtils.equals(payPrompt.getPayType(), "weixin")) {
            // Copies the seven signed order fields one to one into WxPay; a missing key becomes
            // null through getString.
            JSONObject data = (JSONObject) payPrompt.getData();
            WxPay wxPay = new WxPay();
            wxPay.setAppid(data.getString("appid"));
            wxPay.setPackage(data.getString("package"));
            wxPay.setNoncestr(data.getString("noncestr"));
            wxPay.setPartnerid(data.getString("partnerid"));
            wxPay.setPrepayid(data.getString("prepayid"));
            wxPay.setSign(data.getString("sign"));
            wxPay.setTimestamp(data.getString("timestamp"));
            PaymentHelper.sendWxPay(activity, wxPay);
        } else {
            Toast.makeText(activity, R.string.check_validation_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void startShareLogin(String authCode) {
        // Each call creates a new helper. handleActivityResult and release then act on that latest
        // helper.
        shareHelper = new ShareHelper(activity);
        shareHelper.start(authCode, verifyCallback);
    }

    private BaseApi.BusinessCallback<Boolean> verifyCallback = new BaseApi.BusinessCallback<Boolean>() {
        @Override
        public void onSuccess(BusinessResponse successResponse, Boolean aBoolean, String s) {
            handleSuccess(successResponse, aBoolean, s);
        }

        @Override
        public void onFailure(BusinessResponse failureResponse, Boolean aBoolean, String s) {
            handleFailure(failureResponse, aBoolean, s);
        }

        // CoordinateValidator is reset on success and failure alike. A false result shows the
        // server's description instead of the success text and skips the refresh.
        public void handleSuccess(BusinessResponse successResponse, Boolean aBoolean, String s) {
            CoordinateValidator.reset();
            String message = activity.getString(R.string.upgrade_pay_success);
            if (!aBoolean) {
                message = successResponse.getDescription();
            }else {
                waitAndRefresh();
            }

            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        public void handleFailure(BusinessResponse failureResponse, Boolean aBoolean, String s) {
            CoordinateValidator.reset();
            Toast.makeText(activity, failureResponse.getDescription(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Codes -30, 49 and 50 come from PayPresenterImpl and code 1 from the Alipay flow. Every
        // message, handled or not, is also passed to the superclass.
        switch (msg.what) {
            case -30: // request error
                view.dismissDialog();
                Result result = (Result) msg.obj;
                Toast.makeText(activity, result.errorMessage, Toast.LENGTH_LONG).show();
                break;
            case 49: // pay prompt loaded
                Result vipPayRes = (Result) msg.obj;
                // For 49 the prompt is shown before the dialog closes; for 50 the dialog closes
                // before payment starts.
                view.showPayPrompt((VipPayPrompt) vipPayRes.getData());
                view.dismissDialog();
                break;
            case 50: // order created
                Result orderRes = (Result) msg.obj;
                view.dismissDialog();
                startPay((VipOrderRequest) orderRes.getData());
                break;
            case 1: // payment result
                PaymentResult paymentResult = new PaymentResult((String) msg.obj);
                // This code treats the status string "9000" as success; any other status shows the
                // result message in a short toast.
                if (TextUtils.equals(paymentResult.getResultStatus(), "9000")) {
                    waitAndRefresh();
                } else {
                    Toast.makeText(
                            activity,
                            paymentResult.getResultMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Blocks the calling thread for 1000 ms between showLoading and hideLoading. An interrupt is
     * printed and the hide still runs.
     */
    private void waitAndRefresh() {
        view.showLoading();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        view.hideLoading();
    }

    @Override
    public void release() {
        super.release();
        if (null != shareHelper) {
            shareHelper.stop();
        }
        VelvofenApp.getInstance().getEventBus().unregister(this);
    }

    /**
     * Called by the event bus with WeChat payment outcomes. Only a successful result refreshes; a
     * failed one shows nothing.
     */
    public void onEvent(WeiXinPayCallBackEventModel callBackEventModel) {
        if (callBackEventModel.isResult()) {
            waitAndRefresh();
        }
    }
}
