/*
 * Wraps a call to HtmlAdHost.attach as a SafeTask, holding the host and the container view to
 * attach it to. run hands the task to TaskRunner.execute, execute does the attach with the stored
 * fields, and onError forwards any throwable to ErrorHandler.handle with this task as context.
 */
package io.bidmachine.rendering.internal.adform.html;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.util.TaskRunner;

public final class HtmlAttachTask implements SafeTask {

	public final HtmlAdHost owner;
	public final ViewGroup container;

	public HtmlAttachTask(@NonNull HtmlAdHost owner, @NonNull ViewGroup container) {
		this.owner = owner;
		this.container = container;
	}

	@Override
	public void onError(@NonNull Throwable throwable) {
		ErrorHandler.handle(this, throwable);
	}

	@Override
	public final void execute() {
		HtmlAdHost.attach(owner, container);
	}

	@Override
	public void run() {
		TaskRunner.execute(this);
	}

}
