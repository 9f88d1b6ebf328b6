/*
 * Checks the three grouped-table screens. The app screen's rows launch an installed app, a store
 * page, a video or a downloaded PDF. The web screen's row opens its URL. The details screen's rows
 * open a detail screen, and a configured article number skips the list altogether. Package-manager
 * entries are registered before the app starts, so the launch and PDF intents resolve to
 * something.
 */
package de.rennemex.mlfbase.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.groupedtable.details.GroupedTableDetailsActivity;
import de.rennemex.mlfbase.features.groupedtable.details.GroupedTableDetailsDetailActivity;
import de.rennemex.mlfbase.features.groupedtable.web.GroupedTableWebActivity;

public class GroupedTableTest extends ContentTest {

    @Test
    public void appLinksStartTheInstalledAppTheStorePageTheVideoAndThePdf() throws Exception {
        // A launcher activity is registered for the settings package and a viewer for
        // application/pdf, so that Robolectric's package manager finds a match when the screen
        // looks for either.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = packages.addActivityIfNotPresent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.settings"), settings);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = packages.addActivityIfNotPresent(new ComponentName("pdf.viewer", "pdf.viewer.View"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        // Storage write permission is granted before the screen opens, so the PDF row is not held
        // up by a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // public folders inside the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        startApp(true);

        GroupedTableAppActivity screen = open(GroupedTableAppActivity.class, "GroupedTable_App");
        ListView list = screen.findViewById(R.id.activity_groupedtabledetails_listview);
        // the article without a target is left out
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Einstellungen", rowText(list, 0, R.id.mainText));

        // Each tap returns the started intent. The first row's intent targets the settings package
        // registered above, and the next two carry the store and video URIs as their data.
        assertEquals("com.android.settings", tap(list, 0).getComponent().getPackageName());
        assertEquals("market://details?id=de.example.bonusapp", tap(list, 1).getDataString());
        assertEquals("https://www.youtube.com/watch?v=example", tap(list, 2).getDataString());

        // The PDF row is clicked directly instead of through tap, because its intent is not
        // started at once. The test waits until an activity has been queued and only then takes
        // it.
        list.getAdapter().getView(3, null, list).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent pdf = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The file is handed over as a content URI with read permission granted on the intent, not
        // as a plain file path.
        assertEquals("content", pdf.getData().getScheme());
        assertTrue(pdf.getData().getPath().endsWith("prospekt.pdf"));
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void webLinkOpensItsUrl() {
        startApp(true);
        GroupedTableWebActivity screen = open(GroupedTableWebActivity.class, "GroupedTable_Web");
        ListView list = screen.findViewById(R.id.activity_groupedtabledetails_listview);
        // The tapped row's intent is a plain ACTION_VIEW with the article's URL as its data.
        Intent link = tap(list, 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/nachhaltig", link.getDataString());
    }

    @Test
    public void detailsListOpensTheTappedArticleWithItsOwnImageAndSponsor() throws Exception {
        startApp(true);
        GroupedTableDetailsActivity screen = open(GroupedTableDetailsActivity.class, "GroupedTable_Details");
        ListView list = screen.findViewById(R.id.activity_groupedtabledetails_listview);
        assertEquals("Richtig lagern", rowText(list, 0, R.id.mainText));

        // the article before it has no image, so the module's image list is one short
        GroupedTableDetailsDetailActivity detail = follow(GroupedTableDetailsDetailActivity.class, tap(list, 2));
        assertEquals("Koje 7", text(detail, R.id.textMaintitle));
        assertEquals("Heute an Koje 7: Käse aus der Region.", text(detail, R.id.textView));
        assertEquals("Mit freundlicher Unterstützung", text(detail, R.id.sponsorText));
        assertTrue(loadedImage("ImageId=details-booth").contains("/image?"));
    }

    @Test
    public void detailsArticleNumberOpensThatDetailAtOnce() {
        // The config override has to be set before startApp, so the config the app receives at
        // start already holds DetailsArticleNumber 7002.
        serveConfigWith("GroupedTable_Details", "DetailsArticleNumber", "7002");
        startApp(true);
        GroupedTableDetailsActivity screen = open(GroupedTableDetailsActivity.class, "GroupedTable_Details");
        // With an article number set, the list screen finishes itself and starts the detail of
        // that article directly, which is expected to be titled Saisonkalender.
        assertTrue(screen.isFinishing());
        Intent detail = nextStarted();
        assertEquals(GroupedTableDetailsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Saisonkalender", text(follow(GroupedTableDetailsDetailActivity.class, detail), R.id.textMaintitle));
        // nothing else is started, and no list is built behind it
        assertEquals(null, nextStarted());
        // A null adapter shows that the list was never filled.
        assertEquals(null, ((ListView) screen.findViewById(R.id.activity_groupedtabledetails_listview)).getAdapter());
    }
}
