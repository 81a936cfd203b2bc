/*
 * Dismisses one PrivacySheetController as a deferred task. execute calls dismiss() on the stored
 * target, run hands the task to SafeRunner, and onError passes failures to ErrorHandler along with
 * this task.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.RenderTask;
import io.bidmachine.util.SafeRunner;

public final class ControllerFinishTask implements RenderTask {

    /**
     * The controller to dismiss, fixed when the task is built.
     */
    public final PrivacySheetController target;

    public ControllerFinishTask(PrivacySheetController target) {
        this.target = target;
    }

    @Override
    public void onError(Throwable t) {
        ErrorHandler.handle(this, t);
    }

    @Override
    public final void execute() {
        target.dismiss();
    }

    @Override
    public void run() {
        SafeRunner.run(this);
    }

}
