/*
 * Runs ScanBeaconsService with a screen that is on and checks the messages it raises as one beacon
 * (major 2, minor 1) moves through proximities and the region. startScanning creates the service
 * and reports region entry. range() feeds a sighting at a given RSSI to every range notifier, and
 * leave() reports the exit. assertMessage checks four places for each message: the notification,
 * its tap intent, the last stored push and the feature activity started.
 */
package de.rennemex.mlfbase.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;

/**
 * Beacon messages from the backend stand-in's Beacons module; the beacons a scan would find are
 * handed to the service's monitor and range notifiers, with distances from the RSSI as a scan
 * gives them.
 */
public class ScanBeaconsServiceTest extends StandInTest {

    private static final String UUID = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";
    /**
     * Matches on id1 only, so any major and minor of this UUID falls inside.
     */
    private static final Region REGION = new Region(UUID, Identifier.parse(UUID), null, null);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by startScanning; stopScanning destroys it, so every test must call startScanning.
     */
    private ServiceController<ScanBeaconsService> service;

    @Before
    public void deviceCanScan() {
        startApp(true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // An interactive device means a screen that is on, in which case assertMessage also
        // expects the feature to be opened.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
    }

    @After
    public void stopScanning() {
        service.destroy();
    }

    @Test
    public void eachProximityRaisesItsMessageOnceAndLeavingRaisesTheExitMessage() {
        startScanning();
        // First sighting after entry at about 0.97 m (RSSI equals tx power) raises the entry
        // message; the second at the same distance raises the near message.
        range(-59);
        assertMessage("Willkommen im Markt!", "Flyer");
        range(-59);
        assertMessage("Gleich da: die Angebote der Woche.", "Offers");
        // RSSI -40 is about 0.02 m, close enough to raise the immediate message once; repeating it
        // starts nothing.
        range(-40);
        assertMessage("Direkt vor Ihnen: unsere Angebote!", "Offers");
        range(-40);
        assertNull(shadowOf(app).getNextStartedActivity());

        leave();
        // Only the notification is checked for the exit.
        assertEquals("Danke für Ihren Besuch!", shadowOf(notification()).getContentText().toString());
    }

    @Test
    public void aFartherStateAndAReturnWithinTheDiscoveryPeriodSayNothing() {
        startScanning();
        range(-59);
        range(-40);
        // Clears activities started so far, so the final null check sees only what came after.
        shadowOf(app).clearNextStartedActivities();
        range(-59);
        leave();
        shadowOf(app).clearNextStartedActivities();
        // A return straight after leaving falls inside the discovery period, so neither the
        // immediate nor the near sighting starts anything.
        range(-40);
        range(-59);
        assertNull(shadowOf(app).getNextStartedActivity());
        // entry, immediate and exit only
        assertEquals(3, App.getInstance().getDaoSession().getPushModelDao().loadAll().size());
    }

    @Test
    public void onATestDeviceAReturnRaisesTheEntryAgain() throws Exception {
        // Sets the test-device preference before the service starts.
        App.preferences.edit().putBoolean(App.TestDeviceEnabledKey, true).commit();
        startScanning();
        range(-59);
        leave();
        // A few milliseconds pass between exit and return, after which a test device raises the
        // entry again.
        Thread.sleep(5);
        shadowOf(app).clearNextStartedActivities();
        range(-59);
        assertMessage("Willkommen im Markt!", "Flyer");
    }

    /** As the dashboard starts it. */
    private void startScanning() {
        service = Robolectric.buildService(ScanBeaconsService.class, new Intent(app, ScanBeaconsService.class)).create().startCommand(0, 1);
        // Every monitor notifier then gets the region entry, as the beacon service reports it.
        assertTrue(ScanBeaconsService.isRunning());
        for (MonitorNotifier notifier : BeaconManager.getInstanceForApplication(app).getMonitoringNotifiers()) {
            notifier.didEnterRegion(REGION);
        }
    }

    private void leave() {
        for (MonitorNotifier notifier : BeaconManager.getInstanceForApplication(app).getMonitoringNotifiers()) {
            notifier.didExitRegion(REGION);
        }
        // Idles so that the notifier's work on the main looper has run.
        idle();
    }

    private void range(int rssi) {
        // Tx power -59 turns RSSI -59 into ratio 1, about 0.97 m.
        Beacon beacon = new Beacon.Builder().setId1(UUID.toLowerCase()).setId2("2").setId3("1").setTxPower(-59).setRssi(rssi).build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), REGION);
        }
        idle();
    }

    /** The notification, its tap target, the stored push and, with the screen on, the feature opened. */
    private void assertMessage(String message, String feature) {
        assertEquals(message, shadowOf(notification()).getContentText().toString());
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("SHOW_DIALOG", false));
        assertEquals(feature, tap.getStringExtra("CALLER_FEATURENAME"));
        List<PushModel> pushes = App.getInstance().getDaoSession().getPushModelDao().loadAll();
        // The message is expected on the last row loadAll returns.
        PushModel push = pushes.get(pushes.size() - 1);
        assertEquals(message, push.getMessage());
        assertEquals("Schließen", push.getCloseButtonText());
        assertTrue(push.getIsBeaconNotification());
        // Pops the next started activity, so each call consumes one.
        assertEquals(feature, shadowOf(app).getNextStartedActivity().getStringExtra("CALLER_FEATURENAME"));
    }

    private Notification notification() {
        // Every message is posted under notification id 0, so the latest replaces the one before.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
