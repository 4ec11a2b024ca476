/*
 * Contract for loading the VIP pay prompt and placing an order of a given pay type.
 */
package me.velvofen.vip.pay;

public interface PayPresenter {

    void pay();

    void payOrder(String payType);

}
