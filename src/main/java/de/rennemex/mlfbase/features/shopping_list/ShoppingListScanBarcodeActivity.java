/*
 * Starts BarcodeCaptureActivity straight from onCreate. When a barcode comes back, a background
 * task looks up its article through the config module's ArticleService. The task either raises the
 * quantity of an existing barcode-origin entry with the same combined key or inserts a new one. It
 * then sets RESULT_OK or 3 and finishes, so this screen only relays an outcome to
 * ShoppingListActivity. A cancelled or failed capture finishes with RESULT_CANCELED or 3 without a
 * lookup.
 */
package de.rennemex.mlfbase.features.shopping_list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Response;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.barcodereader.BarcodeCaptureActivity;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class ShoppingListScanBarcodeActivity extends BaseActivity  {
	
	//vars
	protected String featureName;
	
	//request codes

	private static final int RC_BARCODE_CAPTURE = 9001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_list_barcode_scanner);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
		this.setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.ShoppingListScreenScanSuffix,
				PEConfigReader.getModuleByString(featureName).getString("Title") + MLFGaIntStrings.ShoppingListScreenScanSuffix);

		// Capture starts at once, and its result arrives in onActivityResult; FREE_TEXT passes the
		// configured scan description to the reader.
		Intent i = new Intent(this, BarcodeCaptureActivity.class);
		i.putExtra("AutoFocus", true);
		i.putExtra("CALLER_FEATURENAME", featureName);	
		//Text preview for reader
		i.putExtra("FREE_TEXT", PEConfigReader.getModuleByString(featureName).getString("TextScanDescription"));
		startActivityForResult(i,RC_BARCODE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_BARCODE_CAPTURE) {
			if (resultCode == RESULT_OK) {
				// With RESULT_OK but null data nothing happens here: no lookup, no result set and
				// no finish.
				if (data != null) {
					Barcode bc = data.getParcelableExtra("Barcode");
					GA.trackEvent(MLFGaIntStrings.ShoppingListEventsScanBarcodeCategory,
							MLFGaIntStrings.ShoppingListEventsScanBarcodeAction, bc.rawValue);
					// The task gets the application context for the connectivity check and no
					// progress dialog; it sets the result and finishes when done.
					new LoadProductByEantask(getApplicationContext(),null,bc.rawValue).execute();		
				}
			}
			else {
				// A user cancel is passed on as such; any other non-OK capture result is reported
				// as 3, which the list shows as a scan error.
				Intent returnIntent = new Intent();
				setResult(resultCode == RESULT_CANCELED ? RESULT_CANCELED : 3,returnIntent);
			    finish();
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
				// Back reports RESULT_CANCELED, which ShoppingListActivity ignores.
				super.onBackPressed();
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_CANCELED,returnIntent);
				finish();
				
			}	
	
	
	/**
	 * Returns the first barcode-origin row whose ArticleGuid equals the combined key. When none
	 * matches, get(0) throws on the empty list and the catch leaves sdm null.
	 */
	private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuidEanCombined){	   ShoppingListModel sdm = null;
	   try{
	    sdm = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder()
	    			.where(ShoppingListModelDao.Properties.Origin.eq(Feature.Barcode_Poster.name()))
	         .where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuidEanCombined)).list().get(0);
	     
	   }catch(Exception e){
	     
	   }
	   return sdm;
	}
	
	
	 /**
	  * The lookup and DAO write run in doInBackground, while reporting the result and finishing
	  * run in onPostExecute on the UI thread.
	  */
	 private class LoadProductByEantask extends AsyncTask<Void,Void,Void> {

		   ProgressDialog progressDialog;
		   private String EAN;
		   private Boolean success = false;
		   ShoppingListModel sdm;
		   private Context currentContext;
		   public String itemName;
			
		   public LoadProductByEantask(Context c, ProgressDialog p, String EAN){
		    this.progressDialog = p;
		    this.EAN = EAN;
		    this.currentContext = c;
		   }
		      
		   @Override
		   protected Void doInBackground(Void... params){
		    try{
		     // Being offline is only logged; the request is still attempted, and its failure lands
		     // in the outer catch with success false.
		     if(!NetworkStateUtil.isOnline(currentContext)){
		      GA.trackEvent(
		        MLFGaIntStrings.ErrorCategory,
		        MLFGaIntStrings.ErrorActionConnect,
		        MLFGaIntStrings.ErrorNoConnection);
		     }
		     String getArticleUrl = PEModulesUrlHelper.GetArticle(
		    		 PEConfigReader.getModuleByString(featureName).getString("ArticleService"),
		       null, null, EAN);
		     JsonParser parser = new JsonParser();
		     JsonObject responseObject;
		     Response response = RequestHelper.getInstance().getResponseFromUrl(getArticleUrl);
		     try
		     {
		      // An unparsable body returns early with success still false, so onPostExecute
		      // reports 3; the finally block closes the body in both cases.
		      responseObject = parser.parse(response.body().charStream()).getAsJsonObject();
		     }catch (Exception e) { e.printStackTrace(); return null; } //leere Antwort
		     finally { response.body().close(); }
		     
		     responseObject = responseObject.get("Article").getAsJsonObject();
		     // The key is ArticleGuid + "###" + the field named by ScanArticleNameField, e.g. guid
		     // "A1" and name "Milk" give "A1###Milk". New entries are stored in the same form, so
		     // a rescan of that article finds its row.
		     ShoppingListModel item = getShoppingListItemByArticleGuid(responseObject.get("ArticleGuid").getAsString()+"###"+ 									responseObject.get(PEConfigReader.getModuleByString(featureName).getString("ScanArticleNameField")).getAsString());
		     if(item!=null){
			      // An existing entry grows by its own step, e.g. quantity 2 with step 1 becomes
			      // 3.
			      item.setQuantity(item.getQuantity() + item.getQuantityStep());
			      itemName=item.getItemName();
			      App.getInstance().getDaoSession().getShoppingListModelDao()
			        .update(item);
			     }
		     else
		     {
		      // New entries start at quantity 1, step 1 and cap 9999, tagged with the
		      // Barcode_Poster origin so the lookup above matches them on the next scan.
		      sdm = new ShoppingListModel();
					  sdm.setItemName(responseObject.get(PEConfigReader.getModuleByString(featureName).getString("ScanArticleNameField")).getAsString());
					  sdm.setArticleGuid(responseObject.get("ArticleGuid").getAsString()+"###" + sdm.getItemName());
		      sdm.setEanNumber(EAN);
		      sdm.setQuantity(1);
		      sdm.setMaxQuantity(9999);
		      sdm.setQuantityStep(1);
		      sdm.setOrigin(Feature.Barcode_Poster.name());
		      sdm.setCellMode(1);
		      App.getInstance().getDaoSession().getShoppingListModelDao().insert(sdm);
		      itemName=sdm.getItemName();
		     }
		     
		     GA.trackEvent(
		       MLFGaIntStrings.NetworkCategory,
		       MLFGaIntStrings.NetworkActionLoad,
		       "Artikel: "+itemName);
		     // Reached only after the DAO write; any exception, such as a missing JSON field or a
		     // null Article, leaves success false.
		     success = true;
		    }
		    catch(Exception e){
		     success = false;
		     e.printStackTrace();
		    }
		    return null;
		   }

		   @Override
		   protected void onPostExecute(Void params){
		    Intent returnIntent = new Intent();
		    if(success)
		    {
		      setResult(Activity.RESULT_OK,returnIntent);
		      GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), 
		    		  MLFGaIntStrings.ShoppingListEventsScanBarcodeAddAction, itemName);
		     // This second setResult replaces the first, so the caller gets RESULT_OK with an
		     // intent carrying scanresponse 3.
		     returnIntent = new Intent(ShoppingListScanBarcodeActivity.this,ShoppingListActivity.class);
		     returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     returnIntent.putExtra("scanresponse", 3);
		     setResult(RESULT_OK,returnIntent);
		     
		    }
		    else 
		    {
		    	// Code 3 makes ShoppingListActivity show its TextScanError toast.
		    	setResult(3,returnIntent);
		    }
		    finish();
		    
		   }
		  }
}
