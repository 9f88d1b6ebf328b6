/*
 * Shows the recipes of the feature named by the CALLER_FEATURENAME extra, taken from the local
 * cache first. With an empty cache it starts PEDataService for that module behind a progress bar
 * when online, or shows NoDataFragment in the wrapper view when offline. The service's
 * ModuleDataLoadEvent arrives over the Otto bus while the screen is resumed. dataLoaded uses it
 * only when a request is pending and the cache row's feature type and name match this screen's.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecipeListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * The list of the recipes of one GroupedTable_Recipe feature, reloaded from the cache whenever the
 * screen returns. A row opens GroupedTableRecipeDetailActivity with that recipe. The view itself
 * is defined in the layout activity_groupedtabledetails.xml.
 *
 * @see GroupedTableRecipeListAdapter
 */
public class GroupedTableRecipeActivity extends BaseActivity {
    /**
     * Read from the intent in onCreate and used as the module key for the adapter, the fetch
     * request, analytics and the event match.
     */
    protected String featureName;
    /**
     * Marks a fetch as pending; it is cleared once the matching answer, or a null model, has been
     * handled.
     */
    boolean listen = false;
    /**
     * Holds the bar of the latest request; it stays null until the first fetch.
     */
    ProgressBarHandler progressDialog;
    Intent dataServiceIntent;
    /**
     * Sent by name() as MODULETYPE, so the answer is matched against "GroupedTable_Recipe".
     */
    Feature featureType = Feature.GroupedTable_Recipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedtabledetails);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableRecipesScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter constructor throws NoDataException when nothing is cached; the fallback then
        // depends on the network state.
        try {
            show();
        } catch (NoDataException e1) {
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                NoDataFragment noDataFragment = new NoDataFragment();
                fragmentTransaction.replace(R.id.wrapper, noDataFragment).commit();
            }
        }
    }

    /**
     * Builds a new adapter on each call, so every call reads the cache afresh.
     */
    private void show() throws NoDataException {
        ACKListView listView = (ACKListView)findViewById(R.id.activity_groupedtabledetails_listview);
        listView.setAdapter(new GroupedTableRecipeListAdapter(featureName));
    }


    /**
     * onCreate does not run again when the user returns from a recipe, so the view is tracked
     * again and the list rebuilt here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableRecipesScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));

        try {
            show();
        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                NoDataFragment noDataFragment = new NoDataFragment();
                fragmentTransaction.replace(R.id.wrapper, noDataFragment).commit();
            }
        }
    }

    public void callServiceShowProgress() {
        // Raised before startService so that the subscriber already accepts an answer that comes
        // back at once.
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        // Hides a bar left from an earlier request before a new one takes its place.
        if (progressDialog != null) {
            progressDialog.hide();
        }
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        // Stopping first means the service is started afresh with this intent, not only handed
        // another request.
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The event may be posted from a worker thread, and views and fragment transactions need
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (listen) {
                    // A null model carries no type or name to check, so it ends any pending wait
                    // with the no-data view.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        NoDataFragment noDataFragment = new NoDataFragment();
                        fragmentTransaction.replace(R.id.wrapper, noDataFragment).commit();
                    } else {
                        // Both the type and the name must match; e.g. a row for the same name but
                        // another feature type is ignored and the wait goes on.
                        if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                            try {
                                show();
                            } catch (NoDataException e) {
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                NoDataFragment noDataFragment = new NoDataFragment();
                                fragmentTransaction.replace(R.id.wrapper, noDataFragment).commit();
                            } finally {
                                progressDialog.hide();
                                listen = false;
                            }
                        }
                    }
                }
            }
        });
    }

}
