/*
 * Answers a registered client's debug-info request by sending a CLIENT_GET_DEBUGINFO message
 * straight to the reply messenger, with a DebugInfo parcel under "debugInfo". The DebugInfo holds
 * a "radioProvider" entry with the positioning provider's description when the locator manager has
 * one, and is sent without it otherwise.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norlavik.bluetooth.AndroidRadioProvider;
import com.norlavik.library.model.DebugInfo;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;
import com.norlavik.service.localization.LocatorManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendDebugInfo extends Command {

	private static final Logger log = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());
	private final LocatorManager debugger;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 * @param debugger
	 *            the debug manager
	 */
	public SendDebugInfo(Message message, Worker worker, LocatorManager debugger) {
		super(message, worker);
		this.debugger = debugger;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		ClientSession session = worker.getClientFromMessage(message);
		// Unknown clients get no reply at all.
		if (session != null) {
			DebugInfo debug = new DebugInfo();
			AndroidRadioProvider radioProvider = debugger.getPositioning();
			// Skipping the null case keeps describe() from being called on a missing provider.
			if (radioProvider != null) {
				debug.addData("radioProvider", radioProvider.describe());
			}
			Bundle data = new Bundle();
			data.putParcelable("debugInfo", debug);
			Message reply = Message.obtain(null,
					WorkerMessage.CLIENT_GET_DEBUGINFO.ordinal());
			reply.setData(data);
			try {
				// A failed send is only logged; the client is neither retried nor told.
				replyTo.send(reply);
			} catch (RemoteException e) {
				log.error("could not send debuginfo", e);
			}
		}
		return null;
	}
}
