package com.norlavik.library.callbacks;

import com.norlavik.library.model.Zone;

import java.util.ArrayList;

/**
 * Receives the zones of the loaded building.
 */
public interface ZoneCallback
{
	void setZones(ArrayList<Zone> zones);
}
