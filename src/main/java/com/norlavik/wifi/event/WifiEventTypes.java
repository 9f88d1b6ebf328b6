/*
 * Wifi event kinds, carried by WifiMetaPacket as its wifiMetadata value.
 */
package com.norlavik.wifi.event;

public final class WifiEventTypes {

	public static class Events {
		public static enum Event {
			SCAN_FINISHED, SWITCHING, SWITCHED, PRODUCER_FAILURE, PRODUCER_ARRIVED, PRODUCER_LEFT
		};
	}
}
