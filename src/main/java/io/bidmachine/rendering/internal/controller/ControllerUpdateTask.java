/*
 * Updates a ViewGroupHost later instead of when the task is built. The task keeps a
 * ControllerTasks owner and the host, and execute passes both to the static ControllerTasks.update
 * method. run hands the task to SafeRunner, and onError reports failures to ErrorHandler.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.util.SafeRunner;

public final class ControllerUpdateTask implements RenderTask {

    public final ControllerTasks owner;
    public final ViewGroupHost controller;

    public ControllerUpdateTask(ControllerTasks owner, ViewGroupHost controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void onError(Throwable t) {
        ErrorHandler.handle(this, t);
    }

    @Override
    public final void execute() {
        ControllerTasks.update(owner, controller);
    }

    @Override
    public void run() {
        SafeRunner.run(this);
    }

}
