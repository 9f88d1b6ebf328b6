/*
 * Shows a flyer module's catalog as a grid, with an optional heading taken from the module's
 * cached JSON in the local database. If init raises NoDataException, the fragment starts
 * PEDataService to fetch the module when the device is online, shows a progress bar, and waits for
 * a ModuleDataLoadEvent on the bus. When offline, it replaces itself with the no-data screen. The
 * listen flag limits event handling to the time between starting the fetch and the first event
 * that either reports failure or matches this module.
 */
package de.rennemex.mlfbase.features.flyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.flyer.adapter.FlyerGridAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

public class FlyerGridFragment extends BaseFragment {

    /**
     * Holds the fragment most recently built by newInstance; each call overwrites it.
     */
    private static FlyerGridFragment instance;
    GridView gridView;
    private BaseAdapter mAdapter;
    private String featureName;
    TextView textHeading;
    View view;
    /**
     * Set only by callServiceShowProgress and cleared once a null-model or matching event is
     * handled; while false, every event is ignored.
     */
    boolean listen = false;
    ProgressBarHandler progressDialog;
    /**
     * Fixed type; together with featureName it selects the cache row and matches incoming events.
     */
    Feature featureType = Feature.Flyer;
    Intent dataServiceIntent;

    public static FlyerGridFragment newInstance(String featureName) {
        instance = new FlyerGridFragment();
        instance.featureName = featureName;
        instance.setRetainInstance(true);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flyer_grid, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        try {
            // A NoDataException here leads to a fetch when online, or to the no-data screen when
            // offline.
            init();
        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(getActivity())) {
                callServiceShowProgress();
            } else {
                // Offline with nothing cached: FlyerActivity's container gets the no-data screen
                // in place of this grid.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new NoDataSupportFragment()).commit();
            }
        }

        return view;
    }

    /**
     * Runs both at creation and again after a successful load event. The grid adapter is set
     * before the cache lookup, so the grid is attached even when parsing the heading fails.
     */
    private void init() throws NoDataException {

        mAdapter = new FlyerGridAdapter(featureName);
        gridView.setAdapter(mAdapter);
        textHeading = (TextView) view.findViewById(R.id.textHeading);

        // Only the first row matching both type and name is used, even if there are several.
        CacheModel model = App.getInstance().getDaoSession().getCacheModelDao()
                .queryBuilder()
                .where(CacheModelDao.Properties.FeatureType.eq(featureType.name()))
                .where(CacheModelDao.Properties.FeatureName.eq(featureName))
                .list().get(0);
        JsonObject flyerCatalogsJson = new JsonParser().parse(model.getValue()).getAsJsonObject();
        JsonObject sectionObject = flyerCatalogsJson.get("photos").getAsJsonObject();
        // The heading becomes visible only when the "photos" object has a non-empty "heading";
        // otherwise the view keeps its layout visibility.
        if (sectionObject.has("heading")) {
            String title = sectionObject.get("heading").getAsString();
            if (title != null && !title.equals("")) {
                textHeading.setText(title);
                textHeading.setVisibility(View.VISIBLE);
            }
        }

    }

    public void callServiceShowProgress() {
        // Set before the service starts so that an event arriving right after startService is not
        // dropped.
        listen = true;
        dataServiceIntent = new Intent(getActivity(), PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        progressDialog = new ProgressBarHandler(getActivity());
        progressDialog.show();
        // Stopping first ends any running instance, so startService delivers this request to a
        // fresh service.
        getActivity().stopService(dataServiceIntent);
        getActivity().startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // Events may arrive off the main thread, so the view and fragment changes are posted to
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model means the load failed: the fragment stops waiting and shows the
                    // no-data screen.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getFragmentManager().beginTransaction()
                                .replace(R.id.fragment, new NoDataSupportFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) &&
                            event.model.getFeatureName().equals(featureName)) {
                        try {
                            init();
                        } catch (NoDataException e) {
                            // The return still runs the finally block, so a failed re-init hides
                            // the progress bar and stops listening, leaving the grid without a
                            // heading.
                            return;
                        } finally {
                            progressDialog.hide();
                            listen = false;
                        }
                    }
                }
            }
        });
    }
}
