/*
 * Binds a cache-built poster list and its letter sidebar, or fetches the module's data when none
 * is cached. onCreate tries show(). A NoDataException from the adapter starts PEDataService with a
 * progress display when online, or puts NoDataFragment in the wrapper when offline. The bus then
 * delivers ModuleDataLoadEvent to dataLoaded, which acts only while listen is set, and only on an
 * event for this feature's name and type or on a null model. onRestart only records the view and
 * leaves the current list as it is.
 */
package de.rennemex.mlfbase.features.indexedlist.poster;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.indexedlist.poster.adapter.IndexListPosterListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * The A-Z list of the posters of one IndexedList_Poster feature, with the letter sidebar. A row
 * opens IndexListPosterDetailActivity. Without cached data the data is loaded when online, and the
 * no-data view is shown when offline.
 */
public class IndexListPosterActivity extends BaseActivity {

	Intent dataServiceIntent;
	ProgressBarHandler progressDialog;
	protected String featureName;
	/**
	 * True from callServiceShowProgress until a matching or null-model event has been handled on
	 * the UI thread.
	 */
	boolean listen = false;
	/**
	 * Its name() goes out as MODULETYPE and is compared with the event's feature type, so both
	 * sides use the same value.
	 */
	Feature featureType = Feature.IndexedList_Poster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexlistdetails);

		// Key into the module configuration for title and analytics, and the name passed to the
		// adapter and to the service request.
		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.IndexedListPosterScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			// When the adapter constructor throws, setAdapter and the sidebar binding are skipped,
			// so the list stays empty behind the no-data or progress view.
			show();
		} catch (NoDataException e) {
			if (NetworkStateUtil.isOnline(this)) {
				callServiceShowProgress();
			} else {
				getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
			}
		}
	}

	private void show() throws NoDataException {
		ACKListView listView = (ACKListView) findViewById(R.id.activity_indexedlistdetails_listview);
		listView.setAdapter(new IndexListPosterListAdapter(featureName));
		// The sidebar is bound after the adapter is set, so each call of show() rebinds it to the
		// list with its current adapter.
		LexiconTableSidebar sidebar = (LexiconTableSidebar) findViewById(R.id.sideBar);
		sidebar.setListView(listView);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.IndexedListPosterScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
	}

	public void callServiceShowProgress() {
		// Set before the service starts so the matching load event is not ignored.
		listen = true;
		dataServiceIntent = new Intent(this, PEDataService.class);
		dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
		dataServiceIntent.putExtra("MODULENAME", featureName);
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());
		progressDialog = new ProgressBarHandler(this);
		progressDialog.show();
		// Stopping first ends any running instance, so startService creates the service again for
		// this request.
		stopService(dataServiceIntent);
		startService(dataServiceIntent);
	}

	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event) {
		// The bus may deliver on a background thread; views change on the UI thread only.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!listen) {
					return;
				}
				// A null model ends the wait whatever module it came from, since it carries no
				// name to compare.
				if (event.model == null) {
					listen = false;
					progressDialog.hide();
					getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
					return;
				}
				// Events for other modules leave listen set, so the screen keeps waiting for its
				// own.
				if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
					try {
						show();
					} catch (NoDataException e) {
						getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
					} finally {
						progressDialog.hide();
						listen = false;
					}
				}
			}
		});
	}
}
