/*
 * Destroys one RenderView as a deferred task. execute calls destroy() on the view directly, run
 * hands the task to SafeRunner, and onError passes any reported failure to ErrorHandler along with
 * this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.rendering.internal.RenderView;
import io.bidmachine.util.SafeRunner;

public final class ViewDestroyTask implements RenderTask {

    public final RenderView target;

    public ViewDestroyTask(RenderView target) {
        this.target = target;
    }

    @Override
    public void onError(Throwable t) {
        ErrorHandler.handle(this, t);
    }

    @Override
    public final void execute() {
        target.destroy();
    }

    @Override
    public void run() {
        SafeRunner.run(this);
    }

}
