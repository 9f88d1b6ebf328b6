/*
 * Shows the detail screen for one branch record taken from a cached JSON feed. onCreate loads the
 * cached feature JSON, picks the article by number or GUID, binds and colors the views, fills the
 * text sections, then starts image loading and asynchronous map setup. A ViewSwitcher holds the
 * photo at child 0 and the map at child 1: a failed image load removes child 0 and missing
 * coordinates remove child 1, while showMap and showImage flip between them and
 * setSwitchViewButtonsVisibility keeps the toggle buttons in step. JSON keys are not fixed; each
 * one is read from the feature's config module through getModule, and options menu actions log an
 * analytics view before starting an external intent.
 */
package de.rennemex.mlfbase.features.branches;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennotia.android.sdk.HonestlyFormActivity;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

public class BranchesDetailActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult in handleActionFeedback and matched again in
	 * onActivityResult.
	 */
	private static final int HONESTLY_FORM_REQUEST = 0;

    /**
     * Selected article JSON, set in onCreate; other methods read its fields using key names taken
     * from the config module rather than literal keys.
     */
    private JsonObject item;
    
    private ImageView mainImageView;
    
    /**
     * Stays null until the getMapAsync callback in setUpMapIfNeeded delivers the map.
     */
    private GoogleMap mMap;

    /**
     * Taken from the CALLER_FEATURENAME extra; it selects both the cache row and the config
     * module, so it must be set before getModule is first called.
     */
    private String featureName;

    /**
     * Display name of the branch, used as the screen title and appended to every analytics title
     * built in this class.
     */
    protected String viewName;

    /**
     * Child 0 is the photo and child 1 the map; showMap advances from 0 to 1, and showImage goes
     * back from 1 to 0.
     */
    private ViewSwitcher viewSwitcher;
    /**
     * Buttons suffixed 1 are toggled while child 0 is shown and those suffixed 2 while child 1 is
     * shown; each button has an overlay icon tinted separately in setColors.
     */
    private ImageView showMap1;
    private ImageView showMapOwerlay1;
    private ImageView showPhoto1;
    private ImageView showPhotoOverlay1;
    private ImageView showMap2;
    private ImageView showMapOwerlay2;
    private ImageView showPhoto2;
    private ImageView showPhotoOverlay2;
    
    /**
     * Section containers that fillTextElements hides when the matching item value is empty.
     */
    private RelativeLayout addressSection;
    private RelativeLayout workoursSection;
    private RelativeLayout administrationSection;
    private RelativeLayout specialSection;

    private TextView textName;
    private TextView textAddress;
    private TextView texWorktime;
    private TextView textWorktimeLabel;
    private TextView textMarketAdministration;
    private TextView textMarketAdministrationLabel;
    private TextView textSpecial;
    private TextView textSpecialLabel;
	
	/**
	 * Looked up fresh on every call from featureName, so it returns the config for whichever
	 * feature launched this screen.
	 */
	private ConfigModule getModule () {
		
		return PEConfigReader.getModuleByString(featureName);
	}
	
	/**
	 * Becomes true when an image URL exists and falls back to false if loading fails or is
	 * cancelled; showImage refuses to switch back to the photo while it is false.
	 */
	private boolean hasImg = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branches_detail);
	
		// get parameters
		featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
		// Selects cache rows whose feature type is Branches and whose feature name matches; get(0)
		// takes the first match and needs at least one row to exist.
		CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
				.where(CacheModelDao.Properties.FeatureType.eq(Feature.Branches.name()))
				.where(CacheModelDao.Properties.FeatureName.eq(featureName))
				.list().get(0);
		// The cached value is a JSON object whose "articles" array holds every branch of this
		// feature.
		JsonObject obj =  new JsonParser().parse(model.getValue()).getAsJsonObject();
		String articleGuid = this.getIntent().getStringExtra("ARTICLEGUID");
		String articleNumber = this.getIntent().getStringExtra("ARTICLENUMBER");
		// A non-blank article number takes precedence over the GUID; when it finds an item, the
		// GUID is replaced by that item's ArticleGuid so the image URL below is built for the same
		// article.
		if (articleNumber != null && articleNumber.trim().length() > 0) {
			item = JsonUtils.findItemByArticleNumber(obj.get("articles").getAsJsonArray(),articleNumber);
			if (item != null) {
				articleGuid = item.get("ArticleGuid").getAsString();
			}
		} else {
			item = JsonUtils.findItemByArticleGuid(obj.get("articles").getAsJsonArray(),articleGuid);	
		}
		// Falls back to an empty string when the configured name key is missing from the item.
		viewName = JsonUtils.getString(item, getModule().getString("Name"), "");
		setTitle(viewName);
		// Screen name is the TitleAnalytics value plus the details suffix, and the title is
		// "TitleDetails - viewName"; onRestart repeats this call.
		GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix, getModule().getString("TitleDetails") + " - " + viewName);
		
		
        // The toggle buttons must be bound before setColors and setSwitchViewButtonsVisibility,
        // which both dereference them.
        showMap1 = (ImageView)findViewById(R.id.showMap1); 
        showMapOwerlay1 = (ImageView)findViewById(R.id.showMapOwerlay1);
        showPhoto1 = (ImageView)findViewById(R.id.showPhoto1);
        showPhotoOverlay1 = (ImageView)findViewById(R.id.showPhotoOverlay1);
        
        showMap2 = (ImageView)findViewById(R.id.showMap2); 
        showMapOwerlay2 = (ImageView)findViewById(R.id.showMapOwerlay2);
        showPhoto2 = (ImageView)findViewById(R.id.showPhoto2);
        showPhotoOverlay2 = (ImageView)findViewById(R.id.showPhotoOverlay2);
        
        
        // Must run before setColors, fillTextElements and setSwitchViewButtonsVisibility, which
        // all use the fields it assigns.
        assignPropertiesToLayoutElements();

		// configure colors
        setColors();
        
        // The switcher shows child 0 at this point, so only the photo-side buttons change, and the
        // map button is hidden when a coordinate is missing.
        setSwitchViewButtonsVisibility();

		// fill text elements
		fillTextElements();
        
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mainImageView = (ImageView)findViewById(R.id.imageView);
		
		// Map setup is asynchronous, so its callback can run before or after the image loader
		// callbacks below.
		setUpMapIfNeeded();
		
		// fill imageView
		String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Branches, featureName, item, articleGuid);
		
		// Only checks that both coordinate keys exist; the values themselves are parsed later in
		// setUpMap.
		boolean hasMap = false;
		if(item.has(getModule().getString("Latitude")) && item.has(getModule().getString("Longitude")))
		{
			hasMap = true;
		}

		// An empty URL means the article has no image; the wrapper stays hidden and hasImg stays
		// false.
		if (!imageUrl.equals("")) {
			LinearLayout imagewrapper = (LinearLayout)findViewById(R.id.imageWrapper);
			imagewrapper.setVisibility(View.VISIBLE);
			hasImg = true;
			// Copied into a final local because the anonymous listener can only capture
			// effectively final variables.
			final boolean hasMapCopy = hasMap;
			PEImageLoader.getInstance().displayImage(imageUrl, mainImageView,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// Drops the photo child so only the map remains; the image view itself is
					// hidden only when there is no map either.
					viewSwitcher.removeViewAt(0);
					hasImg = false;
					if(!hasMapCopy)
					{
						mainImageView.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Resizes the map fragment's view to the display width with the photo's aspect
					// ratio so both switcher children have the same height; for a width of 1080
					// and an 800x600 image the height is 1080 * 600 / 800 = 810.
					if (getFragmentManager().findFragmentById(R.id.map) != null) {
						View mapView = getFragmentManager().findFragmentById(R.id.map).getView();
						if (mapView !=null && loadedImage != null) {
							ViewGroup.LayoutParams params = getFragmentManager().findFragmentById(R.id.map).getView().getLayoutParams();
							params.width = App.getInstance().DisplayWidth;
							// The width is cast to double before multiplying so the ratio is not
							// truncated by integer division.
							params.height = (int) ((double)params.width * loadedImage.getHeight() / loadedImage.getWidth()); 
							mapView.setLayoutParams(params);
						}
					}
				}
			
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// A cancelled load is handled the same way as a failed one.
					hasImg = false;
					viewSwitcher.removeViewAt(0);
					if(!hasMapCopy)
					{
						mainImageView.setVisibility(View.GONE);
					}
				}
			
			});
		
		} else {
			// Without an image URL the image view is hidden only when there is also no map to
			// show.
			hasImg = false;
			if(!hasMap)
			{
				mainImageView.setVisibility(View.GONE);
			}
			
		}
		
	}
	
    /**
     * Requests the map only once; mMap is assigned inside the callback, which then places the
     * marker.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
    		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
                mMap = googleMap;
                if (mMap != null) {
                    setUpMap();
                }
            });
        }
    }

    /**
     * Places a titled marker and centers the camera when both coordinates are present, otherwise
     * removes the map child; any exception, such as a coordinate that fails to parse, is printed
     * and stops the setup.
     */
    private void setUpMap() {
    	String aLatitude = getCoordinate(getModule().getString("Latitude"));
    	String aLongitude = getCoordinate(getModule().getString("Longitude"));
    	
    	try {
    		if (aLatitude != null && aLongitude != null) {
				LatLng position = new LatLng(Double.parseDouble(aLatitude),Double.parseDouble(aLongitude));
				mMap.addMarker(new MarkerOptions().position(position)
						.title(item.get(getModule().getString("Name")).getAsString())).showInfoWindow();
		        mMap.getUiSettings().setMapToolbarEnabled(false);
		        mMap.getUiSettings().setCompassEnabled(false);
		        mMap.getUiSettings().setRotateGesturesEnabled(false);
		        // Zoom 15 with bearing 0 keeps the camera north-up, matching the disabled rotate
		        // gestures.
		        CameraPosition cameraPosition = new CameraPosition.Builder()
		        .target(position)      // Sets the center of the map to the branch
		        .zoom(15)                   // Sets the zoom
		        .bearing(0)                // Points the camera north
		        .build();                   // Creates a CameraPosition from the builder

		        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    		} else {
    			viewSwitcher.removeViewAt(1);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns null when the key is missing; otherwise returns the string value, and when it
     * contains two or more dots only the last dot is deleted, so "48.123.456" becomes "48.123456".
     */
    private String getCoordinate(String field ) {
    	String result = null;
    	if (item.has(field)) {
    		result = item.get(field).getAsString();
    	}
    	// remove the last dot if the value contains more than one
    	if (result != null) {
    		int lastDotPos = result.lastIndexOf(".");
    		if (result.indexOf(".") != lastDotPos) {
    			result = new StringBuilder(result).replace(lastDotPos, lastDotPos+1, "").toString();
    		}
    	}
    	return result;
    }
	
	/**
	 * Tracks the details view again when the user returns from another activity such as the dialer
	 * or browser.
	 */
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix, getModule().getString("TitleDetails") + " - " + item.get(getModule().getString("Name")).getAsString());

	}
	
	/**
	 * Each section is rendered from HTML when its configured value is non-empty and hidden
	 * otherwise; the labels for the optional sections come from config titles.
	 */
	private void fillTextElements() {
		
		// set name
		textName.setText(JsonUtils.getString(item,getModule().getString("Name")));
		// set address
		String fullAddress = JsonUtils.getString(item,getModule().getString("Adresse"));
        if(!TextUtils.isEmpty(fullAddress))
        {
        	// LinkMovementMethod is needed for link spans produced by Html.fromHtml to respond to
        	// taps.
        	textAddress.setMovementMethod(LinkMovementMethod.getInstance());
        	textAddress.setText(Html.fromHtml(fullAddress));

        	Pattern linkPattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
        	Linkify.addLinks(textAddress, linkPattern, "http://");
        }
        else
        {
        	addressSection.setVisibility(View.GONE);
        }
        // set working hours
        String workTime = JsonUtils.getString(item,getModule().getString("Oeffnungszeiten"));
        if(!TextUtils.isEmpty(workTime))
        {
        	// The label text comes from config rather than the layout, so it follows the feature's
        	// configured wording.
        	textWorktimeLabel.setText(getModule().getString("OpeningHoursTitle"));
        	texWorktime.setText(Html.fromHtml(workTime));
        }
        else
        {
        	workoursSection.setVisibility(View.GONE);
        }
        // set extra info boxes
        String administration = JsonUtils.getString(item, getModule().getString("Marktleiter"));
        if(!TextUtils.isEmpty(administration))
        {
        	
        	textMarketAdministrationLabel.setText(getModule().getString("ContactTitle"));
        	textMarketAdministration.setMovementMethod(LinkMovementMethod.getInstance());
        	textMarketAdministration.setText(Html.fromHtml(administration));

        	Pattern linkPattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
        	Linkify.addLinks(textMarketAdministration, linkPattern, "http://");
        }
        else
        {
        	administrationSection.setVisibility(View.GONE);
        }
        
        String special = JsonUtils.getString(item, getModule().getString("SpecialFeatures"));
        if(!TextUtils.isEmpty(special))
        {
        	textSpecialLabel.setText(getModule().getString("SpecialFeaturesTitle"));
        	textSpecial.setMovementMethod(LinkMovementMethod.getInstance());
        	textSpecial.setText(Html.fromHtml(special));
        	
        	Pattern linkPattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
        	Linkify.addLinks(textSpecial, linkPattern, "http://");
        }
        else
        {
        	specialSection.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Binds section containers, the switcher, the image view and all text views; setColors and
	 * fillTextElements rely on these fields being set first.
	 */
	void assignPropertiesToLayoutElements() {
		
		addressSection = (RelativeLayout)findViewById(R.id.sectionAddress);
		workoursSection= (RelativeLayout)findViewById(R.id.sectionWorktime);
		administrationSection= (RelativeLayout)findViewById(R.id.sectionAdministration);
		specialSection = (RelativeLayout)findViewById(R.id.sectionSpecial);
		
		viewSwitcher = (ViewSwitcher)findViewById(R.id.imageSwitcher);
		mainImageView = (ImageView)findViewById(R.id.imageView);
		
		textName = (TextView)findViewById(R.id.textName);
		textAddress = (TextView)findViewById(R.id.textAdresse);
		texWorktime = (TextView)findViewById(R.id.textOeffnungszeiten);
		textWorktimeLabel = (TextView)findViewById(R.id.txtWorktimeLabel);
		textMarketAdministration = (TextView)findViewById(R.id.textMarktAdministration);
		textMarketAdministrationLabel = (TextView)findViewById(R.id.txtAdministrationLabel);
		textSpecial = (TextView)findViewById(R.id.textBesonterheiten);
		textSpecialLabel = (TextView)findViewById(R.id.txtSpecialsLabel);
		
	}

	/**
	 * Background and font colors come from the App module, while the toggle button tints come from
	 * the feature module in applyBackColor and applyIconColor.
	 */
	private void setColors() {
		
		// set background color
		int backColor = PEConfigReader.getModule(Feature.App).getColorAsInt("DetailsBackColor");
		findViewById(R.id.imageView1).setBackgroundColor(backColor);
		findViewById(R.id.scrollView).setBackgroundColor(backColor);
		
		// set font color
		int fontColor = PEConfigReader.getModule(Feature.App).getColorAsInt("DetailsFontColor");
		textName.setTextColor(fontColor);
		textAddress.setTextColor(fontColor);
		textWorktimeLabel.setTextColor(fontColor);
		texWorktime.setTextColor(fontColor);
		textMarketAdministrationLabel.setTextColor(fontColor);
		textMarketAdministration.setTextColor(fontColor);
		textSpecial.setTextColor(fontColor);
		textSpecialLabel.setTextColor(fontColor);
		
		//Change the button colors
		applyBackColor(showMap1);
        applyBackColor(showPhoto1);
        applyBackColor(showMap2);
        applyBackColor(showPhoto2);
        applyIconColor(showMapOwerlay1);
        applyIconColor(showPhotoOverlay1);
        applyIconColor(showMapOwerlay2);
        applyIconColor(showPhotoOverlay2);
        
	}
	
	/**
	 * Multiplies the button drawable by the feature's ChangeViewBackColor, so a white shape takes
	 * exactly the configured color.
	 */
	private void applyBackColor(ImageView view){
        Drawable bgShape = view.getDrawable();
        bgShape.setColorFilter(PEConfigReader.getModuleByString(featureName).getColorAsInt("ChangeViewBackColor"), PorterDuff.Mode.MULTIPLY);
        view.setImageDrawable(bgShape);
	}
	
	/**
	 * Same tinting as applyBackColor but using ChangeViewIconColor for the overlay icons.
	 */
	private void applyIconColor(ImageView view){
        Drawable bgShape = view.getDrawable();
        bgShape.setColorFilter(PEConfigReader.getModuleByString(featureName).getColorAsInt("ChangeViewIconColor"), PorterDuff.Mode.MULTIPLY);
        view.setImageDrawable(bgShape);
	}
	
	/**
	 * The public View-argument signature is the form Android requires for layout onClick handlers;
	 * it only acts while the photo is shown, then logs the event and advances to the map.
	 */
	public void showMap(View v)
	{
		if (viewSwitcher.getDisplayedChild() == 0)
		{
			GA.trackEvent(MLFGaIntStrings.Branches_Events_Map_Category, MLFGaIntStrings.Branches_Events_Map_Action, getModule().getString("ShowMapTitle"));
			viewSwitcher.showNext();
			setSwitchViewButtonsVisibility();
		}
	}
	/**
	 * Switches back only while the map is shown and an image actually loaded; otherwise the tap
	 * has no effect.
	 */
	public void showImage(View v)
	{
		if (viewSwitcher.getDisplayedChild() == 1)
		{
			if(hasImg)
			{
				GA.trackEvent(MLFGaIntStrings.Branches_Events_Photo_Map_Category, MLFGaIntStrings.Branches_Events_Photo_Map_Action, getModule().getString("ShowMapTitle"));
				viewSwitcher.showPrevious();
				setSwitchViewButtonsVisibility();
			}
		}
	}
	
	/**
	 * Updates only the button set belonging to the displayed child and leaves the other set
	 * untouched, then hides the photo-side map button when either coordinate is missing.
	 */
	public void setSwitchViewButtonsVisibility(){
		if(viewSwitcher.getDisplayedChild() == 0)
		{
			showMap1.setVisibility(View.VISIBLE);
			showMapOwerlay1.setVisibility(View.VISIBLE);
			
			showPhoto1.setVisibility(View.GONE);
			showPhotoOverlay1.setVisibility(View.GONE);
		}
		else
		{
			showMap2.setVisibility(View.GONE);
			showMapOwerlay2.setVisibility(View.GONE);
			
			showPhoto2.setVisibility(View.VISIBLE);
			showPhotoOverlay2.setVisibility(View.VISIBLE);
		}
		
		//Hide the map button if a coordinate is missing in our JSON
		if(showMap1.getVisibility() == View.VISIBLE && (getCoordinate(getModule().getString("Latitude")) == null || getCoordinate(getModule().getString("Longitude")) == null))
		{
			showMap1.setVisibility(View.GONE);
			showMapOwerlay1.setVisibility(View.GONE);
		}
	}

	/**
	 * Logs an event every time the menu is prepared; each action is visible only when both its
	 * item value and its config title are non-empty, and feedback additionally needs
	 * HonestlyEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		GA.trackEvent(MLFGaIntStrings.Branches_Events_Menu_Category, MLFGaIntStrings.Branches_Events_Menu_Action, MLFGaIntStrings.Branches_Events_Menu_Label);
		
		menu.findItem(R.id.action_navigation).setVisible(
				!TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("AddressStreet")))
				&& !TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("AddressCity")))
				&& !TextUtils.isEmpty(getModule().getString("StartNavigationTitle")));
		menu.findItem(R.id.action_navigation).setTitle(getModule().getString("StartNavigationTitle"));
		
		menu.findItem(R.id.action_phone).setVisible(
				!TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("Telefon")))
				&& !TextUtils.isEmpty(getModule().getString("PhoneTitle")));
		menu.findItem(R.id.action_phone).setTitle(getModule().getString("PhoneTitle"));
		
		menu.findItem(R.id.action_email).setVisible(
				!TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("EmailAddress")))
				&& !TextUtils.isEmpty(getModule().getString("EmailTitle")));
		menu.findItem(R.id.action_email).setTitle(getModule().getString("EmailTitle"));
		
		menu.findItem(R.id.action_feedback).setVisible(
				getModule().getBool("HonestlyEnabled")
				&& !TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("HonestlyStoreIdField")))
				&& !TextUtils.isEmpty(getModule().getString("HonestlyTitle")));
		menu.findItem(R.id.action_feedback).setTitle(getModule().getString("HonestlyTitle"));

		menu.findItem(R.id.action_website).setVisible(
				!TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("Homepage")))
				&& !TextUtils.isEmpty(getModule().getString("OpenHomepageTitle")));
		menu.findItem(R.id.action_website).setTitle(getModule().getString("OpenHomepageTitle"));

		// set icon color
		for(int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getIcon() != null) {
				menu.getItem(i).getIcon().setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarFontColor"), PorterDuff.Mode.MULTIPLY);
			}
		}
		return true;

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.branches, menu);
		return true;
    }

	/**
	 * Every selection, including the ones handled here, is also passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		
		if (menuitem.getItemId() == R.id.action_navigation) {
			this.handleActionNavigation();
		} else if (menuitem.getItemId() == R.id.action_phone) {
			this.handleActionPhone();
		} else if (menuitem.getItemId() == R.id.action_email) {
			this.handleActionMail();
		} else if (menuitem.getItemId() == R.id.action_feedback) {
			this.handleActionFeedback();
		} else if (menuitem.getItemId() == R.id.action_website) {
			this.handleActionWebsite();
		}
		return super.onOptionsItemSelected(menuitem);
		
	}
	
    /**
     * Opens a geo URI with coordinates 0,0 and the address as a query; for street "Main St 1" and
     * city "Town" it becomes geo:0,0?q=Main%20St%201%2CTown.
     */
    private void handleActionNavigation() {

        GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Directions_ScreenSuffix, getModule().getString("StartNavigationTitle") + " - " + viewName);
        // Sets the GA screen fields back to the details screen values after tracking the
        // navigation view; the other action handlers do the same.
        GA.screenName = getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = getModule().getString("TitleDetails") + " - " + viewName;

    	// get requires both keys to exist on the item; the menu entry is only visible when both
    	// values are non-empty.
    	String addressStreet = item.get(getModule().getString("AddressStreet")).getAsString();
		String addressCity = item.get(getModule().getString("AddressCity")).getAsString();
    	// let's start navigation here
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("geo:0,0?q=" + Uri.encode(addressStreet + "," + addressCity)));
		this.startActivity(intent);
    }
	
	/**
	 * Opens the feedback form with the item's store id as the StoreId extra; the outcome arrives
	 * in onActivityResult under HONESTLY_FORM_REQUEST.
	 */
	private void handleActionFeedback() {
		
		GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Feedback_ScreenSuffix, getModule().getString("HonestlyTitle") + " - " + viewName);
        GA.screenName = getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = getModule().getString("TitleDetails") + " - " + viewName;
		
		String storeId = item.get(getModule().getString("HonestlyStoreIdField")).getAsString();
		Intent formIn = new Intent(this, HonestlyFormActivity.class);
		formIn.putExtra("StoreId", storeId);
		startActivityForResult(formIn, HONESTLY_FORM_REQUEST);
		
	}
	
    /**
     * Builds a mail from config templates where placeholders are the configured key names in
     * double braces; if the Name key is "Title", a subject "Hello {{Title}}" with item Title
     * "Center" becomes "Hello Center".
     */
    private void handleActionMail() {

        GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Email_ScreenSuffix, getModule().getString("EmailTitle") + " - " + viewName);
        GA.screenName = getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = getModule().getString("TitleDetails") + " - " + viewName;

    	String emailContact = JsonUtils.getString(item, getModule().getString("EmailAddress"));
    	
		String emailSubject = getModule().getString("EmailSubject");
		String term = getModule().getString("Name");
    	// The subject is replaced only when the placeholder is present and the value is non-empty;
    	// the body replacements below skip the contains check because replace changes nothing when
    	// the placeholder is absent.
    	if (emailSubject.contains("{{" + term + "}}") && !TextUtils.isEmpty(JsonUtils.getString(item,term))) {
    		emailSubject = emailSubject.replace("{{" + term + "}}",
    				item.get(term).getAsString());
    	}
		String emailBody = getModule().getString("EmailBody");
    	term = getModule().getString("Marktleiter");
		if (!TextUtils.isEmpty(JsonUtils.getString(item,term))) {
    		emailBody = emailBody.replace("{{" + term + "}}",
    				item.get(term).getAsString());
    	}
    	term = getModule().getString("Name");
		if (!TextUtils.isEmpty(JsonUtils.getString(item,term))) {
    		emailBody = emailBody.replace("{{" + term + "}}",
    				item.get(term).getAsString());
    	}
    	term = getModule().getString("Adresse");
		if (!TextUtils.isEmpty(JsonUtils.getString(item,term))) {
    		emailBody = emailBody.replace("{{" + term + "}}",
    				item.get(term).getAsString());
    	}

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ emailContact});
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		// The body template is HTML and is converted to styled text before being passed as the
		// mail text.
		email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));

		//need this to prompt email clients only
		email.setType("message/rfc822");
		// NEW_TASK starts the chosen mail client in its own task.
		email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser title comes from the App module, not from the branch feature.
		this.startActivity(Intent.createChooser(email, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));
    }
	
    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call; if no app
     * handles it, the exception is swallowed and nothing happens.
     */
    private void handleActionPhone() {

        GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_CallPhone_ScreenSuffix, getModule().getString("CallBranchTitle") + " - " + viewName);
        GA.screenName = getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = getModule().getString("TitleDetails") + " - " + viewName;

    	String telephoneNumber = JsonUtils.getString(item, getModule().getString("Telefon"));

        try {
        	Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + telephoneNumber));
            this.startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            // noop
        }
    	
    }

    /**
     * Opens the configured Homepage value in a browser; the string is parsed as is, so it must
     * already carry a scheme.
     */
    private void handleActionWebsite() {
        GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Homepage_ScreenSuffix, getModule().getString("OpenHomepageTitle") + " - " + viewName);
        GA.screenName = getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = getModule().getString("TitleDetails") + " - " + viewName;

		String homepage = JsonUtils.getString(item, getModule().getString("Homepage"));
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepage));
		this.startActivity(browserIntent);
    	
    }

    /**
     * Same flow as handleActionWebsite but reads the Homepage2 key and the OpenHomepageTitle2
     * title.
     */
    private void handleActionWebsite2() {
        GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Homepage_ScreenSuffix, getModule().getString("OpenHomepageTitle2") + " - " + viewName);
        GA.screenName = getModule().getString("TitleAnalytics") + MLFGaIntStrings.Branches_Details_ScreenSuffix;
        GA.screenTitle = getModule().getString("TitleDetails") + " - " + viewName;

        String websiteUrl = JsonUtils.getString(item, getModule().getString("Homepage2"));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
        this.startActivity(browserIntent);

    }
	
	/**
	 * On success, records in the HONESTLY preferences that the form was completed and shows the
	 * FeedbackResponse text; on any other result it reads the FormError extra when present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Check that request code matches ours
        if (requestCode == HONESTLY_FORM_REQUEST ) {
            if(resultCode==RESULT_OK){
            	// Private preferences file shared across the app; the opened flag is written only
            	// when it is not already true.
            	SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("HONESTLY", MODE_PRIVATE);
            	boolean opened = sharedPrefs.getBoolean("opened", false);
            	if(!opened)
            	{
            		//Remember that the feedback form has been completed
            		SharedPreferences.Editor editor = sharedPrefs.edit();
            		editor.putBoolean("opened",true);
            		editor.apply();
            	}
            	Toast toast = Toast.makeText(this, data.getStringExtra("FeedbackResponse"), Toast.LENGTH_LONG);
            	toast.show();
            }
            else if (data != null && data.getSerializableExtra("FormError") != null) {
                HonestlyFormActivity.HonestlyFormError error = (HonestlyFormActivity.HonestlyFormError)data.getSerializableExtra("FormError");
                switch(error){

					case FORM_ID_ERROR:break;
					case FORM_PARAMS_ERROR:break;
					case FORM_WEBVIEW_ERROR:break;
				}

            }
        }	
	}

}
