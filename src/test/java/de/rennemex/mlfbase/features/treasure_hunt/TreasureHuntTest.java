/*
 * Drives TreasureHuntActivity through Robolectric and feeds hand-built beacons to whatever range
 * notifiers the app's shared BeaconManager holds at that moment. The @Before setup makes the
 * device able to scan and installs the fitted distance curve, so each beacon's distance follows
 * from its RSSI. open() stores its controller in a field, and closeScreen destroys it after each
 * test. Tests that close the screen themselves set the field to null first. Every helper that
 * changes the screen ends by idling the main looper so that posted UI work has run before the
 * assertions.
 */
package de.rennemex.mlfbase.features.treasure_hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.utility.BeaconSharedPref;

/**
 * The treasure hunt against the backend stand-in's TreasureHunt module; the beacons a scan would
 * find are handed to the screen's range notifier, with distances from the RSSI as a scan gives
 * them.
 */
public class TreasureHuntTest extends StandInTest {

    /**
     * Proximity UUID of every beacon built here; beacon() lowercases it for id1.
     */
    private static final String UUID = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); tests that destroy the screen themselves null it so closeScreen does not
     * destroy it a second time.
     */
    private ActivityController<TreasureHuntActivity> controller;

    @Before
    public void deviceCanScan() {
        startApp(true);
        // Location, Bluetooth and the LE feature are the three conditions
        // aMissingServiceShowsItsErrorWithASettingsButton switches off one at a time; here all
        // three pass.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // a scan estimates the distance from the RSSI with the library's fitted curve
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
    }

    @After
    public void closeScreen() {
        // Null when the test already closed its screen or never opened one.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void eachTreasureIsFoundOnceWhenCloseEnoughAndAllFoundShowsTheEnd() throws Exception {
        // offline the images are the config's named defaults
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TreasureHuntActivity activity = open();
        // Polls rather than asserting straight after setup, because the dialog need not be up when
        // setup() returns.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("So geht's", shadowOf(instructions).getTitle().toString());
        assertEquals("Gehen Sie durch den Markt und finden Sie alle Schätze.", shadowOf(instructions).getMessage().toString());
        // Confirming the instructions and idling lets the screen show the hunt: its description,
        // the progress bar and every image still searching.
        instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Finden Sie die Schätze im Markt.", text(activity, R.id.treasure_description));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.treasure_progressBar).getVisibility());
        assertDrawable(activity, R.id.treasure_image1, R.drawable.treasure_searching);

        // treasure 1 wants "near": about 1 m away finds it, with its message and image
        range(beacon("1", -59));
        // RSSI -59 equals the tx power -59, so the ratio is 1 and the curve gives 0.42093 * 1 +
        // 0.54992 ≈ 0.97 m.
        assertEquals("Schatz 1 gefunden!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Finding a treasure stores a non-zero date in BeaconSharedPref under an article number.
        assertTrue(new BeaconSharedPref(app).getArticleDate("8001") > 0);
        assertDrawable(activity, R.id.treasure_image1, R.drawable.treasure_found);
        assertDrawable(activity, R.id.treasure_image2, R.drawable.treasure_searching);

        // a second sighting finds nothing new; treasure 2 wants "immediate", so near is not enough,
        // and a beacon without a distance estimate is not close at all
        int dialogs = ShadowDialog.getShownDialogs().size();
        range(beacon("1", -59));
        range(beacon("2", -59));
        range(beacon("2", 0));
        // An unchanged count shows that none of the three sightings above opened a dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0L, new BeaconSharedPref(app).getArticleDate("8002"));

        // Ratio -40 / -59 ≈ 0.68 is below 1, which the library's curve maps to 0.68^10 ≈ 0.02 m,
        // close enough for treasure 2. Treasure 3 at -80 has ratio ≈ 1.36, or about 4.0 m.
        range(beacon("2", -40));
        range(beacon("3", -80));
        // Treasures 2 and 3 both show a dialog here; the latest one is treasure 3's.
        assertEquals("Schatz 3 gefunden!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Sie haben alle Schätze gefunden!", text(activity, R.id.treasure_description));
        assertEquals(View.GONE, activity.findViewById(R.id.treasure_progressBar).getVisibility());
        // The found date is today's date in day.month.year form.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(activity, R.id.treasure_found_date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.treasure_found_date).getVisibility());
    }

    @Test
    public void aClosedHuntLetsGoOfTheSharedScanner() throws Exception {
        // The instructions are confirmed before closing so that the hunt has started ranging.
        open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        controller.pause().stop().destroy();
        // Cleared so closeScreen skips the already destroyed screen.
        controller = null;

        // the beacon service keeps monitoring; a region entered after the hunt closed reaches
        // nothing of the hunt
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        // Calls every monitor notifier still registered, as if the beacon service reported a new
        // region.
        for (MonitorNotifier notifier : manager.getMonitoringNotifiers()) {
            notifier.didEnterRegion(new Region("Beacons", null, null, null));
        }
        // No range notifier may come back once the hunt's screen is gone.
        assertTrue(manager.getRangingNotifiers().isEmpty());
    }

    @Test
    public void turningTheDeviceKeepsTheTreasureImages() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Recreating the activity stands for a rotation; the images must be rebuilt from the
        // offline defaults.
        controller.recreate();
        idle();
        assertDrawable(controller.get(), R.id.treasure_image1, R.drawable.treasure_searching);
    }

    @Test
    public void aMissingServiceShowsItsErrorWithASettingsButton() throws Exception {
        // Only the first failing check is reported, so each case re-enables the previous condition
        // before disabling the next.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        assertError("Bitte schalten Sie den Standort ein.", Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        assertError("Bitte schalten Sie Bluetooth ein.", Settings.ACTION_BLUETOOTH_SETTINGS);

        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertError("Ihr Gerät unterstützt kein Bluetooth LE.", null);
    }

    /**
     * Opens a fresh screen, expects the error dialog titled "Schatzsuche" with body as message and
     * as the screen's description, then closes the screen itself.
     */
    private void assertError(String body, String settingsAction) throws Exception {
        // Clears earlier dialogs so the latest dialog is this screen's error and not one left from
        // a previous call.
        ShadowAlertDialog.reset();
        TreasureHuntActivity activity = open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Schatzsuche", shadowOf(dialog).getTitle().toString());
        assertEquals(body, shadowOf(dialog).getMessage().toString());
        assertEquals(body, text(activity, R.id.treasure_description));
        // Without a settings action the negative button must be hidden. Otherwise tapping it must
        // start an activity with that Settings action.
        if (settingsAction == null) {
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        } else {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(settingsAction, shadowOf(activity).getNextStartedActivity().getAction());
        }
        controller.pause().stop().destroy();
        controller = null;
    }

    private TreasureHuntActivity open() {
        // The extra names the TreasureHunt module the screen reads its config from.
        Intent intent = new Intent(app, TreasureHuntActivity.class).putExtra("CALLER_FEATURENAME", "TreasureHunt");
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(TreasureHuntActivity.class, intent).setup();
        return controller.get();
    }

    private static Beacon beacon(String minor, int rssi) {
        // Major is "1" and the minor picks the treasure; tx power -59 makes an RSSI of -59 mean
        // ratio 1.
        return new Beacon.Builder().setId1(UUID.toLowerCase()).setId2("1").setId3(minor).setTxPower(-59).setRssi(rssi).build();
    }

    /** Hands the beacon to the range notifiers, as the scanner reports a ranging cycle. */
    private void range(Beacon beacon) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        // Fails fast if the screen has no range notifier, since the loop would otherwise do
        // nothing and later assertions would fail confusingly.
        assertTrue(manager.getRangingNotifiers().size() > 0);
        for (RangeNotifier notifier : manager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("TreasureHunt", null, null, null));
        }
        idle();
    }

    private static void assertDrawable(TreasureHuntActivity activity, int view, int drawable) {
        ImageView image = activity.findViewById(view);
        assertNotNull(image.getDrawable());
        // Compares the resource id the drawable was inflated from, not its pixels.
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String text(TreasureHuntActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as dialogs and view updates posted by
        // notifier callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
