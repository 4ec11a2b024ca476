/*
 * Drives the beauty-retouch tool: three sliders (strength, white and skin, each 0 to 100) feed a
 * queue of background renders of the bitmap captured in enter(), and each finished render is shown
 * through the host editor. Moving a slider only stores its value. A render is submitted when
 * tracking stops, and each submit cancels what is queued, so the newest settings are the ones
 * drawn. A task that ends, finished or cancelled, posts its id to the handler, which removes it
 * and starts the next waiting task. apply() commits the current values as an edit, and release()
 * cancels the queue and recycles the kept bitmaps.
 */
package me.velvofen.edit.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.opengl.FilterRenderer;
import com.solsator.sdk.opengl.filter.BeautyFilter;
import com.solsator.sdk.weak.WeakHandler;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.edit.widget.EditFuncLayout;

public class BeautyPanel {

    private Activity activity;
    private ImageEditor host;
    private WeakHandler handler;
    private TaskQueue taskQueue;
    private EditFuncLayout panel;
    /**
     * Source of task ids: each BeautyTask takes the next value, and the id comes back to the queue
     * in arg1 of the finish message.
     */
    private int taskCounter;

    /**
     * The bitmap every render reads from, captured in enter(); also what is shown when a render
     * returns code 1.
     */
    private Bitmap originalBitmap = null;
    /**
     * The last render shown through code 0, kept so it can be recycled when the next render
     * replaces it, or in release().
     */
    private Bitmap previousBitmap = null;

    /**
     * Slider values in 0..100; enter() resets them to these same defaults each time the tool
     * opens.
     */
    private int strength = 23;
    private int white = 36;
    private int skin = 28;

    public BeautyPanel(Activity activity, ImageEditor host) {
        taskCounter = 0;
        this.activity = activity;
        // Routes the finish message posted by BeautyTask.sendResult to the queue, so the next
        // waiting task can start.
        this.handler = new WeakHandler(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 153：任务结束
                if (153 == msg.what) {
                    taskQueue.onTaskFinished(msg.arg1);
                }
                return false;
            }
        });
        this.host = host;
        taskQueue = new TaskQueue();
        findViews();
    }

    EditFuncLayout.AdjustListener adjustListener = new EditFuncLayout.AdjustListener() {

        @Override
        public int getArrayResId() {
            return R.array.adjust_beauty;
        }

        @Override
        public void onItemSelected(int position) {
            String eventName = null;
            switch (position) {
                case 0:
                    panel.setSeekBarMax(100);
                    panel.setSeekBarProgress(strength);
                    eventName = "event_edit_beauty_strength";
                    break;
                case 1:
                    panel.setSeekBarMax(100);
                    panel.setSeekBarProgress(white);
                    eventName = "event_edit_beauty_white";
                    break;
                case 2:
                    panel.setSeekBarMax(100);
                    panel.setSeekBarProgress(skin);
                    eventName = "event_edit_beauty_skin";
                    break;
                default:
                    return;
            }
            Analytics.onEvent(eventName);
        }

        @Override
        public void onProgressChanged(int position, int progress) {
            switch (position) {
                case 0:
                    strength = progress;
                    break;
                case 1:
                    white = progress;
                    break;
                case 2:
                    skin = progress;
                    break;
            }
        }

        @Override
        public void onCancel() {
            // 取消，恢复到初入状态
            if (null != host) {
                host.cancelTool();
            }
        }

        @Override
        public void onDone() {
            if (null != host) {
                host.confirmTool();
            }
        }
    };

    /**
     * Maps a 0..100 slider value to 0.0..1.0, e.g. 23 becomes 0.23.
     */
    private static float percentToFloat(int value) {
        return 1.0f * value / 100;
    }

    /**
     * Centres a 0..100 slider value on zero, giving -50..50; e.g. the skin default 28 becomes
     * -22.0. floor changes nothing, because the difference is already an int.
     */
    private static float toOffset(int value) {
        return (float) Math.floor(value - 50);
    }

    private EditFuncLayout.TrackingListener actionListener = new EditFuncLayout.TrackingListener() {
        @Override
        public void onTrackingStarted() {
        }

        @Override
        public void onTrackingStopped() {
            // All three current values are sent together, so each render reflects every slider,
            // not just the one that moved.
            applyAdjust(strength, white, skin);
        }
    };

    private void applyAdjust(int beautyLevel, int brightLevel, int offsetY) {
        taskQueue.submit(percentToFloat(beautyLevel), percentToFloat(brightLevel), toOffset(offsetY));
    }

    /**
     * Recycles the bitmap unless it equals what host.getBitmap() returns at this moment, so a
     * bitmap the host still holds is not freed; host must be non-null.
     */
    private void recycleIfUnused(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            if (!bitmap.equals(host.getBitmap())) {
                bitmap.recycle();
            }
        }
    }

    /**
     * An ordered list of waiting and running renders; the head is the one allowed to run, and a
     * task stays listed until its finish message removes it.
     */
    class TaskQueue {
        private ArrayList<BeautyTask> tasks;

        public TaskQueue() {
            tasks = new ArrayList<BeautyTask>();
        }

        /**
         * Removes the first task with this id; an unknown id, such as one already removed, is
         * ignored.
         */
        private void removeTask(long taskId) {
            BeautyTask targetTask = null;
            for (BeautyTask task : tasks) {
                if (taskId == task.getTaskId()) {
                    targetTask = task;
                    break;
                }
            }
            if (null != targetTask) {
                tasks.remove(targetTask);
            }
        }

        /**
         * Cancels every task but drops only those not yet started. Started tasks stay listed until
         * their finish message arrives, which keeps a new task from starting while one is still
         * running.
         */
        public void cancelAll() {
            ArrayList<BeautyTask> removeTasks = new ArrayList<BeautyTask>();
            for (BeautyTask task : tasks) {
                task.cancel(true);
                if (!task.isStarted()) {
                    removeTasks.add(task);
                }
            }
            if (!removeTasks.isEmpty()) {
                tasks.removeAll(removeTasks);
            }
        }

        /**
         * A new task starts at once only when it is alone in the list. Otherwise it waits for
         * onTaskFinished. Example: a render is running and two more stops arrive; the first new
         * task is queued, the next submit removes it unstarted, and only the newest one runs
         * later.
         */
        public void submit(float beautyLevel, float brightLevel, float offsetY) {
            cancelAll();
            BeautyTask task = new BeautyTask(beautyLevel, brightLevel, offsetY);
            tasks.add(task);
            if (1 == tasks.size()) {
                task.start();
            }
        }

        /**
         * Called for finished and cancelled tasks alike, so the queue moves on when the running
         * task ends.
         */
        public void onTaskFinished(long taskId) {
            removeTask(taskId);
            if (!tasks.isEmpty() && !tasks.get(0).isStarted()) {
                tasks.get(0).start();
            }
        }
    }

    /**
     * One render of originalBitmap at fixed levels, run on AsyncTask's background thread; its
     * result bitmap stays in the task until onResult hands it to the host or it is recycled.
     */
    class BeautyTask extends AsyncTask {
        private Bitmap result = null;
        private Float[] params = null;
        private boolean started = false;
        private int taskId = -1;

        public BeautyTask(float beautyLevel, float brightLevel, float offsetY) {
            params = new Float[3];
            params[0] = beautyLevel;
            params[1] = brightLevel;
            params[2] = offsetY;

            taskId = taskCounter++;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return process((Float[]) params);
        }

        /**
         * Returns a code: -1 for no source, a cancelled task or out of memory; 1 when the levels
         * count as minimal and the original should be shown; 0 when result holds a new render.
         */
        protected Integer process(Float... params) {
            started = true;
            if (null != originalBitmap && params.length == 3) {
                if (this.isCancelled()) {
                    return -1;
                }
                // 参数均为最小值时直接使用原图
                if (params[0] < 0.001 && params[1] < 0.001 && params[2] < -29.999) {
                    return 1;
                }
                BeautyFilter beautyFilter = null;
                try {
                    beautyFilter = new BeautyFilter(SolsatorSdk.appContext);
                    beautyFilter.setLevels(params[0], params[1], params[2]);
                    result = FilterRenderer.render(beautyFilter, originalBitmap);
                } catch (OutOfMemoryError e) {
                    result = null;
                    System.gc();
                    return -1;
                } finally {
                    // The filter is released whether rendering succeeded or failed.
                    if (null != beautyFilter) {
                        beautyFilter.release();
                    }
                }
                return 0;
            }
            return -1;
        }

        public void start() {
            // start() is called from both submit and onTaskFinished; the flag stops a second
            // execute, which AsyncTask would reject with an exception.
            if (!isStarted()) {
                started = true;
                this.execute(params);
            }
        }

        @Override
        protected void onCancelled(Object o) {
            cleanup((Integer) o);
        }

        protected void cleanup(Integer o) {
            recycleResult();
            sendResult();
        }

        public boolean isStarted() {
            return started;
        }

        private void sendResult() {
            Message msg = new Message();
            msg.what = 153;
            msg.arg1 = taskId;
            handler.sendMessage(msg);
        }

        private void recycleResult() {
            // Never recycles originalBitmap, and clears the field only when it actually recycled.
            if (null != result && !result.isRecycled() && !result.equals(originalBitmap)) {
                result.recycle();
                result = null;
            }
        }

        public int getTaskId() {
            return taskId;
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((Integer) o);
        }

        protected void onResult(Integer o) {
            // Acts only when there is a render (code 0) or the original should be shown (code 1);
            // a task cancelled after it finished discards its render instead of showing it.
            if (null != result || 1 == o) {
                if (!isCancelled()) {
                    switch (o) {
                        case 0:
                            // The new render is shown before the previous one is recycled, and the
                            // previous one is kept if the host now returns it from getBitmap().
                            host.showBitmap(result);
                            recycleIfUnused(previousBitmap);
                            previousBitmap = result;
                            break;
                        case 1: {
                            host.showBitmap(originalBitmap);
                            recycleResult();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    recycleResult();
                }
            }
            // Posted on every path, so the queue removes this task and starts the next one.
            sendResult();
        }
    }

    public void findViews() {
        panel = (EditFuncLayout) activity.findViewById(R.id.edit_func_mode0);
    }

    /**
     * Must run before apply() or any render: it resets the sliders, captures originalBitmap and
     * submits a first render at the defaults.
     */
    public void enter() {
        // 初始化参数
        strength = 23;
        white = 36;
        skin = 28;
        panel.setSeekBarMax(100);
        panel.setSeekBarProgress(strength);
        // Three items, matching the three slider positions handled in the listeners.
        panel.setupAdjustWithTracking(3, adjustListener, null, actionListener);
        host.setTitleBarVisible(false);
        host.hideBottomMenu();
        // Must be read after host.hideBottomMenu(), because renders use this bitmap as their source.
        originalBitmap = host.getBitmap();
        // 初始化效果
        applyAdjust(strength, white, skin);
    }

    public void restoreOriginal() {
        host.showBitmap(originalBitmap);
        finishEdit();
    }

    public void apply() {
        // All sliders at 0 commit the untouched original instead of a beauty edit.
        if (0 == skin && 0 == strength && 0 == white) {
            restoreOriginal();
        } else {
            // Uses the same conversions as the previews, so the defaults commit as 0.23, 0.36 and
            // -22.0.
            host.addBeautyEdit(
                    percentToFloat(strength),
                    percentToFloat(white),
                    toOffset(skin));
            finishEdit();
        }
    }

    private void finishEdit() {
        panel.hideLayout();
        host.setTitleBarVisible(true);
        host.showBottomMenu();
        host.restoreTitle();
    }

    /**
     * recycleIfUnused reads host, so both bitmaps are handled before host is cleared.
     */
    public void release() {
        taskQueue.cancelAll();
        recycleIfUnused(previousBitmap);
        previousBitmap = null;
        recycleIfUnused(originalBitmap);
        originalBitmap = null;
        activity = null;
        host = null;
    }
}
