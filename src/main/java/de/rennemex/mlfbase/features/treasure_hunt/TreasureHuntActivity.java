/*
 * Runs a beacon-based treasure hunt for the feature named in the starting intent. On create or
 * restart it either loads the images of cached module data or, when nothing is cached and the
 * device is online, asks PEDataService for the module data and loads the images once that data
 * arrives. The image-complete event leads to initialize, which checks location and Bluetooth,
 * builds the beacon list from the article map, registers the articles in BeaconSharedPref, places
 * the list fragment and starts the beacon scanner. Ranging callbacks then mark each article found
 * with a timestamp once the beacon is close enough, and show its message. The shared fields
 * cacheModel, arcticleMap, prefs, listen and progressDialog carry state between these event-driven
 * steps.
 */
package de.rennemex.mlfbase.features.treasure_hunt;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragmentActivity;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ImagesBatchLoadCompleteEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.features.treasure_hunt.fragments.TreasureHuntFragment;
import de.rennemex.mlfbase.service.BatchImagesLoader;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.BeaconSharedPref;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.beacons.Article;
import de.rennemex.mlfbase.utility.beacons.BeaconScanner;
import de.rennemex.mlfbase.utility.beacons.BeaconScannerListener;
import de.rennemex.mlfbase.utility.beacons.BeaconUtil;
import de.rennemex.mlfbase.utility.beacons.PeBeacon;
import de.rennemex.mlfbase.utility.beacons.ProximityState;
import de.rennemex.mlfbase.utility.config.TreasureHuntConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * Die Schatzsuche Activity...
 */
public class TreasureHuntActivity extends BaseFragmentActivity {

    private TextView description;
    /**
     * Taken from the "CALLER_FEATURENAME" extra; it keys the config, the cache lookup, analytics
     * and the fragment instance.
     */
    private String featureName;
    /**
     * Created lazily in loadImages or replaced in callServiceShowProgress; closeProgressDialog
     * only hides it, so the same handler can be shown again.
     */
    private ProgressBarHandler progressDialog;
    /**
     * Maps upper-cased beacon ids to articles. Null means not yet built: it is reset whenever the
     * cache is re-read, and the next initialize or ranging callback rebuilds it from cacheModel.
     */
    private HashMap<String, Article> arcticleMap;
    /**
     * Cached module data from BeaconUtil; null means no cache exists, which sends
     * checkAvalibilityAndStart down the download path.
     */
    private CacheModel cacheModel;
    /**
     * Set when the data service is started; dataLoaded acts only while it is true and then clears
     * it, so only the first ModuleDataLoadEvent after a request is handled.
     */
    private boolean listen;
    /**
     * Stores a per-article time: 0 means registered but not yet found, a positive value is the
     * time it was found, and -1 is treated as the article being unknown.
     */
    private BeaconSharedPref prefs;
    private TextView loadingSpinnerText;
    /**
     * Created only once, in initialize when still null, and then reused across restarts.
     */
    private BeaconScanner beaconScanner;
    private BeaconScannerListener scanner;
    /**
     * Supplies every title, description, dialog text and button text for this feature.
     */
    private TreasureHuntConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_hunt);

        // The config is built before setTitle because the title comes from it.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        config = new TreasureHuntConfig(featureName);
        setTitle(config.getTitle());

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        trackViewGoogelAnalytics();

        prefs = new BeaconSharedPref(App.getInstance());

        // On a test device the stored found articles are cleared on every creation, so the hunt
        // starts over.
        if (App.preferences.getBoolean(App.TestDeviceEnabledKey, false)) {
            prefs.removeAllArticles();
        }

        // Both views are looked up before checkAvalibilityAndStart, because its branches write the
        // description and hide the spinner text.
        description = (TextView) findViewById(R.id.treasure_description);
        loadingSpinnerText = (TextView) findViewById(R.id.treasure_progressbar_text);
        loadingSpinnerText.setText(config.getSearchingBeaconsText());

        checkAvalibilityAndStart();
    }

    /**
     * Called from onCreate and onRestart. With a cache, image loading starts and initialize
     * follows on the completion event. Without one, stored progress is cleared and the data is
     * either fetched or an offline message is shown.
     */
    private void checkAvalibilityAndStart() {
        //check caches
        cacheModel = BeaconUtil.getCacheModel(featureName);
        // Reset so that the article map is rebuilt from the freshly read cache rather than reused.
        arcticleMap = null;
        if (cacheModel != null) {
            loadImages();
        } else {
            prefs.removeAllArticles();
            hideBeaconSpinner();
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                // While offline, the user is told to enable the connection and restart the
                // feature, and any progress dialog is hidden.
                setDescription("Aktivieren Sie die Internetverbindung und dann starten Sie '" + featureName + "' neu.");
                closeProgressDialog();
            }
        }
    }

    /**
     * Holds the loader from the latest loadImages call; each call replaces it.
     */
    BatchImagesLoader load;

    /**
     * Starts a batch load tagged TreasureHunt and shows progress, which imagesCompleteLoaded hides
     * when the matching event arrives. An existing progress handler is reused.
     */
    private void loadImages() {
        load = new BatchImagesLoader();
        load.startBatchImagesLoading(featureName, ImagesBatchLoadCompleteEvent.ImageLoadTypeEvent.TreasureHunt);
        //getting image data
        if (progressDialog == null) {
            progressDialog = new ProgressBarHandler(this);
        }
        progressDialog.show();

    }

    @Subscribe
    public void imagesCompleteLoaded(ImagesBatchLoadCompleteEvent event) {
        // Events for other image load types are ignored.
        if (event.getEvent() == ImagesBatchLoadCompleteEvent.ImageLoadTypeEvent.TreasureHunt) {
            // initialize touches views, so it runs on the UI thread. The finally block hides the
            // progress dialog even if initialize throws.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        initialize();
                    } finally {
                        closeProgressDialog();
                    }
                }
            });
        }
    }

    private void initialize() {
        // Builds a new preferences helper rather than reusing the one from onCreate.
        prefs = new BeaconSharedPref(App.getInstance());
        closeProgressDialog();
        // If a check fails, isServicesAvailable has already shown its dialog, so only the spinner
        // is hidden below.
        boolean isServicesAvailable = isServicesAvailable();
        if (isServicesAvailable) {
            if (arcticleMap == null) {
                arcticleMap = BeaconUtil.getArticleMap(cacheModel, featureName);
            }
            List<PeBeacon> beacons = new ArrayList<>();
            if (arcticleMap != null && !arcticleMap.isEmpty()) {
                for (Map.Entry<String, Article> entry : arcticleMap.entrySet()) {
                    PeBeacon beacon = entry.getValue().getBeacon();

                    //if is first start then clear prefs
                    if (beacons.isEmpty() && prefs.getArticleDate(entry.getValue().getArticleNumber()) == -1) {
                        prefs.removeAllArticles();
                    }

                    beacons.add(beacon);
                    prefs.saveArticle(entry.getValue().getArticleNumber(), 0L);
                }

                setDescription(config.getSearchingDescription());

                // The fragment is placed first and then initialized through the same instance that
                // getInstance returns for this feature.
                replaceTreasureHuntFragment();

                TreasureHuntFragment.getInstance(featureName).initialize();
                if (!prefs.isAllAriclesFound()) {
                    if (!beacons.isEmpty()) {
                        // The scanner is built only on the first initialize. Later calls reuse it
                        // with the beacon list it was created with.
                        if (beaconScanner == null) {
                            scanner = beaconScannerListenerImpl;
                            beaconScanner = new BeaconScanner(this, scanner, featureName, beacons, true);
                        }

                        //show instructions first if nothing was found yet
                        if (prefs.getLastFoundArticle() <= 0L) {
                            showDescription();
                        } else {
                            startBeaconScanner();
                            showBeaconSpinner();
                        }
                    }
                } else {
                    // Every article is already found, so no scanner is started and the final text
                    // is shown.
                    setDescription(config.getFinalDescription());
                    hideBeaconSpinner();
                }
            } else {
                // No articles are available: this is tracked, the fragment is still placed, stored
                // progress is cleared and the no-items text is shown.
                GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                        MLFGaIntStrings.TreasureHunt_Load_Action, MLFGaIntStrings.TreasureHunt_NoArticles_Label);

                replaceTreasureHuntFragment();
                prefs.removeAllArticles();
                setDescription(config.getNoItemsDescription());
                hideBeaconSpinner();
            }
        } else {
            hideBeaconSpinner();
        }
    }

    private void replaceTreasureHuntFragment(){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.treasure_fragment_placeholder, TreasureHuntFragment.getInstance(featureName)).commitAllowingStateLoss();
    }

    /**
     * Starts PEDataService and shows ProgressDialog
     */
    public void callServiceShowProgress() {
        // Set before the service starts so that dataLoaded accepts the resulting event.
        listen = true;

        Intent i = new Intent(this, PEDataService.class);
        i.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        i.putExtra("MODULENAME", featureName);
        i.putExtra("MODULETYPE", Feature.TreasureHunt.name());

        // A new handler is created on every call and replaces the earlier reference.
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        // Any running instance of the service is stopped, then the service is started again with
        // this module request.
        stopService(i);
        startService(i);
    }

    /**
     * Track Google Analytics
     */
    private void trackViewGoogelAnalytics() {
        // Sends the screen view using the module's analytics title and display title from the
        // config reader.
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("Title"));
    }

	@Override
	protected void onResume() {
		super.onResume();

        //if is paused scan in foreground
        if (beaconScanner != null && beaconScanner.isBound()) {
            beaconScanner.setBackgroundMode(false);
        }
	}

    @Override
    protected void onRestart() {
        super.onRestart();

        // The availability check runs again on each return to the activity, so a newly filled
        // cache or settings changed from the error dialogs take effect.
        checkAvalibilityAndStart();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.treasure_hunt, menu);
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
        // The scanner is stopped before the activity is torn down.
        stopBeaconScanner();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handle = false;

        int id = item.getItemId();
        if (id == R.id.treasure_menu_item) {

            // Shows the instructions only. Unlike showDescription, it never starts scanning.
            showMenuDescription();

            handle = true;
        } else {
            handle = super.onOptionsItemSelected(item);
        }

		return handle;
	}

    /**
     * Check ist all services available
     */
    private boolean isServicesAvailable() {
        boolean isServicesAviable = true;

        // The checks run in this order, and only the first failing one is tracked and shown, so at
        // most one error dialog appears. Without BLE AltBeacon reports Bluetooth as unavailable
        // too, so that check is left to the BLE one.
        if (CheckUtil.isLocationServicesAvailable(this) == false) {
            GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    MLFGaIntStrings.TreasureHunt_Initialize_Action, MLFGaIntStrings.TreasureHunt_Location_Off_Label);
            isServicesAviable = false;
            showLocationsServicesNotAvailable();
        } else if (CheckUtil.isBluetoothLeSupported() && CheckUtil.isBluetoothAvailable(this) == false) {
            GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    MLFGaIntStrings.TreasureHunt_Initialize_Action, MLFGaIntStrings.TreasureHunt_Bluetooth_Off_Label);
            isServicesAviable = false;
            showBluetoothNotAvailable();
        } else if (CheckUtil.isBluetoothLeSupported() == false) {
            GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    MLFGaIntStrings.TreasureHunt_Initialize_Action, MLFGaIntStrings.TreasureHunt_Ble_Not_Supported_Label);
            isServicesAviable = false;
            showBluetoothLeNotSupported();
        }


        return isServicesAviable;
    }

    /**
     * shows menu description popup with close button
     */
    private void showMenuDescription() {
        AlertDialogHelper.showDialog(this, config.getInstructionsTitle(),
                config.getInstructionsBody(), config.getInstructionsButtonText(), "");
    }

    /**
     * shows description popup and than starts beacons scanning
     */
    private void showDescription() {
        // The YES result starts scanning, which does nothing if the scanner is already bound, and
        // shows the spinner. NO leaves scanning off.
        DialogResultListener listener = new DialogResultListener() {
            @Override
            public void dialogResult(DialogResult result) {
                switch (result) {
                    case YES:
                        startBeaconScanner();
                        showBeaconSpinner();
                        break;
                    case NO:
                        break;
                }
            }
        };

        AlertDialogHelper.showDialog(this, listener, config.getInstructionsTitle(),
                config.getInstructionsBody(), config.getInstructionsButtonText(), "");
    }

    /**
     * shows alert dialog - location services are off
     */
    private void showLocationsServicesNotAvailable() {

        // The error text stays in the description after the dialog closes. Choosing settings opens
        // location settings and clears it, and onRestart checks again when the user comes back.
        setDescription(config.getErrorLocationBody());

        DialogResultListener listener = new DialogResultListener() {
            @Override
            public void dialogResult(DialogResult result) {
                switch (result) {
                    case YES:
                        break;
                    case NO:
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        setDescription("");
                        break;
                }
            }
        };

        AlertDialogHelper.showDialog(this, listener, config.getErrorTitle(),
                config.getErrorLocationBody(), config.getErrorButtonText(), config.getSettingsButtonText());
    }

    /**
     * shows alert dialog - bluetooth services are off
     */
    private void showBluetoothNotAvailable() {

        // Same pattern as the location dialog: the description keeps the error until the settings
        // choice opens Bluetooth settings and clears it.
        setDescription(config.getErrorBluetoothBody());

        DialogResultListener listener = new DialogResultListener() {
            @Override
            public void dialogResult(DialogResult result) {
                switch (result) {
                    case YES:
                        break;
                    case NO:
                        startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                        setDescription("");
                        break;
                }
            }
        };

        AlertDialogHelper.showDialog(this, listener, config.getErrorTitle(),
                config.getErrorBluetoothBody(), config.getErrorButtonText(), config.getSettingsButtonText());
    }

    /**
     * shows alert messages Bluetoth LE not supported
     */
    private void showBluetoothLeNotSupported() {

        // No settings button is offered here, because nothing can be switched on to fix missing
        // BLE support.
        setDescription(config.getErrorBleNotSupportedBody());

        AlertDialogHelper.showDialog(this, config.getErrorTitle(),
                config.getErrorBleNotSupportedBody(), config.getErrorButtonText(), "");
    }

    private void closeProgressDialog(){
        if(progressDialog != null) {
            // Only hides the dialog, so later calls can show the same handler again.
            progressDialog.hide();
        }
    }

    private void setDescription(String text){
        if(description != null){
            description.setText(text);
        }
    }

    private void hideBeaconSpinner(){
        // The progress bar is looked up by id each time instead of being kept in a field.
        findViewById(R.id.treasure_progressBar).setVisibility(View.GONE);

        if(loadingSpinnerText != null){
            loadingSpinnerText.setVisibility(View.GONE);
        }
    }

    private void showBeaconSpinner(){
        findViewById(R.id.treasure_progressBar).setVisibility(View.VISIBLE);

        if(loadingSpinnerText != null){
            loadingSpinnerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start BeaconScanner if it is not bound yet
     */
    private void startBeaconScanner(){
        // The isBound check stops a second start when both the dialog result and initialize try to
        // start scanning.
        if (beaconScanner != null && !beaconScanner.isBound()) {
            beaconScanner.start();
        }
    }

    /**
     * Stop BeaconScanner
     */
    private void stopBeaconScanner(){
        if (beaconScanner != null) {
            beaconScanner.stop();
        }
    }
    /**
     * Listen for event when PEDataService will complete data
     * @param event
     */
    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The UI thread is needed because the handler changes fragments and dialogs. Events that
        // arrive while listen is false are dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    closeProgressDialog();
                    // A null model means no data was received, so a placeholder fragment replaces
                    // the list.
                    if (event.model == null) {
                        // need to show "no data received"
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.treasure_fragment_placeholder, new NoDataSupportFragment()).commitAllowingStateLoss();

                    } else {
                        // Both the feature type and the feature name must match before the cache
                        // is re-read from BeaconUtil and image loading begins. Exceptions from
                        // that step are printed and swallowed.
                        if (event.model.getFeatureType().equals(Feature.TreasureHunt.name())) {
                            if (event.model.getFeatureName().equals(featureName)) {
                                try {
                                    cacheModel = BeaconUtil.getCacheModel(featureName);
                                    loadImages();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Cleared whether or not the event matched, so an event for another feature
                    // also ends the wait for this one.
                    listen = false;
                }
            }
        });
    }

    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent event) {
        // Re-reads the cache and resets the map. Only when no cache exists does it run initialize,
        // which then finds no articles and shows the no-items text. With a cache present, nothing
        // more happens here.
        cacheModel = BeaconUtil.getCacheModel(featureName);
        arcticleMap = null;
        if (cacheModel == null) {
            initialize();
        }
    }

    /**
     * Only the ranging callback changes state. Region entry and exit are ignored, and state
     * changes are only logged.
     */
    private BeaconScannerListener beaconScannerListenerImpl = new BeaconScannerListener() {
        @Override
        public void didEnterRegion(Region region) {

        }

        @Override
        public void didExitRegion(Region region) {

        }

        @Override
        public void didDetermineStateForRegion(int state, Region region) {
            Logger.LogDebug("didDetermineStateForRegion: " + region.getId1() + " id:" + state);
        }

        @Override
        public void didRangeBeaconsInRegion(final Collection<Beacon> beacons, Region region) {
            // Ranging results arrive off the UI thread, while this work changes prefs, views and
            // dialogs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The first ranging result hides any progress dialog that is still visible.
                    closeProgressDialog();

                    if (arcticleMap == null) {
                        arcticleMap = BeaconUtil.getArticleMap(cacheModel, featureName);
                    }

                    if (arcticleMap != null && !arcticleMap.isEmpty()) {
                        for (Beacon beacon : beacons) {
                            // Beacon ids are upper-cased before lookup, as are the map keys.
                            String beaconId = PeBeacon.formatBeacon(beacon).toUpperCase();
                            if (arcticleMap.containsKey(beaconId)) {
                                Article article = arcticleMap.get(beaconId);
                                ProximityState state = BeaconUtil.getProximityState(beacon.getDistance());
                                // An article counts as found only when the proximity state derived
                                // from the measured distance is known and has an ordinal no greater
                                // than the article's configured state. The result therefore depends
                                // on the order of the proximity enum constants.
                                if (state != ProximityState.UNKNOWN && article.getProximityState().ordinal() >= state.ordinal()) {
                                    // Only the first sighting counts. For example, a stored 0 is
                                    // replaced by the current time, such as 1700000000000 ms. On
                                    // later ranging cycles the value is positive, so the dialog
                                    // and analytics are not triggered again.
                                    if (prefs.getArticleDate(article.getArticleNumber()) <= 0L) {
                                        prefs.saveArticle(article.getArticleNumber(), System.currentTimeMillis());

                                        // The check runs after saving, so the last missing article
                                        // fires the all-found event and switches to the final
                                        // text. Any earlier find fires the single-found event.
                                        if (prefs.isAllAriclesFound()) {
                                            GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                                                    MLFGaIntStrings.TreasureHunt_AllFound_Action, article.getArticleNumber());

                                            setDescription(config.getFinalDescription());
                                            hideBeaconSpinner();
                                        } else {
                                            GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                                                    MLFGaIntStrings.TreasureHunt_Found_Action, article.getArticleNumber());
                                        }

                                        // Each newly found article shows its own message, and the
                                        // fragment is re-initialized to reflect the new state.
                                        AlertDialogHelper.showDialog(TreasureHuntActivity.this, "", article.getFoundMessage(),
                                                config.getFoundMessageButtonText(), "");

                                        TreasureHuntFragment.getInstance(featureName).initialize();
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }
    };

}
