package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;

/**
 * Does nothing
 */
public class NoOpCommand extends Command {

	/**
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 */
	public NoOpCommand(Message message, Worker worker) {
		super(message, worker);
	}

	@Override
	public Object call() {
		return execute();
	}

	/**
	 * Returns null like every command, with no reply to the sender.
	 */
	@Override
	public Void execute() {
		return null;
	}

}
