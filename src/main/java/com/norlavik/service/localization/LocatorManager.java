/*
 * Builds and owns the native positioning stack: network, cache, input, routing, information hub
 * and recorder objects wired onto Android radio, sensor and location providers. configure must run
 * first and in its order, since each object is built from ones created before it. setApiKey and
 * setCredentials then set network defaults, and the getters hand the parts to other services such
 * as BuildingService. shutdown releases them again, calling delete on each native wrapper and, for
 * the Android providers, also their own shutdown or release.
 */
package com.norlavik.service.localization;

import android.content.Context;
import android.os.Build;

import com.norlavik.bluetooth.AndroidRadioProvider;
import com.norlavik.bluetooth.WifiService;
import com.norlavik.bluetooth.WifiScanCallback;
import com.norlavik.library.DebugSettings;
import com.norlavik.location.AndroidLocationProvider;
import com.norlavik.locator.CacheManager;
import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.LocatorParams;
import com.norlavik.locator.NetworkManager;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.locator.RoutingManager;
import com.norlavik.core.HttpNetworkProvider;
import com.norlavik.core.NativeLoader;
import com.norlavik.sensing.SensorProvider;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.IdGenerator;

import java.io.File;

public class LocatorManager extends BaseCacheService {

    private InputManager inputManager;
    private RoutingManager routingManager;
    private NetworkManager networkManager;
    private HttpNetworkProvider networkProvider;
    private AndroidRadioProvider positioning;
    private CacheManager cacheManager;
    private SensorProvider sensors;
    private AndroidLocationProvider locationProvider;
    private InformationHub informationHub;
    private RecorderFactory recorderFactory;
    private Context context;

    public void configure(Context context, File externalCacheDir, WifiScanCallback bleSource,
    		WifiScanCallback wifiSource, boolean offline){
        super.initialize(externalCacheDir);

        // Native libraries are loaded before any native wrapper below is constructed.
        NativeLoader.loadNativeLibraries();

        this.context = context;
        // Both subdirectories sit under the external cache directory; each is null if it cannot be
        // created.
        File cacheDir = createSubdirectory("cache");
        File mmtDir = createSubdirectory("mmt");

        networkProvider = new HttpNetworkProvider(context);
        networkManager = new NetworkManager(mmtDir.getAbsolutePath());

        // Initialised with the network provider before its defaults are set.
        networkManager.init(networkProvider);
        
        networkManager.setDefaultBaseUrl(DebugSettings.getBaseUrl(context));
        // The same UID string becomes the network default and is passed to the recorder factory,
        // so both report one value.
        String mobileUID = "" + IdGenerator.getInstance(context).getId();
        networkManager.setDefaultUID(mobileUID);

        positioning = new AndroidRadioProvider(context, WifiService.INSTANCE, bleSource, wifiSource);

        sensors = new SensorProvider(context);
        locationProvider = new AndroidLocationProvider(context);
        // Shares networkManager and stores its data under the cache subdirectory; BuildingService
        // takes this instance through getCacheManager and deletes it in its own shutdown.
        cacheManager = new CacheManager(networkManager, cacheDir.getAbsolutePath());
        inputManager = new InputManager(positioning, sensors, locationProvider, cacheManager);
        // initializes the providers, which their shutdown below relies on
        inputManager.init();
        // Both server settings are written after init, each from DebugSettings given a default URL
        // and the context.
        inputManager.writeSetting(LocatorParams.getKRecordingServerBaseUrl(),
                DebugSettings.getRecordingServerUrl("https://api.service.example:443/recordings-api/", context));
        inputManager.writeSetting(LocatorParams.getKSlamServerUrl(),
                DebugSettings.getSlamServerUrl("http://slam-diy.service.example:443/", context));

        routingManager = new RoutingManager(inputManager);
        informationHub = new InformationHub(inputManager);

        // Shares the input and network managers and the mmt subdirectory; its device, OS and UID
        // values are set once here.
        recorderFactory = new RecorderFactory(inputManager, networkManager, mmtDir.getAbsolutePath());
        recorderFactory.setDeviceName(DeviceInfo.getDeviceId());
        recorderFactory.setSDKVersion("4.7.1");
        recorderFactory.setOSVersion("android-" + Build.VERSION.RELEASE);
        recorderFactory.setMobileUID(mobileUID);

        // Offline mode is applied last, after every object that uses networkProvider exists.
        networkProvider.setOffline(offline);
    }

    /**
     * Requires configure first; the key goes to both the network defaults and the recorder
     * factory.
     */
    public void setApiKey(String apiKey) {
        networkManager.setDefaultApiKey(apiKey);
        recorderFactory.setAPIKey(apiKey);
    }

    public void setCredentials(String username, String password) {
        // Credentials are set only when both parts are non-null; otherwise the current defaults
        // stay.
        if (username != null && password != null) {
            networkManager.setDefaultAuth(username, password);
        } else {
            logger.debug("ignored null-credentials");
        }
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public InformationHub getInformationHub() {
        return informationHub;
    }

    public RecorderFactory getRecorderFactory() {
        return recorderFactory;
    }

    public AndroidRadioProvider getPositioning() {
        return positioning;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public RoutingManager getRoutingManager() {
        return routingManager;
    }
    
    public Context getContext(){
    	return context;
    }

    /**
     * The handler thread stops first; the recorder factory, information hub and routing manager,
     * all built on inputManager, are deleted before the managers themselves, and cacheManager is
     * not deleted here.
     */
    @Override
    public void shutdown(){
        super.shutdown();

        recorderFactory.delete();
        recorderFactory = null;
        informationHub.delete();
        informationHub = null;
        routingManager.delete();
        routingManager = null;

        networkManager.delete();
        networkManager = null;
        inputManager.delete();
        inputManager = null;
        networkProvider.delete();
        networkProvider = null;

        // The Android providers are released last because inputManager, deleted above, was built
        // on them; each is both deleted and stopped.
        locationProvider.delete();
        locationProvider.shutdown();
        locationProvider = null;
        positioning.delete();
        positioning.release();
        positioning = null;
        sensors.delete();
        sensors.shutdown();
        sensors = null;
    }
}
