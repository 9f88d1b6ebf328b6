/*
 * Builds a settings screen from a preference XML resource, then appends switches, text fields and
 * buttons at runtime. The "advanced" argument read in onCreate chooses between a basic set and an
 * advanced set. The Settings module of PEConfigReader decides which items appear and supplies
 * their titles and defaults. Each switch's change listener writes the new value into
 * App.preferences itself and may also send analytics events or show a dialog. onCreate must run
 * before onViewCreated, because the mode flag it stores picks the branch, and onCreateView only
 * pads the list so it starts below the action bar.
 */
package de.rennemex.mlfbase.features.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

public class SettingsFragment extends PreferenceFragment {

	/**
	 * Chooses the branch in onViewCreated. The fragment must be created with an arguments bundle:
	 * without one, getArguments() returns null and onCreate throws.
	 */
	private boolean inAdvancedMode;
	private TextView sepetator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bundle.getBoolean returns false when the key is absent, so a bundle without "advanced"
		// gives the basic screen.
		inAdvancedMode = getArguments().getBoolean("advanced");
		
		// Inflated with a null parent, so the view gets no layout parameters from any container.
		sepetator = (TextView) this.getActivity().getLayoutInflater().inflate(R.layout.template_settingssep, null);
		
		// The XML items are loaded first, and everything added in onViewCreated is appended after
		// them on the same preference screen.
		this.addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
		        Bundle savedInstanceState) {
	    View v = super.onCreateView(inflater, container, savedInstanceState);

	    if (v != null) {
	        // Reads the height of the current theme's action bar. getDimension(0, 0) falls back to
	        // 0 when the theme does not define it, which gives the list no extra top offset.
	        TypedArray styledAttributes = App.getInstance().getTheme().obtainStyledAttributes(
	                new int[]{android.R.attr.actionBarSize});
	        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
	        // The TypedArray must be recycled once the dimension has been read.
	        styledAttributes.recycle();

	        ListView lv = (ListView) v.findViewById(android.R.id.list);
	        // Padding values are raw pixels. The sides and bottom get 10 px without density
	        // scaling, and the top gets the action bar height, for example 56dp at density 2 gives
	        // 112 px.
	        lv.setPadding(10,mActionBarSize,10,10);
	    }

	    return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Basic mode: beacon switch, an optional analytics switch and an optional chat entry.
		if(!this.inAdvancedMode) {
			SwitchPreference beaconOnOff = new SwitchPreference(this.getActivity());
			beaconOnOff.setTitle(PEConfigReader.getModule(Feature.Settings).getString("BeaconsTitle"));
			// The stored beacon flag, or false when it has never been written, seeds the switch's
			// shown state.
			beaconOnOff.setDefaultValue(App.preferences.getBoolean(App.Setting_BeaconsEnabledKey, false));
			beaconOnOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The listener runs before the switch changes, so the new state is the inverse
					boolean switched = ((SwitchPreference)preference).isChecked();
					switched = !switched;
					// commit() writes synchronously, so the flag is on disk before the dialog
					// appears.
					App.preferences.edit().putBoolean(App.Setting_BeaconsEnabledKey, switched).commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getResources().getString(R.string.settings_beacon_changed));
					builder.setPositiveButton("OK", (dialog, id) -> {
							dialog.dismiss();
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					// Returning true lets the switch accept the change. Returning false would keep
					// the old position even though the flag is already stored.
					return true;
				}
			});
			this.getPreferenceScreen().addPreference(beaconOnOff);
			
			// The analytics switch is only added when the Settings config marks it visible.
			if(PEConfigReader.getModule(Feature.Settings).getBool("AnalyticsVisible")) {
				SwitchPreference gaOnOff = new SwitchPreference(this.getActivity());
				gaOnOff.setTitle(PEConfigReader.getModule(Feature.Settings).getString("AnalyticsTitle"));
				// Shows the stored analytics flag, falling back to the configured
				// AnalyticsDefaultValue when the flag has never been stored.
				gaOnOff.setDefaultValue(App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, PEConfigReader.getModule(Feature.Settings).getBool("AnalyticsDefaultValue")));
				gaOnOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean switched = ((SwitchPreference)preference).isChecked();
						switched = !switched;
						
						// Turning on stores the flag first, then initializes tracking and records
						// a view and an "On" event.
						if(switched) {
							App.preferences.edit().putBoolean(App.Setting_GoogleAnalyticsEnabledKey, switched).commit();
							
							// Test devices and the Superstore build pass the fixed value 60
							// instead of the DispatchInterval read from the GoogleAnalytics
							// config.
							if(App.preferences.getBoolean(App.TestDeviceEnabledKey, false) || App.getInstance().IsSuperstore) {
								GA.initializeGa(App.getInstance(), 
					        					PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"), 
					        					60);
							} else {
								GA.initializeGa(App.getInstance(), 
					        					PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"), 
					        					PEConfigReader.getModule(Feature.GoogleAnalytics).getInt("DispatchInterval"));
							}
							GA.trackView(PEConfigReader.getModule(Feature.Settings).getString("TitleAnalytics"), PEConfigReader.getModule(Feature.Settings).getString("TitleAnalytics"), PEConfigReader.getModule(Feature.Settings).getString("Title"));
							GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory, MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, MLFGaIntStrings.Settings_GoogleAnalyticsOnLabel);
						} else {
							// Turning off still records the view and the "Off" event first. It
							// then forces pending hits out with dispatchLocalHits, and only then
							// stores the flag as false.
							GA.initializeGa(App.getInstance(), 
				        					PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"), 
				        					30);
							
							GA.trackView(PEConfigReader.getModule(Feature.Settings).getString("TitleAnalytics"), PEConfigReader.getModule(Feature.Settings).getString("TitleAnalytics"), PEConfigReader.getModule(Feature.Settings).getString("Title"));
							GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory, MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, MLFGaIntStrings.Settings_GoogleAnalyticsOffLabel);
							
							GAServiceManager.getInstance().dispatchLocalHits();
							App.preferences.edit().putBoolean(App.Setting_GoogleAnalyticsEnabledKey, switched).commit();
							
							// Opt out only after pending hits had time to be sent
							Handler handler = new Handler();
							// The check runs 90000 ms (90 s) later on the Handler's thread. It
							// reads the flag with a default of true, so if the user has switched
							// analytics back on in the meantime, or the key is missing, the
							// opt-out is skipped.
							handler.postDelayed(() -> {
									if(!App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, true)) {
				    				GoogleAnalytics.getInstance(App.getInstance()).setAppOptOut(true);
									}
							}, 90000);
						}
						
						return true;
					}
				});
				this.getPreferenceScreen().addPreference(gaOnOff);
			}
			
			// The chat entry appears only when chat is enabled in its config. It is greyed out
			// unless ChatPrefs reports a logged-in user at the moment the view is built.
			ChatConfig chatConfig = ChatUtil.getChatConfig();
			if(chatConfig.isEnabled()) {
				Preference loggedOut = new Preference(this.getActivity());
				loggedOut.setLayoutResource(R.layout.template_settings_logout_button);
				loggedOut.setTitle(chatConfig.getDismissTitle());
				loggedOut.setEnabled(ChatPrefs.getInstance().isLogged());
				this.getPreferenceScreen().addPreference(loggedOut);
			}
			
		} else {
			
			// Advanced mode. A category header is added only when at least one of its items will
			// be visible. Headers are plain entries on the screen, so the items appended after a
			// header appear under it.
			if(PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible") || PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
				PreferenceCategory firstCat = new PreferenceCategory(this.getActivity());
				firstCat.setTitle(R.string.common);
				this.getPreferenceScreen().addPreference(firstCat);
			}
			if(PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
				SwitchPreference kioskBool= new SwitchPreference(this.getActivity());
				kioskBool.setTitle(PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"));
				// Shows the stored kiosk flag, or the configured KioskModeDefaultValue when
				// nothing is stored.
				kioskBool.setDefaultValue(App.preferences.getBoolean(App.KioskEnabledKey, PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue")));
				kioskBool.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Sets the shared PEConfigReader instance to null before any getModule
						// call in this listener.
						PEConfigReader.instance = null;
						boolean switched = ((SwitchPreference)preference).isChecked();
						switched = !switched;
						
						if(switched) {
							// The event category is the configured kiosk title, and the label is
							// that title plus the On or Off label constant.
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
							
							// The dialog is shown only when the new switch state differs from the
							// App's current kioskModeActive flag. Switching back to the state
							// already running shows nothing.
							if(!App.getInstance().kioskModeActive) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
								    dialog.dismiss();
								   }
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("KioskModeChangedMessage"));
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						} else {
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
							
							if(App.getInstance().kioskModeActive) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
								    dialog.dismiss();
								   }
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("KioskModeChangedMessage"));
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}
						
						// The kiosk flag is stored after the dialog decision, so that decision
						// depends on App.kioskModeActive and not on the stored value.
						SharedPreferences.Editor editor = App.preferences.edit();
						editor.putBoolean(App.KioskEnabledKey, switched);
						editor.apply();
						editor.commit();
						
						return true;
					}
				});
				this.getPreferenceScreen().addPreference(kioskBool);	
			}
			
			if(PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible")) {
				SwitchPreference testdeviceBool = new SwitchPreference(this.getActivity());
				testdeviceBool.setTitle(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"));
				// Shows the stored test-device flag, or the configured default. The stored flag
				// also selects the fixed dispatch value 60 when analytics is switched on in basic
				// mode.
				testdeviceBool.setDefaultValue(App.preferences.getBoolean(App.TestDeviceEnabledKey, PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceDefaultValue")));
				testdeviceBool.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						PEConfigReader.instance = null;
						boolean switched = ((SwitchPreference)preference).isChecked();
						switched = !switched;
						
						if(switched) {
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
							// As with the kiosk switch, a message appears only when the new state
							// differs from App.testDeviceModeActive.
							if(!App.getInstance().testDeviceModeActive) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
								    dialog.dismiss();
								   }
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceChangedMessage"));
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						} else {
							// Reuses the kiosk Off label constant, appended to the test-device
							// title.
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
							if(App.getInstance().testDeviceModeActive) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
								    dialog.dismiss();
								   }
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceChangedMessage"));
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}
						// commit() writes the flag synchronously after any dialog has been shown.
						App.preferences.edit().putBoolean(App.TestDeviceEnabledKey, switched).commit();
						
						return true;
					}
				});
				this.getPreferenceScreen().addPreference(testdeviceBool);
			}
			
			// The header for the two print-related text fields appears when either field is
			// visible.
			if(PEConfigReader.getModule(Feature.Settings).getBool("PeBranchIdVisible") || PEConfigReader.getModule(Feature.Settings).getBool("PePrintEngineIdVisible")) {
				PreferenceCategory secondCat = new PreferenceCategory(this.getActivity());
				secondCat.setTitle("Ausdrucke über PRESTIGEenterprise");
				this.getPreferenceScreen().addPreference(secondCat);
			}
			
			if(PEConfigReader.getModule(Feature.Settings).getBool("PeBranchIdVisible")) {
				// The text field is given the preference key, App.preferences and the configured
				// placeholder.
				EditTextPreference marktID = new EditTextPreference(this.getActivity(), null, App.PePrintEngineMarket, App.preferences, PEConfigReader.getModule(Feature.Settings).getString("PeBranchIdPlaceholder"));
				marktID.setTitle(PEConfigReader.getModule(Feature.Settings).getString("PeBranchIdTitle"));
				// A stored non-empty market value becomes both the default and the summary. An
				// empty or missing value leaves both unset.
				if(!App.preferences.getString(App.PePrintEngineMarket, "").equals("")) {
					marktID.setDefaultValue(App.preferences.getString(App.PePrintEngineMarket, ""));
					marktID.setSummary(App.preferences.getString(App.PePrintEngineMarket, ""));
				}
				this.getPreferenceScreen().addPreference(marktID);
			}
			if(PEConfigReader.getModule(Feature.Settings).getBool("PePrintEngineIdVisible")) {
				EditTextPreference printEngineId = new EditTextPreference(this.getActivity(), null, App.PePrintEngineIdKey, App.preferences, PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineIdPlaceholder"));
				printEngineId.setTitle(PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineIdTitle"));
				// Same rule as the market field: only a non-empty stored print engine id is used
				// as the default and the summary.
				if(!App.preferences.getString(App.PePrintEngineIdKey, "").equals("")) {
					printEngineId.setDefaultValue(App.preferences.getString(App.PePrintEngineIdKey, ""));
					printEngineId.setSummary(App.preferences.getString(App.PePrintEngineIdKey, ""));
				}
				this.getPreferenceScreen().addPreference(printEngineId);
			}
			
			// The content-control header appears when any of its three items is visible. The two
			// cache buttons below are not included in this condition.
			if(PEConfigReader.getModule(Feature.Settings).getBool("HonestlyVisible") || PEConfigReader.getModule(Feature.Settings).getBool("List_DetailsVisible") || PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible")) {
				PreferenceCategory thirdCat = new PreferenceCategory(this.getActivity());
				thirdCat.setTitle("Inhaltssteuerung");
				this.getPreferenceScreen().addPreference(thirdCat);
			}
			
			if(PEConfigReader.getModule(Feature.Settings).getBool("HonestlyVisible")) {
				EditTextPreference settting = new EditTextPreference(this.getActivity(), null, App.HonestlyKey, App.preferences, PEConfigReader.getModule(Feature.Settings).getString("HonestlyPlaceholder"));
				settting.setTitle(PEConfigReader.getModule(Feature.Settings).getString("HonestlyTitle"));
				// Only a non-empty stored value is used as the default and the summary.
				if(!App.preferences.getString(App.HonestlyKey, "").equals("")) {
					settting.setDefaultValue(App.preferences.getString(App.HonestlyKey, ""));
					settting.setSummary(App.preferences.getString(App.HonestlyKey, ""));
				}
				this.getPreferenceScreen().addPreference(settting);
			}
			
			if(PEConfigReader.getModule(Feature.Settings).getBool("List_DetailsVisible")) {
				EditTextPreference settting = new EditTextPreference(this.getActivity(), null, App.TrendKojeID, App.preferences, PEConfigReader.getModule(Feature.Settings).getString("List_DetailsPlaceholder"));
				settting.setTitle(PEConfigReader.getModule(Feature.Settings).getString("List_DetailsTitle"));
				// Only a non-empty stored value is used as the default and the summary.
				if(!App.preferences.getString(App.TrendKojeID, "").equals("")) {
					settting.setDefaultValue(App.preferences.getString(App.TrendKojeID, ""));
					settting.setSummary(App.preferences.getString(App.TrendKojeID, ""));
				}
				this.getPreferenceScreen().addPreference(settting);
			}
			
			if(PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible")) {
				SwitchPreference azureCacheBool = new SwitchPreference(this.getActivity());
				azureCacheBool.setTitle(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"));
				// Shows the stored cache flag, or the configured AzureCacheEnableDefaultValue when
				// nothing is stored.
				azureCacheBool.setDefaultValue(App.preferences.getBoolean(App.AzureCacheEnabledKey, PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue")));
				azureCacheBool.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						PEConfigReader.instance = null;
						boolean switched = ((SwitchPreference)preference).isChecked();
						switched = !switched;
						
						if(switched) {
							// The analytics label reuses the kiosk On/Off label constants,
							// appended to the cache title.
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
						} else {
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
						}
						// commit() is synchronous, so the new flag is already in App.preferences
						// when getInstance(true) is called on the next line.
						App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, switched).commit();
						// Called after the reader instance was set to null at the start of the
						// listener and after the new flag was stored.
						PEConfigReader.getInstance(true);
						return true;
					}
				});
				this.getPreferenceScreen().addPreference(azureCacheBool);
			}
			
			if(PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateVisible")) {
				ButtonPreference resetAzureCache = new ButtonPreference(this.getActivity());
				resetAzureCache.setText(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheUpdateTitle"));
				// The click can arrive after the fragment is detached, so a null activity is
				// skipped. The cast requires the host to be a SettingsActivity, otherwise it
				// throws ClassCastException.
				resetAzureCache.SetOnClickListener((v) -> {
							if(getActivity() != null) {				
								((SettingsActivity)getActivity()).resetAzureCache(v);
							}
						});
				this.getPreferenceScreen().addPreference(resetAzureCache);
			}
			
			if(PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearVisible")) {
				ButtonPreference clearLocalCache = new ButtonPreference(this.getActivity());
				clearLocalCache.setText(PEConfigReader.getModule(Feature.Settings).getString("LocalCacheClearTitle"));
				// Same guard and cast as the reset button, delegating the clicked view to
				// SettingsActivity.clearLocalCache.
				clearLocalCache.SetOnClickListener((v) -> {
							if(getActivity() != null) {
								((SettingsActivity)getActivity()).clearLocalCache(v);
							}
						});
				this.getPreferenceScreen().addPreference(clearLocalCache);
			}
		}
	}
	
}
