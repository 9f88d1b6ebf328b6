/*
 * Checks where an app start ends up: the dashboard when the config loads or a cached one exists,
 * the splash screen with a retry dialog when offline with nothing cached, and a full-screen kiosk
 * dashboard when the kiosk preference is set. Going offline clears the active network info. The
 * retry delay is stepped with the main looper's clock, and runStarted is expected to return the
 * screen reached once the started services have run. After each test, BannerFragment's static
 * instance is cleared.
 */
package de.rennemex.mlfbase.features.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.PEInitService;

public class SplashScreenActivityTest extends StandInTest {

    @Test
    public void launcherLoadsConfigAndOpensDashboard() {
        Activity screen = launch();
        assertTrue(screen instanceof DashboardActivity);
        assertEquals("Start", screen.getActionBar().getTitle());
        // A successful load leaves the config in FilePersister under "CACHE_CONFIG".
        assertNotNull(FilePersister.getInstance().readString("CACHE_CONFIG"));
    }

    @Test
    public void offlineWithCachedConfigOpensDashboard() {
        startApp(false);
        goOffline();
        Activity screen = launch();
        assertTrue(screen instanceof DashboardActivity);
        assertEquals("Start", screen.getActionBar().getTitle());
    }

    @Test
    public void offlineWithoutCacheOffersRetryAfterFiveSeconds() {
        goOffline();
        // The start URL points at a local port, so the request fails as well as the network being
        // off.
        App.preferences.edit().putString(App.AppStartUrlKey, "http://127.0.0.1:1/AppStart.ashx").commit();
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreenActivity);
        // After 4900 ms there is no dialog yet; 100 ms more, at 5000 ms, it appears, so the retry
        // dialog waits exactly five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.wifi_not_reachable), shadowOf(dialog).getMessage());
        assertEquals(splash.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(splash.getString(R.string.try_again), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Try again restarts initialisation through PEInitService with ACTION_INITAPP.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PEInitService.ACTION_INITAPP,
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());

        // still unreachable: Azure and then the portal fail, every service stops itself, and the
        // dialog comes again
        assertSame(splash, runStarted());
        // A second failed round brings a new dialog object after another five seconds, and it is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // With the start URL pointing at the backend, the next retry succeeds and reaches the
        // dashboard.
        App.preferences.edit().putString(App.AppStartUrlKey, backend.url() + "/AppStart.ashx").commit();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runStarted() instanceof DashboardActivity);
    }

    @Test
    public void kioskSettingOpensKioskDashboardFullscreen() {
        App.preferences.edit().putBoolean(App.KioskEnabledKey, true).commit();
        Activity screen = launch();
        assertEquals("Kiosk", screen.getActionBar().getTitle());
        GridView tiles = (GridView) screen.findViewById(R.id.fragment_dashboard_page_page);
        // The kiosk dashboard shows exactly one tile.
        assertEquals(1, tiles.getAdapter().getCount());
        assertEquals("Fragen Sie unsere Experten", ((TextView) screen.findViewById(R.id.banner_flipper_text1)).getText().toString());
        // The first recorded activity is the splash screen, whose window must carry the
        // full-screen flag.
        Activity splash = activities.get(0).get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /**
     * The banner keeps the kiosk dashboard's name for the life of the process; the next test
     * starts as a new process would.
     */
    @After
    public void forgetBanner() throws Exception {
        // The static "instance" field is private, so it is reset by reflection to null.
        Field instance = BannerFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network info makes the connectivity manager report no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
