package com.solsator.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solsator.sdk.http.BusinessRequest;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.PageList;
import com.solsator.sdk.util.ResponseParser;

import java.util.ArrayList;

/**
 * Sends ApiRequests to the business server and hands each answer, parsed into the type the call
 * asks for, to its callback on the main thread.
 */
public class BaseApi {

    /** errorCode of an answer that Volley could not get or read */
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    /** errorCode of an answer to a call whose session the server no longer knows */
    public static final String SESSION_INVALID = "SESSION_INVALID";

    /**
     * The third argument is the API method name of the call.
     */
    public interface BusinessCallback<T> {
        void onSuccess(BusinessResponse response, T result, String apiName);

        void onFailure(BusinessResponse response, T result, String apiName);
    }

    public interface BindResultListener {
        void onResult(boolean success);
    }

    public interface ShutdownListener {
        void onShutdown(Context context);
    }

    public abstract static class ResultCallback<T> implements BusinessCallback<T> {
        public abstract void onResult(boolean success, T result);

        @Override
        public void onSuccess(BusinessResponse response, T result, String apiName) {
            onResult(true, result);
        }

        @Override
        public void onFailure(BusinessResponse response, T result, String apiName) {
            onResult(false, result);
        }
    }

    /**
     * A ResultCallback whose subclasses take the result under the name of what they wait for.
     */
    public static class Callback<T> extends ResultCallback<T> {
        @Override
        public void onResult(boolean success, T result) {
            onLoginComplete(success, result);
            onFeedbackLoaded(success, result);
        }

        public void onLoginComplete(boolean success, T result) {
        }

        public void onFeedbackLoaded(boolean success, T result) {
        }
    }

    public abstract static class ServerTimeCallback {
        public final BusinessCallback<Long> listener;

        public ServerTimeCallback(BusinessCallback<Long> listener) {
            this.listener = listener;
        }

        public abstract void onComplete();
    }

    private interface ResultParser<T> {
        T parse(BusinessResponse response);
    }

    protected void asyncRequest(ApiRequest request) {
        asyncRequest(request, (BusinessCallback<JSONObject>) null);
    }

    protected void asyncRequest(ApiRequest request, BusinessCallback<JSONObject> callback) {
        asyncRequest(request, JSONObject.class, (String) null, callback);
    }

    public <T> void asyncRequest(ApiRequest request, Class<T> clazz, BusinessCallback<T> callback) {
        asyncRequest(request, clazz, (String) null, callback);
    }

    /**
     * With a field, only that member of the result is read as clazz.
     */
    protected <T> void asyncRequest(ApiRequest request, final Class<T> clazz, final String field,
                                    BusinessCallback<T> callback) {
        send(request, new ResultParser<T>() {
            @Override
            public T parse(BusinessResponse response) {
                return ResponseParser.parseObjectField(response, clazz, field);
            }
        }, callback);
    }

    /**
     * The result is whether the call succeeded.
     */
    protected void asyncRequestBoolean(ApiRequest request, BusinessCallback<Boolean> callback) {
        send(request, new ResultParser<Boolean>() {
            @Override
            public Boolean parse(BusinessResponse response) {
                return response.isSuccess();
            }
        }, callback);
    }

    protected <T> void asyncArrayList(ApiRequest request, Class<T> clazz,
                                      BusinessCallback<ArrayList<T>> callback) {
        asyncArrayList(request, clazz, null, callback);
    }

    protected <T> void asyncArrayList(ApiRequest request, final Class<T> clazz, final String key,
                                      BusinessCallback<ArrayList<T>> callback) {
        send(request, new ResultParser<ArrayList<T>>() {
            @Override
            public ArrayList<T> parse(BusinessResponse response) {
                return ResponseParser.parseList(response, clazz, key);
            }
        }, callback);
    }

    protected <T> void asyncPageList(ApiRequest request, final Class<T> clazz, final String listKey,
                                     final String countKey, BusinessCallback<PageList<T>> callback) {
        send(request, new ResultParser<PageList<T>>() {
            @Override
            public PageList<T> parse(BusinessResponse response) {
                return ResponseParser.parsePageList(response, clazz, listKey, countKey);
            }
        }, callback);
    }

    private <T> void send(final ApiRequest request, final ResultParser<T> parser,
                          final BusinessCallback<T> callback) {
        BusinessRequest businessRequest = new BusinessRequest(request, SolsatorSdk.getDefaultHeaders(),
                new Response.Listener<BusinessResponse>() {
                    @Override
                    public void onResponse(BusinessResponse response) {
                        // A result that does not parse, or lacks the member asked for, turns the
                        // response into a failure; a call that answers no result succeeds.
                        T result = response.isSuccess() ? parser.parse(response) : null;
                        if (result == null && response.isSuccess() && response.getResult() != null) {
                            response.setStatus("exception");
                            response.setDescription("JSON PARSE EXCEPTION");
                        }
                        deliver(request, response, result, callback);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        deliver(request, new BusinessResponse(NETWORK_ERROR, String.valueOf(error)),
                                null, callback);
                    }
                });
        businessRequest.setTag(this);
        SolsatorSdk.getDefaultRequestQueue().add(businessRequest);
    }

    /**
     * Cancels this api's calls still under way; their callbacks are not called.
     */
    public void cancelAll() {
        SolsatorSdk.getDefaultRequestQueue().cancelAll(this);
    }

    public void onDestroy() {
        cancelAll();
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(ApiRequest request, BusinessResponse response, T result,
                                    BusinessCallback<T> callback) {
        if (response.isSuccess()) {
            if (callback != null) {
                callback.onSuccess(response, result, request.getApiName());
            }
            return;
        }
        // The server ended the session: whatever runs for the logged-in user is told to stop.
        if (SESSION_INVALID.equals(response.getResultCode())) {
            SolsatorSdk.notifyShutdownListener();
        }
        if (callback != null) {
            callback.onFailure(response, (T) request.getDefaultData(), request.getApiName());
        }
    }
}
