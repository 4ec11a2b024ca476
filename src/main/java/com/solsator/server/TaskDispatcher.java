/*
 * Runs one background thread that takes messages from a DelayQueue and routes them to named
 * TaskHandler instances. initialize registers each handler under a key, and every handler except
 * the picture one also gets a start message queued; all handlers receive the same queue. Each
 * message payload names an event under "server_type" and, under the event name itself, the key of
 * the target handler. shutdown or a quit message ends the loop, after which the thread releases
 * the handlers and drops its references.
 */
package com.solsator.server;

import android.content.Context;
import android.os.Process;

import com.solsator.sdk.provider.dao.MultiUploadDao;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.provider.dao.TaskStore;
import com.solsator.sdk.provider.dao.TransferDao;
import com.solsator.sdk.util.SyncPreferences;
import com.solsator.server.album.AlbumSyncController;
import com.solsator.server.download.DownloadManager;
import com.solsator.server.photo.PhotoSyncController;
import com.solsator.server.picture.PictureSyncTask;
import com.solsator.server.relation.RelationSyncTask;
import com.solsator.server.task.TaskScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.DelayQueue;

public class TaskDispatcher extends Thread {

  /**
   * 是否终止线程
   */
  private boolean stopped = false;

  /**
   * 任务队列
   */
  private final DelayQueue<DownloadTask> taskQueue = new DelayQueue<>();

  /**
   * A plain HashMap filled by initialize on the calling thread and afterwards read and changed
   * only by the dispatcher thread; it is set to null once releaseTasks has run.
   */
  private HashMap<String, TaskHandler> taskHandlers;

  /**
   * The context
   */
  private Context context;

  /**
   * Constructor
   *
   * @param context The context
   */
  public TaskDispatcher(Context context) {
    this.context = context;
    // 初始化 taskHandlers
    this.taskHandlers = new HashMap<>();
  }

  private void initPlaceholders() {
  }

  /**
   * 注册下载任务
   */
  private void registerDownloadTask() {
    // clear
    TransferDao.requeueRetry(context);
    // Transfer records are reset through TransferDao before the download handler exists and before
    // its start message is queued.
    TransferDao.requeueFailed(context, TransferDao.syncUri);

    // create sync task
    taskHandlers.put("download", new DownloadManager(context, taskQueue));
    // run sync task
    taskQueue.add(MessageFactory.createMessage("download"));

  }

  /**
   * Failed tasks are reset before the scheduler is registered and its start message is queued.
   */
  private void registerTask() {
    //clear
    TaskStore.resetFailedTasks(context);
    // create task process
    taskHandlers.put("task", new TaskScheduler(context, taskQueue));
    // run task process
    taskQueue.add(MessageFactory.createMessage("task"));

  }

  private void initStorage() {
    SyncPreferences.isReview(context);
  }

  private void registerPhotoSync() {
    // create sync task
    taskHandlers.put("sync_photo", new PhotoSyncController(context, taskQueue));
    // run sync task
    taskQueue.add(MessageFactory.createMessage("sync_photo"));
  }

  /**
   * The MultiUploadDao cleanup runs once: afterwards the preference flag is set, and later calls
   * skip it for as long as the flag stays set.
   */
  private void ensureStorageReady() {
    if (!SyncPreferences.isClearAllMultipart(context)) {
      MultiUploadDao.deleteAll(context);
      SyncPreferences.markClearAllMultipart(context);
    }
  }

  private void registerAlbumSync() {
    // create sync task
    taskHandlers.put("sync_album", new AlbumSyncController(context, taskQueue));
    // run sync task
    taskQueue.add(MessageFactory.createMessage("sync_album"));
  }

  private void registerRelationSync() {
    // create sync task
    taskHandlers.put("sync_relation", new RelationSyncTask(context, taskQueue));
    // run sync task
    taskQueue.add(MessageFactory.createMessage("sync_relation"));
  }

  private void initReserved() {

  }

  /**
   * Picture sync runs until both image sizes are downloaded, unless the user cleared them.
   */
  private void registerPictureSync() {
    // Unlike the other registrations, no start message is queued here, so this handler only acts
    // on messages that some other sender addresses to "sync_picture".
    if (!PictureSyncTask.isDownloadFinished(context) && !PushSettings.hasClearedData(context)) {
      taskHandlers.put("sync_picture", new PictureSyncTask(context, taskQueue));
    }
  }

  /**
   * The null check makes any call after the first do nothing; each handler is released before the
   * map and context references are dropped.
   */
  private void releaseTasks() {
    if (taskHandlers != null) {
      for (Map.Entry<String, TaskHandler> entry : taskHandlers.entrySet()) {
        entry.getValue().release();
      }
      taskHandlers.clear();
      context = null;
      taskHandlers = null;
    }
  }

  /**
   * Setting stopped ends the loop at its next check, and the quit message gives a thread that may
   * be blocked in take an entry to return.
   */
  public void shutdown() {
    this.stopped = true;
    this.taskQueue.add(MessageFactory.createQuitMessage());
  }

  /**
   * The multipart cleanup runs before any handler exists, and the download records are reset
   * before the task scheduler is registered. The whole method must finish before start, because
   * the dispatcher thread reads the map without locking.
   */
  public void initialize() {
    this.ensureStorageReady();
    this.initStorage();
    // 注册照片同步
    this.registerPhotoSync();
    this.registerAlbumSync();
    this.registerRelationSync();
    this.initPlaceholders();
    // 注册下载处理任务
    this.registerDownloadTask();
    // 启动任务分发同步器
    this.registerTask();
    this.initReserved();
    this.registerPictureSync();

  }

  @Override
  public void run() {
    // Reduce the priority of dispatcher thread
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    while (!this.stopped) {
      DownloadTask task;
      try {
        // 获取顶端任务
        // blocked
        task = taskQueue.take();
      } catch (InterruptedException e) {
        // An interrupt ends the thread only after shutdown has set stopped; otherwise the loop
        // goes back to waiting.
        if (stopped) {
          releaseTasks();
          return;
        }
        // Ignored
        continue;
      }

      // Handlers were already released, so nothing can be dispatched.
      if (taskHandlers == null) {
        return;
      }

      try {

        // The event comes from "server_type", and the handler key comes from the entry named by
        // that event. For example, {server_type: "execute", execute: "download"} passes the whole
        // map to the "download" handler's execute.
        HashMap<String, Object> data = task.getPayload();
        String event = (String) data.get("server_type");
        String serverType = (String) data.get(event);

        // A missing event makes the switch on a null String throw NullPointerException, which the
        // catch below reports, so only that message is skipped.
        switch (event) {
          case "execute":
            TaskHandler execTask = taskHandlers.get(serverType);
            if (execTask != null) {
              // 执行任务
              execTask.execute(data);
            }
            break;

          case "remove":
            // After removal, later execute messages for this key find no handler and are ignored.
            TaskHandler removeTask = taskHandlers.remove(serverType);
            if (removeTask != null) {
              removeTask.release();
            }
            break;

          case "add":
            // Accepted but does nothing.
            break;

          case "quit":
            releaseTasks();
            return; // 退出分发线程
        }
      } catch (Exception e) {
        // A failing message is printed and dropped, and the loop goes on to the next one.
        e.printStackTrace();
      }
    }
    // Reached when the loop sees stopped set after handling a message.
    releaseTasks();
  }
}
