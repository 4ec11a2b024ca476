// Stand-in for the Tuya SDK's result callback, which is not served: only the members this tree calls.
package com.tuya.smart.home.sdk.callback;

public interface ITuyaResultCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
