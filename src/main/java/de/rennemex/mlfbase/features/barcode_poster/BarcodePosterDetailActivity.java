/*
 * Shows the poster image for one scanned article. When the article has a well-formed web link, it
 * also shows a menu item that opens that link in the browser. The launching intent supplies the
 * feature key, web URL, article GUID and article number. The image URL is built from the feature's
 * PosterService and Vorlage config plus the GUID and loaded with a spinner shown during the
 * download. onPrepareOptionsMenu sets the web item's visibility from the stored url, and
 * onOptionsItemSelected either opens that url or starts another scan for the same feature.
 */
package de.rennemex.mlfbase.features.barcode_poster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.generic.views.TouchImageView;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.net.URL;

public class BarcodePosterDetailActivity extends BaseActivity{
	
	protected String featureName;
	private static final int VISION_SCANNER_REQUEST = 0;
	/**
	 * Web link for the article from the URL extra; when it is null or does not parse, the web item
	 * stays hidden.
	 */
	protected String url;
	/**
	 * Used only in the analytics label of the screen view, where it is appended in parentheses.
	 */
	protected String articleNumber;
	/**
	 * Identifies the article to the poster service when the image URL is built.
	 */
	protected String articleGuid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexlistposter_detail);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        this.url = getIntent().getStringExtra("URL");
        this.articleGuid = getIntent().getStringExtra("ARTICLEGUID");
        this.articleNumber = getIntent().getStringExtra("ARTICLENUMBER");
		setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));
		
		final String imageUrl = PEModulesUrlHelper.getImageUrlForPEPosterService(PEConfigReader.getModuleByString(this.featureName).getString("PosterService"),
				 this.articleGuid, 
		PEConfigReader.getModuleByString(this.featureName).getString("Vorlage"));
		
		final TouchImageView mainImageView = (TouchImageView) findViewById(R.id.mainImageView); 
		
		// An empty image URL means no poster can be requested, so the image view is hidden and
		// nothing is loaded.
		if(!imageUrl.equals("")){
			final ProgressBar spinner = (ProgressBar)findViewById(R.id.progressBar1);
			// The listener keeps the spinner in step with the load: it is shown on start and
			// hidden on each end state. On failure the image view is hidden too, so no empty frame
			// remains.
			PEImageLoader.getInstance().displayImage(imageUrl, mainImageView, new ImageLoadingListener() {
			    @Override
			    public void onLoadingStarted(String imageUri, View view){
			    	spinner.setVisibility(View.VISIBLE);
			    }

			    @Override
			    public void onLoadingFailed(String imageUri, View view, FailReason failReason){
			    	spinner.setVisibility(View.GONE);
			        mainImageView.setVisibility(View.GONE);
			    }

			    @Override
			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
			        spinner.setVisibility(View.GONE);
			    }

			    @Override
			    public void onLoadingCancelled(String imageUri, View view){
			        spinner.setVisibility(View.GONE);
			    }
			});		
		}
		else{
			mainImageView.setVisibility(View.GONE);
		}
		// The third label appends the article number, so views of different articles on the same
		// screen can be told apart.
		GA.trackView(PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePosterDetail_ScreenSuffix,
				PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePosterDetail_ScreenSuffix+"("+articleNumber+")");
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		// Hidden first, so every path that does not reach a successful parse below leaves the item
		// hidden.
		menu.findItem(R.id.action_url).setVisible(false);
		
		if(this.url != null){
			try
			{
				// only show the web item for a well-formed url
				new URL(this.url);
				menu.findItem(R.id.action_url).setVisible(true);
				// The item's title comes from the feature's WebTitle config, not from the menu
				// resource.
				menu.findItem(R.id.action_url).setTitle(PEConfigReader.getModuleByString(this.featureName).getString("WebTitle"));
			}
			catch(Exception e)
			{
				// invalid url: the web item stays hidden
			}
		}
		// Returning true keeps the menu displayed.
		return true;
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
		boolean consume = true;
		int id = item.getItemId();

		if (id == R.id.action_url)
		{
			
			// The click is logged with the url as its label before the browser is opened.
			GA.trackEvent(PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics"),
					PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePoster_UrlScanSuffix,
					this.url);
			// ACTION_VIEW lets the system choose an app for the link; startActivity throws if no
			// installed app can handle it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			return true;
		}
		else if (id == R.id.action_scanbarcode)
		{
			// Starts another scan for the same feature directly from the detail screen.
			Intent addBarcodePosterScanIntent = new Intent(this, BarcodePosterScanBarcodeActivity.class);
			addBarcodePosterScanIntent.putExtra("CALLER_FEATURENAME", this.featureName);
			startActivityForResult(addBarcodePosterScanIntent, VISION_SCANNER_REQUEST);
			return true;
		}

		else
		{
			
			consume = super.onOptionsItemSelected(item);
		}
		return consume;
	}
	
	

}
