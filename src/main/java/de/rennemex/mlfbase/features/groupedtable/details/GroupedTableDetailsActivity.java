/*
 * Shows the list screen for the grouped-table details feature named by the CALLER_FEATURENAME
 * extra. onCreate may hand off at once to the detail screen for a configured article. It may
 * instead show a single detail fragment when settings mark this feature as the list's details
 * feature and a stored id exists. Otherwise it binds GroupedTableDetailsListAdapter to the list.
 * When the adapter finds no cached data, it requests the module from PEDataService and waits for a
 * ModuleDataLoadEvent, or shows NoDataFragment when offline.
 */
package de.rennemex.mlfbase.features.groupedtable.details;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.fragments.BasicDetailFragment;
import de.rennemex.mlfbase.features.groupedtable.details.adapter.GroupedTableDetailsListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.RedirectToDetailUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class GroupedTableDetailsActivity extends BaseActivity {

    ACKListView listView;
    Intent dataServiceIntent;
    ProgressBarHandler progressDialog;
    int itemCount =0;
    /**
     * Set true only by callServiceShowProgress; incoming events are ignored unless it is true, and
     * it is cleared after a null-model event or a matching one.
     */
    boolean listen = false;
    protected String featureName;
    /**
     * Used both as the MODULETYPE extra of the request and to match incoming events.
     */
    Feature featureType = Feature.GroupedTable_Details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupedtabledetails);


        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        // When the redirect helper reports that it started the detail activity for the configured
        // article number, this screen finishes before any view setup.
        if (RedirectToDetailUtils.startDetailActivity(Feature.GroupedTable_Details,featureName,
           PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber"),
                GroupedTableDetailsDetailActivity.class)) {
            finish();
            return;
        }
        listView = (ACKListView)findViewById(R.id.activity_groupedtabledetails_listview);

        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableDetailsScreenSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title"));
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        getActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // Any exception from these settings lookups is printed, and onCreate carries on to the
            // normal list.
            if (PEConfigReader.getModule(Feature.Settings).getBool("List_DetailsVisible") && PEConfigReader.getModule(Feature.Settings).getString("List_DetailsFeature").equals(featureName)) {
                String trendKojeId = App.preferences.getString(App.TrendKojeID, null);
                // A null or blank stored id falls through to the list; otherwise the fragment path
                // returns before any adapter is set.
                if (trendKojeId != null && !trendKojeId.trim().equals("")) {
                    try {
                        BasicDetailFragment detailFragment = BasicDetailFragment.newInstance(featureName, Feature.GroupedTable_Details, trendKojeId);
                        getFragmentManager().beginTransaction().replace(R.id.wrapper, detailFragment).commit();
                    } catch (NoDataException e) {
                        getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            listView.setAdapter(new GroupedTableDetailsListAdapter(featureName));
        } catch (NoDataException e) {
            // With no cached data, an online device fetches it through the service, while an
            // offline one shows the empty state at once.
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate tracks the view only once, so the view is tracked again each time the activity
        // comes back from the stopped state.
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableDetailsScreenSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title"));
    }

    public void callServiceShowProgress() {
        // Set before the service starts so the resulting event is accepted.
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        // Stopping first means the request goes to a freshly started service rather than one
        // already running.
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The event may arrive off the main thread, and the handler touches views and fragments,
        // so its work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model is taken as a failed load: the progress bar is hidden and the
                    // empty state is shown.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else {
                        // Events for other modules are ignored, and listen stays true until a
                        // matching one arrives.
                        if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                            try {
                                listView.setAdapter(new GroupedTableDetailsListAdapter(featureName));
                            } catch (NoDataException e) {
                                getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                                return;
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
