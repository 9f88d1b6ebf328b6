/*
 * When Firebase reports a new instance ID token, this service logs the token and then, on the main
 * thread, starts the push registration through GCMUtil. If the device is online, it also launches
 * GooglePushMobilePortalMobileService with the register action. The token itself is only logged
 * here and is not passed to either step.
 */
package de.rennemex.mlfbase;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;

public class ACKFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "ACKFirebaseIIDService";
    /**
     * A single static handler on the main looper, shared by all instances, so the registration
     * work runs on the UI thread whichever thread delivers the callback.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Logger.LogDebug("Refreshed token: " + refreshedToken);

        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {

        // startRegistration runs every time, while the portal service is started only when
        // NetworkStateUtil reports a connection; offline refreshes therefore skip the server call.
        handler.post(() -> {

            GCMUtil.getInstance().startRegistration();

            if (NetworkStateUtil.isOnline(ACKFirebaseInstanceIDService.this)) {
                Intent initServiceIntent = new Intent(ACKFirebaseInstanceIDService.this,
                        GooglePushMobilePortalMobileService.class);

                // The priority extra and the action string are the only inputs handed to the
                // service; nothing from the token goes into this intent.
                initServiceIntent.putExtra("priority", 1);
                initServiceIntent.setAction(
                        "de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL");

                startService(initServiceIntent);
            }
        });
    }
}
