/*
 * Reads the double under "SNAPPING_THRESHOLD" and passes it to
 * setPredefinedRouteSnappingThreshold, unlike the long threshold in SetSnapThreshold; a missing
 * key yields 0.0 from Bundle.getDouble, and that value is set.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocalizationTask;

public class SetSnappingThreshold extends Command {

	private final LocalizationTask snapper;

	public SetSnappingThreshold(Message message, Worker worker,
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
		double threshold = data.getDouble("SNAPPING_THRESHOLD");
		snapper.setPredefinedRouteSnappingThreshold(threshold);
		return null;
	}

}
