package com.norlavik.wifi.event;

import com.norlavik.event.Event;
import com.norlavik.bluetooth.Priority;

/**
 * Event tagged with the Priority it came from; the timestamp stays 0 until setTimestamp is called.
 */
public class SourcePacket implements Event {
	private long timestamp;
	private final Priority source;

	public SourcePacket(Priority source) {
		this.source = source;
		// Only checked when assertions are enabled.
		assert this.source != null;
	}

	@Override public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Priority getSource() {
		return source;
	}

}
