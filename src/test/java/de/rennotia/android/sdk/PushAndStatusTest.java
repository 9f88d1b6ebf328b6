package de.rennotia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J22: the push token is registered, the unread count reported, and a push is told apart as the
 * feedback service's own or any other.
 */
public class PushAndStatusTest extends FeedbackTestBase {

	@Test
	public void registersThePushTokenAndReportsTheUnreadCount() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// The call returns before the token is sent, so the test waits for the SDK's preference to
		// hold it before reading the backend's record.
		HonestlySDK.sendNotificationTokenAsync(context, "push-token-1");
		waitFor(() -> "push-token-1".equals(context.getSharedPreferences("de.rennotia.android.sdk.shared_preferences", 0).getString("NOTIFICATION_ID", null)));
		JsonObject app = backend.store.list("feedback.apps").get(0);
		assertEquals("push-token-1", app.get("NotificationToken").getAsString());
		assertEquals("GCM", app.get("NotificationIDType").getAsString());

		postRating("{\"StoreId\":\"store-1\",\"Value\":3,\"Values\":[]}");
		// A one-slot array lets the lambda write the count, since a captured local must be
		// effectively final; -1 is a value the test never expects.
		final int[] unread = {-1};
		new HonestlySDK.GetStatusTask(context, n -> unread[0] = n).execute();
		waitFor(() -> unread[0] == 1);
	}

	@Test
	public void tellsFeedbackPushesFromOthers() {
		HonestlySDK.HonestlyGCMMessage reply = HonestlySDK.getHonestlyGCMMessage(new Intent()
				.putExtra("hy_type", "msg").putExtra("hy_title", "Neue Antwort").putExtra("hy_message", "Anna hat geantwortet"));
		assertEquals(HonestlySDK.HonestlyGCMMessageType.PUSH_NOT_TYPE_MSG, reply.type);
		assertEquals("Neue Antwort", reply.title);
		assertEquals("Anna hat geantwortet", reply.message);

		// Extras without any hy_ key give type NONE and leave the title null.
		HonestlySDK.HonestlyGCMMessage other = HonestlySDK.getHonestlyGCMMessage(new Intent().putExtra("feature", "Offers").putExtra("topTitle", "Angebote"));
		assertEquals(HonestlySDK.HonestlyGCMMessageType.NONE, other.type);
		assertNull(other.title);
	}
}
