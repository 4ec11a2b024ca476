/*
 * Sends the two VIP payment requests through one VipApi that is created on first use, and turns
 * each callback into a numbered message for the handler passed to the constructor. A loaded pay
 * prompt goes out as code 49 and a created order as code 50. A failure of either request goes out
 * as code -30 with the response description. The messages are sent by BasePresenter's sendResult
 * and sendError. release cancels every request on the VipApi, if one was ever created.
 */
package me.velvofen.vip.pay;

import android.content.Context;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.VipApi;
import com.solsator.sdk.base.BasePresenter;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.vip.VipOrderRequest;
import com.solsator.sdk.model.vip.VipPayPrompt;
import com.solsator.sdk.weak.WeakHandler;

public class PayPresenterImpl extends BasePresenter implements PayPresenter {

    /**
     * Stays null until pay or payOrder first runs; release depends on that null to skip
     * cancelling.
     */
    private VipApi requestManager;

    public PayPresenterImpl(Context context, WeakHandler weakHandler) {
        super(context, weakHandler);
    }

    /**
     * The failure description goes into both text arguments under code -30, which VipPayController
     * handles by closing its dialog and showing a toast.
     */
    private void showError(BusinessResponse response) {
        // -30: request error
        sendError(-30, response.getDescription(), response.getDescription());
    }

    /**
     * Not synchronized. Both requests share this instance, so a single cancelAll in release covers
     * both.
     */
    private VipApi getRequestManager() {
        if (requestManager == null) {
            requestManager = new VipApi();
        }

        return requestManager;
    }

    @Override
    public void pay() {
        // On success the VipPayPrompt is sent under code 49, and on failure the response goes to
        // showError; the raw response string is ignored either way.
        getRequestManager().getVipPayPrompt(
                new BaseApi.BusinessCallback<VipPayPrompt>() {
                    @Override
                    public void onSuccess(BusinessResponse successResponse, VipPayPrompt payPrompt, String originRes) {
                        handleResult(successResponse, payPrompt, originRes);
                    }

                    @Override
                    public void onFailure(BusinessResponse failureResponse, VipPayPrompt payPrompt, String s) {
                        handleError(failureResponse, payPrompt, s);
                    }

                    public void handleResult(BusinessResponse successResponse, VipPayPrompt payPrompt, String s) {
                        // 49: pay prompt loaded
                        sendResult(49, payPrompt);
                    }

                    public void handleError(BusinessResponse failureResponse, VipPayPrompt payPrompt, String s) {
                        showError(failureResponse);
                    }
                }
        );
    }

    @Override
    public void payOrder(String payType) {
        // payType is sent as given. The order returned under code 50 carries the pay type that
        // VipPayController.startPay branches on.
        getRequestManager().requestVipOrder(payType,
                new BaseApi.BusinessCallback<VipOrderRequest>() {
                    @Override
                    public void onSuccess(BusinessResponse successResponse, VipOrderRequest payPrompt, String originRes) {
                        handleResult(successResponse, payPrompt, originRes);
                    }

                    @Override
                    public void onFailure(BusinessResponse failureResponse, VipOrderRequest payPrompt, String s) {
                        handleError(failureResponse, payPrompt, s);
                    }

                    public void handleResult(BusinessResponse successResponse, VipOrderRequest payPrompt, String s) {
                        // 50: order created
                        sendResult(50, payPrompt);
                    }

                    public void handleError(BusinessResponse failureResponse, VipOrderRequest payPrompt, String s) {
                        showError(failureResponse);
                    }
                }
        );

    }

    @Override
    public void release() {
        // The null check covers a presenter that is released before any request was made.
        if (null != requestManager) {
            requestManager.cancelAll();
        }
    }
}
