/*
 * Wraps VideoAdForm.attachToContainer as a SafeTask, holding the form and the container view it is
 * attached to. run hands the task to TaskRunner.execute, execute makes the call with the stored
 * fields, and onError forwards any throwable to ErrorHandler.handle with this task as context.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.util.TaskRunner;

public final class VideoAttachTask implements SafeTask {

	public final VideoAdForm owner;
	public final ViewGroup container;

	public VideoAttachTask(@NonNull VideoAdForm owner, @NonNull ViewGroup container) {
		this.owner = owner;
		this.container = container;
	}

	@Override
	public void onError(@NonNull Throwable throwable) {
		ErrorHandler.handle(this, throwable);
	}

	@Override
	public final void execute() {
		VideoAdForm.attachToContainer(owner, container);
	}

	@Override
	public void run() {
		TaskRunner.execute(this);
	}

}
