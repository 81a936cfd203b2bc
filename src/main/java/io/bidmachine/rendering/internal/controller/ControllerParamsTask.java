/*
 * Applies RenderParams later instead of when the task is built. The constructor only stores a
 * ControllerTasks owner and the params, and execute passes both to the static
 * ControllerTasks.params method. run hands the task to SafeRunner, and onError reports failures to
 * ErrorHandler.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.rendering.model.RenderParams;
import io.bidmachine.util.SafeRunner;

public final class ControllerParamsTask implements RenderTask {

    public final ControllerTasks owner;
    public final RenderParams params;

    public ControllerParamsTask(ControllerTasks owner, RenderParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onError(Throwable t) {
        ErrorHandler.handle(this, t);
    }

    @Override
    public final void execute() {
        ControllerTasks.params(owner, params);
    }

    @Override
    public void run() {
        SafeRunner.run(this);
    }

}
