/*
 * Marks a response as successful, stores the given data in it and sends it through the completion
 * handler after fastjson conversion, as a final reply when isComplete is true and as progress data
 * otherwise.
 */
package com.tuya.smart.jsbridge.jscomponent.util;

import com.tuya.smart.jsbridge.data.ResponseData;
import com.tuya.smart.jsbridge.dsbridge.CompletionHandler;

public class SuccessUtil {

    public static  void success(ResponseData results, Object data, CompletionHandler<Object> completionHandler,boolean isComplete) {
        results.setSuccess(true);
        results.setData(data);
        if (isComplete) {
            completionHandler.complete(com.alibaba.fastjson.JSON.toJSON(results));
        } else {
            completionHandler.setProgressData(com.alibaba.fastjson.JSON.toJSON(results));
        }
    }

}
