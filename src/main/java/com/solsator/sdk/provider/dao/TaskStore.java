/*
 * Keeps a task queue in the TaskQueueUri provider. Each row holds an id, an action, a weight, a
 * status and a JSON parameter. Pending rows have status 0 and the reset methods move status 1 back
 * to normal. Rows weighted above Task.WEIGHT_FILTER form a priority queue taken highest weight
 * first, and rows weighted equal to it form an ordinary queue taken in id order; rows below the
 * filter are picked by neither getter. readTask and readTaskContaining turn a cursor into a Task
 * and close it, while updateStatus and deleteTasks report whether any row changed.
 */
package com.solsator.sdk.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.provider.db.TaskQueueUri;
import com.solsator.sdk.provider.model.Task;

import java.util.ArrayList;

/**
 * 任务存储类
 * 
 * <dl>
 * <dt>包名称 </dt>
 * <dd>com.solsator.sdk.provider.dao</dd>
 * </dl>
 */
public class TaskStore {

    /**
     * These suffixes are appended to a status condition. The weighted queue holds weights above
     * the filter value, and the ordinary queue holds weights equal to it.
     */
    private static final String whereWeightGreater = " AND weight > "
            + Task.WEIGHT_FILTER;

    /**
     * SQLite accepts == as equality, so this matches weights exactly equal to the filter value.
     */
    private static final String whereWeightEqual = " AND weight == "
            + Task.WEIGHT_FILTER;

    /**
     * Writes only action, weight and parameter; id and status are not set here. The parameter's
     * toString text is what readTask later parses as JSON.
     */
    private static ContentValues toContentValues(Task task) {
        ContentValues value = new ContentValues();
        value.put("action", task.getAction());
        value.put("weight", task.getWeight());
        value.put("parameter", task.getParameter().toString());
        return value;
    }

    /**
     * 获取第一条未完成的任务
     * 
     * @return 第一条未完成的{@link Task}
     */
    public static Task getFirstPendingTask(Context context) {
        // Picks the oldest pending ordinary task: status 0, weight equal to the filter, lowest id.
        // LIMIT 1 is passed inside the sort-order argument.
        Cursor cursor = context.getContentResolver().query(TaskQueueUri.CONTENT_URI, null,
                "status=0" + whereWeightEqual, null,
                "id ASC LIMIT 1");
        return readTask(cursor);
    }

    public static Task getTaskById(Context context, int id) {
        // An id of 0 or below returns null without querying.
        if (id <= 0) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(TaskQueueUri.CONTENT_URI, null, "id=" + id,
                null, null);
        return readTask(cursor);
    }

    /**
     * 查找action为4且参数中包含指定字符串的第一条任务
     * 
     * @param parameter 要查找的字符串
     */
    public static Task findTaskByParameter(Context context, String parameter) {
        if (TextUtils.isEmpty(parameter)) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        // Scans every action 4 row, oldest first, and matches in Java by substring of the raw JSON
        // text. For example, searching for "abc" also matches a parameter containing "abcd".
        Cursor cursor = cr.query(TaskQueueUri.CONTENT_URI, null, "action=4", null, "id ASC");
        return readTaskContaining(cursor, parameter);
    }

    private static Task readTask(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Task task = null;
        // Only the first row is read. A parameter that isn't valid JSON is logged, and null is
        // returned.
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int action = cursor.getInt(cursor.getColumnIndex("action"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            int weight = cursor.getInt(cursor.getColumnIndex("weight"));
            String value = cursor.getString(cursor.getColumnIndex("parameter"));
            try {
                task = new Task(id, action, weight, status, JSONObject.parseObject(value));
            } catch (JSONException e) {
                Log.e("TaskConfigSet", e.toString());
            }
        }
        cursor.close();
        return task;
    }

    private static Task readTaskContaining(Cursor cursor, String parameter) {
        if (cursor == null) {
            return null;
        }
        Task task = null;
        if (cursor.moveToFirst()) {
            int column = cursor.getColumnIndex("parameter");
            do {
                String value = cursor.getString(column);
                if (value.contains(parameter)) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int action = cursor.getInt(cursor.getColumnIndex("action"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    int weight = cursor.getInt(cursor.getColumnIndex("weight"));
                    try {
                        task = new Task(id, action, weight, status, JSONObject.parseObject(value));
                    } catch (JSONException e) {
                        Log.e("TaskConfigSet", e.toString());
                    }
                    // Stops at the first match even when its JSON failed to parse, returning null
                    // without trying later rows.
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return task;
    }

    /**
     * 设置指定id的任务状态
     * 
     * @param id 任务id
     */
    public static boolean setTaskStatus(Context context, int id, int status) {
        // Returns true only when a row with that id was updated; an unknown id gives false.
        return updateStatus(context, status, "id=" + id, null);
    }

    private static boolean updateStatus(Context context, int status, String whereClause,
            String[] whereArgs) {
        ContentValues values = new ContentValues(1);
        values.put("status", status);
        int num = context.getContentResolver().update(TaskQueueUri.CONTENT_URI, values,
                whereClause, whereArgs);
        // True when the provider reports at least one updated row.
        return num > 0;
    }

    /**
     * 插入一条任务
     * 
     * @param task {@link Task}
     * @return 是否插入成功，true为成功，false为失败
     */
    public static boolean insertTask(Context context, Task task) {
        if (task == null) {
            return false;
        }
        ContentValues value = toContentValues(task);
        Uri uri = context.getContentResolver().insert(TaskQueueUri.CONTENT_URI, value);
        // A non-null Uri from the provider counts as a successful insert.
        return uri != null;
    }

    private static boolean deleteTasks(Context context, String whereClause, String[] whereArgs) {
        int num = context.getContentResolver().delete(TaskQueueUri.CONTENT_URI, whereClause,
                whereArgs);
        return num > 0;
    }

    /**
     * 批量插入任务
     */
    public static boolean insertTasks(Context context, ArrayList<Task> tasks) {
        // A null or empty list returns false without calling the provider.
        if (tasks == null) {
            return false;
        }
        int size = tasks.size();
        if (size == 0) {
            return false;
        }
        ContentValues[] cv = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            cv[i] = toContentValues(tasks.get(i));
        }
        // True when the provider reports any inserted row, even if fewer rows were inserted than
        // given.
        return context.getContentResolver().bulkInsert(TaskQueueUri.CONTENT_URI, cv) > 0;
    }

    /**
     * 获取第一条优先权未完成任务
     * 
     * @return 第一条优先权未完成任务
     */
    public static Task getFirstWeightedTask(Context context) {
        // Highest weight first, with ties broken by oldest id. For example, pending weights 5, 9
        // and 9 above the filter with ids 3, 7 and 4 pick id 4.
        Cursor cursor = context.getContentResolver().query(TaskQueueUri.CONTENT_URI, null,
                "status=0" + whereWeightGreater, null,
                "weight DESC, id ASC LIMIT 1");
        return readTask(cursor);
    }

    /**
     * 删除指定id的任务
     * 
     * @param id 任务id
     */
    public static boolean deleteTaskById(Context context, int id) {
        // Returns true only when a row was removed.
        return deleteTasks(context, "id=" + id, null);
    }

    /**
     * 重置全部失败的任务为未完成
     */
    public static boolean resetFailedTasks(Context context) {
        // Resets failed tasks of every weight. The two variants below limit this to the weighted
        // queue or the ordinary queue. All three return false when no task had failed.
        return updateStatus(context, Task.STATUS_NORMAL, "status=1", null);
    }

    public static boolean resetFailedTasksWeighted(Context context) {
        // Resets only failed tasks in the weighted queue.
        return updateStatus(context, Task.STATUS_NORMAL, "status=1" + whereWeightGreater, null);
    }

    public static boolean resetFailedTasksEqual(Context context) {
        // Resets only failed tasks in the ordinary queue, whose weight equals the filter value.
        return updateStatus(context, Task.STATUS_NORMAL, "status=1" + whereWeightEqual, null);
    }
}
