/*
 * Callback for the whole order list and the billing response.
 */
package me.velvofen.service.billing;

public interface OrderListCallback {
    void onResult(PayResponse payResponse, OrderList orders);
}
