/*
 * Fills all THREADS shared threads with blocking tasks, queues tasks of mixed priority while no
 * thread is free, then releases one thread and records the order in which the queued tasks run.
 * The held latch proves every blocker has started before anything is queued, and done counts the
 * four tasks expected to run. Every hold is released at the end so no thread stays blocked past
 * the test.
 */
package com.solsator.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The shared background threads: waiting tasks run highest priority first, in start order among
 * equals, and a cancelled task never runs.
 */
public class TaskManagerTest {

    private static final int THREADS = 4;

    @Test
    public void waitingTasksRunByPriorityAndCancelledOnesNot() throws Exception {
        // Every thread is held, so the tasks below wait in the queue; then one thread is let go
        // and takes them one at a time.
        final CountDownLatch[] holds = new CountDownLatch[THREADS];
        final CountDownLatch held = new CountDownLatch(THREADS);
        for (int i = 0; i < THREADS; i++) {
            final CountDownLatch hold = holds[i] = new CountDownLatch(1);
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    held.countDown();
                    await(hold);
                }
            }, 100).start();
        }
        // Waiting here ensures all four blockers are running, so none of the recorded tasks can
        // start on an idle thread.
        assertTrue(held.await(5, TimeUnit.SECONDS));

        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        // The count is four, not five, because the cancelled task gets a null latch from record
        // and never counts down.
        final CountDownLatch done = new CountDownLatch(4);
        // Priority 9 would put this task first if it ran, so its absence from ran shows that
        // cancel took effect.
        BackgroundTask cancelled = record("cancelled", 9, ran, null);
        record("low", 0, ran, done).execute();
        cancelled.execute();
        // This one task uses start() while the others use execute(); both kinds still end up in
        // the order checked below.
        record("high", 5, ran, done).start();
        record("first mid", 1, ran, done).execute();
        record("second mid", 1, ran, done).execute();
        TaskManager.getInstance().cancel(cancelled);

        // Releasing only the first blocker leaves a single thread to drain the queue one task at a
        // time, which makes the order fixed.
        holds[0].countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (CountDownLatch hold : holds) {
            hold.countDown();
        }
        // Priority 5 first, then the two priority-1 tasks in the order they were queued, then
        // priority 0.
        assertEquals(Arrays.asList("high", "first mid", "second mid", "low"), ran);
    }

    private static BackgroundTask record(final String name, int priority, final List<String> ran,
                                         final CountDownLatch done) {
        return new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                ran.add(name);
                if (done != null) {
                    done.countDown();
                }
            }
        }, priority);
    }

    /**
     * Waits at most 10 seconds so a blocker cannot hang the test; on interrupt it sets the
     * thread's interrupt flag again instead of dropping it.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
