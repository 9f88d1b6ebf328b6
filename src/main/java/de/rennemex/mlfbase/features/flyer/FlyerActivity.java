/*
 * Shows the flyer feature for the module named by the "CALLER_FEATURENAME" extra. On first
 * creation it records an analytics view, sets the title and tries to show the grid from the local
 * cache. If nothing is cached, it either starts PEDataService and waits behind a progress bar for
 * a ModuleDataLoadEvent (when online) or shows NoDataFragment (when offline). The listen flag ties
 * each service request to its answer, and a FlyerChangeImageEvent from the grid swaps in the
 * detail slideshow.
 */
package de.rennemex.mlfbase.features.flyer;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragmentActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.FlyerChangeImageEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.flyer.fragment.FlyerDetailSlideshowFragment;
import de.rennemex.mlfbase.features.flyer.fragment.FlyerGridFragment;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * 
 * Flyer activity which contains every fragment for the flyer
 *
 */
@SuppressWarnings("deprecation")
public class FlyerActivity extends BaseFragmentActivity {

	/**
	 * Built fresh on each service request and used both to stop and to start the service.
	 */
	Intent dataServiceIntent;
	protected String featureName;
	ProgressBarHandler progressDialog;
	/**
	 * True only between callServiceShowProgress and the handling of a matching load event; events
	 * outside that window are ignored.
	 */
	boolean listen = false;
	Feature featureType = Feature.Flyer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flyer);
		// Key for the config lookup, the cache query and both fragments, so everything below
		// depends on this extra.
		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		// Only on a fresh start: after recreation the fragment manager restores the shown
		// fragment, so the cache is not queried again and the view is not tracked twice.
		if (savedInstanceState == null) {
			GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+ MLFGaIntStrings.Flyer_Overview_ScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
			setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

			try {
				// init either shows the grid or throws, which picks the fallback below.
				init();
			} catch (NoDataException e) {
				if (NetworkStateUtil.isOnline(this))
					callServiceShowProgress();
				else {
					getFragmentManager().beginTransaction().replace(R.id.fragment, new NoDataFragment()).commit();
				}
			}
		}
	}
	
	/**
	 * Takes the first cache row whose type is Flyer and whose name is featureName. Any exception,
	 * including get(0) on an empty list, becomes NoDataException. The row only proves that data
	 * exists; the grid fragment reads it itself.
	 */
	private void init() throws NoDataException {
		CacheModel model;
		try {
			model = App.getInstance().getDaoSession().getCacheModelDao()
					.queryBuilder()
					.where(CacheModelDao.Properties.FeatureType.eq(Feature.Flyer.name()))
					.where(CacheModelDao.Properties.FeatureName.eq(featureName))
				   .list().get(0);
	
		} catch (Exception e) {
			throw new NoDataException();
		}
		
		// Reached only when a cache row was found.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FlyerGridFragment.newInstance(featureName)).commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the activity skips the savedInstanceState check in onCreate, so the screen
		// view is tracked again here.
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+ MLFGaIntStrings.Flyer_Overview_ScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
	}
	
	/**
	 * Call the background service for fetching the data
	 */
	public void callServiceShowProgress() {
		// Set before the service starts so its answer is not dropped by the listen check.
		listen = true;
		dataServiceIntent = new Intent(this, PEDataService.class);
		dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
		dataServiceIntent.putExtra("MODULENAME", featureName);
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());

		progressDialog = new ProgressBarHandler(this);
		progressDialog.show();
		// Stops any running instance of the service before starting it with this request.
		this.stopService(dataServiceIntent);
		this.startService(dataServiceIntent);
	}

	/**
	 * Handle received data
	 * @param event will inform us if the data is loaded from the last called service
	 */
	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event) {
		// The event may be posted from another thread; fragment and progress changes are moved
		// onto the UI thread, and listen is read there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listen) {
					// A null model means the service found nothing: stop listening and show the
					// no-data screen.
					if (event.model == null) {
						listen = false;
						progressDialog.hide();
						getFragmentManager().beginTransaction().replace(R.id.fragment, new NoDataFragment()).commit();
					} else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
						// Only an event for this feature type and name gets here; others leave
						// listen true and the progress bar shown.
						try {
							init();
						} catch (NoDataException e) {
							// The finally block still hides the progress bar and clears listen,
							// but the content area is left unchanged.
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

	/**
	 * Go to the clicked image
	 * @param event send the event from the {@link de.rennemex.mlfbase.features.flyer.adapter.FlyerGridAdapter}
	 */
	@Subscribe
	public void onImageChangeListener(FlyerChangeImageEvent event) {
		// On the back stack, so Back returns to the grid.
		getSupportFragmentManager().beginTransaction()
							.addToBackStack("flyerDetail")
							 .replace(R.id.fragment, FlyerDetailSlideshowFragment.newInstance(featureName, event.imageIndex)).commit();
	}
}
