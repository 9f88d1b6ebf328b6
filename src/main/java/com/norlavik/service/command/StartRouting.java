/*
 * Command that, when executed, calls enablePredefinedRouteSnapping on its localization task; the
 * message content is not read, and ResetSnapping calls the matching disable method.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocalizationTask;

public class StartRouting extends Command {

	private final LocalizationTask snapper;

	public StartRouting(Message message, Worker worker, LocalizationTask snapper) {
		super(message, worker);
		this.snapper = snapper;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		snapper.enablePredefinedRouteSnapping();
		return null;
	}

}
