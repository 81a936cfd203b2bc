/*
 * Checks that MainThreadRunner.runOnMainThread runs a BackgroundTask on the main looper's thread.
 * A call made on that thread runs the task before it returns. A call made from another thread runs
 * the task only once the main looper is idled. Each task from task() appends its thread to ranOn,
 * so the list's size counts runs and its entries show where each task ran.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.common.workmanager.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainThreadRunnerTest {

    /**
     * Shared by every task this instance builds; it is filled on the main thread, and the worker
     * only queues a task and never writes to it.
     */
    private final List<Thread> ranOn = new ArrayList<>();

    private BackgroundTask task() {
        return new BackgroundTask("record") {
            @Override
            protected void execute() {
                ranOn.add(Thread.currentThread());
            }
        };
    }

    @Test
    public void tasksRunOnTheMainThread() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        // The test method runs on the main looper's thread, so this task must already have run
        // when the call returns, giving a size of 1.
        MainThreadRunner.runOnMainThread(task());
        assertEquals(1, ranOn.size());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Called off the main thread, so the task is queued on the main looper instead of
                // run here.
                MainThreadRunner.runOnMainThread(task());
            }
        });
        worker.start();
        worker.join(5000);
        // Still 1 after the worker ends, because the queued task waits until the main looper is
        // idled.
        assertEquals(1, ranOn.size());
        // Idling runs the task the worker queued, on the main thread, bringing the count to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ranOn.size());
        assertSame(main, ranOn.get(0));
        assertSame(main, ranOn.get(1));
    }
}
