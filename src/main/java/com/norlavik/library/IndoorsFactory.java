package com.norlavik.library;

import android.content.Context;

import com.norlavik.core.NativeLoader;
import com.norlavik.library.callbacks.IndoorsServiceCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the {@link Indoors} instances that connect to the indoors service and hands out the one
 * built last.
 */
public class IndoorsFactory {

	private static final List<Indoors> instances = new ArrayList<Indoors>();

	/**
	 * Returns the instance built last that is not released yet, or null.
	 */
	public static synchronized Indoors getInstance() {
		return instances.isEmpty() ? null : instances.get(instances.size() - 1);
	}

	/**
	 * Disconnects the instance that was built with the given service callback and forgets it.
	 */
	public static synchronized void releaseInstance(IndoorsServiceCallback serviceCallback) {
		for (Iterator<Indoors> it = instances.iterator(); it.hasNext();) {
			Indoors indoors = it.next();
			if (indoors.getServiceCallback() == serviceCallback) {
				indoors.release();
				it.remove();
			}
		}
	}

	private static synchronized void addInstance(Indoors indoors) {
		instances.add(indoors);
	}

	public static class Builder {
		private Context context;
		String apiKey;
		long buildingId;
		private IndoorsLocationListener userInteractionListener;
		private IndoorsLocationListener surfaceListener;
		private IndoorsServiceCallback passiveServiceCallback;

		/**
		 * Reports to whatever passive callback is set when the event happens, so the passive callback
		 * may be swapped after build().
		 */
		private final IndoorsServiceCallback serviceCallback = new IndoorsServiceCallback() {
			@Override
			public void onError(IndoorsException indoorsException) {
				if (passiveServiceCallback != null) {
					passiveServiceCallback.onError(indoorsException);
				}
			}

			@Override
			public void connected() {
				if (passiveServiceCallback != null) {
					passiveServiceCallback.connected();
				}
			}
		};

		public Builder() {
			// The surface creates native proxies before build() runs, so the library is loaded in
			// this process as soon as a builder exists.
			NativeLoader.loadNativeLibraries();
		}

		/**
		 * Binds the service. Once the client is registered, the surface and user interaction
		 * listeners are registered, the building is requested and the service callback is told.
		 */
		public Indoors build() {
			Indoors indoors = new Indoors(this);
			addInstance(indoors);
			indoors.connect();
			return indoors;
		}

		public Context getContext() {
			return context;
		}

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public Builder setBuildingId(long buildingId) {
			this.buildingId = buildingId;
			return this;
		}

		public IndoorsLocationListener getUserInteractionListener() {
			return userInteractionListener;
		}

		public Builder setUserInteractionListener(IndoorsLocationListener userInteractionListener) {
			this.userInteractionListener = userInteractionListener;
			return this;
		}

		public IndoorsLocationListener getSurfaceListener() {
			return surfaceListener;
		}

		public Builder setSurfaceListener(IndoorsLocationListener surfaceListener) {
			this.surfaceListener = surfaceListener;
			return this;
		}

		public IndoorsServiceCallback getPassiveServiceCallback() {
			return passiveServiceCallback;
		}

		public Builder setPassiveServiceCallback(IndoorsServiceCallback passiveServiceCallback) {
			this.passiveServiceCallback = passiveServiceCallback;
			return this;
		}

		public IndoorsServiceCallback getServiceCallback() {
			return serviceCallback;
		}
	}
}
