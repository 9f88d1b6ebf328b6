package de.rennemex.mlfbase.features.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import de.rennemex.mlfbase.ACKFirebaseMessagingService;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

/**
 * What the chat tests do besides the screens: other devices at the chat server (through the app's
 * own chat client), the pushes that tell of new messages, and the chat state that lives in statics
 * for the app's whole process.
 */
public class ChatServer {

    /** A fresh App per test: forget the chat state the previous test's App left in statics. */
    public static void resetChatState() throws Exception {
        for (String[] f : new String[][]{{"ChatPrefs", "sInstance"}, {"ChatUtil", "chatModelDao"}, {"ChatUtil", "chatConfig"}}) {
            Class<?> type = f[0].equals("ChatPrefs") ? ChatPrefs.class : ChatUtil.class;
            Field field = type.getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        ChatUtil.setContacts(new HashMap<>());
    }

    /**
     * Logs the user in at the chat server from the given device, moving the login there when
     * another device holds it, as the app does once the user agrees.
     */
    public static void register(String user, String deviceId) throws Exception {
        ContactService service = App.getInstance().getChatRetrofit().create(ContactService.class);
        ContactBody body = new ContactBody(App.getInstance().APIKey, user, deviceId, "token-" + deviceId);
        if (service.create(body).execute().code() == 922) {
            service.relocate(body).execute();
        }
    }

    /** Sends a chat message as the given user, as that user's device would. */
    public static int send(String from, String to, String text) throws Exception {
        MessageService service = App.getInstance().getChatRetrofit().create(MessageService.class);
        return service.create(new MessageBody(App.getInstance().APIKey, from, to, text, MD5Util.createMessageHash(from, to, text))).execute().code();
    }

    /** This device logged in as the user, with the server knowing it. */
    public static void logInHere(String user) throws Exception {
        register(user, App.getInstance().UniqueID);
        ChatPrefs.getInstance().edit().logIn(user).setModifiedDate(System.currentTimeMillis()).apply();
    }

    /** A push as Firebase hands it to the app, with the given JSON as its data. */
    public static void push(String data) {
        RemoteMessage message = new RemoteMessage.Builder("1000@gcm.googleapis.com").addData("data", data).build();
        Robolectric.buildService(ACKFirebaseMessagingService.class).get().onMessageReceived(message);
    }

    /** The latest dialog shown that asks the user something (progress dialogs left out), or null. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
