/*
 * Collects string debug values in a Bundle and sends them as one Parcelable, keyed by the name
 * given to addData.
 */
package com.norlavik.library.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Named debug values of the service, sent to a client as one Parcelable.
 */
public class DebugInfo implements Parcelable
{
	private final Bundle data;

	public DebugInfo()
	{
		this.data = new Bundle();
	}

	private DebugInfo(Parcel in)
	{
		// The class loader lets readBundle resolve the bundle's contents; an added key with the
		// same name replaces the earlier value.
		this.data = in.readBundle(DebugInfo.class.getClassLoader());
	}

	public void addData(String name, String value)
	{
		data.putString(name, value);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeBundle(data);
	}

	public static final Parcelable.Creator<DebugInfo> CREATOR = new Parcelable.Creator<DebugInfo>()
	{
		public DebugInfo createFromParcel(Parcel in)
		{
			return new DebugInfo(in);
		}

		public DebugInfo[] newArray(int size)
		{
			return new DebugInfo[size];
		}
	};
}
