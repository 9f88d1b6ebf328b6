package de.rennemex.mlfbase.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;

public class AccessControlHelperTest extends StandInTest {

    /**
     * The question Offers asks; its text also forms the end of the preference key that records an
     * accepted answer.
     */
    private static final String QUESTION = "Diesen Bereich öffnen?";

    @Test
    public void pinGuardsEmailFeatureWhichOpensMailChooser() {
        Activity screen = launch();
        // The call returns true for a known feature even when all it does is show the dialog.
        assertTrue(new AccessControlHelper().startActivityWithCheckedAccess(screen, "Email"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kontakt", shadowOf(dialog).getTitle());
        // The dialog's view is the PIN field, and the typed text is read from it.
        EditText pin = (EditText) shadowOf(dialog).getView();
        assertEquals("PIN eingeben", pin.getHint());

        pin.setText("0000");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // A wrong PIN brings up a new dialog carrying the error, and nothing is started.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Falsches Passwort", shadowOf(again).getMessage());
        assertNull(nextStarted());

        ((EditText) shadowOf(again).getView()).setText("1234");
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertMailChooser(nextStarted());
        // The accepted PIN is stored under AccessControlAcceptedPassword plus the feature name.
        assertEquals("1234", App.preferences.getString(App.AccessControlAcceptedPassword + "Email", null));

        // Once accepted, the feature opens without asking.
        new AccessControlHelper().startActivityWithCheckedAccess(screen, "Email");
        // assertSame shows no new dialog was built for the second call.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
        assertMailChooser(nextStarted());
    }

    @Test
    public void questionGuardsFeatureUntilAcceptedEvenWhenOpenedFromOutsideAScreen() {
        launch();
        // setConfig turns the question on for Offers in the cached config and reads the config
        // again.
        setConfig("Offers", "AccessControlEnabled", true);
        assertFalse(new AccessControlHelper().startActivityWithCheckedAccess(App.getInstance(), "NoSuchModule"));

        // Opened from a push or beacon (no screen), the dashboard opens to ask.
        new AccessControlHelper().startActivityWithCheckedAccess(App.getInstance(), "Offers");
        Intent ask = nextStarted();
        assertEquals(DashboardActivity.class.getName(), ask.getComponent().getClassName());
        Activity screen = show(ask);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(QUESTION, shadowOf(dialog).getMessage());

        // Answering no starts nothing and stores nothing.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertNull(nextStarted());
        assertFalse(App.preferences.contains(App.WasAccessControlAcceptedKey + QUESTION));

        new AccessControlHelper().startActivityWithCheckedAccess(screen, "Offers");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        click(second, AlertDialog.BUTTON_POSITIVE);
        // Answering yes opens the feature, and the intent names it; the answer is then kept under
        // the question text.
        assertEquals("Offers", nextStarted().getStringExtra("CALLER_FEATURENAME"));
        assertTrue(App.preferences.getBoolean(App.WasAccessControlAcceptedKey + QUESTION, false));

        new AccessControlHelper().startActivityWithCheckedAccess(screen, "Offers");
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Offers", nextStarted().getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void acceptedAnswersAreForgottenAtStartWhenAccessControlOnceIsOff() {
        Activity screen = launch();
        // Stores accepted answers for both kinds of guard, as an earlier run would have left them.
        App.preferences.edit().putString(App.AccessControlAcceptedPassword + "Email", "1234")
                .putBoolean(App.WasAccessControlAcceptedKey + QUESTION, true).commit();
        // With AccessControlOnce off and the settings flag cleared, the next check is expected to
        // drop stored answers, so the saved PIN no longer counts.
        setConfig("App", "AccessControlOnce", false);
        App.AccessControlSettingsUpdated = false;

        new AccessControlHelper().startActivityWithCheckedAccess(screen, "Email");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted());
        assertFalse(App.preferences.contains(App.WasAccessControlAcceptedKey + QUESTION));
    }

    private static void click(AlertDialog dialog, int button) {
        // performClick runs the button's handler, and running the main looper afterwards lets what
        // it posted happen.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Each call takes the next started intent off the queue, so consecutive calls see
        // different starts; the result is null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertMailChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("kontakt@example.invalid", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Anfrage aus der App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hallo,", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }
}
