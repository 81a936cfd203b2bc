package com.common.common.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import monitor.ThreadInfoCallback;

import org.junit.Test;

public class TaskSchedulerTest {

    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<HashMap<String, Object>> infos = new CopyOnWriteArrayList<>();

    private void init(boolean debug, String reportRate) {
        TaskScheduler.init(debug, reportRate, new ThreadInfoCallback() {
            @Override
            public void onThreadInfo(HashMap<String, Object> params) {
                infos.add(params);
            }

            @Override
            public void onLog(String tag, String msg) {
                logs.add(msg);
            }
        });
    }

    private Thread runTask(String name) throws Exception {
        AtomicReference<Thread> ran = new AtomicReference<>();
        TaskScheduler.submit(new BackgroundTask(name) {
            @Override
            protected void execute() {
                ran.set(Thread.currentThread());
            }
        }).get(5, TimeUnit.SECONDS);
        return ran.get();
    }

    @Test
    public void submittedTaskRunsOnWorkerThreadAndIsLoggedInDebug() throws Exception {
        init(true, "0");

        Thread worker = runTask("probe");

        assertNotSame(Thread.currentThread(), worker);
        assertTrue(worker.getName(), worker.getName().startsWith("COM-Work"));
        assertEquals(1, logs.size());
        assertTrue(logs.get(0), logs.get(0).startsWith("task probe done in "));
        assertTrue("report rate 0 reports nothing", infos.isEmpty());
    }

    @Test
    public void fullReportRateReportsEveryTaskOutsideDebug() throws Exception {
        init(false, "100");

        runTask("a");
        runTask("b");

        assertTrue("no debug log outside debug", logs.isEmpty());
        assertEquals(2, infos.size());
        assertEquals("a", infos.get(0).get("task"));
        assertEquals("b", infos.get(1).get("task"));
    }
}
