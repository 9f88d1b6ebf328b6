/*
 * Checks the dashboard screen against the configuration the app starts with: the grid of feature
 * tiles, the banner flipper, and the slide-in menu with its drawer lock. Tapping a tile, a banner
 * or a menu row must start that feature's activity with its CALLER_FEATURENAME, which assertOpened
 * checks by consuming one started intent per call. The third test changes two SlideInMenu settings
 * with setConfig after launch() and then shows a new DashboardActivity, so the new screen is built
 * with the changed values.
 */
package de.rennemex.mlfbase.features.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.slideInMenu.adapter.NavDrawerItem;

public class DashboardActivityTest extends StandInTest {

    @Test
    public void dashboardShowsTilesAndBannerWhichOpenTheirFeatures() {
        Activity screen = launch();
        // Tiles are read as the grid's laid-out children, so the six titles assume that every tile
        // is laid out on the screen.
        GridView tiles = (GridView) screen.findViewById(R.id.fragment_dashboard_page_page);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.dashboard_item_text)).getText().toString());
            assertNotNull(((ImageView) tiles.getChildAt(i).findViewById(R.id.dashboard_item_image)).getDrawable());
        }
        // Each tile must show a title and a non-null icon drawable, in the configured order.
        assertEquals(Arrays.asList("Angebote", "Prospekt", "Rezept des Tages", "Einkaufsliste", "Filialen", "Mehr"), titles);

        // The stand-in serves three banners; the third has expired.
        ViewFlipper banner = (ViewFlipper) screen.findViewById(R.id.fragment_banner_viewflipper);
        assertEquals(2, banner.getChildCount());
        assertEquals("Die Angebote der Woche", text(banner.getChildAt(0), R.id.banner_flipper_text2));
        assertEquals("Rezept des Tages", text(banner.getChildAt(1), R.id.banner_flipper_text1));

        // The fifth tile, Filialen, opens the branches feature under the feature name Branches;
        // the first banner opens the offers under Offers.
        tiles.getChildAt(4).performClick();
        assertOpened("features.branches.BranchesActivity", "Branches");
        banner.getChildAt(0).performClick();
        assertOpened("features.offers.OffersActivity", "Offers");
    }

    @Test
    public void slideInMenuListsTitledModulesAndOpensTheChosenOne() {
        Activity screen = launch();
        ListView menu = (ListView) screen.findViewById(R.id.list_slidermenu);
        assertEquals(Arrays.asList("Angebote", "Prospekt", "Rezept des Tages", "Einkaufsliste", "Filialen", "Mehr",
                "Kontakt", "Einstellungen", "Impressum"), titles(menu.getAdapter()));
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // With the default configuration the drawer can be opened by the user.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(menu));

        // the menu button on the action bar opens the menu
        View button = screen.getWindow().getDecorView().findViewById(android.R.id.home);
        assertTrue(button.isShown());
        // The home button is tapped, not performClick'ed, and drawFrames lets the slide run until
        // isDrawerOpen sees the drawer fully open.
        tap(button);
        drawFrames(screen);
        assertTrue(drawer.isDrawerOpen(menu));

        // Row 8 is the last of the nine titles, Impressum, and it opens the legal notice under the
        // feature name LegalNotice.
        shadowOf(menu).performItemClick(8);
        assertOpened("features.imprint.ImpressumActivity", "LegalNotice");
    }

    @Test
    public void slideInMenuHidesDashboardModulesAndLocksWhenDisabled() {
        launch();
        // With HideDashboardFeatures set, the six features that have tiles drop out of the menu
        // and three rows remain; Enabled false locks the drawer closed.
        setConfig("SlideInMenu", "HideDashboardFeatures", true);
        setConfig("SlideInMenu", "Enabled", false);
        Activity screen = show(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        ListView menu = (ListView) screen.findViewById(R.id.list_slidermenu);
        assertEquals(Arrays.asList("Kontakt", "Einstellungen", "Impressum"), titles(menu.getAdapter()));
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(menu));
    }

    /**
     * Runs the main looper for a second while the screen draws the window at each frame, as a
     * device's display does; the drawer's slide moves on as it is drawn.
     */
    private static void drawFrames(Activity screen) {
        View window = screen.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size; createBitmap rejects a zero width or
        // height, so the window must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms give 960 ms, about one second at sixty frames per second.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Every adapter item must be a NavDrawerItem; any other item type throws ClassCastException.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((NavDrawerItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static void assertOpened(String activity, String featureName) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The expected class name is the app package plus the relative name that was passed, such
        // as features.offers.OffersActivity.
        assertEquals("de.rennemex.mlfbase." + activity, intent.getComponent().getClassName());
        assertEquals(featureName, intent.getStringExtra("CALLER_FEATURENAME"));
    }
}
