/*
 * Turns Android platform location fixes into GlobalLocation objects and hands them, along with
 * provider status changes, to registered listeners. initialize has to run first: it fetches the
 * PackageManager and LocationManager and starts the HandlerThread on whose looper all
 * LocationListener callbacks arrive. enableOSLocalization subscribes to every platform provider
 * and records the requested accuracy, and that field then serves as the enabled flag for
 * isOSLocalizationEnabled, disableOSLocalization and shutdown. Each access to the listener set is
 * guarded by that set's own monitor.
 */
package com.norlavik.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.HandlerThread;

import com.norlavik.locator.GlobalLocation;
import com.norlavik.locator.ILocationProvider;
import com.norlavik.locator.ILocationProviderListener;
import com.norlavik.locator.LocationAccuracy;
import com.norlavik.locator.LocationStatus;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides {@link Location} updates, using the a
 * location provider provided by Android
 *
 */
public final class AndroidLocationProvider extends ILocationProvider implements LocationListener{
	private final static Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	private Context context;
	private Set<ILocationProviderListener> listeners;
	private LocationManager locationManager;
	private LocationAccuracy accuracy;
	private HandlerThread handlerThread;
	private PackageManager packageManager;

	public AndroidLocationProvider(Context context) {
		this.context = context;
		this.listeners = new HashSet<ILocationProviderListener>();
	}
	
	public LocationStatus initialize() {
		packageManager = context.getPackageManager();
		
		handlerThread = new HandlerThread("LocationProvider-HandlerThread");
		handlerThread.start();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		return LocationStatus.LOCATION_OK;
	}
	
	public LocationStatus enableOSLocalization(LocationAccuracy accuracy) {
		boolean ret = false;
		
		if (this.accuracy != null) {
			// The accuracy value only decides whether to resubscribe; a different level removes
			// the current subscription and requests updates from all providers again in the same
			// way.
			if (accuracy.ordinal() == this.accuracy.ordinal()) {
				logger.debug("equal accuracy requested again: {}; doing nothing", accuracy);
				return LocationStatus.LOCATION_OK;
			}
			locationManager.removeUpdates(this);
		}

		//request location updates from every provider
		for (String provider : locationManager.getAllProviders()) {
			ret |= requestUpdates(provider);
		}
		this.accuracy = accuracy;
		
		// ret is true only when some provider had a last known fix, so LOCATION_FAIL_RETRY is
		// returned whenever no provider had a cached fix, whether or not the subscriptions
		// themselves succeeded.
		return ret ? LocationStatus.LOCATION_OK : LocationStatus.LOCATION_FAIL_RETRY;
	}
	
	private boolean requestUpdates(String provider) {
		boolean ret = false;
		
		try {
			// Zero minimum time and zero minimum distance ask for every update the provider
			// produces.
			locationManager.requestLocationUpdates(provider, 0, 0, this, 
					handlerThread.getLooper());

			//report the last known location right away, if there is one
			Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
			if (lastKnownLocation != null) {
				// The cached fix goes through the same freshness filter, so a stale one is dropped
				// even though ret still becomes true.
				onLocationChanged(lastKnownLocation);
				ret = true;
			}
		} catch (Exception e) {
			// A failure on one provider, such as a SecurityException for a missing permission, is
			// logged and yields false so the loop carries on with the other providers.
			logger.warn("Requesting location updates failed", e);
		}
		
		return ret;
	}
	
	public LocationStatus disableOSLocalization() {
		LocationStatus ret = LocationStatus.LOCATION_OK;
		if (accuracy == null) {
			ret = LocationStatus.LOCATION_FAIL_PERMANENT;
		}
		else {
			locationManager.removeUpdates(this);
			accuracy = null;
		}
		
		return ret;
	}

	public boolean isOSLocalizationEnabled() {
		return accuracy != null;
	}

	public boolean isOSLocalizationAvailable() {
		return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}

	public LocationStatus registerListener(ILocationProviderListener l) {
		boolean ok;
		
		synchronized (listeners) {
			ok = listeners.add(l);
		}
		
		// HashSet.add returns false for a listener already registered, which is reported as
		// LOCATION_FAIL_RETRY.
		return ok ? LocationStatus.LOCATION_OK : LocationStatus.LOCATION_FAIL_RETRY;
	}

	public LocationStatus deregisterListener(ILocationProviderListener l) {
		boolean ok;
		
		synchronized (listeners) {
			ok = listeners.remove(l);
		}
		
		LocationStatus ret = LocationStatus.LOCATION_OK;
		if (!ok) {
			logger.error("Listener to be removed was not removed!");
			ret = LocationStatus.LOCATION_FAIL_RETRY;
		}

		return ret;
	}

	@Override
	public void onLocationChanged(Location location) {
		// ignore locations older or newer than five minutes
		if(Math.abs(location.getTime()-System.currentTimeMillis()) > 300000L){
			// 300000 ms is five minutes; a fix stamped six minutes ago gives a difference of
			// 360000 and is dropped, and so is one stamped six minutes ahead because of the
			// absolute value.
			return;
		}
		// convert to a global location
		GlobalLocation loc = new GlobalLocation();

		if (location.hasAccuracy()) {
			loc.setAccuracy(location.getAccuracy());
		}

		if (location.hasAltitude()) {
			loc.setAltitude(location.getAltitude());
		}

		if (location.hasSpeed()) {
			loc.setSpeed(location.getSpeed());
		}

		// Bearing arrives in degrees, so 90 becomes about 1.5708.
		if (location.hasBearing()) {
			//heading in rad
			loc.setHeading(location.getBearing() * Math.PI / 180.0);
		}
		loc.setLatpos(location.getLatitude()); 
		loc.setLongpos(location.getLongitude());
		// The timestamp is the time of receipt rather than location.getTime(), and one
		// GlobalLocation instance is shared by all listeners.
		loc.setTimestamp(System.currentTimeMillis());
		
		// Listeners are called while holding the lock. Iteration runs over a copy, so registering or
		// deregistering from inside a callback does not disturb it.
		synchronized (listeners) {
			for (ILocationProviderListener l : new HashSet<ILocationProviderListener>(listeners)) {
				logger.warn("MRC:GPS: updating listener.");
				l.updateLocation(loc);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		synchronized (listeners) {
			// Status goes to every listener whichever provider changed, since all providers are
			// subscribed at once.
			for (ILocationProviderListener l : listeners) {
				l.notifyLocationStatus(LocationStatus.LOCATION_FAIL_RETRY);
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		synchronized (listeners) {
			for (ILocationProviderListener l : listeners) {
				l.notifyLocationStatus(LocationStatus.LOCATION_OK);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LocationStatus locStatus;
		switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				locStatus = LocationStatus.LOCATION_FAIL_PERMANENT;
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				locStatus = LocationStatus.LOCATION_FAIL_RETRY;
				break;
			case LocationProvider.AVAILABLE:
				locStatus = LocationStatus.LOCATION_OK;
				break;
			// Codes other than the three known constants are logged and not forwarded.
			default:
				logger.debug("unknown status: {}", status);
				return;
		}
		
		synchronized (listeners) {
			for (ILocationProviderListener l : listeners) {
				l.notifyLocationStatus(locStatus);
			}
		}
	}
	
	public void shutdown() {
		synchronized (listeners) {
			if (listeners.size() > 0) {
				logger.error("{} listeners still registered", listeners.size());
				listeners.clear();
			}
				
			if (accuracy != null) {
				logger.error("localization not disabled; current accuracy: {}", accuracy);
				// Runs while holding the listeners lock; it removes the subscriptions and clears
				// accuracy.
				disableOSLocalization();
			}
		}
			
		// Stops the looper that delivered the callbacks; initialize must have run or handlerThread
		// is null here.
		handlerThread.quit();
	}
}
