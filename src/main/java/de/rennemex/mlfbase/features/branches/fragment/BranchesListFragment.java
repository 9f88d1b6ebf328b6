/*
 * Shows a branch list inside a pull-to-refresh layout. Module config decides whether a search bar
 * and a letter sidebar are shown. The view is inflated and filled only once per fragment instance,
 * and later calls reuse it. Pulling to refresh asks PEDataService to reload this module. The
 * ModuleDataLoadEvent received through the bus subscription then rebuilds the list for a matching
 * module and stops the spinner.
 */
package de.rennemex.mlfbase.features.branches.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.branches.adapter.BranchesListListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;

public class BranchesListFragment extends BaseFragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

	Intent dataServiceIntent;
	
	private View view;
	private String featureName;
    private BranchesListListAdapter adapter;
    private LinearLayout searchViewContainer;
    private SearchView searchView;
    private SwipeRefreshLayout swipeLayout;

    Feature featureType = Feature.Branches;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The feature name must be supplied in the arguments. It chooses both the cached data and
		// the module config.
		featureName = getArguments().getString("featureName");

		// Because the inflated view is kept in a field, returning to this fragment does not
		// rebuild the adapter or inflate the layout again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_branches_list, container, false);    
			populateListView();
		}
		return view;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        this.swipeLayout.setOnRefreshListener(this);
    }
	
	private void populateListView() {
        try {
            // The adapter constructor can throw NoDataException. In that case the empty catch
            // below skips the rest of the setup and the list stays as it was.
            this.adapter = new BranchesListListAdapter(featureName);

            ListView list = (ACKListView)view.findViewById(R.id.list);
            ListAdapter listAdapter = this.adapter;
            list.setAdapter(listAdapter);

            searchViewContainer = (LinearLayout)view.findViewById(R.id.searchbar_container);
            searchView = (SearchView)view.findViewById(R.id.searchbar);

            boolean searchEnabled = PEConfigReader.getModuleByString(this.featureName).getBool("ListSearchEnabled");

            if(searchEnabled) {
                SearchViewUtils.initSearch(this, searchViewContainer, searchView);
                list.setTextFilterEnabled(true);
                // The adapter is reset to its full data before any query is typed.
                adapter.reinit();
            }
            else {
                searchViewContainer.setVisibility(View.GONE);
            }

            LexiconTableSidebar sidebar = (LexiconTableSidebar) view.findViewById(R.id.sideBar);

            if (PEConfigReader.getModuleByString(this.featureName).getBool("ListIndexAndGroupingEnabled")){
                // The offset is 100 times the app's scale value, cut down to a whole number; with
                // a scale of 1.5 it is 150.
                int offset = (int) (100 * App.getInstance().scale);
                sidebar.adjustLetterSizeToFilter(offset);
                sidebar.setListView(list);
            } else {
                sidebar.setVisibility(View.GONE);
            }
        } catch (NoDataException e) {

        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // swipeLayout is only set in onActivityCreated, so it is checked before the spinner is
        // stopped.
        if(this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
        }
    }


    public void onResume() {
        super.onResume();
        // On resume, focus is taken from the search area and the soft keyboard is hidden, so it
        // does not pop up on its own.
        this.searchViewContainer.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchView.getWindowToken(), 0);
    }

    //searchView Events
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle the submit in its default way.
        return false;
    }

    //searchView Events
    public boolean onQueryTextChange(String newText) {
        // The adapter is reset before each filter call, so every query is matched against the full
        // data and not against the result of the last query.
        this.adapter.reinit();
        this.adapter.getFilter().filter(newText);
        return true;
    }

    //Refresh Event
    public void onRefresh() {
        // The Handler uses the calling thread's looper and starts the service request 300 ms
        // later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callServiceShowProgress();
            }
        }, 300);
    }

    public void callServiceShowProgress() {
        dataServiceIntent = new Intent(getActivity(), PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        // MODULE_ALWAYS_UPDATE asks the service to reload this module even if data is already
        // there.
        dataServiceIntent.putExtra("MODULE_ALWAYS_UPDATE", true);
        // The service is stopped before it is started with this intent, so the request goes to a
        // freshly started service instance.
        getActivity().stopService(dataServiceIntent);
        getActivity().startService(dataServiceIntent);
    }

    //DataLoaded - Service Callback
    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event)  {
        // The event handler may run on a background thread, so the list and spinner are only
        // changed inside the UI-thread runnable.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Only events for this feature type and name rebuild the list; the spinner stops
                // for them and for a failed load, whose event has no model.
                if(event.model != null && event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                    populateListView();
                } else if (event.model != null) {
                    return;
                }
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
