/*
 * Runs a `Locator` for the current building and turns its output into `ClientNotifier` calls. The
 * setters only store values; `startLocating` applies them when it builds a new locator. `start`
 * posts a permission check and `startLocating` to the handler. `startLocating` creates the
 * locator, sets parameters, picks a strategy set, starts an optional recorder and registers
 * location and heading listeners that convert units before notifying. `stop` undoes this and nulls
 * the fields so the next start builds fresh objects. Route snapping acts on the live locator,
 * while the predefined-route settings are also stored for the next start.
 */
package com.norlavik.service.localization;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.norlavik.locator.CacheManager;
import com.norlavik.locator.Coordinate3D;
import com.norlavik.locator.CppVectorOfCoordinate3D;
import com.norlavik.locator.CppVectorOfStrings;
import com.norlavik.locator.ILocationListener;
import com.norlavik.locator.IOrientationListener;
import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.LocationRecorder;
import com.norlavik.locator.LocationUpdate;
import com.norlavik.locator.Locator;
import com.norlavik.locator.LocatorParams;
import com.norlavik.locator.StrategyFactory;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.BuildingDbReader;
import com.norlavik.service.ClientNotifier;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalizationTask extends BaseCacheService {

    private final static String TAG = LocalizationTask.class.getSimpleName();

    /**
     * Non-null only between `startLocating` and `stop`; `isRunning` and the route snapping methods
     * rely on this null check.
     */
    private Locator locator;
    private LocatorManager locatorManager;
    private ClientNotifier service;
    private BuildingService buildingService;
    private LocationUpdateListener locationListener;
    private HeadingListener headingListener;
    /**
     * Zero means "leave the locator's default"; only non-zero values are passed on in
     * `startLocating`.
     */
    private int snapToBeaconThreshold = 0;
    private int emulatedScanRate = 0;
    /**
     * Only a positive interval is handed to the recorder, so the default -1 keeps the recorder's
     * own interval.
     */
    private int uploadInterval = -1;
    private LocationRecorder locationRecorder = null;
    private boolean predefinedRouteSnapping;
    /**
     * The boxed fields from here on use null for "not configured": `startLocating` sets the
     * matching locator parameter only when the value is non-null.
     */
    private Double predefinedRouteSnappingThreshold;
    private Long movementSearchRange;
    private boolean evaluationMode = false;
    private Boolean useKalmanFilter;
    private Boolean useStabilizationFilter;
    private boolean recordingDisabled = false;

    /**
     * Must run before `start`: `startLocating` uses `service`, `locatorManager` and
     * `buildingService` without null checks.
     */
    public void init(File cacheDir, ClientNotifier service, LocatorManager locatorManager,
                     BuildingService buildingService) {
        super.initialize(cacheDir);
        this.service = service;
        this.locatorManager = locatorManager;
        this.buildingService = buildingService;
    }

    /**
     * Returns `this` for chaining. Like the other setters, it only affects the next
     * `startLocating`, not a locator that is already running.
     */
    public LocalizationTask setSnapToBeaconThreshold(int threshold) {
        this.snapToBeaconThreshold = threshold;
        return this;
    }

    public LocalizationTask setEmulatedScanRate(int emulatedScanRate) {
        this.emulatedScanRate = emulatedScanRate;
        return this;
    }

    public LocalizationTask setUseKalmanFilter(Boolean useKalmanFilter) {
        this.useKalmanFilter = useKalmanFilter;
        return this;
    }

    public LocalizationTask setUseStabilizationFilter(Boolean useStabilizationFilter) {
        this.useStabilizationFilter = useStabilizationFilter;
        return this;
    }

    public void setUploadInterval(int interval) {
        this.uploadInterval = interval;
    }

    public void setRecordingDisabled(boolean recordingDisabled) {
        this.recordingDisabled = recordingDisabled;
    }

    private class LocationUpdateListener extends ILocationListener {
        @Override
        public void update(LocationUpdate update) {
            // Only the X error is used, scaled by 1000 and truncated by the cast, so 1.2345
            // becomes 1234.
            int maxErrorMm = (int) (update.getErrorX() * 1000);

            // x and y get the same 1000 scaling, but z is cast without scaling, so it stays the
            // key `ListenerRegistry` uses into the building's floor map.
            com.norlavik.shared.Coordinate coords = new com.norlavik.shared.Coordinate(
                    (int) (update.getX() * 1000),
                    (int) (update.getY() * 1000),
                    (int) update.getZ()
            );
            service.updatePosition(coords, maxErrorMm);

            CppVectorOfStrings zones = update.getCurrentZones();
            // The zone vector is copied element by element into a Java list; an empty vector still
            // sends an empty list.
            List<String> zoneList = new ArrayList<>((int) zones.size());
            for (int i = 0; i < zones.size(); i++) {
                zoneList.add(zones.get(i));
            }

            service.sendEnteredZones(zoneList);
        }
    }

    private class HeadingListener extends IOrientationListener {
        @Override
        public void onOrientationChange(float radians) {
            // Converts radians to degrees before notifying, so π/2 becomes 90.
            service.setOrientation((float) (180 * radians / Math.PI));
        }
    }

    public void start(final Context context) {
        // `start` returns before locating begins; the check and startup run later on the inherited
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkLocationPermission(context);
                startLocating();
            }
        });
    }

    private void checkLocationPermission(Context context) {
        // Only runs above API 22, and its findings are only logged; `startLocating` runs whatever
        // they are.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int coarse = context.checkCallingOrSelfPermission("android" +
                    ".permission.ACCESS_COARSE_LOCATION");
            if (coarse == PackageManager.PERMISSION_DENIED)
                logger.error("You need to allow at least COARSE Location on android 6 or above ");

            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context
                    .LOCATION_SERVICE);
            boolean network = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps && !network)
                logger.error("You need to have location services turned on if you are using android" +
                        " 6 or above");
        }
    }

    private void startLocating() {
        // Three guards come first: already running, localization disabled, or no building. Each
        // returns quietly with a debug log, so `start` can be called freely.
        if (isRunning()) {
            logger.debug("locating task already running");
            return;
        }

        if (!service.isEnabled()) {
            logger.debug("Localization not enabled for this building.");
            return;
        }

        BuildingCache buildingCache = service.getBuilding();
        if (buildingCache == null) {
            logger.debug("no building set yet");
            return;
        }
        // Read from the building database; it picks the proximity strategies below unless
        // evaluation mode takes precedence.
        boolean proximityOnly = BuildingDbReader.isProximityMap(buildingCache.getDatabase());

        locationListener = new LocationUpdateListener();
        InputManager inputManager = locatorManager.getInputManager();
        // Guava's `checkNotNull` throws `NullPointerException` with this message; it is thrown
        // inside the posted runnable, not to the caller of `start`.
        Preconditions.checkNotNull(inputManager, "InputManager is null");
        CacheManager cacheManager = buildingService.getCacheManager();
        Preconditions.checkNotNull(cacheManager, "CacheManager is null");
        locator = new Locator(inputManager, cacheManager);
        locator.addListener(locationListener);
        locator.setDutyCycle(100);
        if (snapToBeaconThreshold != 0)
            locator.setParameter(LocatorParams.getKSnapToBeaconThreshold(),
                    Integer.toString(snapToBeaconThreshold));
        if (emulatedScanRate != 0)
            inputManager.setEmulatedScanRate(emulatedScanRate);
        long buildingId = buildingService.getCurrentBuildingId();
        // Throws `IllegalArgumentException` when no building id is loaded, after the locator and
        // its listener were already set up above.
        com.google.common.base.Preconditions.checkArgument(buildingId != 0, "no building loaded");
        locator.forceBuilding(buildingId);
        // The absolute path of the inherited "locations" subdirectory becomes the locator's
        // location writer path.
        File locationDir = createSubdirectory("locations");
        locator.setParameter(LocatorParams.getKLocationWriterPath(),
                locationDir.getAbsolutePath());
        if (useKalmanFilter != null)
            locator.setParameter(LocatorParams.getKUseKalmanFilter(), String.valueOf
                    (useKalmanFilter));
        if (useStabilizationFilter != null)
            locator.setParameter(LocatorParams.getKUseStabilizationFilter(),
                    String.valueOf(useStabilizationFilter));
        if (movementSearchRange != null)
            locator.setParameter(LocatorParams.getKContextDetectionFilterMovementSearchRange(),
                    Long.toString(movementSearchRange));
        // Strategy precedence is evaluation, then proximity-only, then buffer combiner. Evaluation
        // strategies are set even when no simulation file could be copied.
        if (evaluationMode) {
            File simulationFile = copySimulationFile(locatorManager.getContext(),
                    buildingCache.getBuilding().getId());
            if (simulationFile == null) {
                Log.e(TAG, "Evaluation mode enabled but no file provided.");
            } else {
                locator.setParameter(LocatorParams.getKSimulationFilePath(), simulationFile
                        .getAbsolutePath());
            }

            locator.setStrategies(StrategyFactory.getEvaluationStrategy(inputManager));
        } else if (proximityOnly) {
            locator.setStrategies(StrategyFactory.getProximityOnlyStrategies(inputManager));
        } else {
            locator.setStrategies(StrategyFactory.getBufferCombinerStrategies
                    (inputManager));
        }

        // A new recorder is taken from the factory on each start unless recording is disabled, and
        // it is tied to the same building id as the locator.
        if (!recordingDisabled) {
            this.locationRecorder = locatorManager.getRecorderFactory().getLocationRecorder();
            this.locationRecorder.setBuildingID(buildingId);
            if (uploadInterval > 0) {
                this.locationRecorder.setUploadInterval(uploadInterval);
            }
            this.locationRecorder.start();
        }

        // The recorder factory goes to the locator even when `recordingDisabled` is set.
        locator.setRecorderFactory(locatorManager.getRecorderFactory());

        headingListener = new HeadingListener();
        InformationHub ihub = locatorManager.getInformationHub();
        Preconditions.checkNotNull(ihub, "InformationHub is null");
        ihub.registerOrientationListener(headingListener);

        locator.start();
        logger.debug("locating task started");

        // Applied after `locator.start()` from the stored fields, so predefined snapping enabled
        // while stopped takes effect here. The threshold is applied only when snapping is enabled.
        if (this.predefinedRouteSnapping) {
            locator.enablePredefinedRouteSnapping();
            if (this.predefinedRouteSnappingThreshold != null)
                locator.setPredefinedRouteSnappingThreshold(this.predefinedRouteSnappingThreshold);
        }
    }

    /**
     * Copies the asset `simulation_<id>.json` into the building service's "simulation"
     * subdirectory, for example `simulation_42.json` for id 42. Any existing copy is deleted
     * first. Returns null if the asset is missing or an IO error occurs. `Closer` closes both
     * streams in `finally` on every path.
     */
    private File copySimulationFile(Context context, long buildingId) {
        File locationDir = buildingService.createSubdirectory("simulation");
        String fileName = "simulation_" + buildingId + ".json";
        final File outFile = new File(locationDir, fileName);

        if (outFile.exists())
            outFile.delete();

        Closer closer = Closer.create();
        try {
            InputStream in = closer.register(context.getAssets().open(fileName));
            FileOutputStream outputStream = closer.register(new FileOutputStream(outFile.getAbsolutePath
                    ()));
            ByteStreams.copy(in, outputStream);
            return outFile;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Put a simulation file in your assets folder into assets/simulation_" + buildingId + ".json");
        } catch (IOException e) {
            Log.e(TAG, "Could not load simulation file for building.");
        } finally {
            try {
                closer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Synchronized and a no-op unless running. Listeners are detached before the locator is
     * stopped and deleted, and the recorder is released last. Every field is nulled so `isRunning`
     * turns false and the next start creates new objects.
     */
    public synchronized void stop() {
        if (isRunning()) {
            locatorManager.getInformationHub().deregisterOrientationListener(headingListener);
            headingListener.delete();
            headingListener = null;

            locator.removeListener(locationListener);
            locationListener.delete();
            locationListener = null;
            locator.disableRouteSnapping();
            locator.stop();

            locator.delete();
            locator = null;

            if (locationRecorder != null) {
                locationRecorder.stop();
                locationRecorder.delete();
                locationRecorder = null;
            }

            logger.debug("locating task killed");
        }
    }

    /**
     * Sensor sources are switched through the positioning object, separately from the locator's
     * start and stop.
     */
    public void startSensors() {
        locatorManager.getPositioning().enableSources();
    }

    public void stopSensors() {
        locatorManager.getPositioning().disableSources();
    }

    /**
     * Return true if the locator is currently running.
     *
     * @return true if the locating service is running
     */
    public boolean isRunning() {
        return locator != null && locator.isRunning();
    }

    /**
     * Shuts down the base class first. If the locator is still running, it logs a warning and
     * calls `stop` to release the listeners, locator and recorder.
     */
    @Override
    public void shutdown() {
        super.shutdown();
        if (isRunning()) {
            logger.warn("didn't shut down localization cleanly");
            stop();
        }
    }

    /**
     * No-op without a locator or route. Coordinates are passed as they are, without the 1000
     * scaling that location updates get.
     */
    public void enableRouteSnapping(ArrayList<com.norlavik.shared.Coordinate> route) {
        if (locator == null || route == null) {
            return;
        }

        CppVectorOfCoordinate3D cppRoute = new CppVectorOfCoordinate3D();
        for (com.norlavik.shared.Coordinate coordinate : route) {
            cppRoute.add(new Coordinate3D(coordinate.x, coordinate.y, coordinate.z));
        }

        locator.enableRouteSnapping(cppRoute);
    }

    /**
     * Unlike the predefined-route threshold, this value and the disable call below are not stored,
     * so they are lost when the locator is recreated.
     */
    public void setRouteSnappingThreshold(long threshold) {
        if (locator != null)
            locator.setRouteSnappingThreshold(threshold);
    }

    public void disableRouteSnapping() {
        if (locator != null)
            locator.disableRouteSnapping();
    }

    /**
     * Stored even while stopped, so `startLocating` enables it on the next start; when running, it
     * is also applied at once.
     */
    public void enablePredefinedRouteSnapping() {
        if (isRunning())
            locator.enablePredefinedRouteSnapping();
        predefinedRouteSnapping = true;
    }

    public void disablePredefinedRouteSnapping() {
        if (isRunning())
            locator.disablePredefinedRouteSnapping();
        predefinedRouteSnapping = false;
    }

    /**
     * Stored so the next start applies it, but `startLocating` uses it only if predefined snapping
     * is enabled.
     */
    public void setPredefinedRouteSnappingThreshold(double meters) {
        if (isRunning())
            locator.setPredefinedRouteSnappingThreshold(meters);
        predefinedRouteSnappingThreshold = meters;
    }

    public void setMovementSearchRange(Long snappingRange) {
        this.movementSearchRange = snappingRange;
    }

    public void setEvaluationMode(boolean evaluationMode) {
        this.evaluationMode = evaluationMode;
    }

}
