/*
 * Opens HonestlyMessageListActivity for a rating posted to the backend and checks the thread it
 * shows. It also covers sending a message, refusing an empty one, and the retry dialog after a
 * failed send or load. The RatingItem passed in the intent is built by hand with id 1, standing
 * for the rating just posted to this test's fresh backend. Switching the host between the backend
 * URL and an address with no server makes requests fail, then succeed again.
 */
package de.rennotia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Feedback;

/**
 * J21: the thread of a rating; a sent message is appended, an empty one refused, a failed one
 * offered again.
 */
public class MessageThreadTest extends FeedbackTestBase {

	/**
	 * Throws a ClassCastException if the adapter holds another type.
	 */
	private static ChatMessage2 item(ListView list, int position) {
		return (ChatMessage2) list.getAdapter().getItem(position);
	}

	@Test
	public void showsTheThreadAndSendsMessages() throws Exception {
		postRating("{\"StoreId\":\"store-1\",\"Value\":2,\"Text\":\"Zu voll\",\"Values\":[]}");
		RatingItem rating = new RatingItem();
		rating.id = 1;
		rating.comment = "Zu voll";
		rating.storeName = "Konsum Dresden-Neustadt";
		Intent intent = new Intent().putExtra("Rating", rating);
		final HonestlyMessageListActivity activity = Robolectric.buildActivity(HonestlyMessageListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.hy__message_listview);
		waitFor(() -> list.getAdapter() != null);

		// The rating's comment comes first, then the backend's reply, which the item flags with
		// getFromUser true.
		assertEquals(2, list.getCount());
		assertEquals("Zu voll", item(list, 0).getText());
		assertEquals("Danke für Ihre Rückmeldung, wir kümmern uns darum.", item(list, 1).getText());
		assertTrue(item(list, 1).getFromUser());
		// Opening the thread leaves no unread messages for this rating at the server.
		assertEquals(0, backend.store.list("feedback.ratings").get(0).get("NumberUnreadMessages").getAsInt());

		EditText text = (EditText) activity.findViewById(R.id.hy__message_text);
		final Button send = (Button) activity.findViewById(R.id.hy__message_send);
		send.performClick();
		// Waiting for the send button to be enabled again lets the refused empty send finish
		// before the toast is checked.
		waitFor(() -> send.isEnabled());
		assertEquals(activity.getString(R.string.hy__msg_list_msg_cannot_be_empty), ShadowToast.getTextOfLatestToast());

		text.setText("Wann wird es besser?");
		send.performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("Wann wird es besser?", item(list, 2).getText());
		// The new message is the second one in the backend's message store.
		assertEquals("Wann wird es besser?", backend.store.list("feedback.messages").get(1).get("Text").getAsString());

		// no connection: the message is offered again and goes out on retry
		SdkConfig.setBaseHost("http://127.0.0.1:1" + Feedback.PATH);
		text.setText("Hallo?");
		send.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The backend URL is restored before the dialog's positive button retries, so the retry
		// goes through and adds a fourth item.
		SdkConfig.setBaseHost(backend.url() + Feedback.PATH);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 4);
		assertEquals("Hallo?", item(list, 3).getText());
	}

	@Test
	public void aMessageSentAfterAFailedLoadIsShown() throws Exception {
		postRating("{\"StoreId\":\"store-1\",\"Value\":2,\"Values\":[]}");
		RatingItem rating = new RatingItem();
		rating.id = 1;
		rating.storeName = "Konsum Dresden-Neustadt";
		// The load fails from the start, so a retry dialog appears; its negative button closes it
		// without retrying.
		SdkConfig.setBaseHost("http://127.0.0.1:1" + Feedback.PATH);
		Intent intent = new Intent().putExtra("Rating", rating);
		final HonestlyMessageListActivity activity = Robolectric.buildActivity(HonestlyMessageListActivity.class, intent).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		SdkConfig.setBaseHost(backend.url() + Feedback.PATH);
		((EditText) activity.findViewById(R.id.hy__message_text)).setText("Hallo?");
		activity.findViewById(R.id.hy__message_send).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.hy__message_listview);
		// The failed load never set an adapter; the send sets one that holds only the new message.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		assertEquals("Hallo?", item(list, 0).getText());
	}
}
