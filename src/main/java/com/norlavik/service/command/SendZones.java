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
import java.util.List;

/**
 * Send zones
 */
public class SendZones extends Command {

	private final ClientNotifier locator;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param locator
	 *            the locator
	 */
	public SendZones(Message message, Worker worker, ClientNotifier locator) {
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
		extras.setClassLoader(Building.class.getClassLoader());
		ClientSession session = worker.getClientFromMessage(message);

		if (session != null) {
			// getBuilding() is used unguarded, so a building must be loaded before this runs.
			// The points of interest, the zones the client finds by name.
			List<Zone> zones = locator.getBuilding().getOtherZones();
			// Core zones are copied into the parcelable library Zone type.
			ArrayList<com.norlavik.library.model.Zone> copy = new ArrayList<com.norlavik.library.model.Zone>();
			for (Zone zone : zones) {
				copy.add(new com.norlavik.library.model.Zone(zone));
			}
			// The code is the enum ordinal; reordering WorkerMessage changes it.
			Message m = Message.obtain(null,
					WorkerMessage.CLIENT_GET_ZONES.ordinal());

			Bundle data = new Bundle();
			m.setData(data);
			data.putParcelableArrayList("zones", copy);

			// Send failures are only printed.
			try {
				replyTo.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
