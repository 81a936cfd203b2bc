/*
 * Hides one RenderTarget as a deferred task. execute goes through the static ControllerOps.hide
 * helper instead of calling a method on the target, run hands the task to SafeRunner, and onError
 * reports failures to ErrorHandler.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTarget;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.util.SafeRunner;

public final class ControllerHideTask implements RenderTask {

    public final RenderTarget target;

    public ControllerHideTask(RenderTarget target) {
        this.target = target;
    }

    @Override
    public void onError(Throwable t) {
        ErrorHandler.handle(this, t);
    }

    @Override
    public final void execute() {
        ControllerOps.hide(target);
    }

    @Override
    public void run() {
        SafeRunner.run(this);
    }

}
