/*
 * Shows one offers module as a HeaderListView whose adapter is built from cached data, and falls
 * back to a data service when the cache has nothing usable. onCreate tries the cache first. On
 * NoDataException it starts PEDataService with a progress indicator when online, or shows
 * NoDataFragment when offline. The listen flag links callServiceShowProgress to dataLoaded: a
 * ModuleDataLoadEvent is acted on only after a request, and only when it is null or matches this
 * module's type and name. The action bar carries a shopping list link and a badge with the count
 * of stored shopping list entries, refreshed through invalidateOptionsMenu in onStart.
 */
package de.rennemex.mlfbase.features.offers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.applidium.headerlistview.HeaderListView;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.offers.adapter.OffersListAdapter;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListActivity;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class OffersActivity extends BaseActivity {

	OffersListAdapter adapter;
	HeaderListView list;
	
	Intent dataServiceIntent;
	ProgressBarHandler progressDialog;
	protected String featureName;
	/**
	 * True only from callServiceShowProgress until a matching or null event has been handled;
	 * while it is false, load events are ignored.
	 */
	boolean listen = false;
	Feature featureType = Feature.Offers;
	
    public View actionBarCustomView;
    public ImageView linkToShoppingList;
    public static Button badgeCounter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        
        //fetch featureName
        featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
        
        //Google Analytics
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), 
        		PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.OffersScreenSuffix, 
        		PEConfigReader.getModuleByString(featureName).getString("Title"));
      
        //Set Title
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
       
        //Show Up Navigation
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        getActionBar().setCustomView(R.layout.actionbar_badge_count);
        
        //Setup ListView
    	list = new HeaderListView(this);
		
		// The top padding equals the theme's action bar height, so the first rows start below it;
		// for example, 56dp on a density-3 screen gives 168 px.
		TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int mActionBarSize = (int)styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		
		list.setPadding(0, mActionBarSize, 0, 0);
		list.getListView().setDividerHeight(0);
		list.getListView().setDivider(null);
    	
    	//Try to load offers from cache
		try 
		{
			// With usable cached offers, the list replaces the activity_offers layout as the
			// content view. Otherwise that layout stays, and its R.id.wrapper can receive
			// NoDataFragment.
			adapter = new OffersListAdapter(featureName);
			list.setAdapter(adapter);
			setContentView(list);
		} 
		catch (NoDataException e) {
			
			// Offline there is no way to fetch data, so the empty state is shown at once instead
			// of waiting on the service.
			if (NetworkStateUtil.isOnline(this))
				callServiceShowProgress();
			else
				getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
		}		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		
        // Makes onPrepareOptionsMenu run again, so the badge count reflects shopping list changes
        // made while this screen was stopped.
        invalidateOptionsMenu();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), 
        		PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.OffersScreenSuffix, 
        		PEConfigReader.getModuleByString(featureName).getString("Title"));
		
		// Makes the list rebind its visible rows through the adapter when the activity comes back
		// to the foreground.
		list.getListView().invalidateViews();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The badge is looked up in the action view of the menu's first item, the same view
        // onCreateOptionsMenu wires the shopping list link on.
        actionBarCustomView = menu.getItem(0).getActionView();
        badgeCounter = (Button) actionBarCustomView.findViewById(R.id.actionbar_notifcation_textview);

        if(badgeCounter != null){
        	
            int shoppingListCount = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().list().size();
            
            // With 0 entries the badge is left untouched, so its text and visibility stay as the
            // layout or an earlier call set them.
            if(shoppingListCount > 0) {
                badgeCounter.setText(String.valueOf(shoppingListCount));
                badgeCounter.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.offers, menu);
		
		App.changeColorOfItem(menu.findItem(R.id.action_offers_gotoshoppinglist));
		
        actionBarCustomView = menu.getItem(0).getActionView();
        linkToShoppingList = (ImageView) actionBarCustomView.findViewById(R.id.actionbar_linktoshoppinglist);
        
        // Without a shopping list module there is nothing to link to.
        if (TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName")))
            menu.findItem(R.id.action_offers_gotoshoppinglist).setVisible(false);
        else
        linkToShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ShoppingListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The shopping list opens for the module named in this offers module's config,
				// with DONOTLINKITEMS set to true.
				intent.putExtra("CALLER_FEATURENAME", PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName") );
				intent.putExtra("DONOTLINKITEMS", true );
				startActivity(intent);
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	
	public void callServiceShowProgress()
	{
		// listen is set before the service starts, so dataLoaded accepts the resulting event even
		// if it arrives quickly.
		listen = true;
		dataServiceIntent = new Intent(this, PEDataService.class);
		dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
		dataServiceIntent.putExtra("MODULENAME", featureName);
		// dataLoaded later matches the event's model against these same two values, name and type.
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());
		progressDialog = new ProgressBarHandler(this);
		progressDialog.show();
		startService(dataServiceIntent);
	}
	
	@Subscribe 
	public void dataLoaded(final ModuleDataLoadEvent event)
	{
		// View and fragment changes run on the UI thread, whatever thread the event was posted on.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (listen) {
					// A null model ends the wait for any module and shows the empty state.
					if(event.model == null){
						listen = false;
						progressDialog.hide();

							getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
														
					} else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
					
						try 
						{
							// The adapter reads the freshly cached data. A NoDataException here
							// still means nothing usable was stored. Events for other modules
							// never reach this branch and leave listen and the progress indicator
							// as they were.
							adapter = new OffersListAdapter(featureName);
							list.setAdapter(adapter);
							setContentView(list);
						}
						catch (NoDataException e)
						{
							getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
						} 
						finally
						{
							// finally hides the progress indicator and stops listening whether the
							// rebuild succeeded or threw.
							progressDialog.hide();
							listen = false;
						}
					}
				}				
			}
		});
	}
}
