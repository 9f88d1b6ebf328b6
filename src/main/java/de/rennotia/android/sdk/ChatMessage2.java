package de.rennotia.android.sdk;

import java.io.Serializable;

/**
 * An individual message in a chat exchange.
 * 
 */
public final class ChatMessage2 implements Serializable {
	private static final long serialVersionUID = -9133648640512436206L;

	private String quote;
	String timestamp;
	String avatarUrl;
	String displayName;
	boolean fromUser;
	private String threadId;

	String text;

	private String getQuote() {
		return this.quote;
	}

	private void setQuote(String quote) {
		this.quote = quote;
	}

	/**
	 * timestamp of the message as string.
	 */
	public final String getTimestamp() {
		return this.timestamp;
	}

	public final void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@SuppressWarnings("unused")
	private String getAvatarUrl() {
		return this.avatarUrl;
	}

	@SuppressWarnings("unused")
	private void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	@SuppressWarnings("unused")
	private String getDisplayName() {
		return this.displayName;
	}

	@SuppressWarnings("unused")
	private void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final boolean getFromUser() {
		return this.fromUser;
	}

	public final void setFromUser(boolean fromUser) {
		this.fromUser = fromUser;
	}

	@SuppressWarnings("unused")
	private String getThreadId() {
		return this.threadId;
	}

	@SuppressWarnings("unused")
	private void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/**
	 * content of the message as string
	 */
	public final String getText() {
		return this.text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
