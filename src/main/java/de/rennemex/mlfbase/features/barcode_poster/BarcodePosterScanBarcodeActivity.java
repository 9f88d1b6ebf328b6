/*
 * Runs one barcode scan for a feature and turns the scanned value into a saved poster entry.
 * onCreate checks camera permission and then starts BarcodeCaptureActivity, whose result reaches
 * parseData; parseData needs a network connection. A value that parses as a URL is saved as a link
 * entry and opened in the browser. Any other value is treated as an EAN and looked up by
 * LoadProductByEantask on a background thread, which saves the article and opens
 * BarcodePosterDetailActivity. The activity finishes once the value is handled and leaves result
 * code 3 (lookup failed) or 4 (offline) for BarcodePosterActivity to report.
 */
package de.rennemex.mlfbase.features.barcode_poster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gun0912.tedpermission.PermissionListener;
import com.squareup.okhttp.Response;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BarcodePosterModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.barcodereader.BarcodeCaptureActivity;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.PermissionUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BarcodePosterScanBarcodeActivity  extends BaseActivity {
	protected String featureName;
	/**
	 * Request code for the capture screen; onActivityResult ignores results with any other code.
	 */
	private static final int RC_BARCODE_CAPTURE = 9002;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list_barcode_scanner);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));

        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePoster_ScanSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title"));

		// The capture intent is built before the permission check so that the granted callback can
		// launch it.
		Intent intent = new Intent(this, BarcodeCaptureActivity.class);
		intent.putExtra("AutoFocus", true);
		intent.putExtra("CALLER_FEATURENAME", this.featureName);
		intent.putExtra("FREE_TEXT", PEConfigReader.getModuleByString(this.featureName).getString("ErklaerungScan"));

		// When permission is denied, a toast is shown and the screen finishes without setting a
		// result. The caller therefore receives RESULT_CANCELED, which it does not act on.
		PermissionListener permissionlistener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				startActivityForResult(intent, RC_BARCODE_CAPTURE);
			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {

				Toast.makeText(BarcodePosterScanBarcodeActivity.this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
				BarcodePosterScanBarcodeActivity.this.finish();

			}

		};

		// The capture screen is started only from the granted callback, so nothing opens until the
		// permission is resolved.
		PermissionUtils.checkCameraPermission(this, permissionlistener);

    }

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional
	 * data from it.  The <var>resultCode</var> will be
	 * {@link #RESULT_CANCELED} if the activity explicitly returned that,
	 * didn't return any result, or crashed during its operation.
	 * <p/>
	 * <p>You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 * <p/>
	 *
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode  The integer result code returned by the child activity
	 *                    through its setResult().
	 * @param data        An Intent, which can return result data to the caller
	 *                    (various data can be attached to Intent "extras").
	 * @see #startActivityForResult
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_BARCODE_CAPTURE)
		{
			// A non-OK result, such as the user backing out of the camera, also leaves this
			// screen, through onBackPressed, so the caller gets RESULT_CANCELED.
			if (resultCode == RESULT_OK)
			{
				if (data != null)
				{
					// The capture screen returns the Barcode parcelable under the "Barcode" key;
					// its rawValue is the decoded text and is passed on unchanged.
					Barcode barcode = data.getParcelableExtra("Barcode");
					parseData(barcode.rawValue);
				}
			}
			else
				onBackPressed();
		}
	}

	@Override
	protected void onRestart()
    {
        super.onRestart();
        // Logs the screen view again when returning to this screen, for example from the browser.
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePoster_ScanSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title"));
    }
	
	
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    Intent returnIntent = new Intent();
	    // RESULT_CANCELED makes BarcodePosterActivity do nothing apart from its usual refresh in
	    // onResume.
	    setResult(android.app.Activity.RESULT_CANCELED, returnIntent);
	    finish(); 
	}
	
	private void parseData(String resultdata){
		if(NetworkStateUtil.isOnline(App.getInstance()))
        {
			try
			{
				URL url = new URL(resultdata);
				// A link entry has no article behind it: the URL fills the title, GUID and URL,
				// and ArticleNumber holds the literal "URL".
				BarcodePosterModel item = new BarcodePosterModel();
				item.setItemTitle(url.toString());
				item.setArticleGUID(url.toString());
				item.setScanDate(System.currentTimeMillis());
				item.setURL(url.toString());
				item.setArticleNumber("URL");
				item.setFeatureName(this.featureName);
				// insertOrReplace overwrites a row with the same key instead of failing, so
				// scanning the same link twice does not throw.
				App.getInstance().getDaoSession().getBarcodePosterModelDao().insertOrReplace(item);
				GA.trackView(PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics"),
						PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics")+MLFGaIntStrings.BarcodePoster_UrlScanSuffix,
						resultdata);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        		startActivity(browserIntent);
        		// Finishes without setResult, so the list screen receives RESULT_CANCELED and
        		// picks up the new row in onResume.
        		finish();
			}
        	catch(MalformedURLException e)
        	{
        		// not a url: treat the scanned value as an EAN
        		new LoadProductByEantask(getApplicationContext(), resultdata).execute();
        	}
        }
        else
        {
        	// Offline: result code 4 makes BarcodePosterActivity show its network toast.
        	Intent returnIntent = new Intent(this, BarcodePosterActivity.class);
    	    setResult(4,returnIntent);
    	    returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    returnIntent.putExtra("scanresponse",4);
    	    finish();
        }
	}
	
	/**
	 * Looks up an EAN through the feature's ArticleService on a background thread, saves the
	 * article, and hands the outcome to onPostExecute through its fields.
	 */
	private class LoadProductByEantask extends  AsyncTask<Void,Void,Void> 
    {
		/**
		 * Stays false unless every step of doInBackground completes, including the database
		 * insert.
		 */
		private Boolean success = false;
		private BarcodePosterModel item = new BarcodePosterModel();
		private String EAN;
		private Context currentContext;
		
		/**
		 * Copies of the saved item's web link, number and GUID, written in doInBackground and read
		 * in onPostExecute to fill the detail screen's extras.
		 */
		private String url;
		private String articleNumber;
		private String articleGuid;

        public LoadProductByEantask(Context c,String EAN) 
        {
            this.EAN = EAN;
            this.currentContext = c;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
        	try
    		{
        		String getArticleUrl = PEModulesUrlHelper.GetArticle(PEConfigReader.getModuleByString(featureName).getString("ArticleService"), null, null, EAN);
        		JsonParser parser = new JsonParser();
			
	        	Response response = RequestHelper.getInstance().getResponseFromUrl(getArticleUrl);
						JsonObject responseObject = null;
						try {
							// If the body is not a JSON object, the task returns early with
							// success still false; the finally block closes the body on every
							// path.
							responseObject = parser.parse(response.body().charStream()).getAsJsonObject();
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						} finally {
							try {
								response.body().close();
							} catch (Exception closeException) {
								closeException.printStackTrace();
							}
						}
						// The field name for the title comes from the feature's Name config. A
						// missing Article object or field throws here and is caught below as a
						// failure.
						item.setItemTitle(responseObject.get("Article").getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
			        	item.setArticleGUID(responseObject.get("Article").getAsJsonObject().get("ArticleGuid").getAsString());
			        	item.setArticleNumber(responseObject.get("Article").getAsJsonObject().get("ArticleNumber").getAsString());
			        	item.setScanDate(System.currentTimeMillis());
			        	// Fills the PosterService template by replacing each "%@" placeholder.
			        	// Both window sizes use twice the display width, e.g. DisplayWidth 1080
			        	// gives WindowHeight=2160 and WindowWidth=2160. A placeholder that is
			        	// absent from the template is simply not replaced.
			        	final String finalUrl = PEConfigReader.getModuleByString(featureName).getString("PosterService").replace("ArticleGuid=%@", "ArticleGuid="+item.getArticleGUID()).replace("PatternName=%@", "PatternName="+PEConfigReader.getModuleByString(featureName).getString("Vorlage")).replace("WindowHeight=%@", "WindowHeight="+App.getInstance().DisplayWidth*2).replace("WindowWidth=%@", "WindowWidth="+App.getInstance().DisplayWidth*2).replace("Token=%@", "Token="+"YOUR_POSTER_SERVICE_TOKEN");
						item.setURL(finalUrl);
						
						final String fieldWebUrl = PEConfigReader.getModuleByString(featureName).getString("WebUrlField");
						// The web link is optional; it is copied only when the article JSON has
						// the configured field.
						if (responseObject.get("Article").getAsJsonObject().has(fieldWebUrl))
							item.setWebUrlField(responseObject.get("Article").getAsJsonObject().get(fieldWebUrl).getAsString());
						
			        	item.setFeatureName(BarcodePosterScanBarcodeActivity.this.featureName);
			        	
			        	url = item.getWebUrlField();
						articleNumber = item.getArticleNumber();
						articleGuid = item.getArticleGUID();
						
			        	// Saved before success is set, so an insert that throws reports the scan
			        	// as failed.
			        	App.getInstance().getDaoSession().getBarcodePosterModelDao().insertOrReplace(item);
			        	this.success = true;
			        	GA.trackEvent(MLFGaIntStrings.BarcodePoster_Event_Scan_Category, MLFGaIntStrings.BarcodePoster_Event_Scan_Action, item.getItemTitle());
			    		}
			    		catch(Exception e)
			    		{
			    			// Every error in the lookup lands here, such as a missing JSON key or
			    			// a failed request, and the scan is treated as not found.
			    			this.success = false;
							e.printStackTrace();
			    		}
				return null;
        }
            
            @Override
            protected void onPostExecute(Void params) 
            {
            	// onPostExecute runs on the UI thread after doInBackground returns, so it can
            	// start activities and finish this one.
            	if (success)
            		
            	{
            		// On success the detail screen opens directly with the article's link, number
            		// and GUID; no result is set for the list screen.
            		Intent intent = new Intent(BarcodePosterScanBarcodeActivity.this, BarcodePosterDetailActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		intent.putExtra("CALLER_FEATURENAME", featureName);
            		intent.putExtra("URL", this.url);
            		intent.putExtra("ARTICLENUMBER", this.articleNumber);
            		intent.putExtra("ARTICLEGUID", this.articleGuid);
            		startActivity(intent);      		
            	}
            	else
            	{
            		// On failure the screen returns result code 3, which BarcodePosterActivity
            		// shows as the configured KeinArtikel message.
            		Intent returnIntent = new Intent(BarcodePosterScanBarcodeActivity.this, BarcodePosterActivity.class);
            		returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		returnIntent.putExtra("scanresponse", 3);
            	    setResult(3,returnIntent);
            	}
            	// Finishing in both cases takes the scanner off the back stack, so pressing back
            	// on the detail screen does not return to the scanner.
            	BarcodePosterScanBarcodeActivity.this.finish();
            }
    }
}
