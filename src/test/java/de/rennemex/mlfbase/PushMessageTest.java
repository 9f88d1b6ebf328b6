package de.rennemex.mlfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.offers.OffersActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;

/**
 * J9: a push, handed to ACKFirebaseMessagingService as Firebase hands it, is stored, shown as a
 * notification that leads to its feature, and opens the feature at once while the screen is on.
 */
public class PushMessageTest extends StandInTest {

    /**
     * Arguments come in pairs, key then value; an odd count fails at the missing value.
     */
    private static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("1000@gcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // The service is built without its create step, and onMessageReceived is called directly,
        // as Firebase calls it.
        Robolectric.buildService(ACKFirebaseMessagingService.class).get().onMessageReceived(message.build());
        // Running the main looper lets posted work, such as starting the feature's activity,
        // happen before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0; this is null when none was posted, which the
        // empty-push test relies on.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aFeaturePushIsStoredNotifiedAndOpened() {
        startApp(false);
        push("feature", "Offers", "topTitle", "Angebote", "topMessage", "Neue Angebote", "inAppMessage", "Heute 20 % auf Obst");

        // The table was empty before this push, so the first row is the push just received.
        PushModel stored = App.getInstance().getDaoSession().getPushModelDao().loadAll().get(0);
        assertEquals("Offers", stored.getFeatureName());
        assertEquals("Heute 20 % auf Obst", stored.getMessage());
        assertFalse(stored.getDialogOpened());

        Notification notification = notification();
        assertEquals("Angebote", shadowOf(notification).getContentTitle().toString());
        assertEquals("Neue Angebote", shadowOf(notification).getContentText().toString());
        // Tapping the notification goes through the splash screen, which is told to show the
        // dialog for the named feature.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("SHOW_DIALOG", false));
        assertEquals("Offers", tap.getStringExtra("CALLER_FEATURENAME"));

        // Besides the notification, the Offers screen itself is started right away.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aProtectedFeatureIsAskedForOnTheDashboard() {
        startApp(false);
        // Email sits behind a PIN (see AccessControlHelperTest), so rather than opening it, the
        // dashboard is started with SHOW_DIALOG and the feature name so it can ask.
        push("feature", "Email", "topTitle", "Kontakt", "topMessage", "Schreiben Sie uns");

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("SHOW_DIALOG", false));
        assertEquals("Email", opened.getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void storedPushesAreCleanedUpAndAFeedbackPushIsStoredOpened() {
        startApp(false);
        PushModelDao pushes = App.getInstance().getDaoSession().getPushModelDao();
        // Four older rows: one without a feature name, a Flyer row with both flags set, an
        // unopened Recipes row, and a Honestly row.
        pushes.insert(new PushModel(null, null, null, "ohne Modul", "x", null, false, false, false, 1L));
        pushes.insert(new PushModel(null, "Flyer", null, "gesehen", "x", null, true, true, false, 2L));
        pushes.insert(new PushModel(null, "Recipes", null, "offen", "x", null, false, false, false, 3L));
        pushes.insert(new PushModel(null, "Honestly", null, "alt", "x", null, true, false, false, 4L));

        push("hy_type", "msg", "hy_title", "Neue Antwort", "hy_message", "Ihre Filiale hat geantwortet");

        // After the feedback push only two rows remain, sorted by receive time: Recipes, now
        // marked opened, and a Honestly row carrying the new message, also marked opened.
        List<PushModel> left = pushes.queryBuilder().orderAsc(PushModelDao.Properties.DateTimeReceived).list();
        assertEquals(2, left.size());
        assertEquals("Recipes", left.get(0).getFeatureName());
        assertTrue(left.get(0).getDialogOpened());
        assertEquals("Honestly", left.get(1).getFeatureName());
        assertEquals("Ihre Filiale hat geantwortet", left.get(1).getMessage());
        assertTrue(left.get(1).getDialogOpened());
        assertEquals("Neue Antwort", shadowOf(notification()).getContentTitle().toString());
    }

    @Test
    public void aPushWithoutDataIsOnlyLogged() {
        startApp(false);
        // No pairs at all: the message carries no data.
        push();
        assertNull(notification());
        assertTrue(App.getInstance().getDaoSession().getPushModelDao().loadAll().isEmpty());
    }
}
