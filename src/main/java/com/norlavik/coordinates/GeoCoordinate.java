/*
 * Stores a latitude, longitude and altitude as the three components of an NDCoordinate, in that
 * order, with getters and setters for each. Latitude and longitude also have integer E6 forms
 * scaled by one million: 48137154 becomes 48.137154 when set, and reads multiply by one million
 * and round to the nearest integer.
 */
package com.norlavik.coordinates;

/**
 * A special coordinateData package for geocoordinates/latitude longitude
 */
public class GeoCoordinate extends NDCoordinate {

	private static final long serialVersionUID = -652892848368761913L;

	public GeoCoordinate() {
		super();
	}
	
	public GeoCoordinate(double... values) {
		super(3, values);
	}

	public GeoCoordinate(int latitudeE6, int longitudeE6, double elevation) {
		super(3, new double[] { latitudeE6 * 1E-6, longitudeE6 * 1E-6, elevation });
	}

	/**
	 * Passes the source's array through the varargs constructor, so only its first three entries
	 * are kept; a four-dimensional source loses its fourth value.
	 */
	public GeoCoordinate(NDCoordinate neuGeoCoordinateND) {
		this(neuGeoCoordinateND.coordinateData);
	}

	public double getLatitude() {
		return coordinateData[0];
	}

	public int getLatitudeE6() {
		// Rounds to the nearest whole millionth.
		return (int) Math.round(coordinateData[0] * 1E6);
	}

	/**
	 * Use this form as standard form
	 * 
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		coordinateData[0] = latitude;
	}

	public void setLatitudeE6(int latitudeE6) {
		coordinateData[0] = latitudeE6 * 1E-6;
	}

	public double getLongitude() {
		return coordinateData[1];
	}

	public int getLongitudeE6() {
		return (int) Math.round(coordinateData[1] * 1E6);
	}

	/**
	 * Use this form as standard form
	 * 
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		coordinateData[1] = longitude;
	}

	public void setLongitudeE6(int longitudeE6) {
		coordinateData[1] = longitudeE6 * 1E-6;
	}

	public double getAltitude() {
		return coordinateData[2];
	}

	public void setAltitude(double altitude) {
		coordinateData[2] = altitude;
	}

	@Override
	public String toString() {
		return "GeoCoordinate [latitude, longitude, altitude = (" + getLatitude() + ", " + getLongitude() + ", " + getAltitude() + ")]";
	}

}
