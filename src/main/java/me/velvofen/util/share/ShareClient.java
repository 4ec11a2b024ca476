/*
 * Wraps PayManager for one screen: start runs a purchase and turns its PayResponse into a
 * BusinessCallback result, while the host Activity must pass its onActivityResult calls through
 * and call stop to release the manager.
 */
package me.velvofen.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.BusinessResponse;

import me.velvofen.service.PayManager;
import me.velvofen.service.billing.Order;
import me.velvofen.service.billing.OrderCallback;
import me.velvofen.service.billing.PayResponse;

/**
 * Buys one product through the store's in-app billing for the signed-in user and tells the
 * callback whether it was paid. The context must be the Activity that receives the store's
 * results.
 */
public class ShareClient {

    private final PayManager payManager;

    public ShareClient(Context context) {
        // The cast throws ClassCastException unless the context is an Activity.
        payManager = new PayManager((Activity) context);
    }

    public void start(final String productId, final BusinessCallback<Boolean> callback) {
        // The last argument is SolsatorSdk.currentUser's object id, so a user must be signed in
        // before start.
        payManager.purchase(productId, new OrderCallback() {
            @Override
            public void onResult(PayResponse payResponse, Order order) {
                if (payResponse.isSuccess()) {
                    // Success is reported as a new response with STATUS_OK and true; the Order
                    // itself is not passed on.
                    BusinessResponse response = new BusinessResponse();
                    response.setStatus(BusinessResponse.STATUS_OK);
                    callback.onSuccess(response, true, productId);
                } else {
                    // The billing message travels to the caller inside a BusinessResponse,
                    // together with false and the product id.
                    callback.onFailure(new BusinessResponse("billing", payResponse.getMessage()), false, productId);
                }
            }
        }, SolsatorSdk.currentUser.getObjectId());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns PayManager's boolean unchanged for the Activity to act on.
        return payManager.handleActivityResult(requestCode, resultCode, data);
    }

    public void stop() {
        // The client holds nothing else, so this release is its whole teardown.
        payManager.release();
    }
}
