/*
 * Stops the localization task and clears the files directory, then replies
 * RESET_TO_FACTORY_DEFAULT to the sender. Any Throwable from either step is wrapped in an
 * IndoorsException carrying its message and sent to the sender as an error instead of the reply.
 */
package com.norlavik.service.command;

import android.os.Message;

import com.norlavik.core.FileUtils;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.ServiceMessenger;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;
import com.norlavik.service.localization.LocalizationTask;

public class ResetToFactoryDefault extends Command {

	private final LocalizationTask snapper;

	public ResetToFactoryDefault(Message message, Worker worker,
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
		try {
			snapper.stop();
			FileUtils.clearFilesDir();

			Message.obtain(null,
					WorkerMessage.RESET_TO_FACTORY_DEFAULT.ordinal());

		} catch (Throwable e) {
			worker.sendError(replyTo, new IndoorsException(e.getMessage()));
			return null;
		}
		ServiceMessenger.sendReply(replyTo,
				WorkerMessage.RESET_TO_FACTORY_DEFAULT, null);
		return null;
	}

}
