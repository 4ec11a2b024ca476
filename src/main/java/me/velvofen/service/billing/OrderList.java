package me.velvofen.service.billing;

import java.util.HashMap;

/**
 * The store's orders, by product id.
 */
public class OrderList {
    private final HashMap<String, Order> orders = new HashMap<>();

    /**
     * Null when the product was never bought.
     */
    public Order getOrder(String productId) {
        return orders.get(productId);
    }
}
