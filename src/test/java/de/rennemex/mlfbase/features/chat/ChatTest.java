package de.rennemex.mlfbase.features.chat;

import static de.rennemex.mlfbase.features.chat.ChatServer.dialog;
import static de.rennemex.mlfbase.features.chat.ChatServer.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

public class ChatTest extends StandInTest {

    @After
    public void forgetChatState() throws Exception {
        // Clearing again after the test keeps this test's statics from leaking into the next
        // test's App.
        ChatServer.resetChatState();
    }

    @Before
    public void start() throws Exception {
        // The reset has to come before `startApp`, so the new App does not pick up the statics an
        // earlier App left behind.
        ChatServer.resetChatState();
        startApp(true);
        // Logging in here registers this device's id at the server and stores the login in the
        // chat prefs.
        ChatServer.logInHere("9001");
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ChatsDetailActivity openChat(String partner) {
        // The partner's user id travels as ARTICLENUMBER.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatsDetailActivity.class).putExtra("ARTICLENUMBER", partner);
        return Robolectric.buildActivity(ChatsDetailActivity.class, intent).setup().get();
    }

    private static void type(ChatsDetailActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEdit)).setText(text);
        chat.findViewById(R.id.chatSendButton).performClick();
    }

    private List<JsonObject> serverMessages() {
        return backend.store.list("chat.messages");
    }

    @Test
    public void chatListShowsOneRowPerPartnerWithNewMessagesFromTheServer() throws Exception {
        // The partner needs a registered device of its own before its messages are sent.
        ChatServer.register("9002", "device-bernd");
        ChatServer.send("9002", "9001", "Hallo Anna");
        ChatServer.send("9002", "9001", "Hast du Zeit?");

        ChatsActivity chats = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        ListView list = chats.findViewById(R.id.chat_indexedlistdetails_listview);
        // The list fetches from the server asynchronously, so the test polls until the partner's
        // single row appears.
        waitFor(() -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bernd Schulz", ((TextView) row.findViewById(R.id.mainText)).getText().toString());
        assertEquals("Hast du Zeit?", ((TextView) row.findViewById(R.id.subText)).getText().toString());
        assertEquals(ChatMessage.sdfTime.format(new java.util.Date()), ((TextView) row.findViewById(R.id.dateText)).getText().toString());
        // Both messages are unread, and the prefs keep 2 as the id of the last message fetched.
        assertEquals("2", ((TextView) row.findViewById(R.id.unreadText)).getText().toString());
        assertEquals(2, ChatPrefs.getInstance().getMessageId());

        row.performClick();
        assertEquals("9002", next().getStringExtra("ARTICLENUMBER"));
    }

    @Test
    public void pickedContactGetsTheMessageShownAsOwnAndTheAnswerArrives() throws Exception {
        ChatServer.register("9002", "device-bernd");
        // One message from "9002" is cached beforehand, so the chat opens with one row.
        new ChatUtil().addToCache(ChatMessage.create(false, 1, "Guten Morgen", new java.util.Date(), "9002", true));

        ChatContactsActivity contacts = Robolectric.buildActivity(ChatContactsActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.list);
        // Anna is the user herself and Carla cannot chat
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = next();
        assertEquals("9002", intent.getStringExtra("ARTICLENUMBER"));

        ChatsDetailActivity chat = Robolectric.buildActivity(ChatsDetailActivity.class, intent).setup().get();
        assertEquals("Bernd Schulz", chat.getTitle().toString());
        ListView messages = chat.findViewById(R.id.messagesContainer);
        assertEquals(1, messages.getAdapter().getCount());
        // Opening the chat marks the cached message read.
        assertEquals(0, new ChatUtil().getUnreadMessagesCount());
        Button send = chat.findViewById(R.id.chatSendButton);
        waitFor(send::isEnabled);
        // With the field empty, the send button is enabled yet not visible.
        assertEquals(View.GONE, send.getVisibility());

        type(chat, "Ja, gern");
        waitFor(() -> messages.getAdapter().getCount() == 2);
        // The server has stored nothing else in this test, so index 0 is the message just sent.
        JsonObject sent = serverMessages().get(0);
        assertEquals("9001", sent.get("senderId").getAsString());
        assertEquals("9002", sent.get("receiverId").getAsString());
        ChatMessage own = (ChatMessage) messages.getAdapter().getItem(1);
        assertTrue(own.isMe());
        assertEquals("Ja, gern", own.getMessage());
        // The field is cleared after a send.
        assertEquals("", ((EditText) chat.findViewById(R.id.messageEdit)).getText().toString());

        // the partner answers, and the push brings the answer into the open chat
        ChatServer.send("9002", "9001", "Bis gleich");
        // The push names message id 2, the partner's answer, which follows the user's own message
        // on the server.
        ChatServer.push("{\"peack-type\":\"chat\",\"peack-chatmessageid\":\"2\"}");
        waitFor(() -> messages.getAdapter().getCount() == 3);
        ChatMessage answer = (ChatMessage) messages.getAdapter().getItem(2);
        assertEquals("Bis gleich", answer.getMessage());
        assertFalse(answer.isMe());
        // Three messages are cached now: the morning greeting, the own message and the answer.
        assertEquals(3, new ChatUtil().getAllFromCache(true, "9002").size());
        assertEquals(0, new ChatUtil().getUnreadMessagesCount());
    }

    /** A chat push whose message id is no number is skipped; it does not crash the app. */
    @Test
    public void chatPushWithoutANumericMessageIdIsSkipped() throws Exception {
        ChatServer.register("9002", "device-bernd");
        ChatServer.send("9002", "9001", "Hallo Anna");
        // "neu" is not a number, so the push leads to no fetch.
        ChatServer.push("{\"peack-type\":\"chat\",\"peack-chatmessageid\":\"neu\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The stored message id stays at 0, so no message was taken from the server.
        assertEquals(0, ChatPrefs.getInstance().getMessageId());
    }

    @Test
    public void unavailablePartnerShowsTheBannerAndAFailedSendOffersARetry() throws Exception {
        // "9003" cannot be reached, so the banner shows and the input stays disabled.
        ChatsDetailActivity chat = openChat("9003");
        TextView banner = chat.findViewById(R.id.not_available);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Dieser Kontakt ist nicht erreichbar.", banner.getText().toString());
        assertFalse(chat.findViewById(R.id.messageEdit).isEnabled());

        // the server logged the user out: sending fails
        ChatServer.register("9002", "device-bernd");
        // Dismissing this device's contact at the server logs user "9001" out there, so the next
        // send fails.
        App.getInstance().getChatRetrofit().create(ContactService.class)
                .dismiss(new ContactBody(App.getInstance().APIKey, "9001", App.getInstance().UniqueID, "")).execute();
        chat = openChat("9002");
        type(chat, "Hallo?");
        waitFor(() -> dialog() != null);
        AlertDialog retry = dialog();
        assertEquals("Die Nachricht wurde nicht gesendet.", message(retry));
        assertEquals("Wiederholen", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The failed send stored nothing on the server.
        assertTrue(serverMessages().isEmpty());

        // Registering this device again lets the retry succeed.
        ChatServer.register("9001", App.getInstance().UniqueID);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView messages = chat.findViewById(R.id.messagesContainer);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("Hallo?", serverMessages().get(0).get("message").getAsString());
    }
}
