/*
 * Fetches the filter package list with a session required, giving asyncArrayList
 * FilterPackage.class and the key "body" so the callback gets an ArrayList of FilterPackage.
 */
package com.solsator.sdk.api;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.FilterPackage;

import java.util.ArrayList;

public class FilterPackageApi extends BaseApi {
    public void queryFilterPackages(BusinessCallback<ArrayList<FilterPackage>> callback) {
        ApiRequest request = new ApiRequest("velvofen.filter.package.query", "1.0");
        request.setSessionRequired(true);
        asyncArrayList(request, FilterPackage.class, "body", callback);
    }
}
