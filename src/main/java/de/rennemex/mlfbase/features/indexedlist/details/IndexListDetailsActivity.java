/*
 * Shows an indexed list for the module named by "CALLER_FEATURENAME", with a LexiconTableSidebar
 * bound to the list. onCreate can instead hand off at once to IndexListDetailsDetailActivity
 * through RedirectToDetailUtils. It can also show a BasicDetailFragment when Settings marks this
 * feature as the details feature and a saved TrendKojeID exists. If building the adapter throws
 * NoDataException, it starts PEDataService when online and shows a progress bar. dataLoaded, an
 * Otto subscriber, then rebuilds the list when a ModuleDataLoadEvent for this feature arrives. The
 * listen flag links the two: callServiceShowProgress sets it, and dataLoaded clears it once an
 * event is handled.
 */
package de.rennemex.mlfbase.features.indexedlist.details;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.fragments.BasicDetailFragment;
import de.rennemex.mlfbase.features.indexedlist.details.adapter.IndexListDetailsListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.RedirectToDetailUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class IndexListDetailsActivity extends BaseActivity{
									
	

	
	/**
	 * Kept so the same intent can stop any running load before a new one is started.
	 */
	Intent dataServiceIntent;
	/**
	 * Created anew for each service call and hidden in dataLoaded, which reaches it only while
	 * listen is true.
	 */
	ProgressBarHandler progressDialog;
	protected String featureName;
	/**
	 * True only between callServiceShowProgress and the first null or matching event.
	 */
	boolean listen = false;
	/**
	 * Sent as MODULETYPE and compared with event.model.getFeatureType(), so replies are matched by
	 * this name together with featureName.
	 */
	Feature featureType = Feature.IndexedList_Details;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Retrieve which module is selected
		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		
		/*
		 *  Redirect to detail activity if necessary, this must be done directly to 
		 *  avoid heavy loading of this configuration ...
		 */
		if(RedirectToDetailUtils.startDetailActivity(Feature.IndexedList_Details, featureName, PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber"), IndexListDetailsDetailActivity.class)) {
			// Finishing before setContentView means this screen is neither laid out nor tracked
			// when a redirect happened.
			finish();
			return;
		}
		
		// Track page view
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+MLFGaIntStrings.IndexedListDetailsScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
		
		
		
		setContentView(R.layout.activity_indexlistdetails);
		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		
		
		
        // Enable the up navigation arrow
		getActionBar().setDisplayHomeAsUpEnabled(true);

		
		// Any exception in this settings check is logged, and the flow falls through to the normal
		// list below.
		try {
		/***
		 * Check for details screen.
		 */
		if(PEConfigReader.getModule(Feature.Settings).getBool("List_DetailsVisible") && 
				PEConfigReader.getModule(Feature.Settings).getString("List_DetailsFeature")!=null && 
				PEConfigReader.getModule(Feature.Settings).getString("List_DetailsFeature").equals(featureName)) {
			
			// Retrieve teaser selection id
			String trendKojeId = App.preferences.getString(App.TrendKojeID, null);
			
			// A null, empty or whitespace-only id skips the fragment and falls through to the
			// list.
			if(trendKojeId!=null && !trendKojeId.trim().equals("")) {
			
				try {
					// 	Show fragment with entry text and image
					BasicDetailFragment basicDetailFragment = BasicDetailFragment.newInstance(featureName, Feature.IndexedList_Details, trendKojeId);
					getFragmentManager().beginTransaction().replace(R.id.wrapper, basicDetailFragment).commit();
					
					// Returning skips the list setup, so the fragment in R.id.wrapper is the whole
					// content.
					return;
					
				}catch(NoDataException ex) {
					// When the fragment cannot be built for that id, the placeholder fills the
					// wrapper instead.
					getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
					return;
				}
				
			}	
		}
		} catch (Exception e) {e.printStackTrace();}
		
		/********
		 *	Check data availability
		 */
		try {
			
			// The adapter constructor can throw NoDataException. In that case the sidebar stays
			// unbound and the catch below chooses between loading and a placeholder.
			ACKListView indexedListListView = (ACKListView) findViewById(R.id.activity_indexedlistdetails_listview);
			indexedListListView.setAdapter(new IndexListDetailsListAdapter(featureName));

			LexiconTableSidebar sidebar = (LexiconTableSidebar) findViewById(R.id.sideBar);
			sidebar.setListView(indexedListListView);


		} catch (NoDataException e) {
					
			// Check internet
			if(NetworkStateUtil.isOnline(this)) {
				
				/*
				 * Show Progress Dialog and load the data
				 */
				callServiceShowProgress();
			
			
			}else {
				// Offline, only the placeholder is shown; nothing here retries later.
				getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
			}
		}
		
	}
	
	
	@Override
    protected void onRestart() {
        // Uses the same three values as onCreate. It also runs when the fragment path or the
        // placeholder was shown.
        super.onRestart();
        
     // Track page view
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+MLFGaIntStrings.IndexedListDetailsScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title"));
        
    }
	
	
	
	/****
	 * Call data service and build screen by data
	 */
	public void callServiceShowProgress(){
		
		// Set before the service starts, so a fast reply is not dropped by the guard in
		// dataLoaded.
		listen = true;
		
		dataServiceIntent = new Intent(this,PEDataService.class);
		dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
		dataServiceIntent.putExtra("MODULENAME", featureName);
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());
		
		progressDialog = new ProgressBarHandler(IndexListDetailsActivity.this);
		progressDialog.show();
		
		// Stopping first ends any running PEDataService instance before this request is delivered.
		stopService(dataServiceIntent);
		startService(dataServiceIntent);
	}
	
	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event) {
		
		// Views are touched on the UI thread, because the bus delivers the event on whatever
		// thread posted it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				/*
				 * Don't service messages if activity is inactive (for example see onDemand loading)
				 */
				if(!listen) {
					return;
				}
				
				
				// A null model counts as a failed load even though it names no feature: listening
				// stops and the placeholder is shown.
				if(event.model==null) {
					listen = false;
					progressDialog.hide();
					getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
					return;
				}
				
				
				// An event for another module leaves listen true and the progress bar visible, so
				// waiting continues. For example, with featureName "A" an event for "B" is
				// ignored.
				if(!event.model.getFeatureType().equals(featureType.name()) || !event.model.getFeatureName().equals(featureName))
					return;
				
				/************************
				 * 	Data for this module loaded, build the list now
				 */
				try {
					
					
					ACKListView indexedListListView = (ACKListView) findViewById(R.id.activity_indexedlistdetails_listview);
					indexedListListView.setAdapter(new IndexListDetailsListAdapter(featureName));

					LexiconTableSidebar sidebar = (LexiconTableSidebar) findViewById(R.id.sideBar);
					sidebar.setListView(indexedListListView);

					
				} catch (NoDataException e) {
					
					// The finally block still runs after this return, so the progress bar is
					// hidden and listening stops on both paths.
					getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
					return;
					
				}finally {
					progressDialog.hide();
					listen=false;
				}


			}
		});
	}

	
}
