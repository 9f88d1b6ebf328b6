/*
 * Keeps the chat client's user id, last message id, modified timestamp and token in a private
 * SharedPreferences file named "ChatPrefs", reached through one lazily built shared instance.
 * Reads go straight to the preferences, with an empty string or zero as default. Writes go through
 * one reused Editor whose setters chain and only take effect when apply is called.
 */
package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rennemex.mlfbase.App;

/**
 * This class provides access to preferences required by chat support client.
 */
public class ChatPrefs {

	/* Explicit preferences keys */
	private static final String CHAT_USER = "pref_chat_user_id";
	private static final String CHAT_MESSAGE_ID = "pref_chat_message_id";
	private static final String CHAT_MODIFIED_DATE = "pref_chat_modified_date";
	private static final String CHAT_TOKEN = "pref_chat_token";

	private static ChatPrefs sInstance = null;

	/**
	 * Synchronized so that concurrent first calls build only one instance; the preferences file is
	 * opened from the application context on the first call only.
	 */
	public static synchronized ChatPrefs getInstance() {
		if (sInstance == null) {
			Context ctx = App.getInstance().getApplicationContext();
			sInstance = new ChatPrefs(ctx.getSharedPreferences("ChatPrefs", Context.MODE_PRIVATE));
		}
		return sInstance;
	}

	private final SharedPreferences pref;

	/**
	 * Built once per ChatPrefs, so every caller of edit() shares one set of pending changes until
	 * apply runs.
	 */
	private final Editor prefsEditor;

	private ChatPrefs(SharedPreferences pref) {
		this.pref = pref;
		prefsEditor = new Editor();
	}


	/**
	 * A missing key and a logOut both leave an empty id, so either one reads as logged out.
	 */
	public boolean isLogged() {
		return !getUser().equals("");
	}

	public String getUser() {
		return pref.getString(CHAT_USER, "");
	}

	public int getMessageId() {
		return pref.getInt(CHAT_MESSAGE_ID, 0);
	}

	public long getModifiedDate() {
		return pref.getLong(CHAT_MODIFIED_DATE, 0);
	}

	public String getToken() {
		return pref.getString(CHAT_TOKEN, "");
	}

	public Editor edit() {
		return prefsEditor;
	}

	public class Editor {
		private final SharedPreferences.Editor mEditor;

		// Private constructor to avoid object creation outside owner class
		private Editor() {
			mEditor = pref.edit();
		}

		public Editor logIn(String user) {
			mEditor.putString(CHAT_USER, user);
			return this;
		}

		public Editor logOut() {
			mEditor.putString(CHAT_USER, "");
			return this;
		}

		public Editor setMessageId(int messageId) {
			mEditor.putInt(CHAT_MESSAGE_ID, messageId);
			return this;
		}

		public Editor setModifiedDate(long millis) {
			mEditor.putLong(CHAT_MODIFIED_DATE, millis);
			return this;
		}

		public Editor setToken(String token) {
			mEditor.putString(CHAT_TOKEN, token);
			return this;
		}

		/**
		 * Staged puts reach the in-memory preferences now, and SharedPreferences.apply writes them
		 * to disk asynchronously.
		 */
		public void apply() {
			mEditor.apply();
		}
	}
}
