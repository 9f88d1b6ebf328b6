/*
 * Reads the boolean "disable" entry from the command message's data bundle and passes it to the
 * building service's force-refresh setter. call only delegates to execute, which returns null.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.BuildingService;

public class RoutingDisableTask extends Command {

	private final BuildingService toggle;

	public RoutingDisableTask(Message message, Worker worker, BuildingService toggle) {
		super(message, worker);
		this.toggle = toggle;
	}

	@Override
	public Void execute() {
		boolean disabled = message.getData().getBoolean("disable");
		toggle.setForceRefresh(disabled);
		return null;
	}

	@Override
	public Object call() {
		return this.execute();
	}
}
