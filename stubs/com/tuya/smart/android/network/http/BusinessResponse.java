// Stand-in for the Tuya SDK's cloud response, which is not served: only the members this tree calls.
package com.tuya.smart.android.network.http;

public class BusinessResponse {

    private final String errorCode;
    private final String errorMsg;
    private final String result;

    public BusinessResponse(String errorCode, String errorMsg, String result) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getResult() {
        return result;
    }
}
