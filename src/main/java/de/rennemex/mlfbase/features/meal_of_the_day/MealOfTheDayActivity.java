/*
 * Shows a feature's meal-of-the-day list, taking its title, analytics names and an optional HTML
 * note from the module config keyed by the caller's feature name. onCreate builds the list adapter
 * at once. If the adapter reports no data, the activity asks PEDataService to load the module
 * while a progress bar shows, or shows a no-data fragment when offline. The listen flag ties that
 * request to dataLoaded, which acts only on a ModuleDataLoadEvent for this feature's type and name
 * and then rebuilds the list or falls back to the no-data fragment.
 */
package de.rennemex.mlfbase.features.meal_of_the_day;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.meal_of_the_day.adapter.MealOfTheDayListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class MealOfTheDayActivity extends BaseActivity {
	Intent dataServiceIntent;
	ProgressBarHandler progressDialog;
	
	/**
	 * Set only by callServiceShowProgress and cleared once a matching or failed load arrives;
	 * while false, every incoming event is ignored.
	 */
	boolean listen = false;
	/**
	 * Its name() is sent to the service as MODULETYPE and compared with each event's feature type.
	 */
	Feature featureType = Feature.MealOfTheDay;

	protected String featureName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mealoftheday);
		
		// Key for every config lookup here, and sent to the service as MODULENAME.
		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), 
        		PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.MOTDScreenSuffix, 
        		PEConfigReader.getModuleByString(featureName).getString("Title"));
        
	    setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    TextView menuBackgroundText = (TextView) findViewById(R.id.textMOFDAdditives);
	    try
	    {
		    	
	    	// Text that trims to nothing, such as "  ", hides the note instead of showing an empty
	    	// block.
	    	if(PEConfigReader.getModuleByString(featureName).getString("MenuBackgroundText").trim().length() == 0)
	    	{
	    		menuBackgroundText.setVisibility(View.GONE);
	    	}
	    	else
	    	{
				menuBackgroundText.setText(Html.fromHtml(PEConfigReader.getModuleByString(featureName).getString("MenuBackgroundText")));
	    		menuBackgroundText.setMovementMethod(LinkMovementMethod.getInstance());
	    		menuBackgroundText.setTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("FontColor"));
	    		menuBackgroundText.setBackgroundColor(PEConfigReader.getModule(Feature.App).getColorAsInt("BackgroundColor"));
	    	}
	    }
	    catch(Exception e)
	    {
	    	// Any failure while reading the note or the app colors hides the note rather than
	    	// stopping the screen from loading.
	    	menuBackgroundText.setVisibility(View.GONE);
	    	e.printStackTrace();
	    }
	    
	    try
	    {
			final ACKListView listView = (ACKListView)findViewById(R.id.listView);
		    MealOfTheDayListAdapter adapter = new MealOfTheDayListAdapter(featureName);
		    listView.setAdapter(adapter);
		} catch (NoDataException e)
		{			
		    // No cached data: fetch it when online, otherwise replace the wrapper with the no-data
		    // fragment straight away.
		    if(NetworkStateUtil.isOnline(this)) {      
		        callServiceShowProgress();
		    }
		    else {
		    	getFragmentManager().beginTransaction().replace(R.id.wrapper,new NoDataFragment()).commit();
		    }
		}
	}
	
	/**
	 * Tracks the screen again when the activity comes back from the stopped state.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), 
				PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.MOTDScreenSuffix, 
				PEConfigReader.getModuleByString(featureName).getString("Title"));
	}
	
    /**
     * Starts a module load and shows progress; the result comes back through dataLoaded, which
     * relies on listen being set first.
     */
    public void callServiceShowProgress()
    {
        listen=true;
        dataServiceIntent = new Intent(this,PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        // Stops any running instance of the service before the start request is sent with the same
        // intent.
        stopService(dataServiceIntent);  // Update
        startService(dataServiceIntent);
    }
    
    /**
     * Receives load results for every module, so it filters by feature type and name before
     * changing the screen.
     */
    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event){
        // The event may arrive off the main thread, so view and fragment changes are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    if (event.model != null ) {
                    	// A result for another module leaves listen true and the progress bar
                    	// showing, so a later matching event is still handled.
                    	if (event.model.getFeatureType().equals(featureType.name()) &&
                            event.model.getFeatureName().equals(featureName)) {
                    		
                    		try
                    		{
                    			// Show feature
                    			final ACKListView listView = (ACKListView)findViewById(R.id.listView);
                                MealOfTheDayListAdapter adapter = new MealOfTheDayListAdapter(featureName);
                                listView.setAdapter(adapter);
                                
                    		} catch (NoDataException e2)
                    		{
                    			getFragmentManager().beginTransaction().replace(R.id.wrapper,new NoDataFragment()).commit();
                    			// The finally block still runs on this return, so progress is hidden and
                    			// listen is cleared.
                    			return;
                    		} finally
                    		{
	                    		// progressDialog is non-null here because listen only becomes true
	                    		// after callServiceShowProgress creates it.
	                    		progressDialog.hide();
	                            listen = false;
                    		}
                    	}
                    }
                    else {// loading failed
                        // A null model counts as a failed load for this request, whatever module
                        // it came from.
                        listen = false;
                        progressDialog.hide();
                        getFragmentManager().beginTransaction().replace(R.id.wrapper,new NoDataFragment()).commit();
                    }
                }
            }
        });
    }
    
}
