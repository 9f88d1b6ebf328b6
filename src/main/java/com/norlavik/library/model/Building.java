/*
 * Wraps a core com.norlavik.model.Building for the library layer. Its id, name, origin, rotation
 * and description come through delegating getters, and it keeps its own sorted list of library
 * Floor wrappers plus a proximity flag. The list is built once in the constructor and searched
 * linearly by id or by level. As a Parcelable it flattens only the building's scalar fields, the
 * flag and the floor list, and the parcel constructor rebuilds a fresh core Building from those
 * values.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class Building implements Parcelable
{
	
	private com.norlavik.model.Building building;
	private ArrayList<Floor> floors;
	private boolean proximity;
	
	public Building(com.norlavik.model.Building building)
	{
		this(building, false);
	}
	
	/**
	 * Each core floor is wrapped and the list is sorted by Floor's natural order. If the core
	 * building has no floor map, the list stays empty rather than null.
	 */
	public Building(com.norlavik.model.Building building, boolean proximity)
	{
		this.building = building;
		this.proximity = proximity;
		
		this.floors = new ArrayList<Floor>();
		
		if(building.getFloors() != null)
		{
			for (com.norlavik.model.Floor floor : building.getFloors().values()) 
			{
				floors.add(new Floor(floor));
			}
			Collections.sort(floors);
		}
	}
	
	public long getId()
	{
		return this.building.getId();
	}
	
	public String getName()
	{
		return this.building.getName();
	}
	
	public int getLonOrigin()
	{
		return this.building.getLonOrigin();
	}
	
	public int getLatOrigin()
	{
		return this.building.getLatOrigin();
	}
	
	public float getRotation()
	{
		return this.building.getRotation();
	}
	
	public String getDescription()
	{
		return this.building.getDescription();
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers also change this building's
	 * floors.
	 */
	public ArrayList<Floor> getFloors()
	{
		return floors;
	}
	
	/**
	 * Linear scan that returns the first floor whose id matches, or null when none does.
	 */
	public Floor getFloorById(long floorId)
	{
		Floor floor = null;
		for (Floor probe : getFloors()) 
		{
			if(probe.getId() == floorId)
			{
				floor = probe;
				break;
			}
		}
		return floor;
	}

	public boolean isProximity() {
		return proximity;
	}
	
	/**
	 * Same scan keyed on level; if two floors share a level, the first in sorted order wins.
	 */
	public Floor getFloorByLevel(int level)
	{
		Floor floor = null;
		for (Floor probe : getFloors()) 
		{
			if(probe.getLevel() == level)
			{
				floor = probe;
				break;
			}
		}
		return floor;
	}
	
	@Override
	public String toString()
	{
		return "Building [building=" + building + ", floors=" + floors + "]";
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	/**
	 * Origins, rotation and proximity are written with writeValue, which boxes each value and tags
	 * its type. The parcel constructor reads them back with readValue in the same order and casts
	 * them to Integer, Float and Boolean.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(building.getId());
		dest.writeString(building.getName());
		dest.writeString(building.getDescription());
		dest.writeValue(building.getLatOrigin());
		dest.writeValue(building.getLonOrigin());
		dest.writeValue(building.getRotation());
		dest.writeValue(proximity);
		dest.writeTypedList(floors);
	}

	/**
	 * Floors are read with Floor.CREATOR into a new list in the order they were written, so they
	 * keep the sender's sorted order.
	 */
	private Building(Parcel in) 
	{
		this.building = new com.norlavik.model.Building();
		building.setId(in.readLong());
		building.setName(in.readString());
		building.setDescription(in.readString());
		building.setLatOrigin((Integer) in.readValue(Integer.class
				.getClassLoader()));
		building.setLonOrigin((Integer) in.readValue(Integer.class
				.getClassLoader()));
		building.setRotation((Float) in.readValue(Float.class
				.getClassLoader()));
		this.proximity = (Boolean) in.readValue(Boolean.class
				.getClassLoader());

		this.floors = new ArrayList<Floor>();
		in.readTypedList(floors, Floor.CREATOR);
	}
	
	public static final Parcelable.Creator<Building> CREATOR = new Parcelable.Creator<Building>() 
	{
		public Building createFromParcel(Parcel in) 
		{
			return new Building(in);
		}

		public Building[] newArray(int size) 
		{
			return new Building[size];
		}
	};
}
