package com.solsator.server.download;

import com.solsator.sdk.util.StorageUtil;
import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

import java.util.HashMap;

/**
 * Each factory builds a "download" message whose "download" parameter picks the kind: 2 to 6 here,
 * one value per factory.
 */
final class DownloadTasks {
    protected static DownloadTask createNetworkChangeTask() {
        DownloadTask task = MessageFactory.create("download");
        task.getParams().put("download", Integer.valueOf(4));
        return task;
    }

    /**
     * The download step and failure tasks also carry the given key under "cloudKey".
     */
    protected static DownloadTask createDownloadFailureTask(String cloudKey) {
        DownloadTask task = MessageFactory.create("download");
        HashMap<String, Object> params = task.getParams();
        params.put("download", Integer.valueOf(3));
        params.put("cloudKey", cloudKey);
        return task;
    }

    // True when the free space is not more than the given size plus a 20 MB reserve.
    protected static boolean isStorageLow(int requiredBytes) {
        // The sum is int arithmetic, so requiredBytes must stay below 2,126,512,128 or it wraps
        // negative. For example, requiredBytes = 1,000,000 gives a threshold of 21,971,520 bytes.
        return requiredBytes + 20971520 >= StorageUtil.getAvailableBytes(StorageUtil.getChosenDiskPath());
    }

    protected static DownloadTask createProgressTask() {
        DownloadTask task = MessageFactory.create("download");
        task.getParams().put("download", Integer.valueOf(5));
        return task;
    }

    protected static DownloadTask createDownloadStepTask(String cloudKey) {
        DownloadTask task = MessageFactory.create("download");
        HashMap<String, Object> params = task.getParams();
        params.put("download", Integer.valueOf(2));
        params.put("cloudKey", cloudKey);
        return task;
    }

    protected static DownloadTask createSdcardTask() {
        DownloadTask task = MessageFactory.create("download");
        task.getParams().put("download", Integer.valueOf(6));
        return task;
    }
}
