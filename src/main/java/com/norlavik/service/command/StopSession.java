package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.BuildingService;

/**
 * Cancels the building service's current request; the message payload and sender are not used.
 */
public class StopSession extends Command {

	private BuildingService session;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param session
	 *            the session
	 */
	public StopSession(Message message, Worker worker,
			BuildingService session) {
		super(message, worker);
		this.session = session;

	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		session.cancelRequest();
		return null;
	}

}
