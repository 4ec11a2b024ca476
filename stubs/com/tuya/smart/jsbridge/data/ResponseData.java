// Stand-in for the Tuya hybrid container's response to a JavaScript call, which is not served: only the members
// this tree calls, with getters for fastjson.
package com.tuya.smart.jsbridge.data;

public class ResponseData {

    private boolean success;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
