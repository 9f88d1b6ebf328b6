/*
 * Removes the client identified by the message's reply messenger from the worker and logs the
 * removed session at debug level. When no client with that messenger is registered, it logs a
 * warning instead.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveClient extends Command {

	private static final Logger log = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());

	/**
	 * Default constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 */
	public RemoveClient(Message message, Worker worker) {
		super(message, worker);
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		// hasClient is checked first, so removeClient is only called with a session found for this
		// messenger.
		if (worker.hasClient(replyTo)) {
			ClientSession session = worker.getClient(replyTo);
			worker.removeClient(session);
			log.debug("client removed " + session);
		} else {
			log.warn("cant remove client, unkown: " + replyTo);
		}
		return null;
	}
}
