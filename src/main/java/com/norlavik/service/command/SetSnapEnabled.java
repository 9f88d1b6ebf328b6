/*
 * Command that puts the localization task into evaluation mode by calling setEvaluationMode(true);
 * the message content is not read, so this command never turns the mode off.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocalizationTask;

public class SetSnapEnabled extends Command {

	private final LocalizationTask snapper;

	public SetSnapEnabled(Message message, Worker worker,
			LocalizationTask snapper) {
		super(message, worker);
		this.snapper = snapper;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		snapper.setEvaluationMode(true);
		return null;
	}

}
