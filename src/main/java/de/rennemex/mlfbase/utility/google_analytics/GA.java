/*
 * Sends Google Analytics screen views, events and timings through one tracker held in static
 * state. initializeGa must run first: it stores the context, gets the GoogleAnalytics singleton,
 * creates the tracker, sets the dispatch period, log level and IP anonymization, and then applies
 * app configuration. When the config disables the module, the tracker is set to null and every
 * track method does nothing. trackView saves its screen name, feature title and screen title in
 * static fields. trackEvent and trackTime then attach those saved values, so each event or timing
 * is reported under the context of the most recent view. Each track method catches any exception,
 * logs it and returns normally.
 */
package de.rennemex.mlfbase.utility.google_analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class GA {
	
	/**
	 * Set only by initializeGa, so it stays null until that call.
	 */
	public static Context context;

	/**
	 * Values from the last trackView call that reached a non-null tracker. trackEvent and
	 * trackTime read them, so they are null in those hits if no view has been tracked yet.
	 */
	public static String screenName;
	public static String featureTitle;
	public static String screenTitle;

	private static final String TRACKING_PREF_KEY = "trackingPreference";
	  private static SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;


	/**
	 * Overwritten by the PropertyId argument of initializeGa before any tracker is created.
	 */
	private static String GA_PROPERTY_ID = "UA-00000000-0";
    /**
     * Interval in seconds passed to GAServiceManager.setLocalDispatchPeriod; initializeGa
     * overwrites it with its DispatchPeriod argument.
     */
    private static int GA_DISPATCH_PERIOD = 5;
	
	private static final boolean GA_IS_DRY_RUN = false;
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.VERBOSE;

   // Primary tracker
   private static Tracker mTracker;
   /**
    * Singleton obtained in initializeGa and returned by getGaInstance. It stays set even when the
    * tracker is cleared because the module is disabled.
    */
   private static GoogleAnalytics mGa;

   
   
   /**
    * The config lookups below run after the tracker is configured, so the last step decides
    * between a null tracker and an opt-out flag on the shared instance. A context without a loaded
    * PEConfigReader module or App.preferences would throw here, and nothing in this method catches
    * it.
    */
   public static void initializeGa (Context appContext, String PropertyId, int DispatchPeriod) {
      context = appContext;
      
      GA_DISPATCH_PERIOD = DispatchPeriod; 
      GA_PROPERTY_ID = PropertyId; 
      
      mGa = GoogleAnalytics.getInstance(appContext);
    	  mTracker = mGa.getTracker(GA_PROPERTY_ID);
        // Set dispatch period.
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        
        // Set the log level to verbose.
        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
        
        // Anonymize IP
        mTracker.set("&aip", "true");
        

        if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
        }
        
        // check if google analytics is disabled by config and set the app opt out 
        if (!(PEConfigReader.getModule(Feature.GoogleAnalytics).getBool("Enabled"))) {
        	// A null tracker turns trackView, trackEvent and trackTime into no-ops. In this branch
        	// the opt-out flag is not changed.
        	mTracker = null;
        }
        else if (PEConfigReader.getModule(Feature.App).getString("MainMenuFeatures").contains("Settings")) {
			// This branch runs only when the config "Enabled" value was true, so the preference
			// default resolves to true. A user who has stored false gets opt-out true, and with
			// nothing stored tracking stays on.
			GoogleAnalytics.getInstance(appContext).setAppOptOut(!(App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey,PEConfigReader.getModule(Feature.GoogleAnalytics).getBool("Enabled"))));

		}
		else {
			// "Enabled" is known to be true here, so this always clears the opt-out.
			GoogleAnalytics.getInstance(appContext).setAppOptOut(!(PEConfigReader.getModule(Feature.GoogleAnalytics).getBool("Enabled")));
		}

        
     
   }

   private static Tracker getGaTracker() {
      return mTracker;
   }
   
   public static GoogleAnalytics getGaInstance() {
      return mGa;
   }
   
   /**
    * The static context fields are updated only when a tracker exists. A disabled module therefore
    * leaves them unchanged. The view is sent with "&cd" as the screen name and the two titles as
    * custom dimensions 1 and 2.
    */
   public static void trackView (String featureTitle, String screenName, String ScreenTitle) {
	   
	   
	   try {
		   if (getGaTracker() != null) {
			  GA.screenName = screenName;
			  GA.featureTitle = featureTitle;
			  GA.screenTitle = ScreenTitle;
				  getGaTracker().send(MapBuilder
						  .createAppView()
						    .set("&cd", screenName)
						    .set(Fields.customDimension(1), featureTitle)
						    .set(Fields.customDimension(2), ScreenTitle)
						    .build());
		   }
	   }
	   catch (Exception e) {
		   // Errors are logged at debug level and dropped, so a failed hit never reaches the
		   // caller.
		   Log.d("MLF", "GA Error : " + e);
	   }
	   
	   
   }
   
   /**
    * The event value is passed as null. Screen and dimension values come from the last tracked
    * view, not from the arguments.
    */
   public static void trackEvent (String Category, String Action, String Title) {
	   try {
		   if (getGaTracker() != null) {
				  getGaTracker().send(MapBuilder
						    .createEvent(Category, Action, Title, null)
						    .set("&cd", screenName)
						    .set(Fields.customDimension(1), featureTitle)
						    .set(Fields.customDimension(2), screenTitle)
						    .build());
		   }
	   }
	   catch (Exception e) {
		   Log.d("MLF", "GA Error : " + e);
	   }
   }
   
   /**
    * A startTime of 0 means no start was recorded, and nothing is sent. The category is always
    * MainMenuTimer_MainMenuVisibleCategory. For example, with startTime 2500 ms before now, "2.5s"
    * is logged and a timing of 2500 ms is sent.
    */
   public static void trackTime (String MainMenuTimingVar, String label, long startTime) {
	   try {
		   if ((startTime != 0) && (getGaTracker() != null)) {
			   // The current time is read again for the sent value, so the logged and sent
			   // durations can differ by the time between the two reads.
			   Log.i("MLFGA" , "Seconds till opening dashboard: " + ((System.currentTimeMillis() - startTime) * 0.001) + "s");
			   getGaTracker().send(MapBuilder.createTiming(
					   MLFGaIntStrings.MainMenuTimer_MainMenuVisibleCategory,
					   (System.currentTimeMillis() - startTime),          // Milliseconds elapsed since startTime.
					   MainMenuTimingVar,       // The name of the timing variable.
					   label)          // The label of the timing. 
					   .set("&cd", screenName)
					   .set(Fields.customDimension(1), featureTitle)
					   .set(Fields.customDimension(2), screenTitle)
					   .build());
		   }
	   }
	   catch (Exception e) {
		   Log.d("MLF", "GA Error : " + e);
	   }
   }
}
