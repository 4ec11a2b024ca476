/*
 * Runs the photo filter for one task on a static single-thread executor, so filter jobs run one
 * after another in submission order. The photo is looked up by the task's cloudKey and is filtered
 * only when its index sync is 3. Success writes index sync 0 and the new size, then deletes the
 * task. A failure marks the task failed, and a missing local file removes the photo record. Tasks
 * whose photo is missing or not at index sync 3 are simply deleted.
 */
package com.solsator.server.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solsator.sdk.filter.PhotoFilter;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TaskStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Task;
import com.solsator.sdk.util.NamedThreadFactory;
import com.solsator.sdk.util.PhotoUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class FilterTask implements Runnable {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("filter-"));
    private WeakReference<Context> contextRef;
    private Task task;

    public void start(Context context, Task task) {
        this.contextRef = new WeakReference<>(context);
        this.task = task;
        executor.execute(this);
    }

    @Override
    public void run() {
        // The context is held weakly. If it is gone, the task is left untouched in the store.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        String cloudKey = task.getParameter().getString("cloudKey");
        Photo photo = PhotoStore.queryByCloudKey(context, cloudKey);
        if (photo != null && photo.getIndexSync() == 3) {
            boolean isOk;
            try {
                int cameraJpegQuality = PushSettings.getCameraJpegQuality(context);
                // Any exception thrown by the filter counts as a failed result.
                isOk = PhotoFilter.accept(photo, cameraJpegQuality);
            } catch (Exception e) {
                isOk = false;
                Log.e("executeFilter", "滤镜处理失败");
            }
            Log.e("executeFilter", "滤镜处理结果：" + isOk + ", cloudKey=" + photo.cloudKey);

            String localPath = PhotoUtil.getLocalPath(photo);
            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    if (isOk) {
                        // The size is stored in KB, for example 2,560,000 bytes gives 2500.
                        PhotoStore.updateIndexSyncAndSize(context, cloudKey, 0, (int) (file.length() / 1024));
                        TaskStore.deleteTaskById(context, task.getTaskId());
                    } else {
                        TaskStore.setTaskStatus(context, task.getTaskId(), Task.STATUS_FAILURE);
                    }
                    // This return skips the final delete, so a failed task stays in the store with
                    // failure status.
                    return;
                }
            }
            PhotoStore.removeByCloudKey(context, cloudKey);
        }
        TaskStore.deleteTaskById(context, task.getTaskId());
    }
}
