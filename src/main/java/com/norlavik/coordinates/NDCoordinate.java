/*
 * Holds a fixed-length vector of doubles with bounds-checked component access and value-based
 * equality and hashing. Every public constructor and setCoordinateData go through initFromArray,
 * which checks the dimension count and copies the source into a new array of exactly that length,
 * so later changes to the caller's array do not reach this object. The dimension count is fixed at
 * construction. getCoordinateData returns the internal array itself, so writes through it change
 * this coordinate and its hash.
 */
package com.norlavik.coordinates;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * freely configurable coordinates of dimension n
 */
public class NDCoordinate implements CoordinateSource {

	private static final long serialVersionUID = -5520444229248296327L;

	protected double[] coordinateData;

	protected NDCoordinate() {
	}

	public NDCoordinate(int n) {
		Preconditions.checkArgument(n > 0, "Number of dimensions %s is not > 0", n);
		coordinateData = new double[n];
	}

	public NDCoordinate(double... coordinateData) {
		initFromArray(coordinateData.length, coordinateData);
	}

	public NDCoordinate(NDCoordinate neuCoordinateND) {
		initFromArray(neuCoordinateND.getNDimensions(), neuCoordinateND.coordinateData);
	}

	/**
	 * use specified number of dimensions, initialize to 0 for missing items
	 * 
	 * @param dimensions
	 * @param coordinateData
	 */
	protected NDCoordinate(int dimensions, double... coordinateData) {
		initFromArray(dimensions, coordinateData);
	}

	protected void initFromArray(int dimensions, double... coordinateData) {
		// array bounds sanity checks
		Preconditions.checkArgument(dimensions > 0, "Number of dimensions %s is not > 0", dimensions);
		// checkPositionIndex accepts an index equal to the size, so a source one entry short still
		// passes and copyOf pads it with 0.0: dimensions 3 with a length-2 array gives [a, b,
		// 0.0], while a length-1 array throws IndexOutOfBoundsException. Extra entries are
		// dropped.
		Preconditions.checkPositionIndex(dimensions-1, coordinateData.length, 
				"Source is coordinateData of size " + coordinateData.length + " -  must have at least " + dimensions + " entries");
		this.coordinateData = Arrays.copyOf(coordinateData, dimensions);
	}

	@Override
	public double[] getCoordinateData() {
		return coordinateData;
	}

	public void setCoordinateData(double[] neuCoordinateData) {
		// Keeps the current dimension count, so the new array is truncated or padded to fit rather
		// than resizing this coordinate.
		initFromArray(getNDimensions(), neuCoordinateData);
	}

	public void copyCoordinateData(CoordinateSource coordinateSource) {
		setCoordinateData(coordinateSource.getCoordinateData());
	}

	/**
	 * get number of dimensions
	 * 
	 */
	public int getNDimensions() {
		return coordinateData.length;
	}

	/**
	 * get component item from the vector
	 * 
	 * @param i
	 *            from 0 to n-1
	 * @return the value
	 */
	public double getComponent(int i) {
		Preconditions.checkElementIndex(i, coordinateData.length, "Trying to get component " + i + " which is out of range [0," + coordinateData.length + "]");
		return coordinateData[i];
	}

	/**
	 * set component item from the vector
	 * 
	 * @param i
	 *            from 0 to n-1
	 * @param neuComponent
	 *            the value 
	 */
	public void setComponent(int i, double neuComponent) {
		Preconditions.checkElementIndex(i, coordinateData.length, "Trying to set component " + i + " which is out of range [0," + coordinateData.length + "]");
		coordinateData[i] = neuComponent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(coordinateData);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so a GeoCoordinate never equals an NDCoordinate holding
		// the same three values.
		if (getClass() != obj.getClass())
			return false;
		NDCoordinate other = (NDCoordinate) obj;
		if (!Arrays.equals(coordinateData, other.coordinateData))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CoordinateND [");
		// The array is null only after the protected no-argument constructor.
		if (coordinateData != null)
			builder.append("coordinateData=").append(Arrays.toString(coordinateData));
		builder.append("]");
		return builder.toString();
	}

}
