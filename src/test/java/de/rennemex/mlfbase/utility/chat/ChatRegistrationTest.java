/*
 * Drives the chat login against a backend that keeps its contacts in its store. It covers a
 * refresh that sends the stored device token, logouts caused by another device's login or by the
 * login's age, and a logout started from the settings screen. Each test starts from a reset chat
 * state, a started app and a login as "9001". The state is reset again afterwards, so nothing
 * carries into the next test. Steps that finish asynchronously are awaited with waitFor before
 * asserting.
 */
package de.rennemex.mlfbase.utility.chat;

import static de.rennemex.mlfbase.features.chat.ChatServer.dialog;
import static de.rennemex.mlfbase.features.chat.ChatServer.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.chat.ChatServer;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

/**
 * The chat login's upkeep: the refresh at start, the logout from the settings, and the rules
 * that log the user out by themselves.
 */
public class ChatRegistrationTest extends StandInTest {

    @After
    public void forgetChatState() throws Exception {
        ChatServer.resetChatState();
    }

    @Before
    public void start() throws Exception {
        ChatServer.resetChatState();
        startApp(true);
        ChatServer.logInHere("9001");
    }

    @Test
    public void refreshKeepsTheLoginFreshAtTheServer() throws Exception {
        // The token stored here is the one the refresh is expected to write to the contact at the
        // server.
        ChatPrefs.getInstance().edit().setToken("stored-token").apply();
        new ChatServiceUtils().refreshContacts();
        JsonObject contact = backend.store.list("chat.contacts").get(0);
        // The refresh finishes off the test thread, so the field is polled until it matches.
        waitFor(() -> contact.get("deviceToken").getAsString().equals("stored-token"));
        assertEquals("stored-token", contact.get("deviceToken").getAsString());
        assertTrue(ChatPrefs.getInstance().isLogged());
    }

    @Test
    public void loginOnAnotherDeviceOrExpiryLogsOutAndWipesTheChatCache() throws Exception {
        ChatUtil chatUtil = new ChatUtil();
        chatUtil.addToCache(ChatMessage.create(false, 7, "alt", new Date(), "9002", true));
        // Registers the same user with another device's token, so the next refresh finds the login
        // held elsewhere.
        ChatServer.register("9001", "another-device");
        new ChatServiceUtils().refreshContacts();
        waitFor(() -> !ChatPrefs.getInstance().isLogged());
        assertFalse(ChatPrefs.getInstance().isLogged());
        assertTrue(chatUtil.getAllFromCache(true, "").isEmpty());

        // 91 days after login the app logs out by itself, though the server would refresh it
        ChatServer.logInHere("9002");
        chatUtil.addToCache(ChatMessage.create(false, 8, "alt", new Date(), "9003", true));
        // Moves the login's modified date 91 days back; the checks follow without waitFor, so this
        // logout has to happen within the refreshContacts call itself.
        ChatPrefs.getInstance().edit().setModifiedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(91)).apply();
        new ChatServiceUtils().refreshContacts();
        assertFalse(ChatPrefs.getInstance().isLogged());
        assertTrue(chatUtil.getAllFromCache(true, "").isEmpty());
    }

    @Test
    public void logoutFromTheSettingsDismissesAtTheServerAndClearsTheChatCache() throws Exception {
        ChatUtil chatUtil = new ChatUtil();
        chatUtil.addToCache(ChatMessage.create(false, 3, "Hallo", new Date(), "9002", true));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the settings fragment finish building its list before its rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        // Only the list's current child rows are searched, and every row that has a logout button
        // gets a click.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.logout_button) != null) {
                list.getChildAt(i).findViewById(R.id.logout_button).performClick();
            }
        }
        waitFor(() -> dialog() != null);
        assertEquals("Vom Chat abmelden?", message(dialog()));
        // Confirms the question; the second dialog's text then shows that the logout has finished.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Sie sind abgemeldet.".equals(message(dialog())));

        assertFalse(ChatPrefs.getInstance().isLogged());
        assertTrue(chatUtil.getAllFromCache(true, "").isEmpty());
        // The contact stays in the server's store but is marked inactive.
        assertFalse(backend.store.list("chat.contacts").get(0).get("active").getAsBoolean());
        assertFalse(settings.findViewById(R.id.logout_button).isEnabled());
    }
}
