/*
 * Runs stored tasks in two separate lanes. Filter tasks go to FilterTask's executor, and normal
 * tasks run through TaskFactory. Each lane keeps one current task and picks a new one only once
 * the stored copy of that task is gone or no longer normal. Step messages come from TaskReceiver
 * and TaskMessages, and a message with no step tries both lanes. Flags for a stopped filter lane,
 * a pending priority key and an sdcard network gate which lane may start.
 */
package com.solsator.server.task;

import android.content.Context;
import android.util.Log;

import com.solsator.sdk.provider.dao.TaskFactory;
import com.solsator.sdk.provider.dao.TaskStore;
import com.solsator.sdk.provider.model.Task;
import com.solsator.sdk.util.NetworkUtils;
import com.solsator.server.DownloadTask;
import com.solsator.server.TaskHandler;

import java.util.HashMap;
import java.util.concurrent.DelayQueue;

public final class TaskScheduler implements TaskHandler {

    private TaskRegistry receiverRegistry;
    private Context context;

    private boolean stopFilter = false;
    /**
     * A one-shot key, used by the next filter pick and then cleared whether or not it matched a
     * task.
     */
    private String priorityCloudKey = null;

    private boolean sdcardNetwork = false;

    private Task currentNormal;
    private Task currentFilter;
    private boolean networkAvailable;

    public TaskScheduler(Context context, DelayQueue<DownloadTask> queue) {
        this.context = context;
        this.receiverRegistry = new TaskRegistry(this.context, queue);

        networkAvailable = NetworkUtils.isNetworkConnected(this.context);
    }

    /**
     * The task is read again from the store, so deleted, failed or finished tasks count as
     * inactive.
     */
    private boolean isTaskActive(Task task) {
        task = TaskStore.getTaskById(context, task.getTaskId());
        if (task != null && task.getStatus() == Task.STATUS_NORMAL) {
            return true;
        }
        return false;
    }

    private void onNetworkChanged() {
        networkAvailable = NetworkUtils.isNetworkConnected(context);
        Log.e("TaskData", "network change, mNetworkState=" + networkAvailable);
        sdcardNetwork = false;
        if (networkAvailable) {
            // When the network comes back, failed tasks are reset by weight and a normal task is
            // tried. When it drops, the current normal task is forgotten.
            TaskStore.resetFailedTasksWeighted(context);
            startNormalTask();
        } else {
            currentNormal = null;
        }
    }

    private void startFilter() {
        if (stopFilter) {
            return;
        }

        // A filter still in progress blocks a new pick, so only one filter job is queued at a
        // time.
        if (currentFilter == null || !isTaskActive(currentFilter)) {
            // The priority task is tried first, then the first pending task.
            currentFilter = TaskStore.findTaskByParameter(context, priorityCloudKey);
            if (currentFilter == null) {
                currentFilter = TaskStore.getFirstPendingTask(context);
            }
            priorityCloudKey = null;
        } else {
            return;
        }

        if (currentFilter == null) {
            return;
        }
        FilterTask filterTask = new FilterTask();
        filterTask.start(context, currentFilter);
    }

    private void startNormalTask() {
        // Normal tasks need a network and no sdcard network, which only a network change clears.
        if (!networkAvailable || sdcardNetwork) {
            return;
        }
        if (currentNormal == null || !isTaskActive(currentNormal)) {
            currentNormal = TaskStore.getFirstWeightedTask(context);
            if (currentNormal == null) {
                return;
            }
        } else {
            return;
        }

        try {
            TaskFactory.executeTask(context, currentNormal);
        } catch (Exception e) {
            // A task that throws while starting is deleted, so it is not picked again.
            TaskStore.deleteTaskById(context, currentNormal.getTaskId());
        }
    }

    @Override
    public void release() {
        if (receiverRegistry != null) {
            receiverRegistry.unregister(context);
            context = null;
            receiverRegistry = null;
        }
    }

    @Override
    public void execute(HashMap<String, Object> params) {
        Object step = params.get(TaskMessages.PARAM_KEY);
        if (step == null) {
            startFilter();
            startNormalTask();
            return;
        }
        switch ((int) step) {
            case 1:
                // Stopping only blocks new filter picks, and a FilterTask already queued still
                // runs.
                stopFilter = true;
                break;
            case 2:
                priorityCloudKey = (String) params.get("cloudKey");
                startFilter();
                break;
            case 3:
                startNormalTask();
                break;
            case 4:
                stopFilter = false;
                startFilter();
                break;
            case 6:
                // Steps 6 to 8 only reset failed tasks in the store and start nothing themselves.
                TaskStore.resetFailedTasks(context);
                break;
            case 7:
                TaskStore.resetFailedTasksWeighted(context);
                break;
            case 8:
                TaskStore.resetFailedTasksEqual(context);
                break;
            case 9:
                onNetworkChanged();
                break;
            case 10:
                sdcardNetwork = true;
                Log.e("TaskData", "step=SDCARD_NETWORK");
                break;
            default:
                throw new IllegalArgumentException("step not find:" + step);
        }
    }

    @Override
    public String toString() {
        return "TaskData, mCurrentNormal=" + (currentNormal == null ? "" : currentNormal.toString())
                + ", mCurrentFilter=" + (currentFilter == null ? "" : currentFilter.toString())
                + ", mIsStopFilter=" + stopFilter
                + ", mPriorityCloudKey=" + priorityCloudKey
                + ", mSdcardNetwork=" + sdcardNetwork;
    }
}
