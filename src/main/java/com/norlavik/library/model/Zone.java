/*
 * Wraps a core zone for the library layer and copies its zone points into 3-D coordinates whose z
 * is the zone's floor level. containsPosition treats those points as a polygon to test whether a
 * coordinate on the same floor lies inside the zone. Parcelling writes id, name, description,
 * floor id and level, then the x and y values as two parallel int arrays. The parcel constructor
 * rebuilds a minimal core zone and floor and pairs the arrays back into coordinates.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.model.ZonePoint;
import com.norlavik.service.Polygon;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

public class Zone implements Parcelable
{

	private com.norlavik.model.Zone zone;
	private ArrayList<Coordinate> zonePoints = new ArrayList<Coordinate>();

	/**
	 * Needs a non-null floor on the core zone, because each point's z comes from
	 * zone.getFloor().getLevel().
	 */
	public Zone(com.norlavik.model.Zone zone)
	{
		this.zone = zone;
		

		for (ZonePoint zp : zone.getZonePoints())
		{
			zonePoints.add(new Coordinate(zp.getMapPoint().getX(), zp.getMapPoint().getY(), zone.getFloor().getLevel()));
		}
	}

	public long getId()
	{
		return this.zone.getId();
	}

	public String getName()
	{
		return this.zone.getName();
	}

	public String getDescription()
	{
		return this.zone.getDescription();
	}

	public long getFloorId()
	{
		return this.zone.getFloor().getId();
	}

	public int getFloorLevel()
	{
		return this.zone.getFloor().getLevel();
	}

	public ArrayList<Coordinate> getZonePoints()
	{
		return zonePoints;
	}

	/**
	 * A coordinate on another floor returns false without building a polygon. Otherwise the x and
	 * y values go into parallel arrays in point order and Polygon.contains decides. For a square
	 * zone (0,0),(10,0),(10,10),(0,10) on level 2, the point (5,5,2) is handed to the polygon,
	 * while (5,5,1) is rejected by the floor check.
	 */
	public boolean containsPosition(Coordinate coordinate)
	{
		boolean containszone = false;

		if (zonePoints != null && getFloorLevel() == coordinate.z)
		{

			int[] nodeList = new int[getZonePoints().size()];
			int[] yPoints = new int[getZonePoints().size()];

			int index = 0;

			for (Coordinate coord : getZonePoints())
			{
				nodeList[index] = coord.x;
				yPoints[index] = coord.y;
				index++;
			}

			
			Polygon polygon = new Polygon(nodeList, yPoints, nodeList.length);

			containszone = polygon.contains(coordinate.x, coordinate.y);
		}

		return containszone;

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The x values and y values go into separate arrays of equal length, with index i holding
	 * point i.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(getId());
		dest.writeString(getName());
		dest.writeString(getDescription());
		dest.writeLong(getFloorId());
		dest.writeInt(getFloorLevel());
		int xArray[] = new int[zonePoints.size()];
		int yArray[] = new int[zonePoints.size()];

		for (int i = 0; i < zonePoints.size(); i++)
		{
			xArray[i] = zonePoints.get(i).x;
			yArray[i] = zonePoints.get(i).y;
		}

		dest.writeIntArray(xArray);
		dest.writeIntArray(yArray);

	}

	/**
	 * Points are rebuilt by index over the x array, and each takes the level just read as its z.
	 */
	private Zone(Parcel in)
	{
		zone = new com.norlavik.model.Zone();
		zone.setId(in.readLong());
		zone.setName(in.readString());
		zone.setDescription(in.readString());
		com.norlavik.model.Floor floor = new com.norlavik.model.Floor();
		floor.setId(in.readLong());
		floor.setLevel(in.readInt());
		zone.setFloor(floor);

		int xArray[] = in.createIntArray();
		int yArray[] = in.createIntArray();

		for (int i = 0; i < xArray.length; i++)
		{
			zonePoints.add(new Coordinate(xArray[i], yArray[i], floor.getLevel()));
		}
	}

	public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>()
	{
		public Zone createFromParcel(Parcel in)
		{
			return new Zone(in);
		}

		public Zone[] newArray(int size)
		{
			return new Zone[size];
		}
	};
}
