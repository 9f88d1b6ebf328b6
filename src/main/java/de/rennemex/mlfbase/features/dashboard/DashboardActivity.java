/*
 * Shows the app's dashboard screen. On creation it logs the launch extras and works out the
 * dashboard feature name, adding the kiosk prefix when kiosk mode is active. It may then forward
 * the launch to a chat or another feature, build the slide-in navigation drawer from config, set
 * the action bar title or image, start analytics tracking and try to start beacon scanning. Every
 * onStart swaps in the banner and dashboard fragments. Methods marked with Otto's @Subscribe react
 * to banner data loads, network recovery and Bluetooth/GPS changes. The dashboardFeatureName field
 * is shared by the launch-forward check, the banner event filter and the data service request.
 */
package de.rennemex.mlfbase.features.dashboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.BaseFragmentActivity;
import de.rennemex.mlfbase.bus.events.BluetoothStateChangedEvent;
import de.rennemex.mlfbase.bus.events.GpsLocationChangedEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.features.slideInMenu.adapter.NavDrawerItem;
import de.rennemex.mlfbase.features.slideInMenu.adapter.NavDrawerListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.service.ScanBeaconsService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.ScreenHelper;
import de.rennemex.mlfbase.utility.config.BeaconsConfig;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.config.SlideInMenuConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseFragmentActivity {
    private ActionBarDrawerToggle drawerToggle;
    private NavDrawerListAdapter adapter;

    private DrawerLayout drawerLayout;
    private ProgressBarHandler progressDialog;

    private BeaconsConfig beaconsConfig;
    private ListView drawerList;

    /**
     * Starts as the plain Dashboard name and is replaced in onCreate. It is compared against
     * incoming feature names and sent to the data service as MODULENAME, so both must use the same
     * kiosk-prefixed form.
     */
    private String dashboardFeatureName = Feature.Dashboard.name();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        // Every launch extra is written to the debug log. This is diagnostic only and does not
        // affect behaviour.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.LogDebug("Key: " + key + " Value: " + value);
            }
        }
        dashboardFeatureName = App.getInstance().kioskModeActive ?
                PEConfigReader.addKioskPrefix(Feature.Dashboard.name()) :
                Feature.Dashboard.name();

        // Forwarding happens only when SHOW_DIALOG is true. If IS_CHAT is set but the chat user is
        // not logged in, control falls to the else branch, which opens the feature named by
        // CALLER_FEATURENAME.
        if (getIntent().getExtras() != null) {
            if (getIntent().getBooleanExtra("SHOW_DIALOG", false)) {
                if (getIntent().getBooleanExtra("IS_CHAT", false) &&
                        ChatPrefs.getInstance().isLogged()) {

                    Intent intent = new Intent(this, ChatsDetailActivity.class);
                    intent.putExtra("ARTICLENUMBER", getIntent().getStringExtra("ARTICLENUMBER"));
                    startActivity(intent);
                } else {
                    AccessControlHelper accessHelper = new AccessControlHelper();
                    String featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
                    // The forward is skipped when the caller is the dashboard itself, which would
                    // otherwise open this screen on top of itself.
                    if (!dashboardFeatureName.equals(featureName)) {
                        accessHelper.startActivityWithCheckedAccess(this, featureName);
                    }
                }
            }
        }

        setDrawer();

        setActionbarTitleOrImage();

        try {
            // Analytics starts only when the analytics setting is on (default true) and the device
            // is either not a test device (default false) or IsSuperstore is set. The tracking id
            // and dispatch interval come from the GoogleAnalytics module config.
            if (App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, true) &&
                ((!App.preferences.getBoolean(App.TestDeviceEnabledKey, false)) || App.getInstance().IsSuperstore)) {
                GA.initializeGa(App.getInstance(),
                                PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"),
                                PEConfigReader.getModule(Feature.GoogleAnalytics).getInt("DispatchInterval"));
            }
            // All three analytics fields get the same configured analytics title.
            GA.screenName = DashboardConfig.getTitleAnalytics();
            GA.featureTitle = DashboardConfig.getTitleAnalytics();
            GA.screenTitle = DashboardConfig.getTitleAnalytics();
            GA.trackView(GA.screenName, GA.featureTitle, GA.screenTitle);
            // Uses the StartTime extra, which is 0 when the launcher did not supply one.
            GA.trackTime(GA.screenName, GA.featureTitle, getIntent().getLongExtra("StartTime", 0));
            if (!NetworkStateUtil.isOnline(this)){
                GA.trackEvent(MLFGaIntStrings.ErrorCategory,MLFGaIntStrings.ErrorActionConnect,MLFGaIntStrings.ErrorNoConnection);
            }
            else{
                GA.trackEvent(DashboardConfig.getTitleAnalytics(), MLFGaIntStrings.DashboardMenu_Open_Action,DashboardConfig.getTitleAnalytics());
            }
        } catch (Exception ex) {
            Logger.LogError("Activate Google Analytics: " + ex.getMessage());
        }
        // Must be assigned before startScanBeaconsService, which dereferences it. onRestart and
        // refresh call that method later and rely on it too.
        beaconsConfig = new BeaconsConfig();
        startScanBeaconsService();
    }

    private void startScanBeaconsService() {
        // All four conditions must hold: beacons enabled in config, the user setting on (default
        // false), no scan service already running, and the location/Bluetooth hardware checks. The
        // hardware checks run last because && short-circuits.
        if (beaconsConfig.isEnabled() &&
            App.preferences.getBoolean(App.Setting_BeaconsEnabledKey,false) &&
            !ScanBeaconsService.isRunning() &&
            isServicesAvailable()) {

            startService(new Intent(this, ScanBeaconsService.class));
            Logger.LogDebug("ScanBeaconsService started");
        }
    }

    /**
     * Opens the feature for the selected nav drawer list item
     */
    private void displayView(int position) {
        // The position indexes the adapter built from getNavDrawerItems, and the item name is the
        // feature name passed to the access check.
        NavDrawerItem item = (NavDrawerItem)adapter.getItem(position);
        AccessControlHelper accessHelper = new AccessControlHelper();
        accessHelper.startActivityWithCheckedAccess(this, item.getName());
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of calling super, so this activity is not
        // finished by the back key.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to this screen, the view is tracked again and any progress bar left from
        // callServiceShowProgress is hidden. Beacon scanning is retried because settings or
        // hardware may have changed meanwhile.
        GA.trackView(DashboardConfig.getTitleAnalytics(), DashboardConfig.getTitleAnalytics(), DashboardConfig.getTitleAnalytics());
        if(progressDialog != null) {
            progressDialog.hide();
        }
        startScanBeaconsService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        start();
    }

    /**
     * Runs on every onStart, so the fragments are replaced each time the screen becomes visible,
     * not only on first creation.
     */
    private void start() {
        replaceBannerFragment();
        replaceDashboardFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after invalidateOptionsMenu from the drawer open/close callbacks. An open drawer is
        // raised above the dashboard content.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.bringToFront();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is set directly on the platform action bar.
        getActionBar().setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Subscribe
    public void moduleDataLoadListener(final ModuleDataLoadEvent event){
        // Only AppBanner data for this dashboard's feature name is handled. Events with a null
        // model or category are ignored.
        if(event.model != null) {
            if(event.model.getCategory() != null) {
                if(event.model.getCategory().equals("AppBanner") && event.model.getFeatureName().equals(dashboardFeatureName)) {
                    // runOnUiThread ensures the fragment and dialog work happens on the UI thread,
                    // whichever thread posted the event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BannerFragment.getInstance().initialize();
                            } finally {
                                if(DashboardActivity.this.progressDialog != null) {
                                    DashboardActivity.this.progressDialog.hide();
                                }

                                PushUtils.startPushBroadcast(DashboardActivity.this);
                            }
                        }
                    });
                }
            }
        }
    }

    private void setActionbarTitleOrImage() {
        // Title text takes precedence over a title image. When both are empty, the action bar
        // keeps its default title.
        if(!TextUtils.isEmpty(DashboardConfig.getTitleText())) {
            setTitle(DashboardConfig.getTitleText());

            // Looks up the platform's internal title view id, which is 0 when not present, so the
            // centering is skipped on such systems.
            int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if ( actionBarTitleId > 0 ) {
                TextView title = (TextView) findViewById(actionBarTitleId);
                if ( title != null )
                {
                    // The layout params are cast to LinearLayout params. The width is stretched to
                    // the display width and shifted left by 20dp so the text centers across the
                    // whole bar rather than beside the icon.
                    LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams)title.getLayoutParams();
                    txvPars.gravity = Gravity.CENTER_HORIZONTAL;
                    txvPars.width = App.getInstance().DisplayWidth;
                    txvPars.leftMargin = -ScreenHelper.pxFromDp(20.0F);
                    title.setLayoutParams(txvPars);
                    title.setGravity(Gravity.CENTER);
                }
            }
        }
        else if (!TextUtils.isEmpty(DashboardConfig.getTitleImage())) {
            getActionBar().setCustomView(R.layout.actionbar_dashboard);
            getActionBar().setDisplayShowCustomEnabled(true);

            ImageView image = (ImageView)findViewById(R.id.dashboard_actionbar_image);

            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                int identifier = App.getInstance().getResources().getIdentifier(DashboardConfig.getTitleImage()
                        , "drawable", App.getInstance().getPackageName());
                imageLoader.displayImage("drawable://" + identifier, image);
            } catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }

    private void replaceBannerFragment(){
        // commitAllowingStateLoss is used because this runs from onStart and from bus events,
        // possibly after state was saved. The transaction is not rejected, but it may be dropped
        // when state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_banner_placeholder, BannerFragment.getInstance()).commitAllowingStateLoss();
    }

    private void replaceDashboardFragment(){
        // The static field used by DashboardFragment is cleared before each replace. The banner
        // singleton, by contrast, is reused as is.
        DashboardFragment.fragment = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_frame_dashboardplaceholder, DashboardFragment.getInstance()).commitAllowingStateLoss();
    }

    /**
     * Requests the dashboard's module data from PEDataService. It sends the possibly
     * kiosk-prefixed MODULENAME and the plain MODULETYPE, then shows a progress bar that the
     * AppBanner event or onRestart hides. Each call creates a new progress handler, replacing the
     * reference to the previous one. Stopping the service before starting it tears down any
     * running instance before the new request.
     */
    public void callServiceShowProgress(){
            Intent intent = new Intent(this, PEDataService.class);
            intent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
            intent.putExtra("MODULENAME", dashboardFeatureName);
            intent.putExtra("MODULETYPE", Feature.Dashboard.name());

            progressDialog = new ProgressBarHandler(this);
            progressDialog.show();
            stopService(intent);
            startService(intent);
    }

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        /**
         * Opens the chosen feature, then closes the left drawer if it is open. This listener is
         * attached only when the drawer is enabled.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            displayView(position);
            if(drawerLayout != null) {
                if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        }
    }

    private void setDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        final ArrayList<NavDrawerItem> navDrawerItems = getNavDrawerItems();

        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        drawerList.setAdapter(adapter);

        // Icon for the toolbar
        int toolbar_menue_icon = R.drawable.ic_menu_white_24dp;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The open/close callbacks invalidate the options menu so onPrepareOptionsMenu re-runs on
        // each drawer transition.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar_menue_icon,
                R.string.common_open_on_phone, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        getActionBar().setDisplayHomeAsUpEnabled(false);

        // The drawer is disabled when the slide-in menu is off in config or has no items. In that
        // case the home button is off, the icon is transparent, the drawer is locked closed and
        // the toggle indicator is hidden. Otherwise the menu icon is tinted with NavBarFontColor,
        // the toggle listens to the drawer and item clicks are wired.
        if (!(SlideInMenuConfig.getEnabled() && !adapter.isEmpty())) {
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
        } else {
            getActionBar().setHomeButtonEnabled(true);
            Drawable icon = ContextCompat.getDrawable(this, toolbar_menue_icon);

            DrawableUtil.applyColorFilter(icon, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));

            getActionBar().setIcon(icon);
            drawerLayout.setDrawerListener(drawerToggle);
            drawerList.setOnItemClickListener(new SlideMenuClickListener());
        }
    }

    @NonNull
    private ArrayList<NavDrawerItem> getNavDrawerItems() {
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

        // Modules with an empty Title are always skipped. When HideDashboardFeatures is set,
        // modules that already have a dashboard icon are skipped as well. For example, with
        // modules A (has icon), B, and C (empty title), hiding gives [B] and not hiding gives [A,
        // B].
        boolean showAllItems = !SlideInMenuConfig.getHideDashboardFeatures();
        List<String> modulesWithDashboardIcons = PEConfigReader.firstLevelModulesWithDashboardIcons;
        List<String> modules = PEConfigReader.getAllFirstLevelModulesArray();
        for (String featureName : modules) {
            String title = PEConfigReader.getModuleByString(featureName).getString("Title");
            if (!TextUtils.isEmpty(title)) {
                if (showAllItems || !modulesWithDashboardIcons.contains(featureName)) {
                    navDrawerItems.add(new NavDrawerItem(featureName,title));
                }
            }
        }
        return navDrawerItems;
    }

    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent event) {
        // Only the transition to online reloads module data. Going offline is ignored.
        if (event.isOnline) {
            callServiceShowProgress();
        }
    }

    @Subscribe
    public void bluetoothStateChanged(BluetoothStateChangedEvent event) {
        // Bluetooth and GPS changes share refresh, since both are prerequisites for beacon
        // scanning.
        refresh(event.isOn);
    }

    @Subscribe
    public void gpsLocationStateChanged(GpsLocationChangedEvent event) {
        refresh(event.isOn);
    }

    private void refresh(boolean isOn) {
        // Turning a radio on only retries the gated beacon start. The dashboard fragment is
        // rebuilt in either case, unless the activity is finishing.
        if (isOn) {
            startScanBeaconsService();
        }

        if (!isFinishing()) {
            replaceDashboardFragment();
        }
    }

    private boolean isServicesAvailable() {
        // Beacon scanning needs location services, Bluetooth and Bluetooth LE support all
        // available.
        return CheckUtil.isLocationServicesAvailable(this) &&
               CheckUtil.isBluetoothAvailable(this) &&
               CheckUtil.isBluetoothLeSupported();
    }
}
