package de.rennotia.android.sdk;

/**
 * Number of unread messages reported by apps/status.
 */
final class UnreadCount {
	int count;
}
