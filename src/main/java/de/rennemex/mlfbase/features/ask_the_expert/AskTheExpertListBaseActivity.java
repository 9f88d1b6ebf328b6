/*
 * Shows a searchable, pull-to-refresh list of a feature's items that opens a given detail
 * activity. A subclass passes the feature type and detail class through the constructor; the
 * feature name comes from the intent. onCreate builds the list; when that throws NoDataException
 * it requests data from PEDataService if online, and otherwise shows NoDataFragment. dataLoaded,
 * which the subclass exposes to the bus, rebuilds the list once a matching event arrives. A pull
 * to refresh requests data again without the modal progress dialog, and typing in the search field
 * reinitialises the adapter and filters it.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.ask_the_expert.adapter.AskTheExpertListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class AskTheExpertListBaseActivity extends BaseActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    //region Fields

    protected String featureName;

    protected Feature featureType;
    protected Class detailsActivity;

    private LinearLayout searchViewContainer;
    private SearchView searchView;
    private AskTheExpertListAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    private ConfigModule getModule() {
        return PEConfigReader.getModuleByString(featureName);
    }

    //endregion

    //region LifeCycle

    public AskTheExpertListBaseActivity(Feature featureType, Class detailsActivity) {
        this.featureType = featureType;
        this.detailsActivity = detailsActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setContentView(R.layout.activity_ask_the_expert_list);

        setTitle(getModule().getString("Title"));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        trackViewGA();

        searchViewContainer = (LinearLayout) findViewById(R.id.searchbar_container);
        searchView = (SearchView) findViewById(R.id.searchbar);
        // A hidden container also makes createListView skip the search setup, which checks this
        // visibility.
        if (!getModule().getBoolOrDefault("ListSearchEnabled"))
            searchViewContainer.setVisibility(View.GONE);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        try {
            // A NoDataException from building the list is taken to mean nothing is cached for this
            // feature.
            createListView();
        } catch (NoDataException ex) {
            if (NetworkStateUtil.isOnline(this)) callServiceShowProgress(true);
            else
                getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    //endregion

    //region GA

    private void trackViewGA() {
        GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.OverviewSuffix, getModule().getString("Title"));
    }

    //endregion

    //region Service

    private ProgressBarHandler progressDialog;
    private boolean listen = false;

    /**
     * showProgressbar is false for pull to refresh, where the swipe indicator shows progress in
     * place of the modal dialog.
     */
    public void callServiceShowProgress(boolean showProgressbar) {
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        // Any earlier dialog is hidden before the field is replaced, so it does not stay on screen
        // with no reference.
        if (progressDialog != null) {
            progressDialog.hide();
        }
        progressDialog = new ProgressBarHandler(this);
        if (showProgressbar)
            progressDialog.show();
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    protected void dataLoaded(final ModuleDataLoadEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (listen) {
                    // A null model ends listening and shows NoDataFragment, after which the
                    // refresh indicator check below stops the spinner.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName))
                        try {
                            createListView();
                        } catch (NoDataException ex) {
                            getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                        } finally {
                            progressDialog.hide();
                            listen = false;
                        }
                    // The refresh indicator stops only once listening has ended for this feature,
                    // so events for other features leave it running.
                    if (!listen)
                        swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    private Intent dataServiceIntent;

    //endregion

    //region View

    private void createListView() throws NoDataException {
        ACKListView listView = (ACKListView) findViewById(R.id.list);

        // A new adapter is built on every call, so after a refresh onQueryTextChange works on the
        // latest data.
        adapter = new AskTheExpertListAdapter(featureType, featureName, detailsActivity);
        listView.setAdapter(adapter);

        if (searchViewContainer.getVisibility() == View.VISIBLE) {
            // Search is set up only when the container is visible, that is, when ListSearchEnabled
            // allowed it.
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
            listView.setTextFilterEnabled(true);
            adapter.reinit();
        }

        LexiconTableSidebar sideBar = (LexiconTableSidebar) findViewById(R.id.sideBar);
        // When the config disables indexing, the sidebar is hidden and never attached to the list.
        if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled")) {
            sideBar.setListView(listView);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }


    //endregion

    //region StateHandling

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("ActivityFeatureName", featureName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved name replaces the one read from the intent there.
        featureName = savedInstanceState.getString("ActivityFeatureName");
    }

    //endregion

    //region Query

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView apply its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the list is built there is no adapter, so search text is ignored.
        if (adapter != null) {
            adapter.reinit();
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The request starts 300 ms after the pull; the Handler is created on the UI thread, so
        // the callback runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callServiceShowProgress(false);
            }
        }, 300);
    }

    //endregion
}
