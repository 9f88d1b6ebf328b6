/*
 * Turns start and stop commands from a client Message into adding or removing a listener on the
 * DebugStream singleton, forwarding each key-value pair it reports to the client's replyTo
 * Messenger. The streaming flag and the stored listener are the only state: start requires the
 * flag off and stop requires it on. Each command answers with a SERVICE_CONTROL_DEBUG_STREAM reply
 * naming the command, or with an error carrying the exception message.
 */
package com.norlavik.service.localization;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.locator.DebugStream;
import com.norlavik.locator.IDebugStreamListener;
import com.norlavik.service.ServiceMessenger;
import com.norlavik.service.WorkerMessage;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for handling debug-stream
 *
 */
public class DebugStreamController {

    private final static Logger logger = LoggerFactory.getLogger(DebugStreamController.class);

    /**
     * Kept so that stop removes the same listener instance that start registered.
     */
    private IDebugStreamListener debugListener;
    private boolean streaming = false;

    public void handleCommand(Message msg) {
        String command = msg.getData().getString("command");
        // The bundle must carry a command string; unknown values are only logged and get no reply.
        if (command.equals("start")) {
            startStream(msg.replyTo);
        } else if (command.equals("stop")) {
            stopStream(msg.replyTo);
        } else {
            logger.error("Unknown command: {}", command);
        }
    }

    private void startStream(final Messenger messenger) {
        try {
            // A second start while streaming fails here; checkState without a message throws
            // IllegalStateException with a null message, so the error reply carries null.
            Preconditions.checkState(!streaming);
            DebugStream debugStream = DebugStream.getInstance();
            debugListener = new IDebugStreamListener() {
                @Override
                public void valueAdded(String key, String value) {
                    // Each value goes out in its own bundle keyed by the debug key, and any
                    // failure is logged so it does not reach the DebugStream caller.
                    try {
                        Bundle params = new Bundle();
                        params.putString(key, value);
                        ServiceMessenger.sendMessage(messenger, WorkerMessage.CLIENT_ON_DEBUG_VALUE, params);
                    } catch (Throwable throwable) {
                        logger.error("Catching unknown problem.", throwable);
                    }
                }
            };
            debugStream.addListener(debugListener);
            // Set only after the listener is added, so a failure in getInstance or addListener
            // leaves streaming false.
            streaming = true;
            Bundle res = new Bundle();
            res.putString("command", "start");
            ServiceMessenger.sendReply(messenger, WorkerMessage.SERVICE_CONTROL_DEBUG_STREAM, res);
        } catch (Throwable e) {
            ServiceMessenger.sendError(messenger, WorkerMessage.SERVICE_CONTROL_DEBUG_STREAM, e.getMessage());
        }
    }

    public void stopStream(Messenger messenger) {
        try {
            // Stop without a prior start fails this check and sends an error reply instead.
            Preconditions.checkState(streaming);
            DebugStream debugStream = DebugStream.getInstance();
            debugStream.removeListener(debugListener);
            debugListener = null;
            streaming = false;
            Bundle res = new Bundle();
            res.putString("command", "stop");
            ServiceMessenger.sendReply(messenger, WorkerMessage.SERVICE_CONTROL_DEBUG_STREAM, res);
        } catch (Throwable e) {
            ServiceMessenger.sendError(messenger, WorkerMessage.SERVICE_CONTROL_DEBUG_STREAM, e.getMessage());
        }
    }
}
