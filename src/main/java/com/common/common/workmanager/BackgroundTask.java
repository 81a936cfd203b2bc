/*
 * Wraps a subclass's execute() so that each run is timed in wall-clock milliseconds and passed to
 * TaskScheduler.onTaskDone, even when execute() throws; the exception still propagates afterwards.
 */
package com.common.common.workmanager;

/**
 * A named piece of work that TaskScheduler runs on its executor.
 */
public abstract class BackgroundTask implements Runnable {
    private final String name;

    public BackgroundTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void execute();

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        try {
            execute();
        } finally {
            TaskScheduler.onTaskDone(this, System.currentTimeMillis() - start);
        }
    }
}
