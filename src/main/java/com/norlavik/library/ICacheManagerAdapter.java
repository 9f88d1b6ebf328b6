package com.norlavik.library;

import com.norlavik.locator.ICacheManagerListener;

/**
 * Cache manager listener whose callbacks do nothing, so a subclass overrides only the events it
 * wants.
 */
public class ICacheManagerAdapter extends ICacheManagerListener {

	@Override
	public void handleBuildingAvailableEvent(long buildingId) {
	}

	@Override
	public void handleTilesAvailableEvent(long buildingId) {
	}

	@Override
	public void onDownloadProgressUpdate(long done, long total, long buildingId, String message) {
	}
}
