package com.solsator.sdk.business;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.Product;

import java.util.ArrayList;

/**
 * The storage products on sale, each with whether the user has paid for it.
 */
public class ProductBusiness extends BaseApi {
    public void getProducts(BusinessCallback<ArrayList<Product>> callback) {
        ApiRequest request = new ApiRequest("velvofen.product.list", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        asyncArrayList(request, Product.class, callback);
    }
}
