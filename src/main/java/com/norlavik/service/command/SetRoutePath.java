/*
 * Passes the serializable list stored under "ENABLE_ROUTE_SNAP_ROUTING_PATH" to the localization
 * task's enableRouteSnapping. The list is cast to a raw ArrayList without checking its element
 * type, and a missing key passes null.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocalizationTask;

import java.util.ArrayList;

public class SetRoutePath extends Command {

	private final LocalizationTask snapper;

	public SetRoutePath(Message message, Worker worker,
			LocalizationTask snapper) {
		super(message, worker);
		this.snapper = snapper;
	}

	@Override
	public Object call() {
		return execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Void execute() {
		Bundle data = message.getData();
		ArrayList path = (ArrayList) data
				.getSerializable("ENABLE_ROUTE_SNAP_ROUTING_PATH");

		snapper.enableRouteSnapping(path);
		return null;
	}

}
