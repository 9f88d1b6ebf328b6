/*
 * Shows one article of an indexed-list module. It loads the cached JSON for the feature from the
 * CacheModel table and picks the article whose guid matches the "ARTICLEGUID" extra. From that
 * article it fills the title, HTML detail text, image with caption, and sponsor text and icon,
 * taking each field name or value from the module config. The item field set in onCreate is read
 * again by the image listener and by onStart, which passes the item's ArticleNumber to
 * GA.trackView. processDetailText builds the body by joining the item's values for the config's
 * comma-separated DetailsTextFields.
 */
package de.rennemex.mlfbase.features.indexedlist.details;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ScreenHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class IndexListDetailsDetailActivity extends BaseActivity {

	
	private String featureName;
	private ImageView sponsorImage;
	private TextView sponsorText;
	private TextView textTitle;
	private TextView textContent;
	private TextView textimagetitle;
	private ImageView mainImageView;
	/**
	 * Set once in onCreate and read later by the image callback and by onStart.
	 */
	private JsonObject item;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_detail);
        
        // Enable the up navigation arrow
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        
        // Retrieve needed Views
        textTitle = (TextView) findViewById(R.id.textMaintitle);
        mainImageView = (ImageView) findViewById(R.id.imageView);
        textContent = (TextView) findViewById(R.id.textView);
        textimagetitle = (TextView) findViewById(R.id.textImageTitle);
        sponsorText = (TextView) findViewById(R.id.sponsorText);
        sponsorImage = (ImageView) findViewById(R.id.imageSponsorIcon);

        // The first matching row is used; an empty result makes get(0) throw
        // IndexOutOfBoundsException, so this screen relies on the data having been cached
        // beforehand.
        CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
              	  .where(CacheModelDao.Properties.FeatureType.eq(Feature.IndexedList_Details.name()))
              	  .where(CacheModelDao.Properties.FeatureName.eq(featureName))
      			  .list().get(0);
        // The cached value must parse to a JSON object holding an "articles" array.
        JsonArray articles = new JsonParser().parse(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
		item = JsonUtils.findItemByArticleGuid(articles, getIntent().getStringExtra("ARTICLEGUID"));

        // Set maintitle
        textTitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());

        // Set detail text
		if(processDetailText(featureName,item)!=null && !processDetailText(featureName,item).isEmpty()) {
			// processDetailText runs up to three times here, rebuilding the same string each time.
			// Empty text leaves the view as the layout defines it.
			textContent.setMovementMethod(LinkMovementMethod.getInstance());
			textContent.setText(Html.fromHtml(processDetailText(featureName,item)));
			Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
			Linkify.addLinks(textContent, pattern, "http://");
		}
 
        // An empty string means the article has no image, which the else branch handles.
        String urlString = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.IndexedList_Details, featureName, item, getIntent().getStringExtra("ARTICLEGUID"));

		if(!urlString.equals("")){
			PEImageLoader.getInstance().displayImage(urlString, mainImageView, new ImageLoadingListener() {
		    	
				@Override
		 		public void onLoadingStarted(String imageUri, View view) {}
		 		@Override
		 		public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
		 			// The caption is hidden together with the image so it does not stand alone.
		 			mainImageView.setVisibility(View.GONE);
		 			textimagetitle.setVisibility(View.GONE);
		 		}
		 		@Override
		 		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		 			// Set image title if available
		 			if(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText"))!=null && !item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString().isEmpty())
		 				textimagetitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString());
		 			// Set portrait width as maximum width, if phone is in portrait mode, otherwise keep autoscale
		 			int portrait = ScreenHelper.getPortraitImageWidth(loadedImage);
		 			// A width of zero or below leaves the layout width unchanged, keeping
		 			// autoscaling.
		 			if(portrait>0)
		 				mainImageView.getLayoutParams().width = portrait;
		 		}
		 		@Override
		 		public void onLoadingCancelled(String imageUri, View view) {}
			});
		}else {
			// Only the image is hidden here; the caption view keeps its layout text.
			mainImageView.setVisibility(View.GONE);
		}
		

		//   set sponsor name and sponsor icon
		if(!PEConfigReader.getModuleByString(featureName).getString("SponsorText").isEmpty()) {
			sponsorText.setText(PEConfigReader.getModuleByString(featureName).getString("SponsorText"));
		}else {
			sponsorText.setVisibility(View.GONE);
		}
		if(!PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").isEmpty()) {
			ImageLoader.getInstance().displayImage("drawable://"+getResources().getIdentifier(PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").replace(".png", "").toLowerCase(), "drawable", getPackageName()), sponsorImage);
		}else {
			sponsorImage.setVisibility(View.GONE);
		}
    }

    
    /**
     * Wenn die Activity wieder in den Vordergrund kommt
     */
	@Override
    protected void onStart() {
        // onStart runs on first display and on every return to the foreground; onCreate has always
        // set item by then.
        super.onStart();
        
     // Track page view
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+MLFGaIntStrings.IndexedListDetailsDetailScreenSuffix, PEConfigReader.getModuleByString(featureName).getString("Title")+MLFGaIntStrings.IndexedListDetailsDetailScreenSuffix+"-"+item.get("ArticleNumber").getAsString());
        
    }
	
	
	
	
	/***
	 * Read DetailsText field and get content from the given fields
	 *  in config list
	 *  
	 */
	private String processDetailText(String featureName, JsonObject item) {
			
			String detailText = "";
		
			// Get config field
			String fieldList = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields");
			// Names are not trimmed, so "Intro, Body" looks for the key " Body". Splitting ""
			// yields one empty name, while "," yields a zero-length array.
			String fields[] = fieldList.split(",");
			
		
			if(fields.length == 0) {
				detailText = "";
			
		
			}else if(fields.length == 1) {
				// With a single field, a missing key gives an empty body.
				detailText = item.has(fields[0]) ? item.get(fields[0]).getAsString() : "";
			
		
			}else if(fields.length > 1) {
				
				// Unlike the single-field case, the first field is read without a has() check;
				// only later fields are checked. Values are joined with no separator: Intro "A"
				// and Body "B" give "AB".
				detailText = item.get(fields[0]).getAsString();
				if(detailText==null) detailText = "";
				for(int count = 1; count < fields.length; count++) {
					if(fields[count]!=null && item.has(fields[count]) && item.get(fields[count]).getAsString()!=null)
						detailText += item.get(fields[count]).getAsString();
				}
			}
			
		return detailText;
		
	}

}
