/*
 * Holds a progress snapshot that can be passed across components as a Parcelable: a progress
 * value, a phase string, a step and a total step count. Callers fill it through setters and read
 * it through getters. The phase is turned into display text by comparing it with phase constants
 * from CacheManager. The parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: progress, phase, step, totalsteps.
 */
package com.norlavik.library.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.locator.CacheManager;

public class LoadingBuildingStatus implements Parcelable
{
	private int progress;
	private String phase;
	private int step;
	private int totalsteps;

	public int describeContents()
	{
		return 0;
	}

	public LoadingBuildingStatus()
	{
	}

	/**
	 * Used only by CREATOR. The read order mirrors writeToParcel, and swapping two int reads would
	 * silently exchange step and totalsteps.
	 */
	private LoadingBuildingStatus(Parcel in)
	{
		progress = in.readInt();
		phase = in.readString();
		step = in.readInt();
		totalsteps = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(progress);
		dest.writeString(phase);
		dest.writeInt(step);
		dest.writeInt(totalsteps);
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public void setPhase(String phase)
	{
		this.phase = phase;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	public void setTotalsteps(int totalsteps)
	{
	}

	public int getProgress()
	{
		return progress;
	}

	/**
	 * Returns the mapped display text rather than the raw phase string, so callers that compare
	 * against the CacheManager constants cannot use this getter for it.
	 */
	public String getPhase()
	{
		return getPhaseText();
	}

	/**
	 * A null phase yields the empty string. A phase equal to the database-download constant yields
	 * "Database", one equal to the tiles-download constant yields "Tiles", and any other value is
	 * returned unchanged.
	 */
	public String getPhaseText()
	{
		String text = "";

		if (phase != null)
		{
			if (phase.equals(CacheManager.getKPhaseDownloadingDb()))
			{
				text = "Database";
			}
			else if (phase.equals(CacheManager.getKPhaseDownloadingTiles()))
			{
				text = "Tiles";
			}
			else
			{
				text = phase;
			}
		}

		return text;
	}

	public int getStep()
	{
		return step;
	}

	public int getTotalsteps()
	{
		return totalsteps;
	}

	public static final Parcelable.Creator<LoadingBuildingStatus> CREATOR = new Parcelable.Creator<LoadingBuildingStatus>()
	{
		public LoadingBuildingStatus createFromParcel(Parcel in)
		{
			return new LoadingBuildingStatus(in);
		}

		public LoadingBuildingStatus[] newArray(int size)
		{
			return new LoadingBuildingStatus[size];
		}
	};
}
