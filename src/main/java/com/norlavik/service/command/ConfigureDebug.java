package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.DebugStreamController;

/**
 * Configures debug mode
 */
public class ConfigureDebug extends Command {
	/**
	 * Receives the whole message; the controller reads the debug settings from it.
	 */
	private final DebugStreamController debugger;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param debugger
	 *            the debugger
	 */
	public ConfigureDebug(Message message, Worker worker,
			DebugStreamController debugger) {
		super(message, worker);
		this.debugger = debugger;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		// Runs for any sender; no session lookup is made here.
		debugger.handleCommand(message);
		return null;
	}

}
