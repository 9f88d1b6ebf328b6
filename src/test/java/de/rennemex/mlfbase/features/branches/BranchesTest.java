/*
 * Robolectric tests of the branch list, map tab and detail screen. Every screen is opened through
 * `open`, which records its controller so that `closeScreens` can tear it down after the test.
 * Each test runs on the data that `startApp` loads in `loadData`. The device location is set
 * through the shadow `LocationManager` before a screen reads it. Row texts are read by building
 * fresh adapter views. The map is fetched with `getMapAsync` and then idled. Teardown and test
 * pick up the main looper's work only through `idle`, `waitFor` or `idleFor`.
 */
package de.rennemex.mlfbase.features.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.branches.fragment.BranchesListFragment;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.shadows.RealTabHost;
import de.rennemex.mlfbase.utility.PermissionUtils;
import de.rennotia.android.sdk.HonestlyFormActivity;

/**
 * The branches screens against the backend stand-in's Branches and Branch modules, with the device
 * location given on Android's LocationManager.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class BranchesTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Every controller built by `open` is kept here so that `closeScreens` can destroy it after
    // the test.
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void loadData() {
        startApp(true);
    }

    /** Pauses the screens opened, which takes them off the bus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Each screen goes through pause, stop and destroy in order, which takes it down after
            // each test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listShowsBranchesSortedSearchableAndOpensTheDetail() throws Exception {
        BranchesActivity activity = openList();
        ListView list = activity.findViewById(R.id.list);
        // Rows come out sorted by name, and the first sub text shows postcode and city.
        assertEquals(List.of("Altstadt", "Neustadt", "Pieschen"), rowTexts(list, R.id.mainText));
        assertEquals("01067 Dresden", rowText(list.getAdapter(), 0, R.id.subText));
        // The section indexer maps 'P' to position 2, the first row starting with that letter
        // ("Pieschen").
        assertEquals(2, ((SectionIndexer) list.getAdapter()).getPositionForSection('P'));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sideBar).getVisibility());

        ((SearchView) activity.findViewById(R.id.searchbar)).setQuery("neus", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Neustadt"), rowTexts(list, R.id.mainText));

        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BranchesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("br-2", detail.getStringExtra("ARTICLEGUID"));
        assertEquals("Branches", detail.getStringExtra("CALLER_FEATURENAME"));

        // pull to refresh reloads the module, and the list is built again from the cache
        BranchesListFragment fragment = (BranchesListFragment) activity.getSupportFragmentManager().findFragmentByTag("tab1");
        fragment.onRefresh();
        // Only 300 ms of main-looper time is run, so the service start must be posted within that
        // delay to be seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Peeking leaves the intent queued, so `runStartedServices` can still run it.
        Intent reload = shadowOf(app).peekNextStartedService();
        assertEquals(PEDataService.class.getName(), reload.getComponent().getClassName());
        assertEquals("Branches", reload.getStringExtra("MODULENAME"));
        assertTrue(reload.getBooleanExtra("MODULE_ALWAYS_UPDATE", false));
        runStartedServices();
        // After the reload all three branches show again, so the earlier "neus" filter is not
        // kept.
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void mapTabShowsBranchesByDistanceFramesTheNearestAndOpensItsDetail() {
        // The location is set before the screen opens, so the map tab has it from the start.
        setDeviceLocation(51.0650, 13.7460);
        BranchesActivity activity = openList();
        GoogleMap map = showMapTab(activity);

        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Markers are ordered by distance from (51.0650, 13.7460). Neustadt lies at 51.0640 on the
        // same meridian, 0.001° of latitude away, about 111 m.
        assertEquals(List.of("Neustadt", "Altstadt", "Pieschen"), titles);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(titles, rowTexts(list, R.id.mainText));
        List<String> distances = rowTexts(list, R.id.subText2);
        assertEquals("111 m", distances.get(0));
        // Farther rows show kilometres with one decimal, with an optional leading space.
        assertTrue(distances.get(1), distances.get(1).matches(" ?\\d+\\.\\d km"));

        // the camera frames the nearest branch and the user, not the farther ones
        LatLng target = map.getCameraPosition().target;
        // 51.0645 is the midpoint of the user's 51.0650 and Neustadt's 51.0640. The camera frames
        // those two points only.
        assertEquals(51.0645, target.latitude, 0.001);
        assertEquals(13.7460, target.longitude, 0.001);

        map.clickMarker(map.getMarkers().get(0));
        assertEquals("br-2", shadowOf(app).getNextStartedActivity().getStringExtra("ARTICLEGUID"));
        // Row 2 is Pieschen, whose guid is "br-3".
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals("br-3", shadowOf(app).getNextStartedActivity().getStringExtra("ARTICLEGUID"));

        // walking south on the same meridian, a tap on the locate button (it has no id) puts each
        // branch on the map once, the new nearest first
        setDeviceLocation(51.0504, 13.7460);
        // The locate button has no id, so it is clicked as menu item 0.
        shadowOf(activity).clickMenuItem(0);
        idle();
        titles.clear();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Equality with the full list shows each branch appears exactly once after relocating,
        // with no markers left over from the first location.
        assertEquals(List.of("Altstadt", "Neustadt", "Pieschen"), titles);
    }

    @Test
    public void withoutADeviceLocationTheMapStillShowsEveryBranch() {
        BranchesActivity activity = openList();
        GoogleMap map = showMapTab(activity);
        assertEquals(3, map.getMarkers().size());
        // With no location, the distance field is an empty string and not a placeholder.
        assertEquals("", rowText(((ListView) activity.findViewById(R.id.list)).getAdapter(), 0, R.id.subText2));
    }

    @Test
    public void offlineWithoutDataTheListSaysSo() {
        // The cache is cleared and the network removed, so the screen has nothing to load or show,
        // and it builds no tab host.
        App.getInstance().getDaoSession().getCacheModelDao().deleteAll();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BranchesActivity activity = openList();
        assertTrue(activity.findViewById(R.id.fragment_no_data_text).isShown());
        assertNull(activity.findViewById(android.R.id.tabhost));
    }

    @Test
    public void aRefusedLocationPermissionToastsAndCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The screen is opened through `open` and not `openList`, which would grant the permission
        // first.
        BranchesActivity activity = open(BranchesActivity.class, listIntent());
        idle();
        PermissionUtils.PermissionRequestFragment request = (PermissionUtils.PermissionRequestFragment) activity.getFragmentManager().findFragmentByTag("PermissionUtils");
        // -1 is PackageManager.PERMISSION_DENIED, so the request fragment reports a refusal. 4711
        // is passed as the request code.
        request.onRequestPermissionsResult(4711, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals(app.getString(R.string.permissions_denied_toast_text), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailShowsTheBranchAndItsMenuStartsEachAction() throws Exception {
        Intent intent = new Intent(app, BranchesDetailActivity.class).putExtra("CALLER_FEATURENAME", "Branches").putExtra("ARTICLEGUID", "br-2");
        BranchesDetailActivity activity = open(BranchesDetailActivity.class, intent);
        idle();
        assertEquals("Neustadt", text(activity, R.id.textName));
        assertEquals("Hauptstraße 5, 01097 Dresden", text(activity, R.id.textAdresse));
        assertEquals("Öffnungszeiten", text(activity, R.id.txtWorktimeLabel));
        assertEquals("Mo-Sa 7-20 Uhr", text(activity, R.id.textOeffnungszeiten));
        assertEquals("Marktleitung", text(activity, R.id.txtAdministrationLabel));
        assertEquals("Frau Muster", text(activity, R.id.textMarktAdministration));
        assertEquals("Besonderheiten", text(activity, R.id.txtSpecialsLabel));
        assertEquals("Backshop, Paketannahme", text(activity, R.id.textBesonterheiten));

        GoogleMap map = mapOf(activity);
        assertEquals(new LatLng(51.0640, 13.7460), map.getMarkers().get(0).getPosition());
        // The branch photo loads asynchronously, so the test polls for its drawable before
        // switching views.
        waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);
        ViewSwitcher switcher = activity.findViewById(R.id.imageSwitcher);
        activity.findViewById(R.id.showMap1).performClick();
        // "showMap1" flips the switcher to child 1 (the map) and "showPhoto2" back to child 0.
        assertEquals(1, switcher.getDisplayedChild());
        activity.findViewById(R.id.showPhoto2).performClick();
        assertEquals(0, switcher.getDisplayedChild());

        RoboMenu menu = new RoboMenu(activity);
        // Both menu callbacks are called by hand because the items' visibility is checked after
        // prepare.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int id : new int[]{R.id.action_navigation, R.id.action_phone, R.id.action_email, R.id.action_website, R.id.action_feedback}) {
            assertTrue(menu.findItem(id).isVisible());
        }

        activity.onOptionsItemSelected(menu.findItem(R.id.action_navigation));
        Uri geo = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("geo", geo.getScheme());
        // The encoded query is put on a placeholder URI only so `getQueryParameter` decodes "q".
        // Street and city are joined by a comma without a space.
        assertEquals("Hauptstraße 5,01097 Dresden", Uri.parse("x://y?" + geo.getEncodedQuery()).getQueryParameter("q"));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_phone));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 351 0000002", dial.getData().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_email));
        // The mail intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("filiale2002@example.invalid", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Anfrage an Neustadt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hallo Frau Muster,\nich habe eine Frage an die Filiale Neustadt (Hauptstraße 5, 01097 Dresden).",
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_website));
        assertEquals("https://www.example.com/filiale", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_feedback));
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HonestlyFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("store-2", form.getStringExtra("StoreId"));
        // leaving the form with back returns no data, and the detail stays
        shadowOf(activity).receiveResult(form, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Neustadt", text(activity, R.id.textName));
    }

    @Test
    public void theRoutedBranchOpensFromItsOwnModuleByArticleNumber() {
        // as the dashboard opens Feature.Branch: its module name and BranchArticleNumber
        Intent intent = new Intent(app, BranchesDetailActivity.class).putExtra("CALLER_FEATURENAME", "Branch").putExtra("ARTICLENUMBER", "2001");
        BranchesDetailActivity activity = open(BranchesDetailActivity.class, intent);
        // Article number "2001" resolves to Altstadt under the "Branch" feature name, and the
        // screen title takes the branch name.
        assertEquals("Altstadt", text(activity, R.id.textName));
        assertEquals("Altstadt", activity.getTitle().toString());
    }

    private BranchesActivity openList() {
        // The permission is granted first, so the list opens without the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BranchesActivity activity = open(BranchesActivity.class, listIntent());
        idle();
        return activity;
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // `setup` runs the screen through create, start and resume before it is recorded for
        // teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Intent listIntent() {
        return new Intent(app, BranchesActivity.class).putExtra("CALLER_FEATURENAME", "Branches");
    }

    private GoogleMap showMapTab(BranchesActivity activity) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        GoogleMap map = mapOf(activity);
        // A second idle lets the screen fill the map once the map is ready.
        idle();
        return map;
    }

    private static GoogleMap mapOf(android.app.Activity activity) {
        // A one-element array lets the lambda hand the map out. It stays null if the callback has
        // not run by the end of `idle`.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private void setDeviceLocation(double latitude, double longitude) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The location gets the current time before it is sent to the manager.
        location.setTime(System.currentTimeMillis());
        // The simulated location goes to the GPS provider enabled just above.
        shadowOf(manager).simulateLocation(location);
    }

    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(rowText(list.getAdapter(), i, id));
        }
        return texts;
    }

    private static String rowText(ListAdapter adapter, int position, int id) {
        // A null convertView and parent build a fresh row from the adapter each time.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main-looper tasks due now; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
