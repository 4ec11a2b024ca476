/*
 * Builds Task objects for photo and album operations and later runs them by dispatching on the
 * action code. The builders pack cloud keys, an album id, a name or a state flag into a JSON
 * parameter object with an action and a weight. executeTask reads the same keys back and passes
 * them to StorageApi or AlbumApi, along with a callback bound to the task id. Album handlers also
 * read per-album integers from SyncPreferences, written by the mark methods and by runCreateAlbum:
 * a blocked album leaves its tasks marked failed, and a failed album drops them. A JSONException
 * deletes an album task but only marks a storage task as failed.
 */
package com.solsator.sdk.provider.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.api.AlbumApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.provider.model.Album;
import com.solsator.sdk.provider.model.AlbumRelation;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.provider.model.Task;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.SyncPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TaskFactory {

    /**
     * A null photo gives null. Otherwise the task carries only that photo's cloud key, under the
     * singular name cloudKey rather than the cloudKeys used by the other photo builders.
     */
    public static Task newPhotoTask(Photo p) {
        if (p == null) return null;

        JSONObject para = new JSONObject();
        para.put("cloudKey", p.getCloudKey());
        return new Task(Task.ACTION_FILTER, Task.WEIGHT_FILTER, para);
    }

    /**
     * Each handler checks the parameters and, where they hold, starts a remote call with a
     * callback tied to the task id. No handler removes a task after starting its call. An action
     * with no matching case is deleted from TaskStore and logged, so it is not kept in the store.
     */
    public static void executeTask(Context c, Task task) {
        int action = task.getAction();
        switch (action) {

            case Task.ACTION_FAV:
                runFavorite(c, task);
                break;

            case Task.ACTION_DELETE:
                runDelete(c, task);
                break;

            case Task.ACTION_HIDE:
                runHide(c, task);
                break;

            case Task.ACTION_ALBUM_ADD:
                runCreateAlbum(c, task);
                break;

            case Task.ACTION_ALBUM_DELETE:
                runDeleteAlbum(c, task);
                break;

            case Task.ACTION_ALBUM_UPDATE:
                runRenameAlbum(c, task);
                break;

            case Task.ACTION_ALBUM_RELATION_ADD:
                runAddPhotos(c, task);
                break;

            case Task.ACTION_ALBUM_RELATION_DELETE:
                runRemovePhotos(c, task);
                break;
            default:
                TaskStore.deleteTaskById(c, task.getTaskId());
                Log.e("TaskFactory", "not find action=" + action);
                break;
        }
    }

    /**
     * Every photo's key is included whatever its sync index, unlike the hide and favourite
     * builders. A null or empty list gives null. For example, three photos give cloudKeys
     * [k1,k2,k3] with ACTION_DELETE and WEIGHT_DELETE.
     */
    public static Task deletePhotosTask(List<Photo> photos) {
        if (photos == null || photos.size() == 0) return null;
        try {

            JSONArray cloudkeys = new JSONArray();
            for (Photo photo : photos) {
                cloudkeys.add(photo.getCloudKey());
            }

            if (cloudkeys.size() <= 0)
                return null;

            JSONObject para = new JSONObject();
            para.put("cloudKeys", cloudkeys);
            return new Task(Task.ACTION_DELETE,
                    Task.WEIGHT_DELETE, para);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores one cloud key as a plain string under cloudKeys, which runAddPhotos reads back with
     * getString. Both arguments must be non-empty, otherwise null is returned.
     */
    public static Task addPhotosTask(String albumid, String cloudkey) {
        if (TextUtils.isEmpty(albumid) || TextUtils.isEmpty(cloudkey)) {
            return null;
        }

        JSONObject para = new JSONObject();
        para.put("albumId", albumid);
        para.put("cloudKeys", cloudkey);

        return new Task(Task.ACTION_ALBUM_RELATION_ADD,
                Task.WEIGHT_ALBUM, para);
    }

    /**
     * Produces one relation-add task per album id, each repeating the same cloud key. For albums
     * [a1,a2] and key k the result is two tasks, {albumId:a1, cloudKeys:k} and {albumId:a2,
     * cloudKeys:k}. A null or empty list, or an empty key, gives null rather than an empty list.
     */
    public static ArrayList<Task> addPhotosToAlbumsTask(ArrayList<String> albums, String key) {
        if (albums == null || albums.size() == 0 || TextUtils.isEmpty(key)) {
            return null;
        }

        ArrayList<Task> tasks = new ArrayList<>();
        for (String album : albums) {
            JSONObject para = new JSONObject();
            para.put("albumId", album);
            para.put("cloudKeys", key);

            tasks.add(new Task(Task.ACTION_ALBUM_RELATION_ADD,
                    Task.WEIGHT_ALBUM, para));
        }

        return tasks;
    }

    /**
     * The three mark methods store 10, 20 and 30 under the given key in SyncPreferences.
     * checkAlbumStatus reads the same key as an album id.
     */
    protected static void markTaskRetry(Context c, String key) {
        SyncPreferences.putInt(c, key, 10);
    }

    protected static void markTaskBlocked(Context c, String key) {
        SyncPreferences.putInt(c, key, 20);
    }

    protected static void markTaskFailed(Context c, String key) {
        SyncPreferences.putInt(c, key, 30);
    }

    /**
     * Copies the JSON array into a String array of the same length with one cast per element. An
     * element whose read throws JSONException becomes an empty string, so the remaining keys are
     * still sent.
     */
    private static String[] toStringArray(JSONArray array) {
        int k = array.size();
        String[] cloudkeys = new String[k];
        for (int j = 0; j < k; j++) {
            try {
                cloudkeys[j] = (String) array.get(j);
            } catch (JSONException e) {
                e.printStackTrace();
                cloudkeys[j] = "";
            }
        }
        return cloudkeys;
    }

    /**
     * Reads the cloudKeys array and the state flag written by favoritePhotosTask. A JSONException
     * marks the task STATUS_FAILURE instead of deleting it, so the row stays in TaskStore.
     */
    private static void runFavorite(Context context, Task task) {
        try {
            JSONObject paramter = task.getParameter();

            JSONArray array = (JSONArray) paramter.get("cloudKeys");
            String[] cloudkeys = toStringArray(array);
            boolean isfav = paramter.getBoolean("state");

            JsonResponseCallback callback = new JsonResponseCallback(
                    context, task.getTaskId());
            StorageApi storageApi = new StorageApi();
            storageApi.favStorages(cloudkeys, isfav, callback);

        } catch (JSONException e) {
            TaskStore.setTaskStatus(context, task.getTaskId(), Task.STATUS_FAILURE);
        }
    }

    /**
     * Needs only the cloudKeys array written by deletePhotosTask. Parameter errors mark the task
     * failed, the same as the other storage handlers.
     */
    private static void runDelete(Context context, Task task) {
        try {
            JSONObject paramter = task.getParameter();

            JSONArray array = (JSONArray) paramter.get("cloudKeys");
            String[] cloudkeys = toStringArray(array);
            JsonTaskCallback callback = new JsonTaskCallback(
                    context, task.getTaskId());

            StorageApi storageApi = new StorageApi();
            storageApi.deleteStorages(cloudkeys, callback);

        } catch (JSONException e) {
            TaskStore.setTaskStatus(context, task.getTaskId(), Task.STATUS_FAILURE);
        }
    }

    /**
     * If the album no longer exists locally, the task is dropped and 30 is stored under the album
     * id. Because checkAlbumStatus reads that value, later rename, add-photo and remove-photo
     * tasks for the same album are then deleted instead of sent.
     */
    private static void runCreateAlbum(Context context, Task task) {
        try {
            JSONObject paramter = task.getParameter();
            String albumId = paramter.getString("albumId");

            if (!AlbumDao.hasAlbum(context, albumId)) {
                TaskStore.deleteTaskById(context, task.getTaskId());
                SyncPreferences.putInt(context, albumId, 30);
                return;
            }

            // The name is read only after the existence check, so a missing album returns before
            // albumName is needed.
            String albumName = paramter.getString("albumName");

            DeleteTaskCallback callback = new DeleteTaskCallback(context,
                    task.getTaskId(), albumId);
            AlbumApi albumApi = new AlbumApi();
            albumApi.addAlbum(albumId, albumName, callback);

        } catch (JSONException e) {
            TaskStore.deleteTaskById(context, task.getTaskId());
        }
    }

    /**
     * Unlike the other album handlers, this one checks neither local existence nor album status
     * before calling deleteAlbum. Only the album id is read.
     */
    private static void runDeleteAlbum(Context context, Task task) {
        try {
            JSONObject paramter = task.getParameter();

            String albumId = paramter.getString("albumId");

            AddTaskCallback callback = new AddTaskCallback(context,
                    task.getTaskId(), albumId);
            AlbumApi albumApi = new AlbumApi();
            albumApi.deleteAlbum(albumId, callback);
        } catch (JSONException e) {
            TaskStore.deleteTaskById(context, task.getTaskId());
        }
    }

    /**
     * Order matters here. A missing album drops the task before checkAlbumStatus runs, and the new
     * name is read only once both checks pass.
     */
    private static void runRenameAlbum(Context context, Task task) {
        try {
            JSONObject jobject = task.getParameter();
            String albumId = jobject.getString("albumId");
            int taskId = task.getTaskId();

            if (!AlbumDao.hasAlbum(context, albumId)) {
                TaskStore.deleteTaskById(context, taskId);
                return;
            }

            // On false the helper has already marked or deleted the task, so returning is all that
            // is left.
            if (!checkAlbumStatus(context, albumId, taskId)) {
                return;
            }

            String name = jobject.getString("albumName");

            TaskCallback callback = new TaskCallback(context, taskId, albumId);
            AlbumApi albumApi = new AlbumApi();
            albumApi.updateAlbum(albumId, name, callback);
        } catch (JSONException e) {
            TaskStore.deleteTaskById(context, task.getTaskId());
        }
    }

    /**
     * cloudKeys is read here as a single string: one key from addPhotosTask or
     * addPhotosToAlbumsTask, or the joined keys from groupTasksByAlbum. It is sent unchanged to
     * addAlbumPics.
     */
    private static void runAddPhotos(Context context, Task task) {
        try {
            JSONObject jobject = task.getParameter();

            String albumId = jobject.getString("albumId");
            int taskId = task.getTaskId();

            if (!AlbumDao.hasAlbum(context, albumId)) {
                TaskStore.deleteTaskById(context, task.getTaskId());
                return;
            }

            if (!checkAlbumStatus(context, albumId, taskId)) {
                return;
            }

            String cloudkeys = jobject.getString("cloudKeys");
            TaskCallback callback = new TaskCallback(context, taskId, albumId);
            AlbumApi albumApi = new AlbumApi();
            albumApi.addAlbumPics(albumId, cloudkeys, callback);
        } catch (JSONException e) {
            TaskStore.deleteTaskById(context, task.getTaskId());
        }
    }

    /**
     * Follows the same existence-then-status sequence as runAddPhotos, with the key string from
     * removePhotosTask.
     */
    private static void runRemovePhotos(Context context, Task task) {
        try {
            JSONObject jobject = task.getParameter();
            String albumId = jobject.getString("albumId");
            int taskId = task.getTaskId();

            if (!AlbumDao.hasAlbum(context, albumId)) {
                TaskStore.deleteTaskById(context, task.getTaskId());
                return;
            }

            if (!checkAlbumStatus(context, albumId, taskId)) {
                return;
            }

            String cloudkeys = jobject.getString("cloudKeys");
            TaskCallback callback = new TaskCallback(context, taskId, albumId);
            AlbumApi albumApi = new AlbumApi();
            albumApi.deleteAlbumPics(albumId, cloudkeys, callback);
        } catch (JSONException e) {
            TaskStore.deleteTaskById(context, task.getTaskId());
        }
    }

    // 20: album blocked, the task is reset; 30: album failed, the task is dropped
    private static boolean checkAlbumStatus(Context context, String albumId, int taskId) {
        // An album id with no entry reads as 0. That value, and the 10 written by markTaskRetry,
        // fall through to true and let the caller send its request.
        int result = SyncPreferences.getPrefs(context).getInt(albumId, 0);

        if (result == 20) {
            TaskStore.setTaskStatus(context, taskId, Task.STATUS_FAILURE);
            return false;
        }

        if (result == 30) {
            TaskStore.deleteTaskById(context, taskId);
            return false;
        }

        return true;
    }

    /**
     * Only photos whose sync index is 1 are included. If none qualify, the method returns null
     * even for a non-empty list; for example, indexes 1, 3, 1 give two keys.
     */
    public static Task hidePhotosTask(List<Photo> photos, boolean ishidden) {
        if (photos == null || photos.size() == 0) return null;
        try {

            JSONArray cloudkeys = new JSONArray();
            for (Photo photo : photos) {
                if (photo.getIndexSync() == 1) {
                    cloudkeys.add(photo.getCloudKey());
                }
            }

            if (cloudkeys.size() <= 0)
                return null;

            JSONObject para = new JSONObject();
            para.put("cloudKeys", cloudkeys);
            para.put("state", ishidden);

            return new Task(Task.ACTION_HIDE,
                    Task.WEIGHT_HIDE, para);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The hidden flag written by hidePhotosTask is applied to every key in one setHiddenAll call.
     */
    private static void runHide(Context c, Task task) {
        try {
            JSONObject paramter = task.getParameter();

            JSONArray array = (JSONArray) paramter.get("cloudKeys");
            String[] cloudkeys = toStringArray(array);
            boolean state = paramter.getBoolean("state");
            ResponseCallback callback = new ResponseCallback(c, task.getTaskId());
            StorageApi storageApi = new StorageApi();
            storageApi.setHiddenAll(cloudkeys, state, callback);
        } catch (JSONException e) {
            TaskStore.setTaskStatus(c, task.getTaskId(), Task.STATUS_FAILURE);
        }
    }

    /**
     * Carries the album's id and current name. runRenameAlbum reads the name only after the album
     * passes its checks.
     */
    public static Task renameAlbumTask(Album album) {
        if (album == null) return null;

        JSONObject para = new JSONObject();
        para.put("albumId", album.getAlbumId());
        para.put("albumName", album.getAlbumName());

        return new Task(Task.ACTION_ALBUM_UPDATE,
                Task.WEIGHT_ALBUM, para);
    }

    /**
     * Records id and name so runCreateAlbum can first confirm the album still exists locally.
     */
    public static Task createAlbumTask(Album a) {
        if (a == null) return null;
        JSONObject para = new JSONObject();
        para.put("albumId", a.getAlbumId());
        para.put("albumName", a.getAlbumName());
        return new Task(Task.ACTION_ALBUM_ADD,
                Task.WEIGHT_ALBUM, para);
    }

    /**
     * An empty id gives null, so no task is created without an album to delete.
     */
    public static Task deleteAlbumTask(String albumId) {
        if (TextUtils.isEmpty(albumId)) return null;

        JSONObject para = new JSONObject();
        para.put("albumId", albumId);

        return new Task(Task.ACTION_ALBUM_DELETE,
                Task.WEIGHT_ALBUM, para);
    }

    /**
     * Only a null key is rejected, so an empty key string still produces a task, unlike
     * addPhotosTask.
     */
    public static Task removePhotosTask(String albumid, String cloudkey) {
        if (TextUtils.isEmpty(albumid) || cloudkey == null) {
            return null;
        }

        JSONObject para = new JSONObject();
        para.put("albumId", albumid);
        para.put("cloudKeys", cloudkey);

        return new Task(Task.ACTION_ALBUM_RELATION_DELETE,
                Task.WEIGHT_ALBUM, para);
    }

    /**
     * Uses the same sync-index filter as hidePhotosTask. The state flag tells runFavorite whether
     * to set or clear the favourite.
     */
    public static Task favoritePhotosTask(List<Photo> photos, boolean isfav) {
        if (photos == null || photos.size() == 0) return null;
        try {

            JSONArray cloudkeys = new JSONArray();
            for (Photo photo : photos) {
                if (photo.getIndexSync() == 1) {
                    cloudkeys.add(photo.getCloudKey());
                }
            }

            if (cloudkeys.size() <= 0)
                return null;

            JSONObject para = new JSONObject();
            para.put("cloudKeys", cloudkeys);
            para.put("state", isfav);
            return new Task(Task.ACTION_FAV,
                    Task.WEIGHT_FAV, para);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * One create task per album in list order. A null or empty list gives null.
     */
    public static ArrayList<Task> createAlbumsTask(ArrayList<Album> albums) {
        if (albums == null || albums.size() == 0) return null;

        ArrayList<Task> tasks = new ArrayList<>();
        for (Album a : albums) {
            JSONObject para = new JSONObject();
            para.put("albumId", a.getAlbumId());
            para.put("albumName", a.getAlbumName());

            tasks.add(new Task(Task.ACTION_ALBUM_ADD,
                    Task.WEIGHT_ALBUM, para));
        }

        return tasks;
    }

    /**
     * Turns album-photo relations into one relation-add task per distinct album id. For example,
     * (A,k1), (B,k2), (A,k3) gives two tasks: A with k1 and k3 joined by PhotoUtil.joinStrings,
     * and B with k2.
     */
    public static ArrayList<Task> groupTasksByAlbum(ArrayList<AlbumRelation> relations) {
        if (relations == null || relations.size() == 0) {
            return null;
        }

        // Each list keeps its keys in input order. Duplicate relations add the same key twice.
        HashMap<String, ArrayList<String>> groups = new HashMap<>();
        for (AlbumRelation item : relations) {
            String key = item.getAlbumId();
            ArrayList<String> keys = groups.get(key);

            if (keys == null) {
                keys = new ArrayList<>();
                groups.put(key, keys);
            }

            keys.add(item.getCloudKey());
        }

        ArrayList<Task> tasks = new ArrayList<>();
        // HashMap iteration order decides task order, so it need not match the order in which
        // albums first appear.
        for (Map.Entry<String, ArrayList<String>> item : groups.entrySet()) {
            ArrayList<String> keys = item.getValue();
            JSONObject para = new JSONObject();
            para.put("albumId", item.getKey());
            para.put("cloudKeys", PhotoUtil.joinStrings(keys));
            tasks.add(new Task(Task.ACTION_ALBUM_RELATION_ADD,
                    Task.WEIGHT_ALBUM, para));
        }

        return tasks;
    }
}
