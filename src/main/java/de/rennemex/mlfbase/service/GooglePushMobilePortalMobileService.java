package de.rennemex.mlfbase.service;

import android.content.Intent;
import android.text.TextUtils;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.DevicesGoogle;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * Registers the device's push token with the app's backend: a DevicesGoogle row, with the OS and
 * app version, in the Azure mobile service's table of that name. The outcome is tracked as a
 * remote notification event.
 */
public class GooglePushMobilePortalMobileService extends PriorityIntentService {

    public final static String ACTION_REGISTER_TO_GCM_AND_MOBILEPORTAL = "de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL";

    public GooglePushMobilePortalMobileService() {
        super("GooglePushMobilePortalMobileService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null && ACTION_REGISTER_TO_GCM_AND_MOBILEPORTAL.equals(workIntent.getAction())) {
            register();
        }
    }

    private void register() {
        final String token = GCMUtil.getInstance().startRegistration();
        if (TextUtils.isEmpty(token)) {
            // Nothing to register yet: the token refresh that brings one starts this service again.
            Logger.LogWarning("GooglePushMobilePortalMobileService: no push token to register");
            trackRegistration(MLFGaIntStrings.RemoteNotification_Event_Action_RegistrationFailed, "no token");
            return;
        }

        DevicesGoogle device = new DevicesGoogle();
        device.RegistrationID = token;
        device.OsVersion = App.getInstance().OsVersion;
        device.AppVersion = App.getInstance().Version;

        try {
            MobileServiceClient client = App.AzureCacheMobileServiceClient;
            if (client == null) {
                // App builds its client only from a config cached at its start; on the first start
                // the config has just been loaded.
                ConfigModule appModule = PEConfigReader.getAppModule();
                client = new MobileServiceClient(appModule.getString("AzureServiceUrl"), appModule.getString("AzureServiceKey"), this);
            }
            client.getTable("DevicesGoogle", DevicesGoogle.class).insert(device, (entity, exception, response) -> {
                if (exception == null) {
                    Logger.Log("GooglePushMobilePortalMobileService: device registered");
                    trackRegistration(MLFGaIntStrings.RemoteNotification_Event_Action_RegistrationSucceeded, App.getInstance().APIKey);
                } else {
                    Logger.LogError("GooglePushMobilePortalMobileService: registration failed: " + exception.getMessage());
                    trackRegistration(MLFGaIntStrings.RemoteNotification_Event_Action_RegistrationFailed, exception.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.LogError("GooglePushMobilePortalMobileService: registration failed: " + e.getMessage());
            trackRegistration(MLFGaIntStrings.RemoteNotification_Event_Action_RegistrationFailed, e.getMessage());
        }
    }

    private static void trackRegistration(String action, String label) {
        GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category, action, label);
    }
}
