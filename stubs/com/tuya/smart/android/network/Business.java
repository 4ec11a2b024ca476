// Stand-in for the Tuya SDK's cloud request base class, which is not served: only the members this
// tree calls. The Tuya cloud cannot be reached from here, so every request ends in onFailure with
// that reason; nothing goes out on the network.
package com.tuya.smart.android.network;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;

public class Business {

    public static final String ERROR_CLOUD_UNAVAILABLE = "CLOUD_UNAVAILABLE";

    private volatile boolean mDestroyed;

    public interface ResultListener<T> {
        void onFailure(BusinessResponse businessResponse, T result, String apiName);

        void onSuccess(BusinessResponse businessResponse, T result, String apiName);
    }

    public <T> void asyncRequest(ApiParams params, Class<T> clazz, ResultListener<T> listener) {
        fail(params, listener);
    }

    public <T> void asyncArrayList(ApiParams params, Class<T> clazz, ResultListener<ArrayList<T>> listener) {
        fail(params, listener);
    }

    /**
     * After this, results are no longer delivered.
     */
    public void onDestroy() {
        mDestroyed = true;
    }

    private <T> void fail(ApiParams params, ResultListener<T> listener) {
        if (mDestroyed || listener == null) {
            return;
        }
        listener.onFailure(new BusinessResponse(ERROR_CLOUD_UNAVAILABLE,
                "Tuya cloud is not available: " + params.getApiName(), null), null, params.getApiName());
    }
}
