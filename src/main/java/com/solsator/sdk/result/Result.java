/*
 * Carries an outcome from presenter to handler: data on success, or an error code and message with
 * success false. getData casts data to T without checking.
 */
package com.solsator.sdk.result;

public class Result<T> {
    public Object data;
    public boolean success = true;
    public String errorCode;
    public String errorMessage;

    public Result() {
    }

    public Result(Object object) {
        this.data = object;
    }

    public Result(String errorCode, String errorMessage) {
        this.success = false;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @SuppressWarnings("unchecked")
    public T getData() {
        return (T) data;
    }
}
