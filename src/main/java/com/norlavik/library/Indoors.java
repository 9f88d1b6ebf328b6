/*
 * Connects the app to the indoors service and translates between the SDK's listener and callback
 * interfaces and the service's message codes. connect() binds the service; once the binding
 * arrives, onServiceConnected registers the client, and the CLIENT_REGISTERED reply triggers
 * registration of the builder's listeners, the building request and the connected() callback, in
 * that order. All requests go through send(), which drops them and returns false while service is
 * null, so calls made before the binding or after release() get no reply. The listeners map is
 * shared by the public methods, release() and ClientHandler. The map keeps each listener's
 * messenger so the same messenger can be named again when the listener is unregistered.
 */
package com.norlavik.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Zone;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One client of the indoors service ({@link Worker}). It speaks the service's WorkerMessage
 * protocol: the client messenger registers the client and receives the building download replies,
 * each location listener gets its own messenger for the service's broadcasts, and each request
 * gets its own messenger for its reply. Callbacks run on the main thread, tiles on their own.
 */
public class Indoors {

	/**
	 * The anonymous subclass's enclosing class is Indoors, so the logger is named after this
	 * class.
	 */
	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private final IndoorsFactory.Builder builder;
	private final Context context;
	/**
	 * Each value is the messenger the listener was registered with, which the service needs again
	 * to unregister it. A concurrent map lets release() call removeLocationListener while it
	 * iterates keySet() without a ConcurrentModificationException.
	 */
	private final Map<IndoorsLocationListener, Messenger> listeners = new ConcurrentHashMap<IndoorsLocationListener, Messenger>();
	/**
	 * One messenger per instance: send() attaches it to every message as "mainListener", and it
	 * also receives the replies to registration and the building request.
	 */
	private final Messenger client = new Messenger(new ClientHandler());
	/**
	 * Written by the connection callbacks and release(), and read by send() on whichever thread
	 * issues a request, such as a tile requester's caller.
	 */
	private volatile Messenger service;
	/**
	 * True only when bindService succeeded, so release() unbinds only a connection that actually
	 * exists.
	 */
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Set before the registration send, because send() drops every message while service
			// is null.
			service = new Messenger(binder);
			Bundle data = new Bundle();
			data.putString("licenseKey", builder.apiKey);
			// The service answers with CLIENT_REGISTERED to the client messenger, which
			// ClientHandler turns into the rest of the start-up.
			send(WorkerMessage.SERVICE_REGISTER_CLIENT, data, client);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Registered listeners stay in the map, but every send fails until the service
			// connects again.
			service = null;
		}
	};

	Indoors(IndoorsFactory.Builder builder) {
		this.builder = builder;
		// Binding and unbinding both go through this one application context.
		this.context = builder.getContext().getApplicationContext();
	}

	IndoorsServiceCallback getServiceCallback() {
		return builder.getServiceCallback();
	}

	void connect() {
		// BIND_AUTO_CREATE starts the service if needed. onServiceConnected runs later, so nothing
		// can be sent yet on return.
		bound = context.bindService(new Intent(context, Worker.class), connection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			// The builder's callback forwards only to a passive callback, so with none set this
			// failure is silent.
			builder.getServiceCallback().onError(new IndoorsException("could not bind the indoors service"));
		}
	}

	/**
	 * Unregisters the listeners and the client and unbinds the service.
	 */
	void release() {
		for (IndoorsLocationListener listener : listeners.keySet()) {
			removeLocationListener(listener);
		}
		// Listeners are unregistered first, while the client session still exists, then the client
		// itself; both sends happen before service is cleared.
		send(WorkerMessage.SERVICE_UNREGISTER_CLIENT, new Bundle(), client);
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
		// Later requests now fail fast in send() instead of reaching an unbound messenger.
		service = null;
	}

	/**
	 * A listener registered twice is kept once. It first gets the current building, floor and
	 * position, if the service has them.
	 */
	public synchronized void registerLocationListener(IndoorsLocationListener listener) {
		// Membership follows the listener's equals/hashCode, so equal listeners count as one.
		if (!listeners.containsKey(listener)) {
			// The handler runs on the main looper, so this listener's callbacks arrive on the main
			// thread.
			Messenger messenger = new Messenger(new ListenerHandler(listener));
			listeners.put(listener, messenger);
			send(WorkerMessage.SERVICE_REGISTER_LOCATION_LISTENER, listenerData(messenger), client);
		}
	}

	public synchronized void removeLocationListener(IndoorsLocationListener listener) {
		// remove() returns the messenger from registration, or null for a listener never
		// registered, in which case nothing is sent.
		Messenger messenger = listeners.remove(listener);
		if (messenger != null) {
			send(WorkerMessage.SERVICE_UNREGISTER_LOCATION_LISTENER, listenerData(messenger), client);
		}
	}

	/**
	 * Routes from one building coordinate to another, across floors if needed.
	 */
	public void getRouteAToB(Coordinate from, Coordinate to, final RoutingCallback callback) {
		// z carries the floor level, so a route across floors has start and end with different z.
		Bundle data = new Bundle();
		data.putInt("startX", from.x);
		data.putInt("startY", from.y);
		data.putInt("startZ", from.z);
		data.putInt("endX", to.x);
		data.putInt("endY", to.y);
		data.putInt("endZ", to.z);
		// A fresh messenger per request routes exactly this request's reply to this callback, on
		// the main thread.
		boolean sent = send(WorkerMessage.SERVICE_ROUTING_A_TO_B, data, new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				Bundle reply = message.getData();
				// Any reply code other than CLIENT_ROUTING_SOLUTION is treated as a failure
				// carrying a serialized IndoorsException under "error".
				if (message.what == WorkerMessage.CLIENT_ROUTING_SOLUTION.ordinal()) {
					int[] xs = reply.getIntArray("xs");
					int[] ys = reply.getIntArray("ys");
					int[] zs = reply.getIntArray("zs");
					ArrayList<Coordinate> route = new ArrayList<Coordinate>();
					// xs sets the point count and ys and zs are read at the same index; for
					// example xs {0, 500}, ys {0, 0}, zs {1, 1} give (0,0,1) then (500,0,1).
					for (int i = 0; i < xs.length; i++) {
						route.add(new Coordinate(xs[i], ys[i], zs[i]));
					}
					callback.setRoute(route);
				} else {
					callback.onError((IndoorsException) reply.getSerializable("error"));
				}
			}
		}));
		// No reply can come for an unsent request, so the callback is failed here instead.
		if (!sent) {
			callback.onError(new IndoorsException("Routing: not connected to the indoors service"));
		}
	}

	/**
	 * The service's routing request has no snapping option; the route is the same either way.
	 */
	public void getRouteAToB(Coordinate from, Coordinate to, boolean snap, RoutingCallback callback) {
		// The snap flag is not passed on.
		getRouteAToB(from, to, callback);
	}

	/**
	 * Snaps the reported position onto this route until snapping is reset.
	 */
	public void enableRouteSnapping(ArrayList<Coordinate> route) {
		Bundle data = new Bundle();
		// The route travels as a Serializable list; the service keeps snapping to it until told
		// otherwise.
		data.putSerializable("ENABLE_ROUTE_SNAP_ROUTING_PATH", route);
		send(WorkerMessage.ENABLE_SNAP, data, client);
	}

	public void setRouteSnappingMaxDistance(long millimetres) {
		Bundle data = new Bundle();
		data.putLong("ENABLE_ROUTE_SNAP_THRESHOLD", millimetres);
		send(WorkerMessage.SNAP_THRESHOLD, data, client);
	}

	/**
	 * The service answers with the zones of the building it has loaded.
	 */
	public void getZones(Building building, final ZoneCallback callback) {
		// The building argument is not put into the request.
		boolean sent = send(WorkerMessage.SERVICE_GET_ZONES, new Bundle(), new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				Bundle reply = message.getData();
				// The reply bundle needs the class loader that knows Zone to unparcel the list.
				reply.setClassLoader(Zone.class.getClassLoader());
				ArrayList<Zone> zones = reply.getParcelableArrayList("zones");
				callback.setZones(zones);
			}
		}));
		// With no connection, the error goes to the service callback and the zone callback still
		// gets an answer, an empty list.
		if (!sent) {
			builder.getServiceCallback().onError(new IndoorsException("Zones: not connected to the indoors service"));
			callback.setZones(new ArrayList<Zone>());
		}
	}

	/**
	 * Tiles come from the service's tile directory and are decoded on the requester's own thread,
	 * which close() ends.
	 */
	public TileRequester getTileRequester(final TileRequester.TileRequestCallback callback) {
		// Each requester owns one thread, so decoding tile files stays off the main thread.
		final HandlerThread thread = new HandlerThread("TileRequester");
		thread.start();
		final Messenger replyTo = new Messenger(new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				Bundle reply = message.getData();
				reply.setClassLoader(TileKey.class.getClassLoader());
				// Any other code is a failure reported with the serialized exception under
				// "error".
				if (message.what != WorkerMessage.CLIENT_GET_TILEBITMAP.ordinal()) {
					callback.onError((IndoorsException) reply.getSerializable("error"));
					return;
				}
				// The reply carries a file path, not pixels; decodeFile returns null for a missing
				// or unreadable file.
				Bitmap bitmap = BitmapFactory.decodeFile(reply.getString("bitmapLocation"));
				if (bitmap == null) {
					// the tile caches take no null bitmap
					callback.onError(new IndoorsException("Could not decode tile " + reply.getString("bitmapLocation")));
				} else {
					TileKey tileKey = reply.getParcelable("tile");
					callback.tileFinished(tileKey, bitmap);
				}
			}
		});
		return new TileRequester() {
			@Override
			public void requestTile(TileKey tileKey) {
				// The boolean from send() is ignored, so a request made while disconnected is only
				// logged.
				send(WorkerMessage.SERVICE_GET_TILEBITMAP, tileData(tileKey), replyTo);
			}

			@Override
			public void cancelTile(TileKey tileKey) {
				send(WorkerMessage.SERVICE_CANCEL_TILEBITMAP, tileData(tileKey), replyTo);
			}

			@Override
			public void close() {
				// After quit, replies still sent to replyTo are not handled and their tiles never
				// reach the callback.
				thread.quit();
			}
		};
	}

	private static Bundle tileData(TileKey tileKey) {
		Bundle data = new Bundle();
		data.putParcelable("tile", tileKey);
		return data;
	}

	private static Bundle listenerData(Messenger listener) {
		Bundle data = new Bundle();
		data.putParcelable("listener", listener);
		return data;
	}

	/**
	 * Every message names the client messenger as "mainListener", by which the service finds the
	 * client's session. Returns false when the service is not connected.
	 */
	private boolean send(WorkerMessage what, Bundle data, Messenger replyTo) {
		// The volatile field is read once, so a disconnect after the null check cannot null the
		// messenger that is used.
		Messenger service = this.service;
		if (service == null) {
			log.warn("not connected to the indoors service, dropped {}", what);
			return false;
		}
		// Added last, so a caller's "mainListener" entry would be overwritten by the client
		// messenger.
		data.putParcelable("mainListener", client);
		// The code sent is the enum ordinal, so client and service must share the same
		// WorkerMessage order.
		Message message = Message.obtain(null, what.ordinal());
		message.setData(data);
		message.replyTo = replyTo;
		try {
			service.send(message);
			return true;
		} catch (RemoteException e) {
			log.error("indoors service not reachable", e);
			return false;
		}
	}

	/**
	 * Handles the replies to the client's own requests: registration and the building download.
	 */
	private class ClientHandler extends Handler {
		ClientHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message message) {
			Bundle data = message.getData();
			// The builder's listeners are registered before the building request is sent, so they
			// are already known to the service when building broadcasts start.
			if (message.what == WorkerMessage.CLIENT_REGISTERED.ordinal()) {
				if (builder.getSurfaceListener() != null) {
					registerLocationListener(builder.getSurfaceListener());
				}
				if (builder.getUserInteractionListener() != null) {
					registerLocationListener(builder.getUserInteractionListener());
				}
				Bundle request = new Bundle();
				request.putLong("buildingId", builder.buildingId);
				request.putBoolean("startLocating", true);
				// Asks the service to load builder.buildingId and start locating in the same step.
				send(WorkerMessage.SERVICE_LOCATE_CLOUD_BUILDING, request, client);
				builder.getServiceCallback().connected();
			} else if (message.what == WorkerMessage.CLIENT_GET_BUILDING.ordinal()) {
				// The same code carries the progress, a failure as a String and the building,
				// which the listeners also get as CLIENT_ENTERED_BUILDING.
				if (data.containsKey("error")) {
					// Reported to the listeners in the map at this moment, not to the service
					// callback.
					IndoorsException error = new IndoorsException(data.getString("error"));
					for (IndoorsLocationListener listener : listeners.keySet()) {
						listener.onError(error);
					}
				} else if (data.containsKey("progress")) {
					// Missing keys read as Bundle defaults, so a reply with only progress 40
					// yields step 0, totalSteps 0 and a null phase.
					LoadingBuildingStatus status = new LoadingBuildingStatus();
					status.setProgress(data.getInt("progress"));
					status.setPhase(data.getString("phase"));
					status.setStep(data.getInt("step"));
					status.setTotalsteps(data.getInt("totalSteps"));
					for (IndoorsLocationListener listener : listeners.keySet()) {
						listener.loadingBuilding(status);
					}
				}
			} else if (message.what == WorkerMessage.CLIENT_BUILDING_DOWNLOAD_CANCELED.ordinal()) {
				for (IndoorsLocationListener listener : listeners.keySet()) {
					listener.buildingLoadingCanceled();
				}
			} else if (message.what == WorkerMessage.CLIENT_ERROR.ordinal()) {
				// Here the exception arrives serialized, unlike the String under
				// CLIENT_GET_BUILDING.
				IndoorsException error = (IndoorsException) data.getSerializable("error");
				for (IndoorsLocationListener listener : listeners.keySet()) {
					listener.onError(error);
				}
			}
		}
	}

	/**
	 * Hands the service's broadcasts to one location listener.
	 */
	private static class ListenerHandler extends Handler {
		private final IndoorsLocationListener listener;
		/**
		 * Kept from CLIENT_ENTERED_BUILDING so SDK_RELEASED_BUILDING can pass the same building;
		 * it is null if the release comes first.
		 */
		private Building building;

		ListenerHandler(IndoorsLocationListener listener) {
			super(Looper.getMainLooper());
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message message) {
			Bundle data = message.getData();
			// Needed so the Building and Zone parcelables in the broadcast can be unmarshalled.
			data.setClassLoader(Building.class.getClassLoader());
			// message.what must be an ordinal of WorkerMessage for this lookup.
			switch (WorkerMessage.values()[message.what]) {
				case CLIENT_POSITION_UPDATE:
					listener.positionUpdated((Coordinate) data.getSerializable("coordinate"), data.getInt("accuracy"));
					break;
				case CLIENT_ORIENTATION_UPDATE:
					listener.orientationUpdated(data.getFloat("orientation"));
					break;
				case CLIENT_CHANGED_FLOOR:
					listener.changedFloor(data.getInt("number"), data.getString("name"));
					break;
				case CLIENT_LOADING_BUILDING:
					// This broadcast carries no progress, so listeners get a status with default
					// values.
					listener.loadingBuilding(new LoadingBuildingStatus());
					break;
				case CLIENT_ENTERED_BUILDING:
					building = data.getParcelable("building");
					listener.buildingLoaded(building);
					break;
				case SDK_RELEASED_BUILDING:
					listener.buildingReleased(building);
					break;
				case CLIENT_ENTERED_ZONES:
					ArrayList<Zone> zones = data.getParcelableArrayList("zones");
					listener.enteredZones(zones);
					break;
				case CLIENT_ERROR:
					listener.onError((IndoorsException) data.getSerializable("error"));
					break;
				// Codes without a listener callback are logged and dropped.
				default:
					log.debug("location listener ignores {}", WorkerMessage.values()[message.what]);
					break;
			}
		}
	}
}
