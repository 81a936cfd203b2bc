package app.game.task.chain;

/**
 * One step of the game's start-up task chain. A step calls {@link Callback#onFinish()} when it is
 * done, on every path, so the chain goes on to the next step.
 */
public interface Interceptor {
    void intercept(Callback callback);

    interface Callback {
        void onFinish();
    }
}
