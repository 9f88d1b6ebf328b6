package com.norlavik.surface.library;

/**
 * Predefined ways to show the surface; see IndoorsSurfaceFragment.setViewMode.
 */
public enum ViewMode {
	DEFAULT, DEBUG, OVERVIEW, LOCK_ON_ME, HIDE_USER_POSITION, HIGHLIGHT_CURRENT_ZONE, HIGHLIGHT_ALL_ZONES
}
