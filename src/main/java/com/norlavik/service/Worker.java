/*
 * A bound Android service that runs the indoor localization engine and serves clients over
 * Messenger IPC. onBind builds the whole component graph under a static lock. It returns the
 * binder of a Messenger whose handler runs on a dedicated HandlerThread, where WorkerHandler turns
 * each incoming Message into a Command and executes it. Commands call back into the public methods
 * to register clients, apply parameters, copy bundled maps and send replies. The clients map,
 * keyed by each client's reply Messenger, is shared with ClientNotifier and ListenerRegistry.
 * onDestroy stops the scanners and tears the graph down on a separate thread under the same lock.
 */
package com.norlavik.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresPermission;

import com.norlavik.bluetooth.AndroidBluetoothSource;
import com.norlavik.bluetooth.BluetoothFeatures;
import com.norlavik.bluetooth.BluetoothSource;
import com.norlavik.bluetooth.WifiScanCallback;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.core.FileUtils;
import com.norlavik.core.NativeLoader;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.LocalizationParameters;
import com.norlavik.service.command.AddMapDirectory;
import com.norlavik.service.command.ClearRoutes;
import com.norlavik.service.command.Command;
import com.norlavik.service.command.ConfigureDebug;
import com.norlavik.service.command.ForwardMessage;
import com.norlavik.service.command.NoOpCommand;
import com.norlavik.service.command.ProcessMessage;
import com.norlavik.service.command.Register;
import com.norlavik.service.command.RegisterClient;
import com.norlavik.service.command.RemoveClient;
import com.norlavik.service.command.ResetSnapping;
import com.norlavik.service.command.ResetToFactoryDefault;
import com.norlavik.service.command.RoutingDisableTask;
import com.norlavik.service.command.RoutingTask;
import com.norlavik.service.command.SendDebugInfo;
import com.norlavik.service.command.SendDebugZones;
import com.norlavik.service.command.SendTileBitmap;
import com.norlavik.service.command.SendZones;
import com.norlavik.service.command.SetBuilding;
import com.norlavik.service.command.SetRoutePath;
import com.norlavik.service.command.SetSnapEnabled;
import com.norlavik.service.command.SetSnapThreshold;
import com.norlavik.service.command.SetSnappingThreshold;
import com.norlavik.service.command.ShutdownLocator;
import com.norlavik.service.command.StartLocalization;
import com.norlavik.service.command.StartLocalizing;
import com.norlavik.service.command.StartRouting;
import com.norlavik.service.command.StopRouteSnapping;
import com.norlavik.service.command.StopSession;
import com.norlavik.service.command.ToggleForeground;
import com.norlavik.service.command.UnregisterClient;
import com.norlavik.service.localization.BuildingService;
import com.norlavik.service.localization.DebugStreamController;
import com.norlavik.service.localization.ListenerRegistry;
import com.norlavik.service.localization.LocalizationTask;
import com.norlavik.service.localization.LocatorManager;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Worker extends Service {

	private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

	// Listener Registry
	private final ConcurrentHashMap<Messenger, ClientSession> clients = new ConcurrentHashMap<>();

	/**
	 * Stays null when the device has no Wi-Fi feature or background localization is off.
	 */
	private WifiScanCallback wifiPositioning;
	/**
	 * The Bluetooth scan source; null when BLE is unavailable or background localization is off.
	 */
	private WifiScanCallback positioning;
	private LocatorManager localizationEngine;
	private BuildingService buildingManager;
	private ClientNotifier locationState;
	private LocalizationTask positionController;
	private HandlerThread handlerThread;
	private DebugStreamController debugStreamManager;
	private ListeningExecutorService executor;

	private ListenerRegistry locationListenerManager;
	private Messenger messenger;
	/**
	 * The lock is static, so setup in onBind and the teardown thread of onDestroy exclude each
	 * other across instances too.
	 */
	private static Object lock = new Object();

	@RequiresPermission(android.Manifest.permission.BLUETOOTH)
	@Override
	public IBinder onBind(Intent intent) {
		logger.debug("bound");

		// The extras default to no debug, background localization on, online mode and no
		// evaluation.
		boolean debug = intent.getBooleanExtra("debug", false);
		boolean locationBackground = intent.getBooleanExtra("runLocalisation", true);
		boolean offline = intent.getBooleanExtra("offline_mode", false);
		boolean evaluation = intent.getBooleanExtra("evaluation_mode", false);

		// Everything below runs under the lock, so the teardown thread of onDestroy cannot
		// interleave with it.
		synchronized (lock) {
			NativeLoader.loadNativeLibraries();

			// A cached pool of daemon threads, all named WorkerExecutor, shared by the sources,
			// the notifier and the routing commands.
			executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat("WorkerExecutor").setDaemon(true).build()));

			// Setup and Start Handler Thread
			handlerThread = new HandlerThread("Worker-HandlerThread");
			handlerThread.start();
			// A HandlerThread only has a looper after start(), so the thread must be started
			// before the handler is built.
			messenger = new Messenger(new WorkerHandler(handlerThread.getLooper()));

			PackageManager packageManager = this.getPackageManager();

			if(packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI) && locationBackground) {
				wifiPositioning = new WifiSource(executor, this);
				wifiPositioning.start();
			}

			if(locationBackground) {
				// The platform BLE source is preferred when usable, with BluetoothSource as the
				// fallback when BLE is merely supported; otherwise positioning stays null.
				if( BluetoothFeatures.isBleUsable(packageManager)) {
					positioning = new AndroidBluetoothSource(this);
				}
				else if( BluetoothFeatures.isBleSupported(packageManager) ) {
					positioning = new BluetoothSource(this);
				}

				if(positioning != null) {
					positioning.start();
				}
			}

			// The notifier shares the live clients map, so later addClient and removeClient calls
			// are visible to it.
			locationState = new ClientNotifier(executor, clients);
			positionController = new LocalizationTask();
			// Evaluation mode turns the stabilization filter on until applyParameters overrides it
			// with a client's parameters.
			positionController.setUseStabilizationFilter(evaluation);

			locationState.setLocator(positionController);

			locationListenerManager = new ListenerRegistry(positionController, locationState, clients, getBaseContext());

			localizationEngine = new LocatorManager();
			if ( offline ) {
				logger.info("Force offline mode for indoo.rs SDK");
			}
			// Either scan source may be null here and is passed to the engine as is.
			localizationEngine.configure(this, FileUtils.getFilesDir(this), positioning, wifiPositioning, offline);

			buildingManager = new BuildingService();
			buildingManager.attach(localizationEngine, FileUtils.getFilesDir(this));

			// init needs the notifier, the engine and the building service, so it runs after all
			// three exist.
			positionController.init(FileUtils.getFilesDir(this), locationState, localizationEngine, buildingManager);
			// Offline mode also turns the Kalman filter on until applyParameters sets it.
			positionController.setUseKalmanFilter(offline);

			debugStreamManager = new DebugStreamController();
		}

		// Clients send all commands to this binder; replies go to Messengers the clients supply.
		return messenger.getBinder();
	}

	// *********************************************************
	// Accessor methods for commands
	// *********************************************************
	public ClientSession getClient(Messenger messenger) {
		return clients.get(messenger);
	}

	public ClientSession getClientFromMessage(Message message) {
		// Looks the client up by the Messenger stored under "mainListener" in the message data,
		// giving null when it is absent or unregistered.
		return clients.get(message.getData().getParcelable("mainListener"));
	}

	public ClientSession addClient(ClientSession client) {
		// Keyed by the client's own messenger, so a second session with the same messenger
		// replaces the first.
		clients.put(client.messenger, client);
		return client;
	}

	public void removeClient(ClientSession client) {
		clients.remove(client.messenger);
	}

	public boolean hasClient(Messenger messenger) {
		return clients.containsKey(messenger);
	}

	public void applyParameters(ClientSession client, LocalizationParameters params) {
		// A null params object falls back to LocalizationParameters defaults; every value is then
		// pushed to the task, overwriting earlier settings.
		if (params == null) {
			params = new LocalizationParameters();
		}

		positionController.setSnapToBeaconThreshold(params.getSnapToBeaconThreshold());
		positionController.setEmulatedScanRate(params.getPositionUpdateInterval());
		positionController.setUploadInterval(params.getBatchPushInterval());
		positionController.setUseKalmanFilter(params.isKalmanUsed());
		positionController.setUseStabilizationFilter(params.isStabilizationFilterUsed());
		// 0 is "not set", which the task keeps as null so the locator keeps its own value.
		positionController.setMovementSearchRange(params.getStabilizationFilterTime() != 0 ? params.getStabilizationFilterTime() : null);
	}

	// Class Methods
	public void loadAssetMaps(ClientSession client) {
		// Mirrors the .idm and .idp files from assets/maps into the client's directory under
		// assets/ and registers that folder with the engine's cache manager. For example, if the
		// assets hold a.idm of 5000 bytes and the folder holds a.idm of 5000 bytes plus b.idm,
		// nothing is copied and b.idm is deleted.
		long startTime = System.currentTimeMillis();
		String[] files;
		try {
			files = getAssets().list("maps");
		} catch (IOException e) {
			logger.debug("can't open assets/maps folder");
			// Without an assets/maps folder, nothing is copied, deleted or registered.
			return;
		}
		if (files != null) {
			File dest = new File(client.directory, "assets/");
			if (!dest.exists()) dest.mkdirs();
			// This list starts as every name already in the folder; names found in the assets are
			// struck off, and whatever remains is deleted below.
			List<String> idmFiles = Lists.newArrayList(Arrays.asList(dest.list()));

			// add asset maps
			for (String filename : files) {
				if (filename.endsWith(".idm") || filename.endsWith(".idp")) {
					// The name is struck off before sizing, so a map whose size cannot be read is
					// kept rather than deleted.
					idmFiles.remove(filename);
					byte[] bytesLength = new byte[10240];
					long localRequiredSize = 0;
					try {
						// openFd gives the length directly but throws when the asset has no plain
						// file descriptor, so the fallback counts bytes by reading the stream.
						localRequiredSize = getAssets().openFd("maps/" + filename).getLength();
					} catch (IOException e) {
						logger.debug("ASSETS_MAPS can't get file size via fd for " + filename + "(" + e.getMessage() + ")");
						InputStream inputLen = null;
						try {
							inputLen = getAssets().open("maps/" + filename);
							int bytesRead = inputLen.read(bytesLength, 0, bytesLength.length);
							while (bytesRead != -1) {
								localRequiredSize += bytesRead;
								bytesRead = inputLen.read(bytesLength, 0, bytesLength.length);
							}
						} catch (IOException ee) {
							logger.debug("ASSETS_MAPS can't get file size at all, skipping " + filename + " " + ee.getMessage());
							continue;
						} finally {
							if (inputLen != null) {
								try {
									inputLen.close();
								} catch (IOException ignored) {
								}
							}
						}
						// An asset counted as zero bytes is skipped.
						if (localRequiredSize <= 0) {
							logger.debug("ASSETS_MAPS read " + localRequiredSize + " bytes from file " + filename);
							continue;
						}
					}
					logger.debug("ASSETS_MAPS idm: " + filename + " " + localRequiredSize);
					File mapFile = new File(dest, filename);
					// Equal length is taken as up to date; any mismatch, such as a partial earlier
					// copy, overwrites the file.
					if (mapFile.exists() && mapFile.length() == localRequiredSize) {
						logger.debug("ASSETS_MAPS " + filename + " already existing.");
						continue;
					} else {
						InputStream open = null;
						FileOutputStream fos = null;
						try {
							open = getAssets().open("maps/" + filename);
							fos = new FileOutputStream(mapFile);
							byte[] buffer = new byte[10240];
							int bytesRead = open.read(buffer, 0, buffer.length);
							while (bytesRead != -1) {
								fos.write(buffer, 0, bytesRead);
								bytesRead = open.read(buffer, 0, buffer.length);
							}
							fos.flush();
							fos.close();
						} catch (IOException e) {
							// A failed copy is only logged, and the folder is still registered
							// below.
							logger.debug("ASSETS_MAPS can't read file " + filename);
						} finally {
							if (open != null) {
								try {
									open.close();
								} catch (IOException ignored) {
								}
							}
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException ignored) {
								}
							}
						}
					}
				}
			}

			// Deletes every leftover entry, map or not, that no asset matched.
			for (String file : idmFiles) {
				logger.debug("Remove old map {}.", file);
				File mapFile = new File(dest, file);
				if ( !mapFile.delete() ) {
					logger.warn("Could not remove file {}", mapFile.getPath());
				};
			}

			localizationEngine.getCacheManager().addMapDirectory(dest.getAbsolutePath());
		}
		logger.debug("load asset maps took: " + (System.currentTimeMillis() - startTime) + "ms");
	}

	public void sendError(Messenger listener, IndoorsException error) {
		// The error travels as a Serializable under "error", with the ordinal of CLIENT_ERROR as
		// the message code.
		Message errorMessage = Message.obtain(null, WorkerMessage.CLIENT_ERROR.ordinal());
		Bundle errorBundle = new Bundle();
		errorBundle.putSerializable("error", error);
		errorMessage.setData(errorBundle);

		try {
			listener.send(errorMessage);
		} catch (RemoteException e) {
			// Unlike sendMessage, this does not remove a dead listener from clients.
			e.printStackTrace();
		}
	}

	public void sendMessage(Messenger listener, int msg, Bundle data) {
		// A null listener is silently ignored.
		if(listener != null) {
			try {
				Message message = Message.obtain(null, msg);
				message.setData(data);
				listener.send(message);
			} catch (RemoteException e) {
				// A RemoteException is taken to mean the client process died, so its session is
				// dropped.
				logger.warn("client dead "+listener);
				if(clients.containsKey(listener)) {
					clients.remove(listener);
				}
			}
		}
	}

	@RequiresPermission(allOf = {android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.BLUETOOTH_ADMIN})
	@Override
	public void onDestroy() {
		logger.debug("destroying " + this);
		// The scanners stop on the calling thread before the rest of the teardown is handed to a
		// background thread.
		if (wifiPositioning != null) {
			wifiPositioning.stop();
		}
		if(positioning != null) {
			positioning.stop();
		}

		new Thread() {
			@Override
			public void run() {
				// Uses the same lock as onBind, so teardown waits for any setup still running.
				synchronized (lock) {
					positionController.shutdown();
					buildingManager.shutdown();
					localizationEngine.shutdown();

					// Any session still here missed its unregister message; each one is logged and
					// then dropped.
					for (ClientSession client : clients.values()) {
						logger.warn("client not properly unregistered: " + client + " - killing");
					}
					clients.clear();
					if (Worker.this.locationState.getBuilding() != null) {
						Worker.this.locationState.getBuilding().close();
					}

					// The handler thread quits after the engine parts are shut down, which
					// discards queued commands; executor.shutdown lets running tasks finish but
					// accepts no new ones.
					handlerThread.quit();
					executor.shutdown();
				}

				logger.debug("destroyed " + Worker.this);
			}
		}.start();
	}

	// Handler class for the messages coming in the service
	private class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Maps message.what, read as a WorkerMessage ordinal, to a Command bound to Worker and the
		 * collaborator it acts on. what must lie within the ordinal range, or the values() lookup
		 * throws. Unknown codes give null.
		 */
		public Command createCommand(Message message) {
			Command command = null;
			switch (WorkerMessage.values()[message.what]) {
				case SERVICE_REGISTER_CLIENT:
					command = new Register(message, Worker.this, localizationEngine, locationState);
					break;
				case SERVICE_UNREGISTER_CLIENT:
					command = new RemoveClient(message, Worker.this);
					break;
				case SERVICE_REGISTER_LOCATION_LISTENER:
					command = new ProcessMessage(message, Worker.this, locationListenerManager);
					break;
				case SERVICE_UNREGISTER_LOCATION_LISTENER:
					command = new ForwardMessage(message, Worker.this, locationListenerManager);
					break;
				case SERVICE_EVALUATION_ON:
					command = new SetSnapEnabled(message, Worker.this, positionController);
					break;
				case SERVICE_GET_BUILDING:
					command = new SetBuilding(message, Worker.this, buildingManager);
					break;
				case SERVICE_SET_LOCATED_MAP:
					command = new StartLocalization(message, Worker.this, buildingManager, locationState);
					break;
				case SERVICE_LOCATE_CLOUD_BUILDING:
					command = new StartLocalizing(message, Worker.this, buildingManager, locationState);
					break;
				case SERVICE_GET_TILEBITMAP:
					command = new SendTileBitmap(message, Worker.this, buildingManager);
					break;
				case SERVICE_CANCEL_TILEBITMAP:
					// Cancel-tile, offline-load and random-value messages map to NoOpCommand, so
					// they are accepted but do nothing.
					command = new NoOpCommand(message, Worker.this);
					break;
				case SERVICE_GET_ONLINE_BUILDINGS:
					command = new RegisterClient(message, Worker.this, buildingManager);
					break;
				case CANCEL_BUILDING_DOWNLOAD:
					command = new StopSession(message, Worker.this, buildingManager);
					break;
				case SERVICE_LOAD_OFFLINE_BUILDINGS:
					command = new NoOpCommand(message, Worker.this);
					break;
				case SERVICE_GET_IMPORTED_BUILDINGS:
					command = new UnregisterClient(message, Worker.this, buildingManager);
					break;
				case SERVICE_CONTROL_DEBUG_STREAM:
					command = new ConfigureDebug(message, Worker.this, debugStreamManager);
					break;
				case SERVICE_GET_DEBUGINFO:
					command = new SendDebugInfo(message, Worker.this, localizationEngine);
					break;
				case SERVICE_GET_ZONES:
					command = new SendZones(message, Worker.this, locationState);
					break;
				case SERVICE_GET_DEBUG_ZONES:
					command = new SendDebugZones(message, Worker.this, locationState);
					break;
				case SERVICE_ADD_MAP_DIRECTORY:
					command = new AddMapDirectory(message, Worker.this, localizationEngine);
					break;
				case SERVICE_ROUTING_A_TO_B:
					command = new RoutingTask(message, Worker.this, locationState, executor, localizationEngine);
					break;
				case SERVICE_SET_DISABLE_BACKGROUND_DOWNLOADS:
					command = new RoutingDisableTask(message, Worker.this, buildingManager);
					break;
				case SERVICE_PAUSE:
					command = new StopRouteSnapping(message, Worker.this, positionController);
					break;
				case SERVICE_RESUME:
					command = new ClearRoutes(message, Worker.this, positionController);
					break;
				case WORKER_PERMANENT:
					command = new ToggleForeground(message, Worker.this);
					break;
				case RESET_TO_FACTORY_DEFAULT:
					command = new ResetToFactoryDefault(message, Worker.this, positionController);
					break;
				case SERVICE_SEND_RANDOM_VALUE:
					command = new NoOpCommand(message, Worker.this);
					break;
				case ENABLE_SNAP_PREDEFINED:
					command = new StartRouting(message, Worker.this, positionController);
					break;
				case DISABLE_SNAP_PREDEFINED:
					command = new ResetSnapping(message, Worker.this, positionController);
					break;
				case SET_SNAPPING_THRESHOLD_PREDEFINED:
					command = new SetSnappingThreshold(message, Worker.this, positionController);
					break;
				case CLEANUP_LOCATION_STATE:
					command = new ShutdownLocator(message, Worker.this, locationState);
					break;
				case ENABLE_SNAP:
					command = new SetRoutePath(message, Worker.this, positionController);
					break;
				case DISABLE_SNAP:
					// This case acts immediately instead of building a command, so createCommand
					// returns null and handleMessage takes its null branch.
					positionController.disableRouteSnapping();
					break;
				case SNAP_THRESHOLD:
					command = new SetSnapThreshold(message, Worker.this, positionController);
					break;
				default:
					logger.warn("Message not found in the list of messages");
					break;
			}
			return command;
		}

		@Override
		public void handleMessage(Message message) {
			// Runs on the handler thread, so commands execute one at a time in arrival order.
			Command command = createCommand(message);
			if (command != null) {
				command.execute();
			} else {
				logger.error("WMSG: undefined worker message" + WorkerMessage.values()[message.what].name());
				// The default Handler.handleMessage does nothing, so the message is dropped after
				// logging.
				super.handleMessage(message);
			}
		}
	}

}
