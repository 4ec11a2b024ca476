// Stand-in for the store's in-app billing (a billing service, not rebuilt here): it never grants a
// purchase. Every query and purchase answers that billing is unavailable, so nothing counts as
// paid.
package me.velvofen.service;

import android.app.Activity;
import android.content.Intent;

import me.velvofen.R;
import me.velvofen.service.billing.OrderCallback;
import me.velvofen.service.billing.OrderList;
import me.velvofen.service.billing.OrderListCallback;
import me.velvofen.service.billing.PayResponse;

public class PayManager {
    private Activity activity;

    public PayManager(Activity activity) {
        this.activity = activity;
    }

    public void queryOrders(OrderListCallback callback) {
        callback.onResult(unavailable(), new OrderList());
    }

    public void purchase(String productId, OrderCallback callback, String userId) {
        callback.onResult(unavailable(), null);
    }

    /**
     * No store screen is ever started, so no result is this manager's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        activity = null;
    }

    private PayResponse unavailable() {
        return new PayResponse(false, activity.getString(R.string.billing_unavailable));
    }
}
