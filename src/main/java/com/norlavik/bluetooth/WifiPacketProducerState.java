package com.norlavik.bluetooth;

import com.norlavik.wifi.event.WifiPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * State of a single wifi packet producer.
 *
 *
 */
public class WifiPacketProducerState {
	public long producerId;

	/** current stated priority. */
	public Priority currentPriority = Priority.PRIORITY_OFF;

	/** queue of packet buckets; starts with one empty bucket. */
	public ArrayDeque<List<WifiPacket>> scanQueue = new ArrayDeque<>();

	/** Current availability of the producer. */
	public boolean available;

	public boolean newScan;

	public String wifiSourceString;

	/**
	 * Seeds the single empty bucket the field comment promises, so scanQueue is non-empty after
	 * construction and toString reports hasWifiPacketsByScans=true.
	 */
	public WifiPacketProducerState() {
		this.scanQueue.add(new ArrayList<WifiPacket>());
		available = false;
	}

	@Override
	public synchronized String toString() {
		return
		        "WifiPacketProducerState [hasWifiPacketsByScans=" +
		        !(scanQueue.isEmpty()) + ", isAvailable=" +
		        available +
		        ", wifiSourceString=" +
		        wifiSourceString +
		        ", producerId=" +
		        producerId +
		        ", currentPriority=" +
		        currentPriority +
		        ", newScan=" +
		        newScan +
		        "]";
	}
}
