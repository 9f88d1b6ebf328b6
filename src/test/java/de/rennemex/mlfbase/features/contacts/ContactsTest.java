/*
 * Drives the contacts feature through Robolectric: the list grouped by letter with its search, the
 * detail screen built from the cached Contacts data, and the chat login reached from a contact's
 * menu. Each test starts with a reset ChatServer state and a started app, and the after method
 * resets that state again. Tests that need other data rewrite the cached Contacts JSON through the
 * DAO before they build the activity. Started screens are checked through the application shadow's
 * queue of started intents and are not run.
 */
package de.rennemex.mlfbase.features.contacts;

import static de.rennemex.mlfbase.features.chat.ChatServer.dialog;
import static de.rennemex.mlfbase.features.chat.ChatServer.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.chat.ChatServer;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

public class ContactsTest extends StandInTest {

    /**
     * Resets ChatServer after the test as well, so registrations, sent messages and the dialog
     * from this test do not reach the next one.
     */
    @After
    public void forgetChatState() throws Exception {
        ChatServer.resetChatState();
    }

    @Before
    public void start() throws Exception {
        // The chat state is cleared before startApp(true), so the app starts without ChatServer
        // registrations left over from an earlier test.
        ChatServer.resetChatState();
        startApp(true);
    }

    /**
     * Takes the next intent from Robolectric's record of started activities; each call consumes
     * one, so read it once for each expected start.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Assumes the view under id is a TextView; any other view type throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds the same kind of intent that the list sends when a row is tapped (guid plus the
     * Contacts feature name), and setup() takes the screen to its resumed state.
     */
    private ContactsDetailActivity openContact(String guid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsDetailActivity.class)
                .putExtra("ARTICLEGUID", guid).putExtra("CALLER_FEATURENAME", "Contacts");
        return Robolectric.buildActivity(ContactsDetailActivity.class, intent).setup().get();
    }

    /** Chooses the login menu and enters the password; the dialog stays open while it is wrong. */
    private void logIn(ContactsDetailActivity contact, String password) throws Exception {
        // The menu item opens the password dialog; waitFor holds until ChatServer.dialog() reports
        // it as showing, because it may not be up when the click returns.
        shadowOf(contact).clickMenuItem(R.id.action_contacs_menu);
        waitFor(() -> dialog() != null && dialog().isShowing());
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void contactsListByLetterWithSearchAndARowOpensTheDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("CALLER_FEATURENAME", "Contacts");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        assertEquals("Ansprechpartner", contacts.getTitle().toString());
        ListView list = contacts.findViewById(R.id.list);
        // Three contacts in the cached data; position 0 is the A contact, and
        // getPositionForSection('B') returning 1 shows that section B starts at the second row.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Anna Berger", text(first, R.id.mainText));
        assertEquals("Marktleitung", text(first, R.id.subText));
        assertEquals("A", text(first, R.id.sectionTextView));
        // The image2 icon is set per row: it is visible for the first contact and gone for the
        // third.
        assertEquals(View.VISIBLE, first.findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.image2).getVisibility());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.sideBar).getVisibility());
        assertEquals(1, ((android.widget.SectionIndexer) list.getAdapter()).getPositionForSection('B'));

        // "frische" matches c-2's position Frischetheke, in lower case, so the search looks past
        // the name; the looper is idled so the filtered result reaches the adapter.
        contacts.onQueryTextChange("frische");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = next();
        assertEquals("c-2", detail.getStringExtra("ARTICLEGUID"));

        ContactsDetailActivity contact = Robolectric.buildActivity(ContactsDetailActivity.class, detail).setup().get();
        assertEquals("Bernd Schulz", text(contact.getWindow().getDecorView(), R.id.textMaintitle));
        TextView body = contact.findViewById(R.id.textView);
        // The body begins with the position line followed by the phone number, and the number
        // carries a tel: link span.
        assertTrue(body.getText().toString().startsWith("Frischetheke\n0351 0000"));
        URLSpan[] links = ((android.text.Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
        assertEquals("tel:+493510000", links[0].getURL());
    }

    @Test
    public void aContactWithoutANameIsListedUnderNoLetter() throws Exception {
        CacheModel cached = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(CacheModelDao.Properties.FeatureName.eq("Contacts")).list().get(0);
        // c-9 has no Name key at all, while c-2 keeps its name, so the list gets one row without a
        // name and one under B.
        cached.setValue("{\"articles\":[{\"ArticleGuid\":\"c-9\",\"ArticleNumber\":\"9009\",\"Position\":\"Aushilfe\"},"
                + "{\"ArticleGuid\":\"c-2\",\"ArticleNumber\":\"9002\",\"Name\":\"Bernd Schulz\",\"Position\":\"Frischetheke\"}]}");
        App.getInstance().getDaoSession().getCacheModelDao().update(cached);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("CALLER_FEATURENAME", "Contacts");
        ListView list = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The row without a name shows an empty main text and sits first, ahead of the B section,
        // which still starts at position 1.
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.mainText));
        assertEquals("B", text(list.getAdapter().getView(1, null, list), R.id.sectionTextView));
        assertEquals(1, ((android.widget.SectionIndexer) list.getAdapter()).getPositionForSection('B'));
    }

    @Test
    public void detailOfAContactWithoutPositionShowsTheRestAndOfAGoneContactCloses() throws Exception {
        CacheModel cached = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(CacheModelDao.Properties.FeatureName.eq("Contacts")).list().get(0);
        // Position is an explicit null, so the body keeps an empty first line and then the phone:
        // "\n0351 9".
        cached.setValue("{\"articles\":[{\"ArticleGuid\":\"c-9\",\"ArticleNumber\":\"9009\",\"Name\":\"Xaver Lang\",\"Position\":null,\"Phone\":\"0351 9\"}]}");
        App.getInstance().getDaoSession().getCacheModelDao().update(cached);
        assertEquals("\n0351 9", ((TextView) openContact("c-9").findViewById(R.id.textView)).getText().toString());
        // c-1 is no longer in the rewritten data, so its detail screen finishes as soon as it is
        // built.
        assertTrue(openContact("c-1").isFinishing());
    }

    @Test
    public void loginChecksThePasswordCreatesTheContactAndOpensTheChatList() throws Exception {
        ContactsDetailActivity contact = openContact("c-1");
        logIn(contact, "falsch");
        // The wrong password ends with the message "Falsches Passwort" in the same dialog, with no
        // login and no contact stored in the backend.
        waitFor(() -> "Falsches Passwort".equals(message(dialog())));
        assertFalse(ChatPrefs.getInstance().isLogged());
        assertTrue(backend.store.list("chat.contacts").isEmpty());

        ((EditText) shadowOf(dialog()).getView()).setText("chat");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Sie sind angemeldet.".equals(message(dialog())));
        // A successful login stores user 9001 in ChatPrefs, and the backend's chat contact carries
        // this app's UniqueID as its deviceId.
        assertEquals("9001", ChatPrefs.getInstance().getUser());
        assertEquals(App.getInstance().UniqueID, backend.store.list("chat.contacts").get(0).get("deviceId").getAsString());

        // Confirming the success message moves on to the chat list; idling the looper lets that
        // start be recorded.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loginHeldByAnotherDeviceMovesHereAndFetchesOwnHistory() throws Exception {
        // 9001 is registered to another device and has already sent a message to 9002, so logging
        // in here has to take the account over.
        ChatServer.register("9001", "old-phone");
        ChatServer.register("9002", "device-bernd");
        ChatServer.send("9001", "9002", "Bis morgen");

        logIn(openContact("c-1"), "chat");
        waitFor(() -> "Sie sind auf einem anderen Gerät angemeldet. Hierher wechseln?".equals(message(dialog())));
        // Confirming the switch question moves the registration to this device and starts the
        // fetch of the history.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor holds until the cached chat history holds any message, which shows the fetch has
        // been stored.
        waitFor(() -> !new ChatUtil().getAllFromCache(true, "").isEmpty());

        assertEquals(App.getInstance().UniqueID, backend.store.list("chat.contacts").get(0).get("deviceId").getAsString());
        List<ChatMessage> history = new ChatUtil().getAllFromCache(true, "9002");
        assertEquals("Bis morgen", history.get(0).getMessage());
        // The message sent from 9001 before the switch now comes back as the user's own (isMe).
        assertTrue(history.get(0).isMe());
        assertEquals("9001", ChatPrefs.getInstance().getUser());
        // peekNextStartedActivity does not consume the intent, so this waits for the chat list
        // start and next() then takes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ChatsActivity.class.getName(), next().getComponent().getClassName());
    }
}
