// Stand-in for the Tuya hybrid container's error response to a JavaScript call, which is not served: only the
// members this tree calls, with getters for fastjson.
package com.tuya.smart.jsbridge.data;

public class ErrorResponseData {

    private boolean success;
    private int errorCode;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
