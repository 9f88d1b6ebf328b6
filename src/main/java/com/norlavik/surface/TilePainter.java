/*
 * Draws a floor's map tiles onto the surface canvas, fetching them through a TileRequester and
 * keeping bitmaps in two LRU caches. One cache holds the max-size tiles, which are requested for
 * the whole floor on each floor change when the map has more than one resolution. The other holds
 * every other tile. paint works out the visible tile keys, cancels requests for tiles that are no
 * longer visible, and draws each tile from the cache. When a tile is missing it falls back to
 * coarser cached tiles, and finally to the max tile, scaled up. tileFinished files each arriving
 * bitmap into one of the caches and requests a repaint, and initialize registers the floor-change
 * listener.
 */
package com.norlavik.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import com.norlavik.library.DirectTileRequester;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.TileRequester;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TilePainter implements TileRequester.TileRequestCallback,IndoorsSurfaceOverlay, SurfaceState.FloorChangeListener, Closeable {

	private final static Logger log = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	// edge length of a drawn tile in pixels
	private static final int TILE_SIZE = 256;
	private final IndoorsSurface surface;
	private final Paint backgroundPaint;
	@Deprecated
	private final Paint debugTextPaint = new Paint();

	private LruCache<TileKey, Bitmap> tileCache;
	/**
	 * Filled by tileFinished only with max-size tiles of maps that have more than one resolution,
	 * and used by paint as the last fallback.
	 */
	private LruCache<TileKey, Bitmap> maxTileCache = new TileLruCache();

	private SurfaceState surfaceState;
	/**
	 * Holds the keys drawn in the previous paint, which are compared with the new visible set to
	 * cancel stale requests.
	 */
	private TileKey[][] lastTiles;
	private TileRequester tileRequester;
	/**
	 * Holds the state from the last paint that had a floor, which tileFinished uses to choose a
	 * cache.
	 */
	private SurfaceState lastState = null;

	public TilePainter(IndoorsSurface surface, SurfaceState surfaceState, File tileCacheDir) {
		this.surface = surface;
		this.surfaceState = surfaceState;
		this.backgroundPaint = new Paint();
		this.tileCache = new TileLruCache();
		// With a cache directory, tiles come from a DirectTileRequester. Otherwise ensureRequester
		// obtains one from the factory on first use.
		if (tileCacheDir != null) {
			this.tileRequester = new DirectTileRequester(tileCacheDir, this);
		}
	}

	public TilePainter(IndoorsSurface surface, SurfaceState surfaceState) {
		this(surface, surfaceState, null);
	}

	@Override
	public void initialize(SurfacePainterConfiguration configuration) {
		configuration.getNoTilePaintConfiguration().applyTo(backgroundPaint);
		configuration.getDebugTextPaintConfiguration().applyTo(debugTextPaint);
		surfaceState.registerFloorChangeListener(this);
	}

	@Override
	public void floorChanged(SurfaceState state) {
		requestTilesForFloor(state);
	}

	private void ensureRequester() {
		if (tileRequester == null) {
			tileRequester = IndoorsFactory.getInstance().getTileRequester(this);
		}
	}

	private void requestTilesForFloor(SurfaceState state) {
		// Maps with a single resolution are skipped. Otherwise every tile of the resolution
		// returned for Double.MAX_VALUE is requested, which is the same set paint treats as the
		// max tiles. For example, a 3x2 grid gives 6 requests.
		if (state.currentFloor.getDefaultMap().getTiles().size() != 1) {
            synchronized (state) {
                Tiles tiles = state.currentFloor.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
                for(int x = 0; x < tiles.getCountHorizontalTiles(); x++) {
                    for(int y = 0; y < tiles.getCountVerticalTiles(); y++) {
                        ensureRequester();
                        // TileKey takes the row before the column, so y is passed before x.
                        tileRequester.requestTile(new TileKey(state.building, state.currentFloor, tiles, y, x));
                    }
                }
            }
		}
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		// The background is drawn first, so areas without tiles, and a missing floor, show the
		// no-tile paint.
		canvas.drawRect(0, 0, state.surfaceWidth, state.surfaceHeight, backgroundPaint);
		if(state.currentFloor == null) {
			return;
		}
		lastState = state;
		ensureRequester();
		TileKey[][] tiles = state.getVisibleTiles(1);
		if (tiles == null) {
			return;
		}
		if(lastTiles != null) {
			// cancel old tiles that are not visible anymore
			for (int x = 0; x < lastTiles.length; x++) {
				for (int y = 0; y < lastTiles[x].length; y++) {
					boolean found = false;
					for (int i = 0; i < tiles.length; i++) {
						for (int j = 0; j < tiles[i].length; j++) {
							if(tiles[i][j].equals(lastTiles[x][y])) {
								found = true;
								break;
							}
						}
						if(found) {
							break;
						}
					}
					if(!found) {
						tileRequester.cancelTile(lastTiles[x][y]);
					}
				}
			}
		}
		canvas.save();
		// The zoom is applied around the map origin, while the tiles are laid out unscaled at
		// TILE_SIZE pixels each.
		canvas.scale(state.mapZoomFactor, state.mapZoomFactor, state.getMapX(), state.getMapY());
		for (int x = 0; x < tiles.length; x++) {
			for (int y = 0; y < tiles[x].length; y++) {
				int factor = 2;
				int maxSize = state.currentFloor.getDefaultMap().getMaxTileSize();
				TileKey curKey = tiles[x][y];
				Bitmap bm = tileCache.get(curKey);
				boolean zoomed = false;
				if (bm == null) {
					//no tile in cache, this tile is requested. Now try to fall back to lower resolutions
					if (maxTileCache.get(curKey) == null) {
						tileRequester.requestTile(curKey);
					}

					int curSize = curKey.getTileSize();
					// Each step doubles the tile size and divides the row and column by the
					// growing factor. For example, row 5 and column 3 at size 256 with max 1024
					// check (2,1) at 512, then (1,0) at 1024.
					while (curSize * 2 <= maxSize) {
						Tiles lowerTiles = state.currentFloor.getDefaultMap().getFittingResolution(curSize * 2 * state.currentFloor.getDefaultMap().getMmPerPixelBase());
						TileKey k = new TileKey(state.building, state.currentFloor, lowerTiles, curKey.getRow() / factor, curKey.getCol() / factor);
						bm = tileCache.get(k);
						if (bm != null) {
							zoomed = true;
							break;
						}
						curSize *= 2;
						factor *= 2;
					}

					if (bm == null) {
						//no size found in lru cache, fall back to preloaded max tile
						zoomed = curKey.getTileSize() != maxSize;
						Tiles maxTiles = state.currentFloor.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
						// The factor is the max size divided by the current size, for example
						// 1024/256 = 4, which finds the max tile covering this key.
						factor = maxTiles.getTileSize() / curKey.getTileSize();
						TileKey maxKey = new TileKey(state.building, state.currentFloor, maxTiles, curKey.getRow() / factor, curKey.getCol() / factor);
						bm = maxTileCache.get(maxKey);
					}
				}
				if (bm != null) {
					if (zoomed) {
						Rect dest = tileDestRect(state, curKey);
						// row % factor and col % factor select which of the factor×factor parts of
						// the coarser bitmap to stretch. For example, row 5 with factor 4 uses
						// part row 1.
						canvas.drawBitmap(bm, tileSourceRect(bm, curKey.getRow() % factor, curKey.getCol() % factor, factor), dest, null);
					} else {
						// The position is in unscaled map pixels, and the canvas scale applied
						// above zooms it.
						canvas.drawBitmap(bm, curKey.getCol() * TILE_SIZE + state.getMapX(), curKey.getRow() * TILE_SIZE + state.getMapY(), null);
					}
				}
			}
		}
		canvas.restore();

		// lastTiles is stored only after a full paint, so the early returns keep the previous set
		// for cancellation.
		lastTiles = tiles;
	}

	private final Rect tileSourceRect(Bitmap bitmap, int row, int col, int factor) {
		// Each part is TILE_SIZE / factor pixels, for example 256/4 = 64. Edge bitmaps smaller
		// than TILE_SIZE are clipped below.
		int width = TILE_SIZE / factor;
		int height = TILE_SIZE / factor;
		int left = col * width;
		int top = row * height;

		// might get clipped on right or bottom side
		if (left + width > bitmap.getWidth()) {
			width = bitmap.getWidth() - left;
		}
		if (top + height > bitmap.getHeight()) {
			height = bitmap.getHeight() - top;
		}
		return new Rect(left, top, left + width, top + height);
	}

	private final Rect tileDestRect(SurfaceState state, TileKey key) {
		int left = (int) ((key.getCol() * TILE_SIZE) + state.getMapX());
		int top = (int) ((key.getRow() * TILE_SIZE) + state.getMapY());
		// The last column or row may be narrower than TILE_SIZE. For example, on a 600-pixel-wide
		// map, column 2 is 600-512 = 88 pixels wide.
		int width = Math.min(TILE_SIZE, state.currentTiles.getSumPixWidth() - key.getCol() * TILE_SIZE);
		int height = Math.min(TILE_SIZE, state.currentTiles.getSumPixHeight() - key.getRow() * TILE_SIZE);

		return new Rect(left, top, left + width, top + height);
	}

	@Override
	public void onError(IndoorsException e) {
		log.error("could not load tile {}", e);
	}

	@Override
	public void tileFinished(TileKey key, Bitmap bitmap) {
		// Tiles finishing before any paint with a floor are checked against the registered
		// surface state. Tiles finishing without any floor are not cached, but a repaint is
		// still requested.
		SurfaceState state = lastState != null ? lastState : surfaceState;
		if (state != null && state.currentFloor != null) {
			// A bitmap goes to the max cache only if it has the max tile size and the map has more
			// than one resolution. Maps with a single resolution keep their tiles in the regular
			// cache.
			if (key.getTileSize() == state.currentFloor.getDefaultMap().getMaxTileSize() && state.currentFloor.getDefaultMap().getTiles().size() != 1) {
				maxTileCache.put(key, bitmap);
			} else {
				tileCache.put(key, bitmap);
			}
		}
		// A repaint is requested even when the bitmap was not cached.
		surface.updatePainter();
	}

	@Override
	public void destroy() {
		surfaceState.removeFloorChangeListener(this);
		tileCache.evictAll();
	}

	/**
	 * A surface attached again gets a new requester.
	 */
	@Override
	public void close() throws IOException {
		if(tileRequester != null) {
			// Setting the field to null lets ensureRequester create a new requester the next time
			// one is needed.
			tileRequester.close();
			tileRequester = null;
		}
	}

}
