package me.velvofen.service.billing;

/**
 * A store order: the product bought, the account it was bought for and the purchase token the
 * server verifies.
 */
public class Order {
    private final String productId;
    private final String userId;
    private final String token;

    public Order(String productId, String userId, String token) {
        this.productId = productId;
        this.userId = userId;
        this.token = token;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
