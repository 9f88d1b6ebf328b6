package com.norlavik.surface;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norlavik.library.model.TileKey;

/**
 * Keeps the most recently used tile bitmaps within an eighth of the memory the VM may use, counted
 * in bytes.
 */
class TileLruCache extends LruCache<TileKey, Bitmap> {

	TileLruCache() {
		super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(TileKey key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
