/*
 * Starts a building download for a registered client. It reads the Building parcel under
 * "building", takes only its id, and asks the building service to download that id for the reply
 * messenger with no completion callback.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.library.model.Building;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.localization.BuildingService;

/**
 * Set new building
 */
public class SetBuilding extends Command {

	private final BuildingService maps;

	/**
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param maps
	 *            the map manager
	 */
	public SetBuilding(Message message, Worker worker, BuildingService maps) {
		super(message, worker);
		this.maps = maps;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		Bundle extras = message.getData();
		// The class loader must be set before getParcelable so that the Building class can be
		// found while unmarshalling.
		extras.setClassLoader(Building.class.getClassLoader());
		ClientSession session = worker.getClientFromMessage(message);
		if (session != null) {
			Building building = extras.getParcelable("building");
			long id = building.getId();

			maps.downloadBuilding(replyTo, id, null);
		}
		return null;
	}
}
