/*
 * Lists the poster entries saved for one configured feature and launches the scanner that adds to
 * them. The feature key arrives in the CALLER_FEATURENAME extra and selects each configured text
 * through PEConfigReader: title, analytics name, empty hint and the KeinArtikel message. The same
 * key filters the stored BarcodePosterModel rows for the empty check. The scan action forwards the
 * key to BarcodePosterScanBarcodeActivity under VISION_SCANNER_REQUEST, and onActivityResult turns
 * the scanner's result codes into a list refresh or a toast.
 */
package de.rennemex.mlfbase.features.barcode_poster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BarcodePosterModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.barcode_poster.adapter.BarcodePosterListAdapter;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;

public class BarcodePosterActivity extends BaseActivity{
	
	/**
	 * Created in onCreate and rebuilt in onRestart; onResume and onActivityResult refresh it in
	 * place before setting it on the list again.
	 */
	protected BarcodePosterListAdapter adapter;

	/**
	 * Feature key read from the launching intent; it must be set before any PEConfigReader lookup
	 * and is passed on to the scanner so that the rows it saves carry the same key.
	 */
	protected String featureName;
	/**
	 * Request code passed to startActivityForResult; onActivityResult ignores results that carry
	 * any other code.
	 */
	private static final int VISION_SCANNER_REQUEST = 0;
	
    ACKListView listView;
	private TextView textViewEmpty;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_poster);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Read first because every config lookup below and the adapter depend on it.
		this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));
		
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePoster_ScreenSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title"));
		
		textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
		// With no row of this feature, the configured HTML hint is shown in place of the list.
		if (App.getInstance().getDaoSession().getBarcodePosterModelDao().queryBuilder().where(BarcodePosterModelDao.Properties.FeatureName.eq(featureName)).list().size() == 0)
	        {
	            // The hint is HTML from the config, so Html.fromHtml renders its markup instead of
	            // showing the tags.
	            textViewEmpty.setText(Html.fromHtml(PEConfigReader.getModuleByString(this.featureName).getString("ErklaerungKamera")));
	            textViewEmpty.setVisibility(View.VISIBLE);
	            
	        }   
	        else
	        {
	            textViewEmpty.setVisibility(View.GONE); 
	        }
		// The adapter receives only the feature key and loads its rows itself.
		adapter = new BarcodePosterListAdapter(this.featureName);
		listView = (ACKListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Runs when the activity comes back from being stopped, before onStart and onResume. It logs
	 * the screen view again, rebuilds the adapter so rows saved meanwhile are loaded, and repeats
	 * the empty check from onCreate with the condition inverted.
	 */
	@Override
	protected void onRestart()
	{
	    super.onRestart();
	    GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePoster_ScreenSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title"));
	    adapter = new BarcodePosterListAdapter(this.featureName);
        listView.setAdapter(adapter);
        if (App.getInstance().getDaoSession().getBarcodePosterModelDao().queryBuilder().where(BarcodePosterModelDao.Properties.FeatureName.eq(featureName)).list().size() != 0)
        {
            textViewEmpty.setVisibility(View.GONE); 
        }
		else
		{
		    textViewEmpty.setText(Html.fromHtml(PEConfigReader.getModuleByString(this.featureName).getString("ErklaerungKamera")));
		    textViewEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on every return to the front, including the first start right after onCreate, so the
	 * list matches the database even when the scanner sent back no result this screen handles.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(this.adapter != null)
		{
			this.adapter.refreshListView();
			listView.setAdapter(this.adapter);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.barcode_poster, menu);
		App.changeColorOfItem(menu.findItem(R.id.action_scanbarcode));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_scanbarcode)
		{
			Intent addBarcodePosterScanIntent = new Intent(this, BarcodePosterScanBarcodeActivity.class);
			// The scanner needs this key to look up its config and to tag the rows it saves.
			addBarcodePosterScanIntent.putExtra("CALLER_FEATURENAME", this.featureName);
			startActivityForResult(addBarcodePosterScanIntent, VISION_SCANNER_REQUEST);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{				

		// The web item that the detail screen shows for article links is always hidden here; the
		// null check covers a menu that lacks it.
		if (menu.findItem(R.id.action_url) != null)
			menu.findItem(R.id.action_url).setVisible(false);
		return super.onPrepareOptionsMenu(menu);  
	
	}
	
	@Override
	// Call Back method  to get the Message form other Activity 
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{         
	    // Scanner result codes: RESULT_OK refreshes the list and hides the hint; 3 means the EAN
	    // lookup failed and shows the configured KeinArtikel text; 4 means the device was offline
	    // when the scan arrived and shows the network toast. RESULT_CANCELED and any other code do
	    // nothing here, and onResume refreshes the list afterwards.
	    if(requestCode==VISION_SCANNER_REQUEST)
	    {
	    	if (resultCode == Activity.RESULT_OK )
	    	{
				this.adapter.refreshListView();
				listView.setAdapter(this.adapter);
				textViewEmpty.setVisibility(View.GONE);
	    	}
	    	else if (resultCode == 3)
			{
			    	Toast toast=Toast.makeText(this, PEConfigReader.getModuleByString(this.featureName).getString("KeinArtikel"), Toast.LENGTH_LONG);
			    	toast.show();
			}
	    	else if (resultCode == 4)
			{
			    	Toast toast=Toast.makeText(getBaseContext(), R.string.wifi_not_reachable, Toast.LENGTH_LONG);
			    	toast.show(); 
			}
	    } 
	}
	
	void openScanAction() {
		Intent addBarcodePosterScanIntent = new Intent(this, BarcodePosterScanBarcodeActivity.class);
		startActivityForResult(addBarcodePosterScanIntent, VISION_SCANNER_REQUEST);
	}

}
