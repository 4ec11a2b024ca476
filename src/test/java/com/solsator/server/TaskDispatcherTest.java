/*
 * Stores a filter task for a cloud key that has no photo and runs a TaskDispatcher over the test
 * database with no active network. It then polls every 50 ms, for up to 10 seconds, until the task
 * row is gone. initialize() comes before start(), and shutdown() runs in finally so the dispatcher
 * is stopped even when the assertion fails.
 */
package com.solsator.server;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.provider.TestDatabase;
import com.solsator.sdk.provider.dao.TaskStore;
import com.solsator.sdk.provider.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

    @Test
    public void dispatchedSchedulerDropsFilterTaskOfMissingPhoto() throws Exception {
        Application app = TestDatabase.start();
        // Offline, so the sync handlers send no requests.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        JSONObject parameter = new JSONObject();
        parameter.put("cloudKey", "u/gone");
        TaskStore.insertTask(app, new Task(4, Task.WEIGHT_FILTER, parameter));
        // The id comes from the first pending task, and the loop below watches for that id to
        // disappear through getTaskById.
        int id = TaskStore.getFirstPendingTask(app).getTaskId();

        TaskDispatcher dispatcher = new TaskDispatcher(app);
        dispatcher.initialize();
        dispatcher.start();
        try {
            long end = System.currentTimeMillis() + 10000;
            while (TaskStore.getTaskById(app, id) != null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertNull(TaskStore.getTaskById(app, id));
        } finally {
            dispatcher.shutdown();
        }
    }
}
