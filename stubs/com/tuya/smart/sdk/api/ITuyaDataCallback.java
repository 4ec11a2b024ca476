// Stand-in for the Tuya SDK's data callback, which is not served: only the members this tree calls.
package com.tuya.smart.sdk.api;

public interface ITuyaDataCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
