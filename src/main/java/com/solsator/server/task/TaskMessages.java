/*
 * Builds "task" messages for the shared queue, with the step number stored under PARAM_KEY. The
 * cloudKey variant uses step 2 and adds the key for a priority filter run.
 */
package com.solsator.server.task;

import com.solsator.server.DownloadTask;
import com.solsator.server.MessageFactory;

import java.util.HashMap;

final class TaskMessages {

    public static final String FACTORY_TAG = "task";
    static final String PARAM_KEY = "task";

    public static DownloadTask createStepMessage(int taskStep) {
        DownloadTask message = MessageFactory.create(FACTORY_TAG);
        HashMap<String, Object> params = message.getParams();
        params.put(PARAM_KEY, taskStep);
        return message;
    }

    public static DownloadTask createCloudKeyMessage(String cloudKey) {
        DownloadTask message = MessageFactory.create(FACTORY_TAG);
        HashMap<String, Object> params = message.getParams();
        params.put(PARAM_KEY, 2);
        params.put("cloudKey", cloudKey);
        return message;
    }
}
