package com.norlavik.library;

import android.graphics.Bitmap;

import com.norlavik.library.model.TileKey;

import java.io.IOException;

/**
 * Loads map tiles asynchronously and hands each to its callback.
 */
public interface TileRequester {

	void requestTile(TileKey tileKey);

	void cancelTile(TileKey tileKey);

	void close() throws IOException;

	interface TileRequestCallback {

		void tileFinished(TileKey tileKey, Bitmap bitmap);

		void onError(IndoorsException e);
	}
}
