/*
 * Turns a BusinessResponse's result text into typed values with fastjson: lists, single objects or
 * fields, paged lists, key maps and lists of lists. A response that is not successful yields an
 * empty container, or a total of -1 for paged lists. When parsing throws, the methods that catch
 * set the response status to "exception" with a parse description, so callers must check the
 * response after parsing. parseObject alone lets exceptions reach its caller.
 */
package com.solsator.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.PageList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ResponseParser {
    /**
     * An empty key parses the whole result as an array; otherwise the array under key is used, and
     * a missing key or empty object leaves the list empty.
     */
    public static <T> ArrayList<T> parseList(BusinessResponse response, Class<T> clazz, String key) {
        ArrayList<T> list = new ArrayList<>();
        if (!response.isSuccess()) {
            return list;
        }
        try {
            String json = getResult(response);
            if (!TextUtils.isEmpty(json)) {
                if (TextUtils.isEmpty(key)) {
                    Log.v("zzzzzz","dd");
                    list = (ArrayList<T>) JSON.parseArray(json, clazz);
                } else {
                    JSONObject object = JSON.parseObject(json);
                    Log.v("zzzzzz","aa");
                    if (object != null && object.size() > 0) {
                        Log.v("zzzzzz","bb");
                        JSONArray array = object.getJSONArray(key);
                        if (array != null) {
                            Log.v("zzzzzz","cc");
                            list = (ArrayList<T>) JSON.parseArray(array.toJSONString(), clazz);
                        }
                    }
                }
            }
        } catch (Exception e) {
            response.setStatus("exception");
            response.setDescription("JSON PARSE EXCEPTION");
        }
        return list;
    }

    /**
     * An empty field parses the whole result as clazz; otherwise it parses the result as an object
     * and converts just that field, and a missing field gives null.
     */
    public static <T> T parseObjectField (BusinessResponse response, Class<T> clazz, String field) {
        try {
            if(TextUtils.isEmpty(field)){
                return parseObject(response, clazz);
            }
            JSONObject object = parseObject(response, JSONObject.class);
            if (object != null) {
                return object.getObject(field, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("exception");
            response.setDescription("JSON PARSE EXCEPTION");
            return null;
        } 

        return null;
    }
    /**
     * Catches nothing, so parse failures reach the caller; parseObjectField and parseObjectMap
     * catch them for their own calls.
     */
    public static <T> T parseObject(BusinessResponse response, Class<T> clazz) {
        return JSON.parseObject(getResult(response), clazz);

    }

    public static String getResult(BusinessResponse response) {
        return response.getResult();
    }

    /**
     * Totals follow count when a list key is given and count is at least the list size, and list
     * size otherwise. For example, a count of 120 with 20 items gives 120, while no count key
     * gives 20. An empty result returns the PageList with neither data nor total set.
     */
    public static <T> PageList<T> parsePageList(BusinessResponse response, Class<T> clazz, String listKey, String countKey) {
        PageList<T> pageList = new PageList<>();
        if (!response.isSuccess()) {
            pageList.setData(new ArrayList<T>());
            pageList.setTotal(-1);
            return pageList;
        }
        try {
            int count = 0;
            String result = getResult(response);
            if (!TextUtils.isEmpty(result)) {
                ArrayList<T> list = new ArrayList<>();
                if (TextUtils.isEmpty(listKey)) {
                    list = (ArrayList<T>) JSON.parseArray(result, clazz);
                } else {
                    JSONObject jObj = JSON.parseObject(result);
                    if (jObj != null && jObj.size() > 0) {
                        if (!TextUtils.isEmpty(countKey)) {
                            count = jObj.getInteger(countKey);
                        }
                        JSONArray array = jObj.getJSONArray(listKey);
                        if (array != null) {
                            list = (ArrayList<T>) JSON.parseArray(array.toJSONString(), clazz);
                        }
                    }
                }
                int listSize = list.size();
                pageList.setData(list);

                if (listKey != null && count >= listSize) {
                    pageList.setTotal(count);
                } else {
                    pageList.setTotal(listSize);
                }
                return pageList;
            }
        } catch (Exception e) {
            pageList.setData(new ArrayList<T>());
            pageList.setTotal(-1);
            response.setStatus("exception");
            response.setDescription("JSON PARSE EXCEPTION");
            return pageList;
        }
        return pageList;
    }

    public static <T> HashMap<String, T> parseObjectMap(BusinessResponse response, Class<T> clazz, String[] keys) {
        // Insertion order is kept, but when keys are passed they go through a HashSet, so their
        // order is not preserved and duplicates collapse; requested keys absent from the JSON map
        // to null.
        HashMap<String, T> col = new LinkedHashMap<>();
        if (response.isSuccess()) {
            try {
                JSONObject jObj = parseObject(response, JSONObject.class);
                if (jObj != null) {
                    Set<String> keySet;
                    if (keys != null && keys.length != 0) {
                        keySet = new HashSet<>(Arrays.asList(keys));
                    } else {
                        keySet = jObj.keySet();
                    }
                    for (String key : keySet) {
                        if (!TextUtils.isEmpty(key)) {
                            T object = jObj.getObject(key, clazz);
                            col.put(key, object);
                        }
                    }
                }
            } catch (Exception e) {
                response.setStatus("exception");
                response.setDescription("JSON PARSE EXCEPTION");
            }
        }
        return col;
    }

    /**
     * Expects an array of arrays, either as the whole result or under key; for example,
     * [[a,b],[c]] gives two sublists, and a missing key gives an empty list.
     */
    public static <T> ArrayList<ArrayList<T>> parseNestedList(BusinessResponse response, Class<T> clazz, String key) {
        ArrayList<ArrayList<T>> list = new ArrayList<>();
        if (!response.isSuccess()) {
            return list;
        }
        try {
            String json = getResult(response);
            if (!TextUtils.isEmpty(json)) {
                if (!TextUtils.isEmpty(key)) {
                    JSONObject jObj = JSON.parseObject(json);
                    JSONArray jArr = null;
                    if (jObj != null) {
                        jArr = jObj.getJSONArray(key);
                    }
                    if (jArr == null) {
                        jArr = new JSONArray();
                    }
                    json = jArr.toJSONString();
                }
                // Each inner array is read back as JSON text and then parsed into clazz items.
                List<String> strList = JSON.parseArray(json,String.class);
                if (strList != null) {
                    for (String item : strList) {
                        ArrayList<T> subList = (ArrayList<T>) JSON.parseArray(item, clazz);
                        list.add(subList);
                    }
                }
            }
        } catch (Exception e) {
            response.setStatus("exception");
            response.setDescription("JSON PARSE EXCEPTION");
        }
        return list;
    }

}
