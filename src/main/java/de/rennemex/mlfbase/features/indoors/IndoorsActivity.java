/*
 * Shows one indoor navigation feature as a list tab and a map tab, after the user grants coarse
 * location access and has a location provider turned on. The chain onCreate →
 * requestPermissionsFromUser → (onRequestPermissionsResult / checkLocationIsEnabled /
 * onActivityResult) → continueLoading → init must finish before any tab exists. init builds the
 * tabs from cached feature data. If that fails, the activity asks PEDataService for the module and
 * waits in dataLoaded, which either opens the detail screen or recreates the activity. The
 * selected tab index is kept in IndoorsActivityStoreModel.currentTab across pause, resume and
 * recreation.
 */
package de.rennemex.mlfbase.features.indoors;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragmentActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.indoors.fragment.IndoorsOverviewListFragment;
import de.rennemex.mlfbase.features.indoors.fragment.IndoorsOverviewMapFragment;
import de.rennemex.mlfbase.features.indoors.models.IndoorsActivityStoreModel;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.RedirectToDetailUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

public class IndoorsActivity extends BaseFragmentActivity {

    private ProgressBarHandler progressDialog;
    private Intent dataServiceIntent;
    /**
     * Turned on only by callServiceShowProgress and off by the first null or matching event;
     * dataLoaded ignores every event while it is false.
     */
    private boolean listen = false;
    protected String featureName;
    /**
     * Its name is sent as the MODULETYPE extra and is also compared against incoming events, so
     * both sides use the same string.
     */
    Feature featureType = Feature.IndoorNavigation;
    private FragmentTabHost mTabHost;
    private ConfigModule appModule;
    private JsonObject detailItem;
    /**
     * Request codes that tell the permission callback apart from the return from the location
     * settings screen.
     */
    public final static int REQUEST_CODE_PERMISSIONS = 34168;
    public final static int REQUEST_CODE_LOCATION = 58774;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedtable_indoors_list);

        // Every config lookup in this activity is keyed by this extra; setTitle and the later
        // getModuleByString calls use it directly.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        appModule = PEConfigReader.getModule(Feature.App);
        // This overwrites the field's -1 initializer; a value other than -1 from an earlier visit
        // makes init reopen that tab.
        storedCurrTab = IndoorsActivityStoreModel.currentTab;

        // The tabs are built only when this permission and location chain reaches continueLoading.
        requestPermissionsFromUser();
    }

    @SuppressWarnings("ResourceType")
    public void init() throws Exception {
        // A null or empty cache result makes t.get(0) throw; continueLoading catches that and
        // falls back to the service or the no-data view.
        JsonArray t = CacheUtil.getFeatureOrNull(Feature.IndoorNavigation, featureName);
        detailItem = t.get(0).getAsJsonObject();


        // When the configured DetailsArticleNumber can be opened directly, this overview activity
        // finishes.
        if (RedirectToDetailUtils.startDetailActivity(Feature.IndoorNavigation, featureName, PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber"), IndoorDetailsActivity.class)) {
            finish();
        }

        // Both tab fragments receive this same bundle, with the ARTICLEGUID of the first cached
        // item.
        Bundle b = new Bundle();
        b.putString("featureName", featureName);
        b.putString("ARTICLEGUID", detailItem.get("ArticleGuid").getAsString());

        setContentView(R.layout.activity_groupedtable_indoors_list);


        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; otherwise FragmentTabHost has no fragment manager or
        // content container for the tabs.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        TabHost.TabSpec v1 = mTabHost.newTabSpec("tab1").setIndicator(PEConfigReader.getModuleByString(featureName).getString("ShowListButtonText"));
        mTabHost.addTab(v1, IndoorsOverviewListFragment.class, b);

        // Adding order fixes the indices: 0 is the list and 1 is the map. PrimaryViewIsMap and
        // viewGA both rely on this order.
        TabHost.TabSpec v2 = mTabHost.newTabSpec("tab2").setIndicator(PEConfigReader.getModuleByString(featureName).getString("ShowMapButtonText"));
        mTabHost.addTab(v2, IndoorsOverviewMapFragment.class, b);


        // keep the previously active tab if there was one
        int currTab;
        // For example, leaving on the map stores 1 and the activity reopens on the map; on a first
        // visit, -1 defers to PrimaryViewIsMap.
        if (storedCurrTab != -1) {  // restore the activeTab
            currTab = storedCurrTab;
        } else {
            // or go with custom config setting
            currTab = PEConfigReader.getModuleByString(featureName).getBoolOrDefault("PrimaryViewIsMap", false) ? 1 : 0;
        }


        // Every tab switch, including a user tap, re-runs the colouring, the bottom line and the
        // tracking.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                setActiveTab(mTabHost.getCurrentTab());
            }
        });
        // Trace for currTab 1: the current tab is still 0, so nothing is tracked yet.
        // setCurrentTab(1) then fires the listener, and the nested call sees equal indices and
        // tracks once. For currTab 0 the indices already match, so tracking happens here and
        // setCurrentTab(0) changes nothing.
        setActiveTab(currTab);

        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapper);
        // The wrapper becomes visible only after the tabs are built.
        wrapper.setVisibility(View.VISIBLE);
    }

    private void setActiveTab(int currTab) {

        // Tracking is limited to the pass where the requested tab is already current, so one
        // switch is reported once.
        if (currTab == mTabHost.getCurrentTab()) {
            viewGA(); // update google analytics
        }

        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {

            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(appModule.getColorAsInt("TabBackgroundColor")); // tab background

            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            if (i == currTab) {
                // color the font in the selected tab
                tv.setTextColor(appModule.getColorAsInt("SelectedTabFontColor"));
            } else {
                tv.setTextColor(appModule.getColorAsInt("TabFontColor"));
            }

        }

        // setBottomLine positions itself with mTabHost.getCurrentTab(); the underline lands on the
        // requested tab on the pass where that tab is already current.
        setBottomLine(appModule.getColorAsInt("TabBackgroundColor"), appModule.getColorAsInt("SelectedTabBackgroundColor"));

        // set active
        // this should be performed on the end (at least after the tab background updates)
        mTabHost.setCurrentTab(currTab);
    }

    private void setBottomLine(int tabBackColor, int tabBottomlineColor) {

        // set the background of bottomline container
        findViewById(R.id.tab_bottomline_container).setBackgroundColor(tabBackColor);

        // 1. line styling
        ImageView image = (ImageView) findViewById(R.id.tab_bottomline);
        image.setBackgroundColor(tabBottomlineColor);
        // The screen width is split evenly over the tabs and truncated to int. For example, a
        // width of 1080 with 2 tabs gives 540, and the map tab's left margin becomes 1 × 540 =
        // 540.
        int tabWidth = (int) ((double) (App.getInstance().DisplayWidth) / (double) (mTabHost.getTabWidget().getTabCount()));
        image.getLayoutParams().width = tabWidth;

        // 2. addjust the margin
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        params.setMargins(mTabHost.getCurrentTab() * (tabWidth), 0, 0, 0); // 0, 0, 0, 0 means , left,top,right,bottom
        image.setLayoutParams(params);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * -1 means no tab has been stored yet.
     */
    private int storedCurrTab = -1;

    @Override
    protected void onPause() {
        super.onPause();
        // mTabHost is assigned only in init, which never runs when permission is refused or no
        // cached data exists.
        if (mTabHost != null)
        	IndoorsActivityStoreModel.currentTab = mTabHost.getCurrentTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        storedCurrTab = IndoorsActivityStoreModel.currentTab;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the declared parent activity instead of the previous entry on the back
        // stack.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        NavUtils.navigateUpTo(this, upIntent);
    }

    private void viewGA() {
        boolean isMap = mTabHost.getCurrentTab() == 1;
        String mLocalTrackingName;
        if (isMap) {
            mLocalTrackingName = MLFGaIntStrings.IndoorNavigationMapScreenSuffix;
        } else {
            mLocalTrackingName = MLFGaIntStrings.IndoorNavigationListScreenSuffix;
        }

        // Sends the analytics title, the analytics title plus the list or map suffix, and the
        // display title plus the same suffix.
        GA.trackView(
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + mLocalTrackingName,
                PEConfigReader.getModuleByString(featureName).getString("Title") + mLocalTrackingName);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    public void callServiceShowProgress() {

        // Set before the service starts, so that its event is not ignored.
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        // Any running instance is stopped first, so that the service starts again with this
        // module's request.
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {

        // The event may arrive off the main thread, so the flag checks and UI work are posted to
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // no module data available
                    if (event.model == null) {
                        // A null model ends waiting whatever feature was requested, and the
                        // no-data view is shown.
                        listen = false;

                        progressDialog.hide();
                        showNoData();
                    }
                    // there is a valid json data available
                    else {

                        // only react to data of the feature shown here
                        if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {

                            progressDialog.hide();
                            listen = false;

                            // redirect to the detail view if possible
                            if (RedirectToDetailUtils.startDetailActivity(Feature.IndoorNavigation, featureName, PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber"), IndoorDetailsActivity.class)) {
                                finish();
                            }
                            // otherwise rebuild this activity with the loaded data
                            else {
                                // recreate runs onCreate and the permission chain again, so init
                                // reads the cache anew.
                                recreate();
                            }
                        }
                    }
                }
            }
        });
    }

    private void showNoData() {

        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapper);
        wrapper.setVisibility(View.VISIBLE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        NoDataSupportFragment newFragment = new NoDataSupportFragment();
        // The contents of the wrapper are swapped for the no-data fragment.
        ft.replace(R.id.wrapper, newFragment);
        ft.commit();
    }

    private void requestPermissionsFromUser() {
        // Runtime permissions exist only from Android M on; older versions load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckForLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheckForLocation != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSIONS);
            } else {
                checkLocationIsEnabled();
            }
        } else {
            continueLoading();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // A single denial stops the loop. When a rationale should be shown, the user is
                // told and asked again; otherwise the app's task is closed.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(this, R.string.permissions_need_location_for_bluetooth, Toast.LENGTH_SHORT).show();
                            requestPermissionsFromUser();
                            return;
                        } else {
                            Toast.makeText(this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
                            finishAffinity();
                            return;
                        }
                    }
                }
                checkLocationIsEnabled();
                break;
        }
    }

    private void checkLocationIsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // With both the GPS and network providers off, the settings screen opens;
            // onActivityResult checks again on return, repeating until one is on.
            if (!gps_enabled && !network_enabled) {
                Toast.makeText(this, R.string.activate_location_settings, Toast.LENGTH_LONG).show();
                Intent locationInSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(locationInSettingsIntent, REQUEST_CODE_LOCATION);
            } else {
                continueLoading();
            }
        } else {
            continueLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not used; only the providers' actual state decides.
        if (requestCode == REQUEST_CODE_LOCATION) {
            // check the location settings again after returning from them
            checkLocationIsEnabled();
        }
    }

    private void continueLoading() {
        try {

            // Any exception from init, not only a missing cache entry, leads to the service or
            // no-data path.
            init();

        } catch (Exception e) {

            // if we did not find the feature name in the list, then call a service or no data if no internet
            RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapper);
            // The wrapper is cleared before the progress bar or the no-data fragment appears.
            wrapper.removeAllViews();
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                showNoData();
            }
        }
    }
}
