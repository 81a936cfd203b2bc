/*
 * Notifies a ViewCallback that it is ready, as a deferred task. execute calls
 * target.notifyReady(), run hands the task to SafeRunner, and onError passes failures to
 * ErrorHandler along with this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.rendering.internal.ViewCallback;
import io.bidmachine.util.SafeRunner;

public final class ViewCallbackTask implements RenderTask {

    public final ViewCallback target;

    public ViewCallbackTask(ViewCallback target) {
        this.target = target;
    }

    @Override
    public void onError(Throwable t) {
        ErrorHandler.handle(this, t);
    }

    @Override
    public final void execute() {
        target.notifyReady();
    }

    @Override
    public void run() {
        SafeRunner.run(this);
    }

}
