package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.ClientNotifier;
import com.norlavik.service.Worker;

/**
 * Releases the building held by the locator; the message payload and sender are not used.
 */
public class ShutdownLocator extends Command {

	ClientNotifier locator;

	/**
	 * 
	 * Constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 * @param locator
	 *            the locator
	 */
	public ShutdownLocator(Message message, Worker worker,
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
		locator.releaseBuilding();
		return null;
	}

}
