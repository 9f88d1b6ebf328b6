package com.norlavik.wifi.event;

import com.norlavik.event.Event;
import com.norlavik.model.Networktype;
import com.norlavik.util.MacFormatter;

import java.io.Serializable;

/**
 * 
 * Class to represent a Wifi packet within the system
 * 
 */
public class WifiPacket implements Event, Serializable, Comparable {

	/**
	 * Keep this value unchanged so previously serialized packets still deserialize.
	 */
	private static final long serialVersionUID = -5824315004569887214L;
	/**
	 * The scan task / producer ID this packet came from
	 */
	private long producer;

	/**
	 * The source
	 */
	public final String source;

	/**
	 * The time this packet arrived or was recorded
	 */
	public final long timestamp;

	/**
	 * The wifi base station ID (BSSID/MAC) this packet belongs to
	 */
	public long bssid;

	/**
	 * The SSID
	 */
	public String ssid;

	/**
	 * The network type of the wifi network
	 */
	public Networktype networkType;

	/**
	 * Signal strength
	 */
	public final int strength;

	/**
	 * The Wifi channel used
	 */
	public int channel = 0;

	/**
	 * Wifi beacon interval
	 */
	public int beaconInterval = 0;

	public WifiPacket(long producer, String source, Networktype networkType, long timestamp, long mac, int strength) {
		this.producer = producer;
		this.source = source;
		this.networkType = networkType;
		this.timestamp = timestamp;
		this.bssid = mac;
		this.strength = strength;
	}

	/**
	 * @param ssid
	 *            the ssid to set
	 */
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit value into an int, the same way Long.hashCode does.
		result = prime * result + (int) (bssid ^ (bssid >>> 32));
		// channel, timestamp and producer are left out, as equals lets 0 match any of their values.
		result = prime * result + ((networkType == null) ? 0 : networkType.hashCode());
		result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WifiPacket other = (WifiPacket) obj;
		if (bssid != other.bssid)
			return false;
		// A channel of 0 matches any channel, the same rule as for timestamp and producer below.
		if (channel != other.channel && channel != 0 && other.channel != 0)
			return false;
		// timestamps are considered equal if either one is 0
		if (timestamp != other.timestamp && timestamp != 0 && other.timestamp != 0)
			return false;
		// same case as timestamp
		if (producer != other.producer && producer != 0 && other.producer != 0)
			return false;
		if (networkType != other.networkType)
			return false;
		if (ssid == null) {
			if (other.ssid != null)
				return false;
		} else if (!ssid.equals(other.ssid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WifiPacket [");
		sb.append("source=");
		sb.append(source);
		sb.append(", timestamp=");
		sb.append(timestamp);
		sb.append(", bssid=");
		sb.append(MacFormatter.toMacString(bssid));
		sb.append(", ssid=");
		// Prints "<EMPTY>" for a null SSID so it stands apart from the literal text "null".
		sb.append(ssid != null ? ssid : "<EMPTY>");
		sb.append(", type=");
		sb.append(networkType);
		sb.append(", strength=");
		sb.append(strength);
		sb.append(", channel=");
		sb.append(channel);
		sb.append(", beaconInterval=");
		sb.append(beaconInterval);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when given anything other than a WifiPacket.
		return this.compareTimestamps((WifiPacket) o);
	}

	public int compareTimestamps(WifiPacket packet) {
		// Orders by timestamp first, then by bssid. For timestamps 100 and 250 the result is
		// signum(-150) = -1.
		int timeDif = Long.signum(this.timestamp - packet.timestamp);
		if (timeDif == 0) {
			timeDif = Long.signum(this.bssid - packet.bssid);
		}
		return timeDif;
	}

	@Override
	public long getProducer() {
		// Returns the producer ID, not the timestamp field.
		return this.producer;
	}
}
