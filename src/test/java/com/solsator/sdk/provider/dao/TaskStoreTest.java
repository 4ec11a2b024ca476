/*
 * Checks the task queue kept by TaskStore on the test database. Pending filter tasks and weighted
 * tasks are fetched by separate calls, and a failed weighted task drops out of the weighted queue
 * until it is reset. Adding album relations through AlbumPhotoRelationDao queues weighted tasks
 * grouped by album. Each test takes its context from TestDatabase.start() in setUp before touching
 * any store.
 */
package com.solsator.sdk.provider.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.provider.TestDatabase;
import com.solsator.sdk.provider.model.AlbumRelation;
import com.solsator.sdk.provider.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaskStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestDatabase.start();
    }

    private static AlbumRelation relation(String albumId, String key) {
        AlbumRelation relation = new AlbumRelation();
        relation.setAlbumId(albumId);
        relation.setCloudKey(key);
        return relation;
    }

    @Test
    public void filterAndWeightedTasksQueueApart() {
        JSONObject parameter = new JSONObject();
        parameter.put("cloudKey", "u/a");
        TaskStore.insertTask(context, new Task(4, Task.WEIGHT_FILTER, parameter));
        TaskStore.insertTask(context, new Task(8, Task.WEIGHT_ALBUM, new JSONObject()));
        TaskStore.insertTask(context, new Task(7, Task.WEIGHT_DOWNLOAD, new JSONObject()));

        // getFirstPendingTask returns the action-4 filter task even though two weighted tasks were
        // inserted after it, and its JSON parameter comes back with the cloudKey it was stored
        // with.
        Task filter = TaskStore.getFirstPendingTask(context);
        assertEquals(4, filter.getAction());
        assertEquals("u/a", filter.getParameter().getString("cloudKey"));

        // Action 7 with WEIGHT_DOWNLOAD comes out ahead of action 8 with WEIGHT_ALBUM although it
        // was inserted later, so the weighted queue does not follow insertion order.
        Task weighted = TaskStore.getFirstWeightedTask(context);
        assertEquals(7, weighted.getAction());
        // Marking the task STATUS_FAILURE takes it out of the weighted queue, so the next call
        // falls back to action 8.
        TaskStore.setTaskStatus(context, weighted.getTaskId(), Task.STATUS_FAILURE);
        assertEquals(8, TaskStore.getFirstWeightedTask(context).getAction());

        // resetFailedTasksWeighted puts the failed task back, which brings action 7 to the front
        // again; deleting it by id then leaves action 8.
        TaskStore.resetFailedTasksWeighted(context);
        assertEquals(7, TaskStore.getFirstWeightedTask(context).getAction());
        TaskStore.deleteTaskById(context, weighted.getTaskId());
        assertEquals(8, TaskStore.getFirstWeightedTask(context).getAction());
    }

    @Test
    public void addingRelationsQueuesOneTaskPerAlbum() {
        // Three relations span two albums: A twice, with k1 and k3, and B once, with k2.
        AlbumPhotoRelationDao.insertRelationsAndSync(context, new ArrayList<>(Arrays.asList(
                relation("A", "k1"), relation("B", "k2"), relation("A", "k3"))));

        // Album A's cloud keys come back in the order they were inserted, k1 then k3.
        assertEquals(Arrays.asList("k1", "k3"), AlbumPhotoRelationDao.queryCloudKeysByAlbumId(context, "A"));
        // Each task is deleted after it is read so the next call reaches the other one; a third
        // call finding nothing shows exactly two tasks were queued, one per distinct album.
        Task first = TaskStore.getFirstWeightedTask(context);
        TaskStore.deleteTaskById(context, first.getTaskId());
        Task second = TaskStore.getFirstWeightedTask(context);
        TaskStore.deleteTaskById(context, second.getTaskId());
        assertNull(TaskStore.getFirstWeightedTask(context));

        // The two tasks may come out in either order, so album A's parameter is picked by its
        // albumId; its cloudKeys value is a comma-joined string that must hold both of A's keys.
        JSONObject a = "A".equals(first.getParameter().getString("albumId")) ? first.getParameter() : second.getParameter();
        assertEquals(9, first.getAction());
        assertEquals("A", a.getString("albumId"));
        assertEquals(2, a.getString("cloudKeys").split(",").length);
    }
}
