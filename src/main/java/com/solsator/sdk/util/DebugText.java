package com.solsator.sdk.util;

import com.alibaba.fastjson.JSON;

/**
 * Text of an object for the debug log: its JSON, or its toString when it has no JSON form.
 */
public class DebugText {
    public static String describe(Object obj) {
        try {
            return JSON.toJSONString(obj);
        } catch (Exception e) {
            return String.valueOf(obj);
        }
    }
}
