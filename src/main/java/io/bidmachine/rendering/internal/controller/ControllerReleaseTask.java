/*
 * Releases one RenderTarget as a deferred task. execute goes through the static
 * ControllerOps.release helper rather than the target itself, run hands the task to SafeRunner,
 * and onError reports failures to ErrorHandler along with this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTarget;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.util.SafeRunner;

public final class ControllerReleaseTask implements RenderTask {

    public final RenderTarget target;

    public ControllerReleaseTask(RenderTarget target) {
        this.target = target;
    }

    @Override
    public void onError(Throwable t) {
        ErrorHandler.handle(this, t);
    }

    @Override
    public final void execute() {
        ControllerOps.release(target);
    }

    @Override
    public void run() {
        SafeRunner.run(this);
    }

}
