package com.norlavik.coordinates;

import java.io.Serializable;

/**
 * Source of raw coordinate data
 */
public interface CoordinateSource extends Serializable{

	/**
	 * NDCoordinate returns its internal array here, so writes to it alter the source.
	 */
	public double[] getCoordinateData();
}
