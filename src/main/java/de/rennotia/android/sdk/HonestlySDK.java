package de.rennotia.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Entry points of the SDK for the hosting app: unread status, push token registration and
 * recognising the SDK's own pushes.
 */
public final class HonestlySDK {

	/** push data key that marks a push of the feedback service, with its type as value */
	public static final String PUSH_TYPE_KEY = "hy_type";
	/** value of PUSH_TYPE_KEY for a new message on a rating */
	public static final String PUSH_TYPE_MSG = "msg";
	public static final String PUSH_TITLE_KEY = "hy_title";
	public static final String PUSH_MESSAGE_KEY = "hy_message";

	private HonestlySDK() {
	}

	public interface StatusUpdateListener {
		void statusAvailable(int numUnread);
	}

	/**
	 * Fetches the number of unread messages; the listener is called only when it could be read.
	 */
	public static class GetStatusTask extends AsyncTask<Void, Void, UnreadCount> {
		private final Context context;
		private final StatusUpdateListener listener;

		public GetStatusTask(Context context, StatusUpdateListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected UnreadCount doInBackground(Void... params) {
			return new ApiClient().getUnreadCount(context);
		}

		@Override
		protected void onPostExecute(UnreadCount result) {
			if (result != null && listener != null) {
				listener.statusAvailable(result.count);
			}
		}
	}

	public static final class HonestlyGCMMessage {
		public HonestlyGCMMessageType type = HonestlyGCMMessageType.NONE;
		public String title;
		public String message;
	}

	public enum HonestlyGCMMessageType {
		PUSH_NOT_TYPE_MSG, NONE
	}

	/**
	 * Registers the push token with the feedback service in the background.
	 */
	public static void sendNotificationTokenAsync(Context context, String token) {
		new ApiClient.NotificationRegistrationTask(context).execute(token);
	}

	/**
	 * Never null: a push of the feedback service gives PUSH_NOT_TYPE_MSG with its title and
	 * message, any other push NONE.
	 */
	public static HonestlyGCMMessage getHonestlyGCMMessage(Intent intent) {
		HonestlyGCMMessage result = new HonestlyGCMMessage();
		if (intent != null && PUSH_TYPE_MSG.equals(intent.getStringExtra(PUSH_TYPE_KEY))) {
			result.type = HonestlyGCMMessageType.PUSH_NOT_TYPE_MSG;
			result.title = intent.getStringExtra(PUSH_TITLE_KEY);
			result.message = intent.getStringExtra(PUSH_MESSAGE_KEY);
		}
		return result;
	}
}
