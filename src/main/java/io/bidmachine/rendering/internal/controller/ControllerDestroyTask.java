/*
 * Destroys one RenderTarget as a deferred task. execute calls target.destroy() directly, run hands
 * the whole task to SafeRunner, and onError passes any reported failure to ErrorHandler along with
 * this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTarget;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.util.SafeRunner;

public final class ControllerDestroyTask implements RenderTask {

    public final RenderTarget target;

    public ControllerDestroyTask(RenderTarget target) {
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
