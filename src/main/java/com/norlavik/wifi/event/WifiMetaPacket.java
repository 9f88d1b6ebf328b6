/*
 * Event carrying one WifiEventTypes kind, with a producer ID and source string set after
 * construction.
 */
package com.norlavik.wifi.event;

import com.norlavik.event.Event;

public class WifiMetaPacket implements Event {
	private long producer;
	private String source;

	/**
	 * Only wifiMetadata counts, matching equals: two SCAN_FINISHED packets from different
	 * producers or sources are equal.
	 */
	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((wifiMetadata == null) ? 0 : wifiMetadata.hashCode());
		return result;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		WifiMetaPacket other = (WifiMetaPacket) obj;
		// Enum constants are singletons, so comparing references is enough.
		if (wifiMetadata != other.wifiMetadata)
			return false;
		return true;
	}

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WifiMetaPacket [wifiMetadata=");
		sb.append(wifiMetadata);
		sb.append(", producer=");
		sb.append(producer);
		sb.append(", source=");
		sb.append(source);
		sb.append("]");
		return sb.toString();
	}

	public final WifiEventTypes.Events.Event wifiMetadata;

	public WifiMetaPacket(WifiEventTypes.Events.Event wifiMetadata) {
		// Checked only when assertions are enabled; otherwise a null kind is stored and hashCode
		// yields 31.
		assert wifiMetadata != null;
		this.wifiMetadata = wifiMetadata;
	}

	/**
	 * Reports the value set through setProducer.
	 */
	@Override public long getProducer() {
		return this.producer;
	}

	/**
	 * @param producer
	 *            the producer to set
	 */
	public void setProducer(long producer) {
		// Stays 0 until this is called.
		this.producer = producer;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
