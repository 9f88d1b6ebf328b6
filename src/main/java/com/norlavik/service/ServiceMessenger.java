/*
 * Wraps a WorkerMessage and a Bundle into an Android Message and sends it through a Messenger,
 * turning a RemoteException into a logged false return. sendError puts its text under the "error"
 * key, and sendReply passes its Bundle on unchanged, so all three methods end in sendMessage.
 */
package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceMessenger {

    private final static Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    public static boolean sendMessage(Messenger messenger, WorkerMessage workerMessage, Bundle params) {
        // The message code is the enum's ordinal, so the receiver must decode it with the same
        // WorkerMessage ordering; reordering the constants changes every code.
        Message msg = Message.obtain(null, workerMessage.ordinal());
        msg.setData(params);

        boolean success;
        try {
            messenger.send(msg);
            success = true;
        } catch (RemoteException e) {
            logger.error("remote messenger not reachable. aborting.", e);
            success = false;
        }
        return success;
    }

    public static boolean sendError(Messenger messenger, WorkerMessage workerMessage, String errorMessage) {
        Bundle params = new Bundle();
        params.putString("error", errorMessage);

        return sendMessage(messenger, workerMessage, params);
    }

    public static boolean sendReply(Messenger messenger, WorkerMessage workerMessage, Bundle params) {
        return sendMessage(messenger, workerMessage, params);
    }

}
