/*
 * Client callback for the wifi service: an event parent that starts, stops, reports a source id
 * and holds a priority lock flag.
 */
package com.norlavik.bluetooth;

import com.norlavik.event.Event;
import com.norlavik.event.Parent;
import com.norlavik.wifi.event.SourcePacket;

public interface WifiScanCallback extends Parent<Event, SourcePacket> {
	public void start();

	public void setPriorityLocked(boolean priorityLocked);

	public void stop();
	
	public long getSourceId();
	
	boolean isPriorityLocked();

}
