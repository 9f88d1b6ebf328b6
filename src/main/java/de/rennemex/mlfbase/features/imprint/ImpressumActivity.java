/*
 * Shows an imprint screen. It reads the config module named by the "CALLER_FEATURENAME" extra,
 * renders that module's "Text" HTML with the app's version name and code appended, and makes link
 * text tappable. The options menu offers a licenses entry that opens LicenseActivity with the same
 * feature name, so that screen loads the matching config. The featureName field set in onCreate is
 * the state that onOptionsItemSelected and onRestart read later. setMenuItemColor installs an
 * inflater factory that tints action bar menu item text with the app's configured nav bar font
 * color.
 */
package de.rennemex.mlfbase.features.imprint;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.licenselist.LicenseActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

/*
 * Diese Klasse zeigt den Impressum Screen
 */

public class ImpressumActivity extends BaseActivity{
								
	/**
	 * Config module key taken from the launching intent; null if the extra is absent, and then
	 * null is what every getModuleByString call here receives.
	 */
	String featureName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impressum);
		
		// Retrieve which module is selected
		this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		
		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		
		// Retrieve the TextView and add the text from the config json file
		TextView textImpressum = (TextView) findViewById(R.id.textViewImpressum);
		
		// Retrieve the version name
		try {
			// LinkMovementMethod makes taps on link spans in the text act as clicks; without it
			// the spans are drawn but do not respond.
			textImpressum.setMovementMethod(LinkMovementMethod.getInstance());
			// Example: Text "Foo", versionName "2.1" and versionCode 7 give "Foo<br><br>Version:
			// 2.1.7". Package info is looked up once per field, and a NameNotFoundException from
			// either lookup skips the rest of this block, leaving the TextView with its layout
			// text.
			String text = PEConfigReader.getModuleByString(featureName).getString("Text") + "<br><br>Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			
			// The two-argument Html.fromHtml exists only from API 24 (N); older devices take the
			// single-argument form.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			    textImpressum.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
			} else {
			    textImpressum.setText(Html.fromHtml(text));
			}

			Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
		    Linkify.addLinks(textImpressum, pattern, "http://");
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only logged; the action bar and tracking setup below still run.
			e.printStackTrace();
		}
		
        // Enable the up navigation arrow
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Track page view
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("Title"));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		// This menu resource supplies the action_licenses item handled in onOptionsItemSelected.
		inflater.inflate(R.menu.impessum, menu);
		
		  setMenuItemColor();
		  
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    if (item.getItemId() == R.id.action_licenses) {
	            // Displays the license list screen
	        	Intent intent=new Intent(this,LicenseActivity.class);
	        	// The flag asks the system to launch LicenseActivity as the root of a task rather
	        	// than on top of this one.
	        	intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
	        	// Put all nessessary details to the intent so the correct data can be loaded onDemand
	        	intent.putExtra("CALLER_FEATURENAME", featureName);
	    		startActivity(intent);
	    }
	    // The superclass result is returned for every item, the licenses item included, so other
	    // items such as the up arrow reach its handling.
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Wenn die Activity wieder in den Vordergrund kommt
	 */
	@Override
    protected void onRestart() {
        // onRestart runs only when the activity comes back from being stopped, never on first
        // launch. It passes the fixed MLFGaIntStrings identifiers rather than the config's
        // TitleAnalytics pair used in onCreate.
        super.onRestart();

        // Track page view
        GA.trackView(MLFGaIntStrings.ImpressumFeatureType, MLFGaIntStrings.ImpressumScreenName, PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"));
    }
	
	
	
	/**
	 ** Sets the Menue Item color
	 */
	protected void setMenuItemColor() {
	   
		// For every other tag the factory returns null, so those views are inflated the normal
		// way.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
	        public View onCreateView(String name, Context context, AttributeSet attrs) {
	            // Action bar items are recognised by the platform's internal class name, compared
	            // without regard to case.
	            if ( name.equalsIgnoreCase( "com.android.internal.view.menu.ActionMenuItemView" ) ) {
	                try {
	                    LayoutInflater li = getLayoutInflater();
	                    final View view = li.createView(name, null, attrs);
	                    // The color is applied in a runnable posted to this thread's looper, so it
	                    // runs after the view has been set up from its XML attributes.
	                    new Handler().post(new Runnable() {
	                        public void run() {
	                            ((TextView) view).setTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarFontColor"));
	                        }
	                    });
	                    return view;
	                }
	                catch(InflateException e) {}
	                catch(ClassNotFoundException e) {}
	            }
	           // Also reached when createView fails, because both exceptions above are swallowed.
	           return null;
	        }
	    });
	}
	
	
	
}
