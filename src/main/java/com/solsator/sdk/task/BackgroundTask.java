package com.solsator.sdk.task;

/**
 * A job for the shared background threads of TaskManager. Of the jobs waiting, the one of the
 * highest priority runs first, and jobs of equal priority in the order they were started.
 */
public class BackgroundTask implements Runnable, Comparable<BackgroundTask> {

    private final Runnable job;
    private final int priority;
    long sequence;
    volatile boolean cancelled;

    public BackgroundTask(Runnable job) {
        this(job, 0);
    }

    public BackgroundTask(Runnable job, int priority) {
        this.job = job;
        this.priority = priority;
    }

    public void start() {
        TaskManager.getInstance().execute(this);
    }

    public void execute() {
        start();
    }

    @Override
    public void run() {
        if (!cancelled) {
            job.run();
        }
    }

    @Override
    public int compareTo(BackgroundTask other) {
        if (priority != other.priority) {
            return priority > other.priority ? -1 : 1;
        }
        return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
    }
}
