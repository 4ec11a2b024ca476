package com.solsator.sdk.task;

import com.solsator.sdk.util.NamedThreadFactory;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The background threads that run BackgroundTasks, highest priority first.
 */
public class TaskManager {

    private static final int THREADS = 4;
    private static TaskManager instance;

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor;

    private TaskManager() {
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory("task-"));
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    void execute(BackgroundTask task) {
        task.sequence = sequence.incrementAndGet();
        executor.execute(task);
    }

    /**
     * Takes the task out of the queue if it has not started; a running task runs to its end.
     */
    public void remove(BackgroundTask task) {
        executor.remove(task);
    }

    /**
     * As remove, and the task does nothing if it is started again.
     */
    public void cancel(BackgroundTask task) {
        task.cancelled = true;
        executor.remove(task);
    }
}
