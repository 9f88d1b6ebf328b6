/*
 * Runs app start-up as a background intent service. The action of each incoming intent picks one
 * of three ways to get the configuration, and every path ends by posting a
 * ConfigLoadedCompleteEvent on the bus. The service registers with the bus in onCreate and
 * unregisters in onDestroy. The default start path reads a settings value and a user preference,
 * then either runs the Mobile Portal request chain or starts an Azure task. The Mobile Portal path
 * can also start PEDataService afterwards.
 */
package de.rennemex.mlfbase.service;

import android.content.Intent;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteEvent;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.service.tasks.AppStartTask;
import de.rennemex.mlfbase.service.tasks.AzureConfigServiceTask;
import de.rennemex.mlfbase.service.tasks.ConfigServiceTask;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class PEInitService extends PriorityIntentService {

	public final static String ACTION_INITAPP = "de.rennemex.actions.ACTION_INITAPP";
	public final static String ACTION_INITAPP_MOBILEPORTAL = "de.rennemex.actions.INITAPPFROMMOBILEPORTAL";
	public final static String ACTION_INITAPPFROMCACHE = "de.rennemex.actions.INITAPPFROMCACHE";
	
	/**
	 * Static flag that is set true only after initApp takes the Mobile Portal branch; nothing here
	 * resets it, and the Azure branch and the two direct actions leave it as it is.
	 */
	public static boolean loadFinished = false;
	public static String  LOAD_DATA_AFTER_CONFIG = "LOAD_DATA_AFTER_CONFIG";

	public Intent currentIntent;
	Intent dataServiceIntent;
	/**
	 * Reset at the start of initApp and set true only when ConfigServiceTask reports success; this
	 * class never reads it.
	 */
	private boolean newConfig = false;

	public PEInitService() {
		super("WorkerService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BusProvider.getInstance().register(this);
		Logger.LogDebug("ACK Registering to Bus");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		Logger.LogDebug("ACK Unegistering to Bus");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			// Kept so that initAppFromMobilePortal can read the LOAD_DATA_AFTER_CONFIG extra,
			// including when it is reached through initApp; null intents and unknown actions do
			// nothing.
			currentIntent = workIntent;
			String action = workIntent.getAction();
			if (ACTION_INITAPP.equals(action)) {
				initApp();
			} else if (ACTION_INITAPP_MOBILEPORTAL.equals(action)) {
				initAppFromMobilePortal();
			} else if (ACTION_INITAPPFROMCACHE.equals(action)) {
				initAppFromCache();
			}
		}
	}

	// ########## Service Background Tasks ###########

	private void initApp() {
		Logger.Log("Service: initApp() called");
		newConfig = false;
		//decide if we have to try Mobile Portal or Azure
		boolean goToAzure = true;
		boolean enabledInSettings = true;
		// Both flags start true, so an exception thrown before a flag is assigned leaves that flag
		// true and can send start-up to Azure. The preference itself defaults to false when it is
		// unset.
		try {
			PEConfigReader.getInstance(true);
			goToAzure = PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue");
			enabledInSettings = App.preferences.getBoolean(App.AzureCacheEnabledKey, false);
		} catch (Exception e) {
			e.printStackTrace();
		}



		// Azure is chosen only when both values are true. For example, a settings default of true
		// with the preference never saved gives false for the preference, so the Mobile Portal
		// path runs.
		if (! (goToAzure && enabledInSettings ) ) {
			//Mobile Portal
			initAppFromMobilePortal();
			loadFinished = true;
		}
		else {
			//Azure
			new AzureConfigServiceTask().execute();
		}
	}

	private void initAppFromMobilePortal(){
		String url = new AppStartTask().execute(true);

		// An empty URL means no new config is fetched and the cached one is used. Null, or a failed
		// config request with no cached config, posts the event with the first flag set.
		if(url != null && url.equals("")){
			Logger.Log("Service: Read config from cache");
			BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(false, false));
		}
		else if (url != null) {
			boolean result = new ConfigServiceTask(url).execute();
			if(!result && FilePersister.getInstance().readString("CACHE_CONFIG") == null){
				// Nothing cached to fall back on.
				BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(true,false));
			}
			else if(!result){
				Logger.Log("Service: Read config from cache");
				PEConfigReader.getInstance(true);
				BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(false,false));
			}
			else{
				Logger.Log("Service: Read new config");
				newConfig = true;
				PEConfigReader.getInstance(true);
				BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(false,true));
			}
		} else {
			BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(true,false));
		}

		// Data loading is only started when the triggering intent carries this extra, only on the
		// Mobile Portal path, and only with a config (new or cached) to name the modules.
		if(currentIntent.getStringExtra(LOAD_DATA_AFTER_CONFIG) != null && FilePersister.getInstance().readString("CACHE_CONFIG") != null){
			dataServiceIntent = new Intent(this, PEDataService.class);
			dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_ALL_DATA");
			startService(dataServiceIntent);
		}
	}

	private void initAppFromCache(){
		Logger.Log("Service: initAppFromCache() called");
		String jsonConfig = FilePersister.getInstance().readString("CACHE_CONFIG");
		
		// A cached config that is only whitespace counts as missing, just like null, so the event
		// is posted with the first flag set.
		if(jsonConfig == null || jsonConfig.trim().equals("")){
			BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(true, false));
		}
		else{
			BusProvider.getInstance().post(new ConfigLoadedCompleteEvent(false, false));
		}
	}
}
