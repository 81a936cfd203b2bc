/*
 * Wraps VideoAdForm.pausePlayer for one form as a SafeTask: run hands the task to
 * TaskRunner.execute, execute passes the stored owner to pausePlayer, and onError forwards
 * failures to ErrorHandler.handle.
 */
package io.bidmachine.rendering.internal.adform.video;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.util.TaskRunner;

public final class VideoStopTask implements SafeTask {

	public final VideoAdForm owner;

	public VideoStopTask(@NonNull VideoAdForm owner) {
		this.owner = owner;
	}

	@Override
	public void onError(@NonNull Throwable throwable) {
		ErrorHandler.handle(this, throwable);
	}

	@Override
	public final void execute() {
		VideoAdForm.pausePlayer(owner);
	}

	@Override
	public void run() {
		TaskRunner.execute(this);
	}

}
