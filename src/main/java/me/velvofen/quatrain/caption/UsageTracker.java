/*
 * Counts caption uses in a stored UsageStatistics object and uploads the counts through
 * CaptionApi. recordUsage reads the stored object, changes it and writes it back, and
 * uploadIfNeeded sends it when the total is at least 1. A response whose success field is true
 * replaces the stored object with an empty one, so counts are cleared only after the server
 * accepts them.
 */
package me.velvofen.quatrain.caption;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.CaptionApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.quatrain.history.UsageStatistics;

public class UsageTracker {

    private UsageStatistics usageData;

    public void uploadIfNeeded() {
        usageData = PreferenceStore.getObject("quatrain_use_data", UsageStatistics.class);
        if (usageData == null || usageData.getTotalCount() < 1) {
            return;
        }

        new CaptionApi().addUsedStatistics(usageData.getStatistics(), usageCallback);
    }

    final BaseApi.BusinessCallback<JSONObject> usageCallback = new BaseApi.BusinessCallback<JSONObject>() {
        @Override
        public void onSuccess(BusinessResponse response, JSONObject data, String msg) {
            try {
                if (data.getBoolean("success")) {
                    PreferenceStore.putObject("quatrain_use_data", new UsageStatistics());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(BusinessResponse response, JSONObject data, String msg) {
        }

    };

    public void recordUsage(int captionId) {
        UsageStatistics quatrainUsedCount = PreferenceStore.getObject("quatrain_use_data", UsageStatistics.class);
        if (quatrainUsedCount == null) {
            quatrainUsedCount = new UsageStatistics();
        }
        quatrainUsedCount.recordUse(captionId);

        PreferenceStore.putObject("quatrain_use_data", quatrainUsedCount);
    }
}
