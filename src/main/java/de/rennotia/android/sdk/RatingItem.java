package de.rennotia.android.sdk;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

/**
 * A rating entry as shown in the rating list.
 * 
 * 
 */
public final class RatingItem implements Serializable {
	private static final long serialVersionUID = -3030225290427770054L;
	String storeName;
	String comment;
	/**
	 * represents an internal unread state of a rating
	 */
	int unreadCount;
	int id;
	int value;
	String declaredTimestamp;
	String timestamp;
	String statusText;

	String storeId;
	transient Spanned cachedStatus;

	ItemStatus status;

	public static enum ItemStatus {
		RECEIVED, FORWARDED, READ
	}

	private void setStatusCode(int status) {
		switch (status) {
		case 10:
			this.status = ItemStatus.RECEIVED;
			break;
		case 20:
			this.status = ItemStatus.FORWARDED;
			break;
		case 30:
			this.status = ItemStatus.READ;
			break;
		default:
			this.status = ItemStatus.RECEIVED;
			break;
		}
		cachedStatus = null;
	}

	final Spanned buildStatusHtml(Context context) {
		if (cachedStatus == null) {
			String coloredText = null;
			String label = null;
			String newLabel = "";
			String spacer = " ";
			int lastSpacer = statusText.lastIndexOf(spacer);
			label = statusText.substring(lastSpacer + spacer.length());
			if (lastSpacer > 0) {
				newLabel = statusText.substring(0, lastSpacer);
			}

			if (label != null) {
				switch (status) {
				case RECEIVED:
					coloredText = context.getResources()
							.getString(R.color.hy__yellow)
							.replaceFirst("ff", "");
					break;
				case FORWARDED:
					coloredText = context.getResources()
							.getString(R.color.hy__logo_light_green)
							.replaceFirst("ff", "");
					break;
				case READ:
					coloredText = context.getResources()
							.getString(R.color.hy__green).replaceFirst("ff", "");
					break;
				}
			}
			newLabel += " <font color=" + coloredText + ">" + label + "</font>";

			cachedStatus = Html.fromHtml(newLabel);
		}
		return cachedStatus;
	}

	/**
	 * Status of the rating.
	 */
	public final ItemStatus getStatus() {
		return status;
	}

	/**
	 * Name of the store as a friendly string for display in lists. Should be a
	 * human-readable store identifier.
	 */
	public final String getStoreName() {
		return this.storeName;
	}

	private void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * Optional comment to display in list.
	 */
	public final String getComment() {
		return this.comment;
	}

	private void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Number of unread messages in the form of an integer. {@code 0} represents
	 * read, anything else unread.
	 */
	public final int getUnreadCount() {
		return this.unreadCount;
	}

	private void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * Id of this rating.
	 */
	public final int getId() {
		return this.id;
	}

	private void setId(int id) {
		this.id = id;
	}

	private int getValue() {
		return this.value;
	}

	private void setValue(int value) {
		this.value = value;
	}

	private String getDeclaredTimestamp() {
		return this.declaredTimestamp;
	}

	private void setDeclaredTimestamp(String declaredTimestamp) {
		this.declaredTimestamp = declaredTimestamp;
	}

	/**
	 * Time and date of this rating entry as a string.
	 */
	public final String getTimestamp() {
		return this.timestamp;
	}

	private void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	private String getStatusText() {
		return this.statusText;
	}

	private void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	private String getStoreId() {
		return this.storeId;
	}

	private void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	private Spanned getCachedStatus() {
		return this.cachedStatus;
	}

	private void setCachedStatus(Spanned cachedStatus) {
		this.cachedStatus = cachedStatus;
	}
}
