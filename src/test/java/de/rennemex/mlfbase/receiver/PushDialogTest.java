/*
 * Inserts pushes into the app's database and opens ImpressumActivity as the resumed screen. It
 * then fires PushUtils.startPushBroadcast and checks which push the screen's dialog shows. Tapping
 * the positive button must set the shown push's dialogOpened flag. A second broadcast, sent after
 * the screen is paused, must show no new dialog.
 */
package de.rennemex.mlfbase.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.imprint.ImpressumActivity;
import de.rennemex.mlfbase.utility.PushUtils;

/**
 * The in-app push dialog: the push broadcast reaches the screen in front, which shows the first
 * push not yet confirmed; confirming marks it opened.
 */
public class PushDialogTest extends StandInTest {

    @Test
    public void theScreenInFrontShowsTheFirstUnopenedPush() {
        startApp(false);
        PushModelDao pushes = App.getInstance().getDaoSession().getPushModelDao();
        // Inserted first yet never shown: the dialog picks the offer, so this row must count as
        // already opened.
        pushes.insert(new PushModel(null, "Flyer", null, "Prospekt", "Der neue Prospekt", null, true, false, false, 1L));
        // "Schließen" is the close text the dialog puts on its positive button.
        PushModel offer = new PushModel(null, "Offers", null, "Angebote", "Heute 20 % auf Obst", "Schließen", false, false, false, 2L);
        pushes.insert(offer);

        // setup() resumes the screen, the state in which it takes the broadcast.
        ActivityController<ImpressumActivity> screen = Robolectric.buildActivity(ImpressumActivity.class,
                new Intent().putExtra("CALLER_FEATURENAME", "LegalNotice")).setup();
        PushUtils.startPushBroadcast(RuntimeEnvironment.getApplication());
        // Idling delivers the broadcast and lets the dialog appear.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Heute 20 % auf Obst", shadowOf(dialog).getMessage().toString());
        assertEquals("Schließen", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reloads the row by id to read the flag as stored.
        assertTrue(pushes.load(offer.getId()).getDialogOpened());

        // a paused screen no longer takes the broadcast
        pushes.insert(new PushModel(null, "Recipes", null, "Rezepte", "Neue Rezepte", null, false, false, false, 3L));
        screen.pause();
        PushUtils.startPushBroadcast(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // The very same dialog object is still the latest, so the unopened recipe push raised
        // none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
