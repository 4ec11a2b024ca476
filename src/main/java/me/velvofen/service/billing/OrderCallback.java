/*
 * Callback for one order's outcome: billing response plus the order.
 */
package me.velvofen.service.billing;

public interface OrderCallback {
    void onResult(PayResponse payResponse, Order order);
}
