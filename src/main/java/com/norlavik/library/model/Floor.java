/*
 * Adapts a model floor for cross-process transfer: writeToParcel flattens the floor, its default
 * map and each tile set, and the Parcel constructor rebuilds fresh model objects in the same
 * order. Getters delegate to the wrapped model floor, and compareTo orders floors by level.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.model.DefaultMap;

import java.util.HashMap;

/**
 * Parcelable wrapper around the model floor with its map. Floors sort by level, lowest first.
 */
public class Floor implements Parcelable, Comparable<Floor>
{

	private com.norlavik.model.Floor floor;

	public Floor(com.norlavik.model.Floor floor)
	{
		this.floor = floor;
	}

	public long getId()
	{
		return floor.getId();
	}

	public int getLevel()
	{
		return floor.getLevel();
	}

	public int getMmLeftOrigin()
	{
		return floor.getMmLeftOrigin();
	}

	public int getMmTopOrigin()
	{
		return floor.getMmTopOrigin();
	}

	public DefaultMap getDefaultMap()
	{
		return floor.getDefaultMap();
	}

	@Override
	public int compareTo(Floor other)
	{
		// Integer.compare avoids the overflow a subtraction could hit; levels -1 and 2 give a
		// negative result, so the basement sorts first.
		return Integer.compare(getLevel(), other.getLevel());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the floor and its map with every tile set. Walls stay in the service.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The Parcel constructor reads these values in this exact order.
		dest.writeLong(floor.getId());
		dest.writeInt(floor.getLevel());
		dest.writeInt(floor.getMmLeftOrigin());
		dest.writeInt(floor.getMmTopOrigin());
		DefaultMap map = floor.getDefaultMap();
		dest.writeLong(map.getId());
		dest.writeDouble(map.getMmPerPixelBase());
		// The count goes first so the reader knows how many six-value records follow.
		dest.writeInt(map.getTiles().size());
		for (com.norlavik.model.Tiles tiles : map.getTiles().values())
		{
			dest.writeLong(tiles.getId());
			dest.writeInt(tiles.getTileSize());
			dest.writeInt(tiles.getCountHorizontalTiles());
			dest.writeInt(tiles.getCountVerticalTiles());
			dest.writeInt(tiles.getSumPixWidth());
			dest.writeInt(tiles.getSumPixHeight());
		}
	}

	private Floor(Parcel in)
	{
		floor = new com.norlavik.model.Floor();
		floor.setId(in.readLong());
		floor.setLevel(in.readInt());
		floor.setMmLeftOrigin(in.readInt());
		floor.setMmTopOrigin(in.readInt());
		DefaultMap map = new DefaultMap();
		map.setId(in.readLong());
		map.setMmPerPixelBase(in.readDouble());
		HashMap<Integer, com.norlavik.model.Tiles> tilesMap = new HashMap<Integer, com.norlavik.model.Tiles>();
		// Reads exactly the count written; a count of 0 leaves an empty tile map.
		for (int count = in.readInt(); count > 0; count--)
		{
			com.norlavik.model.Tiles tiles = new com.norlavik.model.Tiles();
			tiles.setId(in.readLong());
			tiles.setTileSize(in.readInt());
			tiles.setCountHorizontalTiles(in.readInt());
			tiles.setCountVerticalTiles(in.readInt());
			tiles.setSumPixWidth(in.readInt());
			tiles.setSumPixHeight(in.readInt());
			// Sets are keyed by tile size, so two written sets with the same size end up as one
			// entry, the later one.
			tilesMap.put(tiles.getTileSize(), tiles);
		}
		map.setTiles(tilesMap);
		// Runs after setTiles so it sees the rebuilt tile map.
		map.updateMaxTileSize();
		floor.setDefaultMap(map);
	}

	public static final Parcelable.Creator<Floor> CREATOR = new Parcelable.Creator<Floor>()
	{
		public Floor createFromParcel(Parcel in)
		{
			return new Floor(in);
		}

		public Floor[] newArray(int size)
		{
			return new Floor[size];
		}
	};
}
