/*
 * Reads the long under "ENABLE_ROUTE_SNAP_THRESHOLD" and passes it to setRouteSnappingThreshold on
 * the localization task; Bundle.getLong yields 0 when the key is absent, so a message without it
 * sets a threshold of 0.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocalizationTask;

public class SetSnapThreshold extends Command {

	private final LocalizationTask snapper;

	public SetSnapThreshold(Message message, Worker worker,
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
		Bundle data = message.getData();
		long threshold = data.getLong("ENABLE_ROUTE_SNAP_THRESHOLD");
		snapper.setRouteSnappingThreshold(threshold);
		return null;
	}

}
