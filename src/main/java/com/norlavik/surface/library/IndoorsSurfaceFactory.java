package com.norlavik.surface.library;

import android.content.Context;

import com.norlavik.library.IndoorsFactory;
import com.norlavik.surface.LocationSurfaceListener;

public class IndoorsSurfaceFactory {

	public static class Builder {
		
		private SurfaceState surfaceState;
		
		private SurfacePainterConfiguration painterConfiguration;
		
		private IndoorsSurfaceInteractionCallback interactionCallback;
		
		private IndoorsFactory.Builder indoorsBuilder;
		
		private boolean built;
		
		private boolean showUserPosition = true;
		
		private boolean dotOnRailsEnabled = true;
		
		private double dotOnRailsJumpingDistance = 10000;
		
		public IndoorsSurfaceFragment build() {
			// The dot-on-rails settings only reach the default state; a SurfaceState passed to
			// setSurfaceState keeps its own values.
			if (surfaceState == null) { // create defaults
				surfaceState = new SurfaceState();
				surfaceState.orientedNaviArrow = true;
				surfaceState.autoSelect = true;
				surfaceState.dotOnRailsEnabled = dotOnRailsEnabled; 
				surfaceState.dotOnRailsJumpingDistance = dotOnRailsJumpingDistance;
			}
			
			if (painterConfiguration == null) { // create defaults
				painterConfiguration = DefaultSurfacePainterConfiguration.getConfiguration(); 
			}
			
			// Checked after the defaults are assigned, so a failed build still leaves them stored
			// in this builder.
			if (indoorsBuilder == null) {
				throw new IllegalStateException("no indoorsBuilder set");
			}
			
			Context context = indoorsBuilder.getContext();
			
			IndoorsSurface s = new IndoorsSurface(context, surfaceState, painterConfiguration, interactionCallback);
			s.setKeepScreenOn(true);

			IndoorsSurfaceFragment fragment = new IndoorsSurfaceFragment(indoorsBuilder, this, s);
			LocationSurfaceListener locationSurfaceListener = new LocationSurfaceListener(context, s, surfaceState);
			// The surface listener and default interaction listener must be set before
			// indoorsBuilder.build(), which consumes them.
			indoorsBuilder.setSurfaceListener(locationSurfaceListener);

			//-- set default user interaction listener if none is set
			if (indoorsBuilder.getUserInteractionListener() == null) {
				indoorsBuilder.setUserInteractionListener(new UserInteractionListenerImpl(context));
			}

			//-- hide user position
			if (!showUserPosition) {
				fragment.setViewMode(ViewMode.HIDE_USER_POSITION);
				// This runs after the state is chosen, so hiding the user position also turns off
				// automatic floor selection on a supplied SurfaceState.
				surfaceState.autoSelect = false;
			}
			
			//-- now that the surface and the listener are created, build the indoors object
			indoorsBuilder.build();
			
			// Set only once everything above succeeded; if build throws, the setters stay usable.
			built = true;
			
			return fragment;
		}
		
		/**
		 * Only the setters call this; the getters stay usable after build().
		 */
		private void ensureNotBuilt() {
			if (built) {
				throw new IllegalStateException("indoo.rs has already been built! Do not attempt to change the Builder after calling build()");
			}
		}
		
		public Builder setSurfaceState(SurfaceState surfaceState) {
			ensureNotBuilt();
			
			this.surfaceState = surfaceState;
			return this;
		}
		
		public Builder setIndoorsSurfaceInteractionCallback(IndoorsSurfaceInteractionCallback interactionCallback) {
			ensureNotBuilt();
			this.interactionCallback = interactionCallback;
			return this;
		}
		
		public SurfaceState getSurfaceState() {
			return this.surfaceState;
		}
		
		/**
		 * Hides the user position on the surface and disables automatic floor selection.
		 * <p>By default, the user position is shown.
		 * 
		 * @return Builder
		 */
		public Builder hideUserPosition() {
			ensureNotBuilt();
			this.showUserPosition = false;
			return this; 
		}
		
		/**
		 * Shows the user position (default). 
		 * <p>This reverses the effect of {@link #hideUserPosition()}. 
		 * 
		 * @return Builder
		 */
		public Builder showUserPosition() {
			ensureNotBuilt();
			this.showUserPosition = true;
			return this; 
		}
		
		/**
		 * Enables (default) or disables dot on rails. Jumping distance defaults to 10000.
		 * 
		 * @param enable
		 * @return Builder
		 */
		public Builder setDotOnRailsEnabled(boolean enable) {
			ensureNotBuilt();
			this.dotOnRailsEnabled = enable;
			return this; 
		}
		
		/**
		 * Set jumping distance for dot on rails. 
		 * Defaults to 10000 if none is set. 
		 * 
		 * @param distanceInMillimeters jumping distance
		 * @return Builder
		 */
		public Builder setDotOnRailsJumpingDistance(double distanceInMillimeters) {
			ensureNotBuilt();
			this.dotOnRailsJumpingDistance = distanceInMillimeters;
			return this; 
		}
		
		public Builder setSurfacePainterConfiguration(SurfacePainterConfiguration painterConfiguration) {
			ensureNotBuilt();
			this.painterConfiguration = painterConfiguration;
			return this;
		}
		
		public SurfacePainterConfiguration getSurfacePainterConfiguration() {
			return this.painterConfiguration;
		}
		
		public IndoorsFactory.Builder getIndoorsBuilder() {
			return indoorsBuilder;
		}
				
		public Builder setIndoorsBuilder(IndoorsFactory.Builder builder) {
			ensureNotBuilt();
			this.indoorsBuilder = builder;
			return this;
		}
	}
}
