/*
 * Serializable value object for one chat message; ChatAdapter reads its text, timestamp and
 * fromUser flag to fill and place a row. The fields are package-private, so code in this package
 * can fill them without the setters.
 */
package de.rennotia.android.sdk;

import java.io.Serializable;

/**
 * An individual message in a chat exchange.
 * 
 */
public final class ChatMessage2 implements Serializable {
	/**
	 * Fixed so that serialized messages still deserialize after the class changes.
	 */
	private static final long serialVersionUID = -9133648640512436206L;

	private String quote;
	String timestamp;
	String lastName;
	String firstName;
	/**
	 * In ChatAdapter, true puts the bubble on the left with the grey background and false puts it
	 * on the right with the green one.
	 */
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
	private String getLastName() {
		return this.lastName;
	}

	@SuppressWarnings("unused")
	private void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@SuppressWarnings("unused")
	private String getFirstName() {
		return this.firstName;
	}

	@SuppressWarnings("unused")
	private void setFirstName(String firstName) {
		this.firstName = firstName;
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
