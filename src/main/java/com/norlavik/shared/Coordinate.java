/*
 * Immutable integer 3D point that also carries a mutable score used for ordering. Equality and the
 * hash, which is computed once in the constructor, depend only on x, y and z. COMPARATOR_BY_SCORE
 * orders points by score and breaks ties by x, then y, then z.
 */
package com.norlavik.shared;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;

public final class Coordinate implements Serializable {

	private static final long serialVersionUID = 6016897278218835753L;
	public final int x;
	public final int y;
	public final int z;
	/**
	 * Being transient, score is not serialized and reads as 0.0 after deserialization. Being
	 * volatile, writes from one thread are visible to others.
	 */
	public transient volatile double score;
	public final int hashcode;

	private static final DecimalFormat scoreFormat = new DecimalFormat("#.##");

	/**
	 * Compares two coordinates by their score, then by x, y and z.
	 */
	public static final Comparator<Coordinate> COMPARATOR_BY_SCORE = new Comparator<Coordinate>() {

		@Override
		public int compare(Coordinate o1, Coordinate o2) {
			int result = Double.compare(o1.score, o2.score);
			if (result == 0) {
				result = o1.x - o2.x;
			}
			if (result == 0) {
				result = o1.y - o2.y;
			}
			if (result == 0) {
				result = o1.z - o2.z;
			}
			if (result == 0 && !o1.equals(o2)) {
				throw new AssertionError("Comparison method violates its general contract!");
			}
			return result;
		}
	};

	public Coordinate(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
		// Worked example for (1,2,3): 31+1=32, then 32*31+2=994, then 994*31+3=30817.
		int hash = 31 + x;
		hash = 31 * hash + y;
		this.hashcode = 31 * hash + z;
	}

	/**
	 * The cached hash is copied, but score is not, so the copy's score stays 0.0.
	 */
	public Coordinate(Coordinate other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
		this.hashcode = other.hashcode;
	}

	public Coordinate(int x, int y, int z, double score) {
		this(x, y, z);
		this.score = score;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Coordinate other = (Coordinate) obj;
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		if (z != other.z)
			return false;
		return true;
	}

	/**
	 * This overload is chosen when the argument's static type is Coordinate. It skips the class
	 * check and compares only the three fields.
	 */
	public boolean equals(Coordinate other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		if (z != other.z)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		String formattedScore;
		// DecimalFormat instances are not thread-safe, so the shared formatter is locked while
		// formatting. The "#.##" pattern keeps at most two decimals, for example 3.14159 becomes
		// "3.14".
		synchronized (scoreFormat) {
			formattedScore = scoreFormat.format(score);
		}
		b.append("Coordinate [x=").append(x).append(", y=").append(y).append(", z=").append(z).append(" ,score=").append(formattedScore).append("]");
		return b.toString();
	}
}
