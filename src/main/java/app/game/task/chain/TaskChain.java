package app.game.task.chain;

import com.common.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the start-up steps one after the other: each step starts when the one before it has
 * finished, and the chain's own callback is told when the last one has.
 */
public class TaskChain {
    private static final String TAG = "GameTask-TaskChain";

    private final List<Interceptor> interceptors = new ArrayList<>();

    public TaskChain addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public void start(Interceptor.Callback onComplete) {
        proceed(0, onComplete);
    }

    private void proceed(final int index, final Interceptor.Callback onComplete) {
        if (index >= interceptors.size()) {
            LogUtil.log(TAG, "all tasks finished");
            onComplete.onFinish();
            return;
        }
        final Interceptor interceptor = interceptors.get(index);
        LogUtil.log(TAG, "task start: " + interceptor.getClass().getSimpleName());
        interceptor.intercept(new Interceptor.Callback() {
            @Override
            public void onFinish() {
                proceed(index + 1, onComplete);
            }
        });
    }
}
