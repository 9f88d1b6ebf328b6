package com.norlavik.library.model;

/**
 * One tile set of a floor map as the surface uses it. Equal when all values are equal, so a set
 * looked up twice compares equal.
 */
public class Tiles
{
	private final int tileSize;
	private final double mmPerPixel;
	private final int sumPixWidth;
	private final int sumPixHeight;
	private final int countHorizontalTiles;
	private final int countVerticalTiles;

	/**
	 * A set of tile size s shows s * mmPerPixelBase millimetres per pixel.
	 */
	public Tiles(com.norlavik.model.Tiles tiles, double mmPerPixelBase)
	{
		this.tileSize = tiles.getTileSize();
		this.mmPerPixel = tiles.getTileSize() * mmPerPixelBase;
		this.sumPixWidth = tiles.getSumPixWidth();
		this.sumPixHeight = tiles.getSumPixHeight();
		this.countHorizontalTiles = tiles.getCountHorizontalTiles();
		this.countVerticalTiles = tiles.getCountVerticalTiles();
	}

	public int getTileSize()
	{
		return tileSize;
	}

	public double getMmPerPixel()
	{
		return mmPerPixel;
	}

	public int getSumPixWidth()
	{
		return sumPixWidth;
	}

	public int getSumPixHeight()
	{
		return sumPixHeight;
	}

	public int getCountHorizontalTiles()
	{
		return countHorizontalTiles;
	}

	public int getCountVerticalTiles()
	{
		return countVerticalTiles;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Tiles))
		{
			return false;
		}
		Tiles other = (Tiles) obj;
		return tileSize == other.tileSize && mmPerPixel == other.mmPerPixel
				&& sumPixWidth == other.sumPixWidth && sumPixHeight == other.sumPixHeight
				&& countHorizontalTiles == other.countHorizontalTiles && countVerticalTiles == other.countVerticalTiles;
	}

	@Override
	public int hashCode()
	{
		return 31 * tileSize + sumPixWidth;
	}
}
