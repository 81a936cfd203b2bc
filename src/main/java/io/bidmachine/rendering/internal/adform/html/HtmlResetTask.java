/*
 * Wraps HtmlAdHost.reset for one host as a SafeTask: run hands the task to TaskRunner.execute,
 * execute passes the stored owner to reset, and onError forwards failures to ErrorHandler.handle.
 */
package io.bidmachine.rendering.internal.adform.html;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.util.TaskRunner;

public final class HtmlResetTask implements SafeTask {

	public final HtmlAdHost owner;

	public HtmlResetTask(@NonNull HtmlAdHost owner) {
		this.owner = owner;
	}

	@Override
	public void onError(@NonNull Throwable throwable) {
		ErrorHandler.handle(this, throwable);
	}

	@Override
	public final void execute() {
		HtmlAdHost.reset(owner);
	}

	@Override
	public void run() {
		TaskRunner.execute(this);
	}

}
