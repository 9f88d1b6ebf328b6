/*
 * Shows a branch feature as two tabs, a list fragment and a map fragment, once fine location
 * permission is granted; if permission is denied, a toast appears and the activity finishes.
 * continueLoading calls init. init reads the cached feature JSON, passes the feature name and the
 * first item's ArticleGuid to both fragments, and selects the tab set by PrimaryViewIsMap. If init
 * throws for any reason, the wrapper is cleared. Then data is requested from PEDataService when
 * online, or a no-data fragment is shown when offline. A matching ModuleDataLoadEvent then
 * recreates the activity, so init runs again and finds the cached data.
 */
package de.rennemex.mlfbase.features.branches;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragmentActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.branches.fragment.BranchesListFragment;
import de.rennemex.mlfbase.features.branches.fragment.BranchesMapFragment;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PermissionUtils;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

import java.util.ArrayList;

public class BranchesActivity extends BaseFragmentActivity {


    /**
     * Set up in init; setActiveTab, setBottomLine and viewGA all read it, so they can only run
     * after init.
     */
    private FragmentTabHost mTabHost;
    /**
     * True only while a service request is pending; it gates dataLoaded.
     */
    private boolean listen = false;
    private Intent dataServiceIntent;
    protected String featureName;
    Feature featureType = Feature.Branches;
    private ProgressBarHandler progressDialog;
    /**
     * App-wide config module that supplies every tab colour.
     */
    private ConfigModule appModule;
    private JsonObject detailItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_branches_tabs);
        Intent data = getIntent();
        this.featureName = data.getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        appModule = PEConfigReader.getModule(Feature.App);

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                continueLoading();
            }

            @Override
            public void onPermissionDenied( ArrayList<String> deniedPermissions) {
                Toast.makeText(BranchesActivity.this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
                finish();
            }

        };
        // Loading waits for the permission result; init does not run until the listener reports
        // that permission was granted.
        PermissionUtils.checkFeinLocationPermission(this, permissionlistener);
    }

    public void init() throws Exception {

        // A null result or an empty array makes the next line throw. The exception reaches
        // continueLoading, which then fetches the data.
        JsonArray  branch = CacheUtil.getFeatureOrNull(featureType, featureName);
        detailItem = branch.get(0).getAsJsonObject();

        Bundle bundle = new Bundle();
        bundle.putString("featureName",featureName);
        // Both fragments get the same bundle, which identifies the data by feature name and the
        // first item's ArticleGuid.
        bundle.putString("ARTICLEGUID", detailItem.get("ArticleGuid").getAsString());

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Adding tabs in this order makes index 0 the list and index 1 the map; PrimaryViewIsMap
        // and viewGA depend on that.
        TabHost.TabSpec spec = mTabHost.newTabSpec("tab1").setIndicator(PEConfigReader.getModuleByString(featureName).getString("ShowListButtonText"));
        mTabHost.addTab(spec, BranchesListFragment.class,bundle );

        spec = mTabHost.newTabSpec("tab2").setIndicator(PEConfigReader.getModuleByString(featureName).getString("ShowMapButtonText"));
        mTabHost.addTab(spec, BranchesMapFragment.class,bundle );

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                setActiveTab(mTabHost.getCurrentTab());
            }
        });

        int activeTab=0;
        if (PEConfigReader.getModuleByString(featureName).getBoolOrDefault("PrimaryViewIsMap", false))
            activeTab=1;
        //active tab
        setActiveTab(activeTab);

    }

    private void setActiveTab(int activeTab) {

        // Tracking happens only when the requested tab is already current. Otherwise setCurrentTab
        // below fires onTabChanged, which calls this method again with the tab now current.
        // Example: with PrimaryViewIsMap true, the first call with 1 while tab 0 is current skips
        // tracking, and the listener's nested call tracks the map screen once.
        if (activeTab == mTabHost.getCurrentTab()) {
            viewGA();
        }
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(appModule.getColorAsInt("TabBackgroundColor"));
            TextView title = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            //Set Tab Text Color
            if (i == activeTab)
                title.setTextColor(appModule.getColorAsInt("SelectedTabFontColor"));
            else
                title.setTextColor(appModule.getColorAsInt("TabFontColor"));
        }
        // The margin in setBottomLine uses the current tab. On a switch, this first pass still
        // uses the old tab, and the nested call from the listener then moves the line under the
        // new tab.
        setBottomLine(appModule.getColorAsInt("TabBackgroundColor"), appModule.getColorAsInt("SelectedTabBackgroundColor"));

        mTabHost.setCurrentTab(activeTab);
    }

    private void setBottomLine(int tabBackColor, int tabBottomlineColor) {

        findViewById(R.id.tab_bottomline_container).setBackgroundColor(tabBackColor);

        ImageView tabBottomline = (ImageView) findViewById(R.id.tab_bottomline);

        tabBottomline.setBackgroundColor(tabBottomlineColor);

        // Each tab is a full display width divided by the tab count; for example, 1080 px over two
        // tabs gives 540, so the map tab's line starts at 1 × 540.
        int tabWidth = (int) ((double) App.getInstance().DisplayWidth / mTabHost.getTabWidget().getTabCount());
        tabBottomline.getLayoutParams().width = tabWidth;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabBottomline.getLayoutParams();
        params.setMargins(mTabHost.getCurrentTab() * tabWidth, 0, 0, 0);
        tabBottomline.setLayoutParams(params);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Back navigates up to the declared parent activity instead of popping the back stack.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        NavUtils.navigateUpTo(this, upIntent);
    }

    private void viewGA() {
        // Index 1 is the map tab because of the order the tabs were added in init.
        boolean isMap = (mTabHost.getCurrentTab() == 1);
        String s = (isMap) ? MLFGaIntStrings.BranchesMapScreenSuffix : MLFGaIntStrings.BranchesListScreenSuffix;

        GA.trackView(      PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + s,  PEConfigReader.getModuleByString(featureName).getString("Title") + s);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public void callServiceShowProgress() {
        listen = true;

        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", this.featureName);
        dataServiceIntent.putExtra("MODULETYPE", this.featureType.name());

        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        // Stopping first ends any running instance before startService delivers the new request.
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {

        runOnUiThread(new Runnable() {
            public void run() {

                if (listen) {
                    // A null model ends the wait and shows the no-data fragment.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        showNoData();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {

                        progressDialog.hide();
                        listen = false;
                        // recreate runs onCreate again, including the permission check and init,
                        // which now finds the cached data.
                        recreate();

                    }



                }
            }
        });
    }

    private void showNoData() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NoDataSupportFragment que = new NoDataSupportFragment();
        fragmentTransaction.replace(R.id.wrapper, que);
        fragmentTransaction.commit();
    }

    private void continueLoading(){

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            // Clears whatever the layout holds before the progress bar or the no-data fragment
            // takes its place.
            RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapper);
            wrapper.removeAllViews();

            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                showNoData();
            }

        }
    }
}
