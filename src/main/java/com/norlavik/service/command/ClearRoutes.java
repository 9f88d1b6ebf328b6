/*
 * Command that, when executed, calls stopSensors on the localization task it was built with; the
 * message and worker only go to the base class, and the message content is not read.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocalizationTask;

public class ClearRoutes extends Command {

	private final LocalizationTask snapper;

	/**
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param snapper
	 *            the snapper
	 */
	public ClearRoutes(Message message, Worker worker, LocalizationTask snapper) {
		super(message, worker);
		this.snapper = snapper;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		snapper.stopSensors();
		return null;
	}

}
