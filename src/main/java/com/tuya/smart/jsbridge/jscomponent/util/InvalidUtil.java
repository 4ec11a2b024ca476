/*
 * Builds error replies for the bridge. Each path marks the response as failed and sets its code,
 * then converts it with fastjson and hands the result to the completion handler.
 */
package com.tuya.smart.jsbridge.jscomponent.util;

import com.tuya.smart.jsbridge.data.ErrorResponseData;
import com.tuya.smart.jsbridge.dsbridge.CompletionHandler;

public class InvalidUtil {
    public static void invalidate(ErrorResponseData errorResponseData, int code, CompletionHandler<Object> completionHandler) {
        // Shorthand that sends the error as a final reply.
        invalidate(errorResponseData,code,completionHandler,true);
    }
    public static void invalidate(ErrorResponseData errorResponseData, int code, CompletionHandler<Object> completionHandler,boolean isComplete) {
        errorResponseData.setSuccess(false);
        errorResponseData.setErrorCode(code);
        // isComplete chooses between complete and setProgressData for delivering the same JSON.
        if (isComplete) {
            completionHandler.complete(com.alibaba.fastjson.JSON.toJSON(errorResponseData));
        } else {
            completionHandler.setProgressData(com.alibaba.fastjson.JSON.toJSON(errorResponseData));
        }
    }

    public static void invalidate(ErrorResponseData errorResponseData, int code, String errorMsg, CompletionHandler<Object> completionHandler) {
        // The message is set before delegating, so it travels in the same JSON as the code.
        errorResponseData.setErrorMsg(errorMsg);
        invalidate(errorResponseData, code, completionHandler);
    }
}
