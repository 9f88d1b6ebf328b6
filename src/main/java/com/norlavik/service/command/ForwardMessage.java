package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.ListenerRegistry;

/**
 * Unregisters the listener described by the message
 */
public class ForwardMessage extends Command {

	/**
	 * Receives the whole message; the registry reads what to unregister from it.
	 */
	ListenerRegistry router;

	@Override
	public Object call() {
		return execute();
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param router
	 *            the router
	 */
	public ForwardMessage(Message message, Worker worker,
			ListenerRegistry router) {
		super(message, worker);
		this.router = router;

	}

	@Override
	public Void execute() {
		// Runs for any sender; no session lookup is made here.
		router.unregisterListener(message);
		return null;
	}

}
