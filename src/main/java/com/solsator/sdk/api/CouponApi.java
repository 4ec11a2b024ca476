/*
 * Lists the user's coupons and redeems a coupon secret, both with a session required, passing
 * Coupon.class plus the key "coupons" or "coupon" to the inherited helpers so callbacks receive
 * Coupon models.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.Coupon;

import java.util.ArrayList;

/**
 * 优惠券接口
 */
public class CouponApi extends BaseApi {
    public void queryCoupons(BusinessCallback<ArrayList<Coupon>> callback) {
        ApiRequest request = new ApiRequest("velvofen.coupon.query", "1.0");
        request.setSessionRequired(true);
        asyncArrayList(request, Coupon.class, "coupons", callback);
    }

    public void exchangeCoupon(String couponSecret, BusinessCallback<Coupon> callback) {
        ApiRequest request = new ApiRequest("velvofen.coupon.exchange", "1.0");
        request.setSessionRequired(true);
        request.addBusinessParam("couponSecret", couponSecret);
        asyncRequest(request, Coupon.class, "coupon", callback);
    }
}
