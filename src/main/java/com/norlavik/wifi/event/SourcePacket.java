package com.norlavik.wifi.event;

import com.norlavik.event.Event;
import com.norlavik.bluetooth.Priority;

/**
 * Event tagged with the Priority it came from; the producer stays 0 until setProducer is called.
 */
public class SourcePacket implements Event {
	private long producer;
	private final Priority source;

	public SourcePacket(Priority source) {
		this.source = source;
		// Only checked when assertions are enabled.
		assert this.source != null;
	}

	@Override public long getProducer() {
		return producer;
	}

	public void setProducer(long producer) {
		this.producer = producer;
	}

	public Priority getSource() {
		return source;
	}

}
