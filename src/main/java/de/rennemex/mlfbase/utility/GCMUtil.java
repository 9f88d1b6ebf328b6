package de.rennemex.mlfbase.utility;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import de.rennemex.mlfbase.App;

/**
 * Hands out the Firebase push token. No token (null) is a normal answer: Firebase is not set up,
 * or it has not issued one yet; a refresh later reaches ACKFirebaseInstanceIDService.
 */
public class GCMUtil {

    private static GCMUtil instance;

    public static synchronized GCMUtil getInstance() {
        if (instance == null) {
            instance = new GCMUtil();
        }
        return instance;
    }

    /**
     * Asks Firebase for the token (it starts fetching one when it has none) and returns it.
     */
    public String startRegistration() {
        return getRegistrationId(App.getInstance());
    }

    public String getRegistrationId(Context context) {
        // FirebaseInstanceId.getInstance() throws while no FirebaseApp is initialised.
        if (FirebaseApp.getApps(context).isEmpty()) {
            Logger.LogWarning("GCMUtil: Firebase is not initialised, no push token");
            return null;
        }
        return FirebaseInstanceId.getInstance().getToken();
    }
}
