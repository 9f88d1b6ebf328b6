package com.norlavik.bluetooth;

/**
 * Declaration order is the rank, so reordering constants changes every priority comparison.
 */
public enum Priority {
	PRIORITY_HIGH,
	PRIORITY_NORMAL,
	PRIORITY_BACKGROUND,
	PRIORITY_OPPORTUNISTIC,
	PRIORITY_OFF;

	// a lower rank means a higher priority
	public int getRank() {
		return this.ordinal();
	}
}
