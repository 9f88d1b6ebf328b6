/*
 * Receives Firebase messages and hands only those with a data payload to ACKFirebaseMessanger.
 * Each key/value pair of the data map is copied into a fresh Intent as string extras, and
 * onMessage is run on the main thread with the App instance as context. Messages without a data
 * map are logged and otherwise ignored.
 */
package de.rennemex.mlfbase;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.rennemex.mlfbase.utility.Logger;

import java.util.Map;

public class ACKFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A static main-looper handler, so onMessage and the UI and notification work it triggers run
     * on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.LogDebug("From: " + remoteMessage.getFrom());

        // An empty data map, as in a notification-only message, stops here, so no notification is
        // built by the app code.
        if (remoteMessage.getData().size() > 0) {
            Logger.LogDebug("Message data payload: " + remoteMessage.getData());

            sendNotification(remoteMessage);

        } else {
            Logger.LogDebug("Message data payload: NO DATA!!");
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        handler.post(() -> {
            Intent intent = new Intent();

            // Every value is a String, so the receiver reads them back with getStringExtra; a key
            // named "data" holding JSON selects the chat and AskTheExpert routes.
            for (Map.Entry<String, String> item : remoteMessage.getData().entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }

            // A new messenger per message, so its fields, such as the context and the chat config,
            // are not carried over from earlier messages.
            new ACKFirebaseMessanger().onMessage(App.getInstance(), intent);
        });
    }
}
