package de.rennemex.mlfbase.features.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        GridView tiles = (GridView) screen.findViewById(R.id.fragment_dashboard_page_page);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.dashboard_item_text)).getText().toString());
            assertNotNull(((ImageView) tiles.getChildAt(i).findViewById(R.id.dashboard_item_image)).getDrawable());
        }
        assertEquals(Arrays.asList("Angebote", "Prospekt", "Rezept des Tages", "Einkaufsliste", "Filialen", "Mehr"), titles);

        // The stand-in serves three banners; the third has expired.
        ViewFlipper banner = (ViewFlipper) screen.findViewById(R.id.fragment_banner_viewflipper);
        assertEquals(2, banner.getChildCount());
        assertEquals("Die Angebote der Woche", text(banner.getChildAt(0), R.id.banner_flipper_text2));
        assertEquals("Rezept des Tages", text(banner.getChildAt(1), R.id.banner_flipper_text1));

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
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(menu));

        shadowOf(menu).performItemClick(8);
        assertOpened("features.imprint.ImpressumActivity", "LegalNotice");
    }

    @Test
    public void slideInMenuHidesDashboardModulesAndLocksWhenDisabled() {
        launch();
        setConfig("SlideInMenu", "HideDashboardFeatures", true);
        setConfig("SlideInMenu", "Enabled", false);
        Activity screen = show(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        ListView menu = (ListView) screen.findViewById(R.id.list_slidermenu);
        assertEquals(Arrays.asList("Kontakt", "Einstellungen", "Impressum"), titles(menu.getAdapter()));
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(menu));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((NavDrawerItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static void assertOpened(String activity, String featureName) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("de.rennemex.mlfbase." + activity, intent.getComponent().getClassName());
        assertEquals(featureName, intent.getStringExtra("CALLER_FEATURENAME"));
    }
}
