/*
 * Drives the settings screens through Robolectric and checks the switches, the hidden way into the
 * advanced settings, a wrong PIN, kiosk mode and the cache buttons. Rows are never read from
 * preference objects directly: the list, titles, find, click and clickButton helpers all go
 * through the PreferenceFragment's ListView adapter, so a row is reached the way a user reaches
 * it. The list helper idles the main looper first, so the fragment's view exists before the
 * adapter is read. The enterPin helper chains the PIN screen into the advanced SettingsActivity it
 * starts, using the exact intent the PIN screen produced.
 */
package de.rennemex.mlfbase.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Settings (J6), the advanced settings behind the PIN (J7) and the kiosk mode they switch on.
 */
public class SettingsTest extends StandInTest {

    @Test
    public void settingsShowTheirSwitchesAndStoreThem() {
        startApp(false);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The expected string fixes both the order and the count of rows: three, in adapter order.
        assertEquals("[Beacons, Statistik senden, Abmelden]", titles(settings).toString());
        click(settings, "Beacons");
        assertTrue(App.preferences.getBoolean(App.Setting_BeaconsEnabledKey, false));
        // The default of true means this passes only if false was actually written, not merely
        // left unset.
        click(settings, "Statistik senden");
        assertFalse(App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, true));
        // the chat logout row is there, and off while nobody is logged in to the chat
        assertFalse(find(settings, "Abmelden").isEnabled());
    }

    @Test
    public void fiveQuickTapsAndTheRightPinOpenTheAdvancedSettings() throws Exception {
        startApp(true);
        restartApp();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Four taps are one short of what opens the PIN screen, so no activity may have been
        // started yet.
        for (int tap = 1; tap <= 4; tap++) {
            shadowOf(settings).clickMenuItem(R.id.action_advancedsettings);
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        shadowOf(settings).clickMenuItem(R.id.action_advancedsettings);
        Intent pin = shadowOf(settings).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());

        Activity advanced = enterPin(pin);
        // The advanced list has twelve rows, and the last two have no title, so they print as
        // null. Button rows like these are found by their button text instead, through
        // clickButton.
        assertEquals("[Allgemein, Kiosk-Modus, Testgerät, Ausdrucke über PRESTIGEenterprise, Filiale, Druckstation, "
                + "Inhaltssteuerung, Feedback-Filiale, Koje, Azure-Cache, null, null]", titles(advanced).toString());

        clickButton(advanced, "Azure-Cache zurücksetzen");
        // the three requests go out side by side, in no set order
        waitFor(() -> backend.store.count("refreshimagecache") == 1 && backend.store.count("refreshconfigcache") == 1
                && backend.store.count("refresharticlecache") == 1);
        assertEquals(1, backend.store.count("refreshconfigcache"));
        assertEquals(1, backend.store.count("refresharticlecache"));

        // The cache table must hold rows before the clear, otherwise the emptiness check after it
        // would pass without the button doing anything.
        assertFalse(App.getInstance().getDaoSession().getCacheModelDao().loadAll().isEmpty());
        clickButton(advanced, "Lokalen Cache leeren");
        assertTrue(App.getInstance().getDaoSession().getCacheModelDao().loadAll().isEmpty());
        assertEquals("Der lokale Cache wurde geleert.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aWrongPinOpensNothing() {
        startApp(false);
        // PinActivity is built directly with the caller extra, bypassing the five taps.
        Activity pin = Robolectric.buildActivity(PinActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Settings")).setup().get();
        ((EditText) pin.findViewById(R.id.pin_input)).setText("1234");
        pin.findViewById(R.id.pin_ok).performClick();

        // A wrong PIN starts nothing and keeps the PIN screen open, showing the failure text
        // instead.
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertFalse(pin.isFinishing());
        TextView failed = (TextView) pin.findViewById(R.id.pin_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals("Falsche PIN", failed.getText().toString());
    }

    @Test
    public void theKioskSwitchPutsTheKioskSectionInPlaceOfApp() {
        startApp(false);
        // The "advancedsettings" extra opens the advanced list straight away, the same extra
        // enterPin expects the PIN screen to set.
        Activity advanced = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("advancedsettings", true)).setup().get();
        click(advanced, "Kiosk-Modus");

        assertTrue(App.preferences.getBoolean(App.KioskEnabledKey, false));
        // The config reader is fetched with true before the kiosk state is read; after that, the
        // app must report kiosk mode and the main menu must contain the expert dashboard.
        PEConfigReader.getInstance(true);
        assertTrue(App.getInstance().kioskModeActive);
        assertTrue(PEConfigReader.getAppModule().getStringList("MainMenuFeatures").contains("AskTheExpertDashboard"));

        // Settings in kiosk mode are reached through the PIN, which opens the advanced settings
        Intent pin = new Intent().putExtra("CALLER_FEATURENAME", "Settings").putExtra("openRegularSettings", false);
        // The checks live in enterPin: even with openRegularSettings false, the right PIN must
        // finish the PIN screen and open SettingsActivity with advancedsettings true.
        enterPin(pin);
    }

    @Test
    public void aButtonRowThatTheListHandsOnShowsItsOwnButton() {
        startApp(false);
        Activity advanced = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("advancedsettings", true)).setup().get();
        ListAdapter adapter = list(advanced).getAdapter();
        int last = adapter.getCount() - 1;
        // The previous row's view is passed in as the recycled view, so the adapter receives a
        // view built for another row; the button row must still show its own button text.
        View row = adapter.getView(last, adapter.getView(last - 1, null, list(advanced)), list(advanced));
        assertEquals("Lokalen Cache leeren", ((Button) row.findViewById(R.id.button_preference)).getText().toString());
    }

    /** Enters the configured PIN on the PIN screen and returns the settings it opens. */
    private Activity enterPin(Intent intent) {
        Activity pin = Robolectric.buildActivity(PinActivity.class, intent).setup().get();
        ((EditText) pin.findViewById(R.id.pin_input)).setText("4711");
        pin.findViewById(R.id.pin_ok).performClick();
        // Only an accepted PIN finishes the PIN screen; a wrong one leaves it open.
        assertTrue(pin.isFinishing());
        Intent opened = shadowOf(pin).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("advancedsettings", false));
        // The advanced screen is built from the very intent the PIN screen started, so every extra
        // it set reaches SettingsActivity.
        return Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    /**
     * Collects each row's title in adapter order, keeping null for untitled rows so that they
     * appear as "null" in the list's string form.
     */
    private static List<String> titles(Activity settings) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list(settings).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = ((Preference) adapter.getItem(i)).getTitle();
            titles.add(title == null ? null : title.toString());
        }
        return titles;
    }

    private static ListView list(Activity settings) {
        // Idling the main looper runs pending fragment work, so the fragment's view and list exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Returns the first row whose title text matches exactly, skipping rows without a title; a
     * missing row fails the test with the title in the message.
     */
    private static Preference find(Activity settings, String title) {
        ListAdapter adapter = list(settings).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference preference = (Preference) adapter.getItem(i);
            if (preference.getTitle() != null && title.equals(preference.getTitle().toString())) {
                return preference;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps a switch row as the user does, through the list. */
    private static void click(Activity settings, String title) {
        ListView list = list(settings);
        TwoStatePreference preference = (TwoStatePreference) find(settings, title);
        boolean before = preference.isChecked();
        // Rows are matched by identity and the loop does not stop early, so every position holding
        // this preference object is clicked; the position doubles as the item id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The switch must have flipped exactly once from its state before the click.
        assertEquals(!before, preference.isChecked());
    }

    /**
     * Builds a fresh view for each row and clicks the first button with the given text, then idles
     * the main looper so work posted by the click runs before the caller asserts; if no button
     * matches, the test fails.
     */
    private static void clickButton(Activity settings, String text) {
        ListView list = list(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Button button = row.findViewById(R.id.button_preference);
            if (button != null && text.equals(button.getText().toString())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
