/*
 * Checks push-token registration without Google Play services: a Robolectric shadow answers
 * FirebaseInstanceId.getToken() with a static token. giveToken() registers Firebase's component
 * discovery service and initializes a FirebaseApp, in that order, and then sets the token. The
 * test delivers an INSTANCE_ID_EVENT to ACKFirebaseInstanceIDService, runs the services started in
 * response, and waits for the backend's device list to hold the token and app version.
 * clearFirebase removes the FirebaseApp after each test.
 */
package de.rennemex.mlfbase.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import backend.Push;
import de.rennemex.mlfbase.ACKFirebaseInstanceIDService;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandInTest;

/**
 * Token registration: Firebase hands a new token to ACKFirebaseInstanceIDService, which has the
 * push service register it with the backend.
 */
@Config(shadows = PushRegistrationTest.ShadowFirebaseInstanceId.class)
public class PushRegistrationTest extends StandInTest {

    /** Firebase's instance id as it answers on a device where Google Play services gave a token. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceId {
        /**
         * Static, so giveToken can set it before Robolectric creates the shadow instance that
         * reads it.
         */
        static String token;

        @Implementation
        protected String getToken() {
            return token;
        }
    }

    /**
     * Firebase set up as its merged manifest entries and a google-services config would set it
     * up, without automatic token fetching, and holding the token.
     */
    static void giveToken(String token) {
        Application application = RuntimeEnvironment.getApplication();
        // Firebase finds its component registrars in meta-data on ComponentDiscoveryService, so
        // this entry lets FirebaseInstanceId be obtained from the FirebaseApp.
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = application.getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.metaData = new Bundle();
        discovery.metaData.putString("com.google.firebase.components:com.google.firebase.iid.Registrar",
                "com.google.firebase.components.ComponentRegistrar");
        shadowOf(application.getPackageManager()).addOrUpdateService(discovery);
        // initializeApp needs an application id, API key, sender id and project id. Any
        // well-formed values serve, since the token comes from the shadow.
        FirebaseApp.initializeApp(application, new FirebaseOptions.Builder()
                .setApplicationId("1:1000:android:1").setApiKey("key").setGcmSenderId("1000").setProjectId("standin").build())
                .setDataCollectionDefaultEnabled(false);
        ShadowFirebaseInstanceId.token = token;
    }

    @After
    public void clearFirebase() {
        // Removes the default FirebaseApp so that the next test's initializeApp does not fail on
        // an app that already exists.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheBackend() throws Exception {
        startApp(false);
        giveToken("token-1");

        Robolectric.buildService(ACKFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // runStartedServices is called so that the push service the listener starts runs its
        // registration.
        runStartedServices();
        // Registration reaches the backend over HTTP, so the test polls until a device row
        // appears.
        waitFor(() -> !backend.store.list(Push.DEVICES).isEmpty());

        List<JsonObject> devices = backend.store.list(Push.DEVICES);
        assertEquals(1, devices.size());
        assertEquals("token-1", devices.get(0).get("RegistrationID").getAsString());
        assertEquals(App.getInstance().Version, devices.get(0).get("AppVersion").getAsString());
    }
}
