package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.service.Worker;

import java.util.concurrent.Callable;

/**
 * An atomic action issued by a client
 */
public abstract class Command implements Callable {

	protected final Worker worker;
	protected final Messenger replyTo;
	protected final Message message;

	/**
	 * Default constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 */
	public Command(Message message, Worker worker) {
		super();
		this.worker = worker;
		this.message = message;
		// Captured once; replies and session lookups all key on this sender messenger.
		this.replyTo = message.replyTo;
	}

	@Override
	public Object call() {
		return execute();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getDataString(Message message, String key) {
		Bundle extras = message.getData();
		return extras.getString(key);
	}

	/**
	 * Executes the command
	 * 
	 * @return null in any case
	 */
	public abstract Void execute();
}
