/*
 * Runs a config fetch task again and again on its own HandlerThread, driven by message codes 1
 * (run now), 2 (a run failed) and 3 (a run succeeded). start() posts code 1, and executeTask then
 * runs the supplier on the handler thread. It posts 3 on success, or a delayed 2 after a failed
 * result or a timeout, interruption or execution error. Code 2 counts failures and retries at once
 * until MAX_TRY_COUNT is reached, then waits 30 minutes; code 3 resets the count and schedules the
 * next run 30 minutes later. Any other exception stops the schedule until start() is called again.
 */
package app.onlineconfig;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

class ConfigTaskScheduler {

    /** 失败重试次数 */
    private static final int MAX_TRY_COUNT = 10;
    private final HandlerThread thread;
    private final ResultSupplier task;
    private int failureCount = 0;
    /**
     * handleMessage ignores every message that arrives while this is false.
     */
    private boolean running = false;
    /**
     * True only while executeTask is running the supplier on the handler thread; refresh reads it
     * to avoid restarting mid-fetch unless forced.
     */
    private boolean executing = false;

    private Handler handler;

    private ScheduleListener listener;

    public ConfigTaskScheduler(ResultSupplier supplier) {
        task = supplier;

        thread = new HandlerThread("OCTaskScheduler");
        thread.start();
        handler = new SchedulerHandler(thread.getLooper());
    }

    public interface ResultSupplier {
        ConfigResult run() throws Exception;
    }

    public interface ScheduleListener {
        void onSuccess(ConfigResult result);
        void onRetry(int runCount);
        void onMaxRetry();
        void onStart();
    }

    public boolean isExecuting() {
        return executing;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setListener(ScheduleListener listener) {
        this.listener = listener;
    }

    /**
     * 停止定时同步任务
     */
    public void stop() {
        running = false;
        // Passing null removes every pending run and failure message, including the 30-minute and
        // 5-second delayed ones.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 开始定时同步任务
     */
    public void start() {
        // A second start() while running does nothing, so it neither resets the failure count nor
        // queues a second run.
        if (running) return;
        running = true;
        failureCount = 0;
        if (listener != null) {
            // onStart runs on the caller's thread, not on the handler thread.
            listener.onStart();
        }
        handler.sendEmptyMessage(1);
    }

    private class SchedulerHandler extends Handler {
        public SchedulerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) return;

            switch (msg.what) {
                case 1: {
                    // 开始执行同步任务
                    executeTask();
                    break;
                }
                case 2: {
                    // 本次执行失败
                    failureCount++;

                    //已重试MAX_TRY_COUNT次内都同步错误
                    if (failureCount >= MAX_TRY_COUNT) {
                        if (listener != null) {
                            listener.onMaxRetry();
                            failureCount = 0;
                            removeMessages(1);
                            sendEmptyMessageDelayed(1, 30 * 60 * 1000L);
                        }
                    } else {
                        // Below the limit the retry runs at once inside this message, because the
                        // 5-second delay was already spent before code 2 arrived.
                        if (listener != null) {
                            listener.onRetry(failureCount);
                        }
                        //重试
                        executeTask();
                    }
                    break;
                }
                case 3: {
                    // 本次执行成功
                    if (listener != null) {
                        ConfigResult result = null;
                        if (msg.obj instanceof ConfigResult)
                            result = (ConfigResult) msg.obj;
                        // onSuccess is called before failureCount is reset, so the listener sees
                        // how many failures came before this success, for example 2 after two
                        // failed attempts.
                        listener.onSuccess(result);
                    }
                    failureCount = 0;

                    // Removing pending code 1 messages first keeps a single scheduled run in the
                    // queue.
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 30 * 60 * 1000L);
                    break;
                }
            }
        }

        private void executeTask() {
            try {
                //开始同步
                executing = true;

                // Runs on the handler thread, so a blocking supplier holds back every other
                // message of this scheduler.
                ConfigResult result = task.run(); //执行同步操作，错误时抛出异常

                if (result.success) {
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 3;
                    sendMessage(msg);
                } else {
                    //如果本次执行失败，则延时5秒执行
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 5000);
                }

            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                handleError(e);
            } catch (Exception e) {
                OcLog.log(e.getMessage() + "");
                stop();
            } finally {
                executing = false;
            }
        }

        private void handleError(Exception e) {
            //同步失败
            removeMessages(2);
            OcLog.log(e.getMessage() + "");
            sendEmptyMessageDelayed(2, 5000);
        }

    }
}
