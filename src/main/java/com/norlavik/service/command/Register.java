/*
 * Registers the sending client with the worker, or only re-acknowledges a client already known by
 * its reply messenger. A new session is built from the "licenseKey", "user" and "password" strings
 * in the message, added to the worker and sent CLIENT_REGISTERED. Its key and credentials are also
 * passed to the locator manager before the worker loads asset maps for it.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.ClientNotifier;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;
import com.norlavik.service.localization.LocatorManager;

/**
 * Register a client
 */
public class Register extends Command {

	private final LocatorManager debugger;
	private final ClientNotifier locator;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 * @param debugger
	 *            the debugger
	 * @param locator
	 *            the locator
	 */
	public Register(Message message, Worker worker, LocatorManager debugger,
			ClientNotifier locator) {
		super(message, worker);
		this.locator = locator;
		this.debugger = debugger;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		// A repeat registration gets the same CLIENT_REGISTERED reply but keeps the existing
		// session and credentials.
		if (worker.hasClient(replyTo)) {
			worker.sendMessage(replyTo,
					WorkerMessage.CLIENT_REGISTERED.ordinal(), null);
		} else {
			String key = getDataString(message, "licenseKey");
			String user = getDataString(message, "user");
			String password = getDataString(message, "password");
			ClientSession session = new ClientSession(locator, replyTo, key,
					user, password, worker);
			worker.addClient(session);
			worker.sendMessage(session.messenger,
					WorkerMessage.CLIENT_REGISTERED.ordinal(), null);
			debugger.setApiKey(key);
			debugger.setCredentials(user, password);

			worker.loadAssetMaps(session);
		}
		return null;
	}

}
