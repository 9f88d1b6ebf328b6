/*
 * Immutable key that names one map tile by floor level, tile size, row and column, usable as a
 * hash key and as a Parcelable. The hash is computed once in the private constructor and cached,
 * and equals checks that cached hash before the four fields. Both other constructors, the
 * Floor/Tiles one and the parcel one, delegate to the private one, so every instance has its hash
 * set.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * tile key (immutable!)
 */
public final class TileKey implements Parcelable 
{
	/**
	 * floor level
	 */
	private final int floorLevel;
	
	/**
	 * tile size
	 */
	private final int tileSize;
	
	/**
	 * row
	 */
	private final int row;
	
	/**
	 * column
	 */
	private final int col;

	/**
	 * hashcode
	 */
	private final int hash;
	
	/**
	 * c'tor
	 * @param floorLevel
	 * @param tileSize
	 * @param row
	 * @param col
	 */
	private TileKey(int floorLevel, int tileSize, int row, int col)
	{
		this.floorLevel = floorLevel;
		this.tileSize = tileSize;
		this.row = row;
		this.col = col;
		
        // Standard 31-multiplier combine with silent int wraparound. For example, level 1, size
        // 256, row 2, col 3 gives 32, then 1248, then 38690, then 1199393.
        int hash = 31 + floorLevel;
        hash = 31 * hash + tileSize;
        hash = 31 * hash + row;        
        this.hash = 31 * hash + col;        
	}
		
	/**
	 * c'tor
	 * @param building
	 * @param floor
	 * @param tiles
	 * @param row
	 * @param col
	 */
	public TileKey(Building building, Floor floor, Tiles tiles, int row, int col)
	{
		// The key keeps only floor.getLevel() and tiles.getTileSize() from the objects passed in,
		// together with row and col.
		this(floor.getLevel(), tiles.getTileSize(), row, col);
	}
 
	/**
	 * get floor level
	 * @return
	 */
	public int getFloorLevel()
	{
		return floorLevel;
	}

	/**
	 * get tile size
	 * @return
	 */
	public int getTileSize()
	{
		return tileSize;
	}
	
	/**
	 * get row
	 * @return
	 */
	public int getRow()
	{
		return row;
	}

	/**
	 * get col
	 * @return
	 */
	public int getCol()
	{
		return col;
	}

	/**
	 * get hashcode
	 */
	@Override
	public int hashCode()
	{
		return hash;
	}

	/**
	 * equals()
	 */
	@Override
	public boolean equals(Object obj)
	{
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TileKey))
            return false;
        
        TileKey other = (TileKey) obj;
        // Different cached hashes already prove inequality, so this rejects most mismatches before
        // any field comparison.
        if (hash != other.hash)
            return false;
        if (floorLevel != other.floorLevel)
            return false;
        if (tileSize != other.tileSize)
            return false;
        if (row != other.row)
            return false;
        if (col != other.col)
            return false;
        
        return true;			 
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1)
	{
		out.writeInt(floorLevel);
		out.writeInt(tileSize);
		out.writeInt(row);
		out.writeInt(col);
	}
	
	private TileKey(Parcel in)
	{
		// Java evaluates arguments left to right, so the four reads land in floorLevel, tileSize,
		// row and col, matching the order writeToParcel used.
		this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}
	
	public static final Parcelable.Creator<TileKey> CREATOR = new Parcelable.Creator<TileKey>()
	{
		public TileKey createFromParcel(Parcel in)
		{
			return new TileKey(in);
		}
		
		public TileKey[] newArray(int size)
		{
			return new TileKey[size];
		}
	};

	@Override
	public String toString()
	{
		return "floorLevel: " + floorLevel
				+ " tileSize: "	+ tileSize
				+ " row: " + row
				+ " col: " + col;
	}	
}
