/*
 * Wraps VideoAdForm.setPlayerVisibility as a SafeTask holding a form and an Integer value. run
 * hands the task to TaskRunner.execute, execute passes both fields unchanged, with no null check
 * on value, and onError forwards failures to ErrorHandler.handle.
 */
package io.bidmachine.rendering.internal.adform.video;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.util.TaskRunner;

public final class VideoVolumeTask implements SafeTask {

	public final VideoAdForm owner;
	public final Integer value;

	public VideoVolumeTask(@NonNull VideoAdForm owner, Integer value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void onError(@NonNull Throwable throwable) {
		ErrorHandler.handle(this, throwable);
	}

	@Override
	public final void execute() {
		VideoAdForm.setPlayerVisibility(owner, value);
	}

	@Override
	public void run() {
		TaskRunner.execute(this);
	}

}
