/*
 * Shows the splash layout while a background service loads the config, then opens the dashboard.
 * onCreate starts PEInitService, either online or from cache, and the activity then waits for bus
 * events, which it receives only between onResume and onPause. A config-complete event without an
 * error applies the kiosk setting, stores a timestamp and starts DashboardActivity. An error with
 * no cached config arms a five-second timer that shows a retry dialog. initServiceIntent is shared
 * state: connectivity changes, the success path and the retry button all reuse or replace it.
 */
package de.rennemex.mlfbase.features.splash_screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ConfigLoadAzureFailedEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteAzureEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.service.PEInitService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.InitUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.Date;

public class SplashScreenActivity extends Activity
{

	/**
	 * Intent for the current background start. onCreate fills it for PEInitService, but the
	 * success path may replace it with the push-registration intent, and later stopService or
	 * retry calls act on whichever intent it holds at that time.
	 */
	Intent initServiceIntent;
	/**
	 * Built in onCreate but given its extras only just before startActivity, so forwarded
	 * SHOW_DIALOG data and StartTime travel with it.
	 */
	Intent dashboardIntent;
	/* Track the loading time */
	Long timeOfStart = System.currentTimeMillis();

    /**
     * Non-null while the retry delay is running or its dialog is open. The error path tests it so
     * that repeated error events arm only one timer.
     */
    CountDownTimer showDialogTimer = null;
    private InitUtils initUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		

		dashboardIntent = new Intent(this, DashboardActivity.class);
		setContentView(R.layout.activity_splash_screen);

		initServiceIntent = new Intent(this, PEInitService.class);
		initServiceIntent.putExtra("priority", 1);
        // The init action follows connectivity at start: online loads fresh, and offline loads the
        // cached config.
        if (NetworkStateUtil.isOnline(this)) {
            initServiceIntent.setAction("de.rennemex.actions.ACTION_INITAPP");
        } else {
            initServiceIntent.setAction("de.rennemex.actions.INITAPPFROMCACHE");
        }

        Logger.Log("Service: Calling startService() ACTION_INITAPP from onStart() (SPLASH)");
        // Push registration starts before the config load, and the returned token is only logged
        // here.
        String token = GCMUtil.getInstance().startRegistration();
        Logger.LogDebug(String.format("Token: %s", token));

        initUtils = new InitUtils();

        initServiceIntent.putExtra(PEInitService.LOAD_DATA_AFTER_CONFIG, "True");

		startService(initServiceIntent);
	}

	@Subscribe
	public void connectivityChanged(NetworkStateChangedEvent evt) {
		// The running init is stopped before anything is decided: going offline restarts it from
		// cache, while coming online leaves it stopped.
		stopService(initServiceIntent);
		if (!evt.isOnline) {
			initServiceIntent.setAction("de.rennemex.actions.INITAPPFROMCACHE");
			Logger.Log("Service: Calling startService() ACTION_INITAPPFROMCACHE from onStart() (SPLASH)");
			startService(initServiceIntent);
		}
	}


	@Override
	public void onResume() {
		super.onResume();


		// Registering here and unregistering in onPause means events posted while the activity is
		// not in front are not delivered to it.
		BusProvider.getInstance().register(this);

	}

	@Override
	public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();


        // Cancelling stops a pending onFinish from building a dialog on a destroyed activity.
        if(showDialogTimer != null)
            showDialogTimer.cancel();
    }

	@Subscribe
	public void configLoadCompleteListener(ConfigLoadedCompleteEvent evt)
	{
        Logger.LogWarning("configLoadCompleteListener");

		if (evt.error == false){
            // Mobile-portal push registration is started only when online, and this assignment
            // replaces the shared init intent.
            if(NetworkStateUtil.isOnline(this)) {
                initServiceIntent = new Intent(this,
                        GooglePushMobilePortalMobileService.class);
                initServiceIntent.putExtra(
                        "priority", 1);
                initServiceIntent.setAction("de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL");

                startService(initServiceIntent);
            }

            // When the splash was opened to show a dialog, the request's extras are forwarded and
            // the dashboard starts in a new task with the old task cleared.
            if (getIntent().getBooleanExtra("SHOW_DIALOG", false)) {

                dashboardIntent.putExtra("SHOW_DIALOG", true);
                dashboardIntent.putExtra("CALLER_FEATURENAME", getIntent().getStringExtra("CALLER_FEATURENAME"));
                dashboardIntent.putExtra("IS_CHAT", getIntent().getBooleanExtra("IS_CHAT", false));
                dashboardIntent.putExtra("ARTICLENUMBER", getIntent().getStringExtra("ARTICLENUMBER"));
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A config that arrives after an error cancels a pending retry timer.
                    if (showDialogTimer != null)
                        showDialogTimer.cancel();


                    //Kiosk logic
                    if(!PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
                        // Kiosk decision: when the setting is hidden, only KioskModeDefaultValue
                        // counts; when it is visible, a stored true turns kiosk on and otherwise
                        // the default decides. So kiosk turns on when the default is true, or when
                        // the setting is visible and stored true. Example: visible, stored false
                        // and default true gives kiosk on; hidden with default false gives off.
                        if (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue")) {
                            // Each active branch sets the app flag, the config reader flag and
                            // fullscreen on this window together.
                            App.getInstance().kioskModeActive = true;
                            PEConfigReader.getInstance(false).UseKiosk = true;
                            SplashScreenActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    } else {
                        if (App.preferences.getBoolean(App.KioskEnabledKey, false)) {
                            App.getInstance().kioskModeActive = true;
                            PEConfigReader.getInstance(false).UseKiosk = true;
                            SplashScreenActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else if (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue")) {
                            App.getInstance().kioskModeActive = true;
                            PEConfigReader.getInstance(false).UseKiosk = true;
                            SplashScreenActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                        }
                    }

                }
            });

            //run all after app startup processes
            initUtils.initAfterAppStart();

            /* Store the current time as global timestamp */
            SharedPreferences settings = getSharedPreferences(App.PREF_UNIQUE_ID, 0);
            // The preferences file is named by App.PREF_UNIQUE_ID in private mode (0), and commit
            // writes synchronously, so the timestamp is stored before the dashboard starts.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("global_timestamp", String.valueOf(new Date().getTime()));
            editor.commit();

            Logger.LogDebug("ACK Starting dashboard");
            // timeOfStart was taken when the activity object was created, so the dashboard can
            // measure loading time from that moment.
            dashboardIntent.putExtra("StartTime", timeOfStart);
            startActivity(dashboardIntent);
        } else {
            Logger.LogDebug("ACK Error");
			// No config cached, so offer a retry after a delay.
			if (FilePersister.getInstance().readString("CACHE_CONFIG") == null) {

                // Reached only when no config is cached; with a cached config the error is
                // ignored and the dashboard opens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (showDialogTimer == null) {
                            // The timer runs five seconds and then calls onFinish; the one-second
                            // ticks do nothing.
                            showDialogTimer = new CountDownTimer(5000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            SplashScreenActivity.this);
                                    builder.setMessage(R.string.wifi_not_reachable);
                                    builder.setCancelable(true);
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Any cancel of the dialog, whether from either button
                                            // or the back key, clears the timer so that a later
                                            // error event can arm a new one.
                                            showDialogTimer = null;
                                        }
                                    });
                                    builder.setPositiveButton(R.string.try_again,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    Logger.Log("Service: Calling startService() ACTION_INITAPP from connectivityChanged");
                                                    // Retry always asks for an online init, whatever the
                                                    // current network state, and restarts through the
                                                    // shared intent.
                                                    initServiceIntent.setAction("de.rennemex.actions.ACTION_INITAPP");
                                                    initServiceIntent.putExtra(PEInitService.LOAD_DATA_AFTER_CONFIG, "True");

                                                    startService(initServiceIntent);
                                                    dialog.cancel();
                                                    showDialogTimer.cancel();
                                                    showDialogTimer = null;
                                                }
                                            });
                                    builder.setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                    // Cancel ends the splash without opening the
                                                    // dashboard.
                                                    SplashScreenActivity.this.finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    if (alert != null)
                                        alert.show();
                                }

                            }.start();
                        }
                    }
                });
			} else {
				dashboardIntent.putExtra("StartTime", timeOfStart);
				startActivity(dashboardIntent);
			}
		}

	}

	@Subscribe
	public void configLoadedFromAzure(ConfigLoadedCompleteAzureEvent evt)
	{
		Intent dataServiceIntent = new Intent(this, PEDataService.class);
		dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_ALL_DATA");

		startService(dataServiceIntent);
		// After asking PEDataService for all data, this calls configLoadCompleteListener directly
		// with a new event, so the kiosk, timestamp and dashboard steps run without waiting for a
		// bus event.
		configLoadCompleteListener(new ConfigLoadedCompleteEvent(false, true));
		
	}

    @Subscribe
    public void azureFailed(ConfigLoadAzureFailedEvent evt) {
        // A fresh intent is used, so the shared initServiceIntent, and the stopService in
        // connectivityChanged, do not touch this start.
        Intent initAppIntent = new Intent(this, PEInitService.class);
        // Fallback after the Azure load fails; it loads the data after the config, as ACTION_INITAPP
        // does.
        initAppIntent.setAction("de.rennemex.actions.INITAPPFROMMOBILEPORTAL");
        initAppIntent.putExtra(PEInitService.LOAD_DATA_AFTER_CONFIG, "True");
        startService(initAppIntent);
    }

}
