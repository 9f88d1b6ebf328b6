/*
 * Sends a registered client every zone of the locator's current building, first those from
 * getZones and then those from getMapZones. They go in a "zones" list inside a
 * CLIENT_GET_DEBUG_ZONES message. Each internal model zone is wrapped in a new library Zone before
 * it goes into the bundle.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norlavik.library.model.Building;
import com.norlavik.model.Zone;
import com.norlavik.service.ClientNotifier;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;

import java.util.ArrayList;

public class SendDebugZones extends Command {

	private ClientNotifier locator;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 * @param locator
	 *            the locator
	 */
	public SendDebugZones(Message message, Worker worker,
			ClientNotifier locator) {
		super(message, worker);
		this.locator = locator;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		Bundle extras = message.getData();
		// Sets the bundle's class loader to the library model's loader so that parcelables in the
		// incoming data can be unmarshalled.
		extras.setClassLoader(Building.class.getClassLoader());
		ClientSession session = worker.getClientFromMessage(message);

		if (session != null) {
			ArrayList<com.norlavik.library.model.Zone> copy = new ArrayList<com.norlavik.library.model.Zone>();
			// A building must already be loaded on the locator, since getBuilding() is
			// dereferenced directly.
			for (Zone zone : locator.getBuilding().getZones()) {
				copy.add(new com.norlavik.library.model.Zone(zone));
			}
			for (Zone zone : locator.getBuilding().getMapZones()) {
				copy.add(new com.norlavik.library.model.Zone(zone));
			}
			Message m = Message.obtain(null,
					WorkerMessage.CLIENT_GET_DEBUG_ZONES.ordinal());
			Bundle data = new Bundle();
			m.setData(data);
			data.putParcelableArrayList("zones", copy);
			try {
				replyTo.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
