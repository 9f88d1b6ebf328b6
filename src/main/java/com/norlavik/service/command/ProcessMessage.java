package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.ListenerRegistry;

/**
 * Registers the listener described by the message
 */
public class ProcessMessage extends Command {

	/**
	 * Receives the whole message; the registry reads the listener to register from it.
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
	public ProcessMessage(Message message, Worker worker,
			ListenerRegistry router) {
		super(message, worker);
		this.router = router;

	}

	@Override
	public Void execute() {
		// Runs for any sender; no session lookup is made here.
		router.registerListener(message);
		return null;
	}

}
