/*
 * Shows a list of web article rows for one configured feature, built from cached module data.
 * onCreate reads the feature name from the intent and tries to build the adapter at once. When the
 * cache has no usable data, it either asks PEDataService to load it behind a progress bar, or
 * shows a NoDataFragment when the device is offline. dataLoaded handles the ModuleDataLoadEvent
 * reply and rebuilds the adapter from the refreshed cache. The listen flag links the two: a
 * request sets it, and the first null or matching reply clears it.
 */
package de.rennemex.mlfbase.features.groupedtable.web;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.groupedtable.web.adapter.GroupedTableWebListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class GroupedTableWebActivity extends BaseActivity
{
    Intent dataServiceIntent;
    protected String featureName;
    ProgressBarHandler progressDialog;

    /**
     * Gates dataLoaded: it is true only while a load started by callServiceShowProgress awaits its
     * reply, so events at other times are ignored.
     */
    boolean listen = false;

    Feature featureType = Feature.GroupedTable_Web;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupedtabledetails);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        // enable action button on action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        try
        {
            ACKListView listView = (ACKListView) findViewById(R.id.activity_groupedtabledetails_listview);
            GroupedTableWebListAdapter adapter = new GroupedTableWebListAdapter(featureName);
            listView.setAdapter(adapter);
        }
        catch (NoDataException e)
        {
            // Only an online device asks the data service. Offline, the missing cache is final, so
            // the placeholder fragment replaces the content in R.id.wrapper.
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    public void callServiceShowProgress()
    {
        // Set before the service starts, so a reply that arrives quickly is not dropped.
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME",featureName);
        dataServiceIntent.putExtra("MODULETYPE",featureType.name());
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event)
    {
        // Posting to the UI thread lets the handler change views and the flag whatever thread
        // posts the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listen)
                {
                    // A null model ends the pending request as a failure, whichever feature it was
                    // meant for.
                    if(event.model == null)
                    {
                        listen = false;
                        progressDialog.hide();
                        getFragmentManager().beginTransaction().replace(R.id.wrapper,new NoDataFragment()).commit();
                        return;
                    }
                    // Replies for another feature type or name leave listen set and the progress
                    // bar showing, still waiting for this feature's reply.
                    if(event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName))
                    {
                        try
                        {
                            ACKListView listView = (ACKListView) findViewById(R.id.activity_groupedtabledetails_listview);
                            // A new adapter reads the cache again now that the service has
                            // replied; if it is still unusable, the catch below shows the
                            // placeholder.
                            GroupedTableWebListAdapter adapter = new GroupedTableWebListAdapter(featureName);
                            listView.setAdapter(adapter);
                        }
                        catch (NoDataException e)
                        {
                            getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                            // The finally block still runs, so progress hides and listening ends.
                            return;
                        }
                        finally
                        {
                            progressDialog.hide();
                            listen = false;
                        }
                    }
                }
            }
        });
    }
}
