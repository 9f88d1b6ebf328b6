/*
 * Carries optional localization settings across process boundaries as a Parcelable. The private
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR is
 * how Android rebuilds the object on the receiving side. The class offers getters only.
 */
package com.norlavik.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Localization settings a client sends with a building request. The defaults mean "not set": 0 for
 * the numbers and null for the filter flags, so the locator keeps its own values.
 */
public class LocalizationParameters implements Parcelable {

	private int snapToBeaconThreshold;
	private int positionUpdateInterval;
	private int batchPushInterval;
	private Boolean kalmanUsed;
	private Boolean stabilizationFilterUsed;
	private long stabilizationFilterTime;

	public LocalizationParameters() {
	}

	private LocalizationParameters(Parcel in) {
		snapToBeaconThreshold = in.readInt();
		positionUpdateInterval = in.readInt();
		batchPushInterval = in.readInt();
		// readValue keeps a null Boolean null, which readInt or readByte could not, so "not set"
		// survives the trip.
		kalmanUsed = (Boolean) in.readValue(Boolean.class.getClassLoader());
		stabilizationFilterUsed = (Boolean) in.readValue(Boolean.class.getClassLoader());
		stabilizationFilterTime = in.readLong();
	}

	public int getSnapToBeaconThreshold() {
		return snapToBeaconThreshold;
	}

	public int getPositionUpdateInterval() {
		return positionUpdateInterval;
	}

	public int getBatchPushInterval() {
		return batchPushInterval;
	}

	public Boolean isKalmanUsed() {
		return kalmanUsed;
	}

	public Boolean isStabilizationFilterUsed() {
		return stabilizationFilterUsed;
	}

	public long getStabilizationFilterTime() {
		return stabilizationFilterTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field by field, or every later value is
		// misread.
		dest.writeInt(snapToBeaconThreshold);
		dest.writeInt(positionUpdateInterval);
		dest.writeInt(batchPushInterval);
		dest.writeValue(kalmanUsed);
		dest.writeValue(stabilizationFilterUsed);
		dest.writeLong(stabilizationFilterTime);
	}

	/**
	 * Android looks up this static field by name to unparcel the class.
	 */
	public static final Parcelable.Creator<LocalizationParameters> CREATOR = new Parcelable.Creator<LocalizationParameters>() {
		public LocalizationParameters createFromParcel(Parcel in) {
			return new LocalizationParameters(in);
		}

		public LocalizationParameters[] newArray(int size) {
			return new LocalizationParameters[size];
		}
	};
}
