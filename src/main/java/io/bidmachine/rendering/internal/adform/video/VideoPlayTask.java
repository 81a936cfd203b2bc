/*
 * Wraps VideoAdForm.destroyPlayer for one form as a SafeTask: run hands the task to
 * TaskRunner.execute, execute passes the stored owner to destroyPlayer, and onError forwards
 * failures to ErrorHandler.handle.
 */
package io.bidmachine.rendering.internal.adform.video;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.util.TaskRunner;

public final class VideoPlayTask implements SafeTask {

	public final VideoAdForm owner;

	public VideoPlayTask(@NonNull VideoAdForm owner) {
		this.owner = owner;
	}

	@Override
	public void onError(@NonNull Throwable throwable) {
		ErrorHandler.handle(this, throwable);
	}

	@Override
	public final void execute() {
		VideoAdForm.destroyPlayer(owner);
	}

	@Override
	public void run() {
		TaskRunner.execute(this);
	}

}
