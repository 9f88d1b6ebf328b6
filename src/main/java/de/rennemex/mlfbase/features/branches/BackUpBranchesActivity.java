/*
 * Shows the branch list of the feature named by the CALLER_FEATURENAME extra and records an
 * analytics view on create and on restart. Building BackUpBranchesListAdapter can throw
 * NoDataException. In that case, if the device is online, callServiceShowProgress starts
 * PEDataService with a progress bar; offline, a NoDataFragment replaces the wrapper. The service's
 * result comes back as a ModuleDataLoadEvent to the Otto @Subscribe method branchDataLoaded. That
 * method acts only while listen is set and only for events whose feature type and name match this
 * screen; it then either rebuilds the adapter or shows the no-data fragment.
 */
package de.rennemex.mlfbase.features.branches;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.branches.adapter.BackUpBranchesListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class BackUpBranchesActivity extends BaseActivity {

    /**
     * Module name taken from the intent; it is used for config lookups, for the service request
     * and for matching events.
     */
    protected String featureName;

    Intent dataServiceIntent;

    ProgressBarHandler progressDialog;

    /**
     * Set only while a request started by callServiceShowProgress is pending; events that arrive
     * at any other time are ignored.
     */
    boolean listen = false;

    /**
     * Sent to the service as MODULETYPE and compared with each event's feature type.
     */
    Feature featureType = Feature.Branches;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_branches);
        Intent data = getIntent();
        this.featureName = data.getStringExtra("CALLER_FEATURENAME");
        /** Start of Analytics Code **/
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableDetailsScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
        /** End of Analytics Code **/

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter constructor throws NoDataException when it has nothing to show, and that
        // selects the fetch or no-data path below.
        try{
            ACKListView listView = (ACKListView) findViewById(R.id.activity_branches_listview);
            listView.setAdapter(new BackUpBranchesListAdapter(featureName));
        }catch (NoDataException exception){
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
        /** Start of Analytics Code **/
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableDetailsScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
        /** End of Analytics Code **/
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
    public void branchDataLoaded(final ModuleDataLoadEvent event) {

        // View updates run on the UI thread, whichever thread posted the event.
        runOnUiThread(new Runnable() {
            public void run() {

                if (listen) {
                    // A null model ends the wait and shows the no-data fragment.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {

                        // For a matching event the adapter is rebuilt from the newly loaded data;
                        // if it still throws, the no-data fragment is shown. Events for other
                        // modules leave listen set.
                        try{
                            ACKListView listView = (ACKListView) findViewById(R.id.activity_branches_listview);
                            listView.setAdapter(new BackUpBranchesListAdapter(featureName));
                        }catch (NoDataException exception){
                            getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();

                        }finally {
                            // The progress bar is hidden and listening stops whether or not the
                            // adapter was built.
                            progressDialog.hide();
                            listen = false;
                        }
                        //REFRESH Data.
                    }



                }
            }
        });
    }



}
