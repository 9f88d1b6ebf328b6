/*
 * Command that, when executed, calls disableRouteSnapping on its localization task without reading
 * the message; it is the disable counterpart to the enableRouteSnapping call in SetRoutePath.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocalizationTask;

public class StopRouteSnapping extends Command {

	private final LocalizationTask snapper;

	public StopRouteSnapping(Message message, Worker worker,
			LocalizationTask snapper) {
		super(message, worker);
		this.snapper = snapper;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		snapper.disableRouteSnapping();
		return null;
	}

}
