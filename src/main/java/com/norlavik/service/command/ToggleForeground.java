/*
 * Switches the worker into or out of foreground mode depending on the "flag" boolean. When the
 * flag is set, it builds a notification from "title" and "text" and passes it with id 1990 to
 * worker.startForeground. That notification is built around the class named by "class_name" when
 * that name is non-empty, and is otherwise a ticker notification from the text alone. When the
 * flag is clear, it calls worker.stopForeground(true).
 */
package com.norlavik.service.command;

import android.app.Notification;
import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.localization.NotificationFactory;
import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toggle foreground service
 */
public class ToggleForeground extends Command {

	private static final Logger log = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 */
	public ToggleForeground(Message message, Worker worker) {
		super(message, worker);
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		if (message.getData().getBoolean("flag")) {
			String text = message.getData().getString("text");
			String title = message.getData().getString("title");
			String clazz = message.getData().getString("class_name");
			Notification notification = null;
			if (!Strings.isNullOrEmpty(clazz)) {
				Class<?> notificationActivity;
				try {
					// A name that cannot be loaded is logged and rethrown as a RuntimeException,
					// so foreground mode is not entered.
					notificationActivity = Class.forName(clazz);
				} catch (ClassNotFoundException e) {
					log.error("class not found", e);
					throw new RuntimeException(e);
				}
				notification = NotificationFactory.createNotification(
						worker.getApplicationContext(), notificationActivity,
						title, text);

			} else {
				notification = NotificationFactory.createTickerNotification(text);
			}

			worker.startForeground(1990, notification);
		} else {
			worker.stopForeground(true);
		}
		return null;
	}
}
