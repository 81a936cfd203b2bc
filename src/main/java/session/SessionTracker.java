/*
 * Keeps the foreground total in SharedPreferences under session_live_time_ms, so it lasts across
 * process restarts. onForeground restarts the once-a-minute loop on the main thread, and
 * onBackground stops it with a final tick. Each tick adds the milliseconds since the previous
 * tick, or since the start, to the stored total. Listeners hear only about ticks that raise the
 * total by at least one whole second.
 */
package session;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the time the app spends in the foreground. While in the foreground it ticks every
 * minute, and once more when the app leaves it, telling its listeners the total foreground
 * seconds of all sessions so far and the seconds since the previous tick.
 */
public class SessionTracker {
    private static final String TAG = "COM-SessionTracker";
    private static final String TOTAL_KEY = "session_live_time_ms";
    private static final long TICK_MS = 60 * 1000L;
    private static volatile SessionTracker instance;

    public interface TimeListener {
        void onTimeTick(Long totalSeconds, int interval);
    }

    /**
     * The handler uses the main looper, so ticks and listener calls happen on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TimeListener> listeners = new ArrayList<>();
    private long lastTickTime;
    private boolean running;
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
            // Reposting after each tick keeps the loop going until onBackground or onForeground
            // removes it.
            handler.postDelayed(this, TICK_MS);
        }
    };

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    public void registerTimeListener(TimeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onForeground() {
        // Removing first stops a repeated onForeground from running two loops; the reset of
        // lastTickTime also drops any time since the last tick that was not yet counted.
        handler.removeCallbacks(tickRunnable);
        running = true;
        lastTickTime = SystemClock.elapsedRealtime();
        handler.postDelayed(tickRunnable, TICK_MS);
        Logger.log(TAG, "session start");
    }

    public void onBackground() {
        // Without a running session there is nothing to count, and a repeated onBackground would
        // otherwise add time spent in the background.
        if (!running) {
            return;
        }
        handler.removeCallbacks(tickRunnable);
        tick();
        running = false;
        Logger.log(TAG, "session pause");
    }

    private void tick() {
        long now = SystemClock.elapsedRealtime();
        // The clamp at zero means the stored total can never go down.
        long elapsed = Math.max(0, now - lastTickTime);
        lastTickTime = now;
        long totalMs = SharedPreferencesUtil.getInstance().getLong(TOTAL_KEY, 0L);
        long newTotalMs = totalMs + elapsed;
        SharedPreferencesUtil.getInstance().setLong(TOTAL_KEY, newTotalMs);
        long totalSeconds = newTotalMs / 1000;
        // interval counts the whole seconds crossed, not elapsed/1000: with 59500 ms stored and
        // 1000 ms elapsed, the total goes from 59 to 60 s and interval is 1, and the 500 ms left
        // over stays in the stored milliseconds.
        int interval = (int) (totalSeconds - totalMs / 1000);
        if (interval <= 0) {
            return;
        }
        // Iterating over a copy lets a listener register another listener from inside its callback
        // without a ConcurrentModificationException.
        for (TimeListener listener : new ArrayList<>(listeners)) {
            listener.onTimeTick(totalSeconds, interval);
        }
    }
}
