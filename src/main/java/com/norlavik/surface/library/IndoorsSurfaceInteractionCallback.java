package com.norlavik.surface.library;

/**
 * Told when the user drags or double-taps the surface.
 */
public interface IndoorsSurfaceInteractionCallback {
	void onUserInteraction(SurfaceState surfaceState);
}
