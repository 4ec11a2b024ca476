/*
 * Holds one process-wide Config, parsed from JSON cached in PreferenceStore under "config_all" and
 * refreshed through ConfigApi. getConfig fills the static field on first use from the cached JSON.
 * It falls back to ConfigApi.defaultConfig when the cache is empty or unparsable, or when the
 * result has no promotion URL. Each such load also starts a request whose callback may later
 * replace both the cache and the field. clearConfig drops the field so the next getConfig reloads.
 */
package me.velvofen.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.ConfigApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Config;
import com.solsator.sdk.util.PreferenceStore;

public class ConfigUtil {
    private static String TAG = "ConfigUtil";

    private static Config config = null;

    // returns the cached config json and refreshes it in the background
    public static String  loadConfigJson() {
        // Callers get the previously stored text; a fresher response only reaches the cache and
        // field when the callback runs.
        final String cached = PreferenceStore.getString("config_all");
        new ConfigApi().requestConfig(new BaseApi.BusinessCallback<Config>() {
            @Override
            public void onSuccess(BusinessResponse response, Config result, String historyListKey) {
                if (response.isSuccess()) {
                    // Writes only when the response text differs from the cached copy; a matching
                    // response leaves the field as it is.
                    if (!TextUtils.equals(response.getResult(), cached)) {
                        PreferenceStore.putString("config_all", response.getResult());
                        config = result;
                    }
                }
            }

            @Override
            public void onFailure(BusinessResponse response, Config result, String historyListKey) {

            }
        });

        return cached;
    }

    public static Config getConfig() {
        if (config == null) {
            String json = loadConfigJson();
            try {
                if (!TextUtils.isEmpty(json)) {
                    config = JSON.parseObject(json, Config.class);
                } else {
                    config = ConfigApi.defaultConfig();
                }
            } catch (Exception e) {

            }

            if (config == null || config.getPromotionUrl() == null) {
                config = ConfigApi.defaultConfig();
            }

        }
        return config;
    }


    public static void refreshConfig() {
        new ConfigApi().requestConfig(new BaseApi.BusinessCallback<Config>() {
            public void onSuccess(BusinessResponse response, Config result, String historyListKey) {
                // Unlike loadConfigJson, this stores whatever onSuccess delivers, without checking
                // isSuccess or comparing with the cache.
                PreferenceStore.putString("config_all", response.getResult());
                config = result;
            }

            public void onFailure(BusinessResponse response, Config result, String historyListKey) {
            }
        });
    }

    public static void clearConfig() {
        if (config != null) {
            config = null;
        }
    }
}
