package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.localization.BuildingService;

/**
 * Requests the imported buildings for a client
 */
public class UnregisterClient extends Command {

	private final BuildingService maps;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param maps
	 *            the map manager
	 */
	public UnregisterClient(Message message, Worker worker,
			BuildingService maps) {
		super(message, worker);
		this.maps = maps;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		// Known senders only; the building service is asked for imported buildings on behalf of
		// replyTo. No session is removed here.
		ClientSession session = worker.getClientFromMessage(message);
		if (session != null) {
			maps.requestImportedBuildings(replyTo);
		}
		return null;
	}

}
