/*
 * Runs the indoor navigation screens against the library's Worker service, bound in-process: the
 * before method creates it, hands its binder to Robolectric for every bindService to Worker,
 * enables GPS and starts the app. Each activity a test opens goes through start(), which records
 * its controller so that stopIndoors can end all of them before it destroys the service; two tests
 * call stopIndoors themselves to watch that teardown. Map tests reach the surface through openMap,
 * mapOf and surfaceOf and turn building coordinates into canvas pixels for taps and drawing
 * checks; pushLocation(2.5, 3.0) lands at 2500, 3000, a thousand units per metre.
 */
package de.rennemex.mlfbase.features.indoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.common.util.concurrent.Uninterruptibles;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.locator.LocatorStandIn;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil;
import com.norlavik.surface.library.SurfaceState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowViewGroup;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.indoors.fragment.IndoorsOverviewMapFragment;
import de.rennemex.mlfbase.features.indoors.models.IndoorsActivityStoreModel;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

/**
 * The indoor navigation jobs, from their activities, with the backend stand-in serving the
 * IndoorNavigation feature (Café in zone Z-101 and Bücher in Z-102 on level 0, Ausstellung in
 * Z-201 on level 1) and the locator stand-in serving building 1000.
 */
@Config(shadows = {IndoorsJobsTest.AndroidTabHost.class, IndoorsJobsTest.AndroidTabSpec.class})
public class IndoorsJobsTest extends StandInTest {

    /**
     * Android's own TabHost: Robolectric's shadow tells the listener of every setCurrentTab, also
     * of the tab already shown, which Android does not (IndoorsActivity's tab listener relies on it).
     */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    // Used together with AndroidTabHost in the class's @Config, so TabSpec also runs the
    // framework's own code in place of Robolectric's shadow.
    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }

    // Set to null once stopIndoors has destroyed it, so a second teardown in the same test skips
    // it.
    private ServiceController<Worker> worker;
    // The one binder from onBind; the app's bindService and the download test's Messenger both
    // talk to the service through it.
    private IBinder binder;
    // Controllers in the order they were started; the list is cleared after teardown, so calling
    // stopIndoors twice ends each screen only once.
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void startIndoors() {
        Application app = RuntimeEnvironment.getApplication();
        worker = Robolectric.buildService(Worker.class).create();
        // onBind is called once by hand, and Robolectric returns that binder to every bindService
        // call for Worker.
        binder = worker.get().onBind(new Intent(app, Worker.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class), binder);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startApp(true);
        // a new process: no tab chosen before
        IndoorsActivityStoreModel.currentTab = -1;
    }

    @After
    public void stopIndoors() {
        // Each screen is taken through pause, stop and destroy before the service itself is
        // destroyed below.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        if (worker != null) {
            worker.destroy();
            worker = null;
        }
    }

    @Test
    public void listTabListsThePointsOfInterestByLetterAndOpensDetailOrNavigation() throws Exception {
        IndoorsActivity activity = start(IndoorsActivity.class, null).get();
        // The first start asks for coarse location only; granting it and passing result 0
        // (PERMISSION_GRANTED) to onRequestPermissionsResult plays the user's answer.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(IndoorsActivity.REQUEST_CODE_PERMISSIONS,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.fragment_groupedtable_indoors_listview);
        ListAdapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        // Builds one string of all rows, with "Letter: " before each row whose section header is
        // visible, so order, grouping and headers are checked in one assert.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.section).getVisibility() == View.VISIBLE) {
                shown.append(((TextView) row.findViewById(R.id.sectionTextView)).getText()).append(": ");
            }
            shown.append(((TextView) row.findViewById(R.id.mainText)).getText()).append("; ");
        }
        assertEquals("A: Ausstellung; B: Bücher; C: Café; ", shown.toString());
        // C is the third row, at index 2, after Ausstellung and Bücher.
        assertEquals("the sidebar's letter C", 2, ((SectionIndexer) adapter).getPositionForSection('C'));

        // Row 2, the Café (n-1), opens details, while row 1, the Bücher (n-2), opens navigation
        // straight away.
        adapter.getView(2, null, list).performClick();
        assertOpened(IndoorDetailsActivity.class, "n-1");
        adapter.getView(1, null, list).performClick();
        assertOpened(IndoorNavigationActivity.class, "n-2");
    }

    @Test
    public void offlineWithoutDataShowsTheNoDataView() {
        // With the cache emptied and no active network there is no data, and the wrapper must show
        // a NoDataSupportFragment.
        App.getInstance().getDaoSession().getCacheModelDao().deleteAll();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        IndoorsActivity activity = start(IndoorsActivity.class, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataSupportFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrapper).getVisibility());
    }

    @Test
    public void mapTabShowsTheFloorTilesSwitchesFloorsAndOpensTheTappedZonesArticle() throws Exception {
        ActivityController<IndoorsActivity> screen = openMap();
        IndoorsOverviewMapFragment map = mapOf(screen);
        IndoorsSurfaceFragment surface = surfaceOf(map);
        // On level 0 only top_nav, the way to the floor above, is shown; level 1 shows only
        // bottom_nav.
        View up = map.getView().findViewById(R.id.top_nav);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(View.GONE, map.getView().findViewById(R.id.bottom_nav).getVisibility());
        assertDrawn(surface, "tiles/0/default-map/256/0_1.png");
        // the building's 20 m width is the tiles' width
        SurfaceState state = surface.getSurfaceState();
        // Converting the far edge x = 20000 gives the map's x offset plus the summed tile width
        // times the zoom factor, within half a pixel.
        assertEquals(state.getMapX() + state.currentTiles.getSumPixWidth() * state.mapZoomFactor,
                IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, 20000, 0).x, 0.5);

        // Building point 3500, 2500 on level 0 falls in the Café's zone, whose article n-1 opens
        // its details.
        assertOpened(tap(surface, 3500, 2500), IndoorDetailsActivity.class, "n-1");

        up.performClick();
        assertEquals(1, surface.getCurrentFloor().getLevel());
        // to the list and back: the map keeps its one surface on the chosen floor
        TabWidget tabs = (TabWidget) screen.get().findViewById(android.R.id.tabs);
        // Going to tab 0 and back must neither add a second surface fragment nor reset the floor
        // to 0.
        tabs.getChildTabViewAt(0).performClick();
        tabs.getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getChildFragmentManager().getFragments().size());
        assertEquals(1, surface.getCurrentFloor().getLevel());
        // The floor buttons update later than the tab switch, so the test waits before it checks
        // them.
        waitFor(() -> map.getView().findViewById(R.id.bottom_nav).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.getView().findViewById(R.id.top_nav).getVisibility());
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.bottom_nav).getVisibility());
        assertDrawn(surface, "tiles/1/default-map/256/0_0.png");
        // 5500, 5000 on level 1 is the middle of the Ausstellung's zone Z-201, article n-3.
        assertOpened(tap(surface, 5500, 5000), IndoorDetailsActivity.class, "n-3");
    }

    /** A tap opens the article of the zone of the shown floor under it, details or navigation. */
    @Test
    public void tapHitsOnlyZonesOfTheShownFloorThatHaveAnArticle() throws Exception {
        IndoorsSurfaceFragment surface = surfaceOf(mapOf(openMap()));
        Intent intent = tap(surface, 15000, 3000);
        assertOpened(intent, IndoorNavigationActivity.class, "n-2");
        // The navigation intent carries the tapped building point, with the floor level, as
        // COORDINATE.
        assertEquals(new Coordinate(15000, 3000, 0), intent.getSerializableExtra("COORDINATE"));
        // outside every zone
        assertNull(tap(surface, 8000, 8000));

        surface.setFloor(1);
        // inside the Café's zone of level 0, outside the Ausstellung's of level 1
        assertNull(tap(surface, 1500, 1500));
        // the Lounge zone (Z-202) has no article
        assertNull(tap(surface, 15000, 7000));
    }

    /** A quick drag along one axis pans the map and opens no article, also when it starts on a zone. */
    @Test
    public void sidewaysDragOverAZoneOpensNoArticle() throws Exception {
        IndoorsSurfaceFragment surface = surfaceOf(mapOf(openMap()));
        // a phone is up far longer than the 300 ms a tap may last
        SystemClock.sleep(1000);
        // from inside the Café's zone, 30 px to the right
        assertNull(swipe(surface, 2000, 2500, 30));
    }

    @Test
    public void ownPositionShowsAsDotWithItsAccuracyOnItsFloor() throws Exception {
        ActivityController<IndoorsActivity> screen = openMap();
        final IndoorsSurfaceFragment surface = surfaceOf(mapOf(screen));
        final SurfaceState state = surface.getSurfaceState();
        // The location is pushed again on each poll until the surface state holds 2500, 3000.
        waitFor(() -> {
            LocatorStandIn.pushLocation(2.5, 3.0, 1, 0.8, new String[]{"Z-201"});
            return state.userPositionX == 2500 && state.userPositionY == 3000;
        });
        assertEquals("the map follows to the position's floor", 1, surface.getCurrentFloor().getLevel());
        assertEquals(View.VISIBLE, mapOf(screen).getView().findViewById(R.id.bottom_nav).getVisibility());
        ShadowCanvas canvas = draw(surface);
        // The dot's centre is the pushed point in canvas pixels, and its radius is the 0.8 m
        // accuracy, that is 800 building units, converted to pixels.
        IndoorsSurfaceOverlayUtil.CanvasCoordinate dot = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, 2500, 3000);
        assertEquals(dot.x, canvas.getDrawnCircle(0).centerX, 0.5);
        assertEquals(dot.y, canvas.getDrawnCircle(0).centerY, 0.5);
        assertEquals(IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative(state, 800), canvas.getDrawnCircle(0).radius, 0.5);

        waitFor(() -> {
            // An orientation of PI/2 radians must show up as 90 degrees in the surface state.
            LocatorStandIn.pushOrientation((float) (Math.PI / 2));
            return state.userOrientationDegrees == 90f;
        });
        assertEquals(90f, state.userOrientationDegrees, 0.01);
    }

    /** Routes join the floors by their level; a level the building lacks gives an error. */
    @Test
    public void routesJoinFloorsByLevelAndMissNoLevel() throws Exception {
        Indoors indoors = surfaceOf(mapOf(openMap())).getIndoors();
        // The route is just its two end points, from level 0 to level 1.
        assertEquals(Arrays.asList(new Coordinate(1000, 2000, 0), new Coordinate(5500, 5000, 1)),
                route(indoors, new Coordinate(1000, 2000, 0), new Coordinate(5500, 5000, 1)));
        // Level 2 does not exist, so onError fires, and its message names both levels that were
        // asked for.
        assertEquals("Routing: could not find floor level 0 or 2",
                route(indoors, new Coordinate(1000, 2000, 0), new Coordinate(5500, 5000, 2)));
    }

    /** The service stopped when its screens are gone ends its threads. */
    @Test
    public void stoppedServiceEndsItsThreads() throws Exception {
        openMap();
        stopIndoors();
        // The service's handler thread must end once teardown has destroyed the service.
        waitFor(() -> !running("Worker-HandlerThread"));
        assertFalse(running("Worker-HandlerThread"));
    }

    /** The service stopped while it downloads a building lets the download end before it frees the cache. */
    @Test
    public void serviceStoppedDuringADownloadStillAnswersIt() throws Exception {
        // downloading opens when the first progress message reaches the client; release lets the
        // client return from that message. stopIndoors runs in between, so the service is torn
        // down mid-download.
        final CountDownLatch downloading = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final List<Bundle> replies = new CopyOnWriteArrayList<Bundle>();
        // a client that takes its time over the first progress message
        Messenger client = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message message) {
                replies.add(message.getData());
                if (message.getData().containsKey("progress")) {
                    downloading.countDown();
                    // Holds the service's reply call for up to 20 seconds; Uninterruptibles
                    // ignores interrupts, so a teardown that interrupts this thread cannot cut the
                    // wait short.
                    Uninterruptibles.awaitUninterruptibly(release, 20, TimeUnit.SECONDS);
                }
            }
        });
        Messenger service = new Messenger(binder);
        Bundle register = new Bundle();
        register.putString("licenseKey", "key");
        // The client first registers with a licence key and then asks for building 1000, the one
        // the locator serves.
        service.send(message(WorkerMessage.SERVICE_REGISTER_CLIENT, register, client));
        com.norlavik.model.Building building = new com.norlavik.model.Building();
        building.setId(1000);
        Bundle get = new Bundle();
        // The model building is wrapped in the library's Building so that it can go into the
        // bundle as a Parcelable.
        get.putParcelable("building", new com.norlavik.library.model.Building(building));
        service.send(message(WorkerMessage.SERVICE_GET_BUILDING, get, client));
        assertTrue(downloading.await(20, TimeUnit.SECONDS));

        stopIndoors();
        // time for the teardown to reach the cache manager
        Thread.sleep(500);
        release.countDown();
        // The last reply must still be the building, which shows the download completed after the
        // teardown began.
        waitFor(() -> replies.get(replies.size() - 1).containsKey("building"));
        assertTrue(replies.get(replies.size() - 1).containsKey("building"));
    }

    private static Message message(WorkerMessage what, Bundle data, Messenger client) {
        // The client goes both into the bundle as mainListener and into replyTo; the message code
        // is the WorkerMessage's ordinal.
        data.putParcelable("mainListener", client);
        Message message = Message.obtain(null, what.ordinal());
        message.setData(data);
        message.replyTo = client;
        return message;
    }

    @Test
    public void navigationRoutesFromThePositionToTheArticlesZoneAndFollowsTheMoves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent extras = new Intent().putExtra("ARTICLEGUID", "n-3");
        IndoorNavigationActivity activity = start(IndoorNavigationActivity.class, extras).get();
        assertEquals("Ausstellung", activity.getTitle().toString());
        final IndoorsSurfaceFragment surface = (IndoorsSurfaceFragment) activity.getSupportFragmentManager().findFragmentByTag("indoors");
        // Pushes the position on level 1 until a route exists; the route then runs from that point
        // to the middle of Z-201 at 5500, 5000.
        waitFor(() -> {
            LocatorStandIn.pushLocation(2.5, 3.0, 1, 0.8, null);
            return surface.getSurfaceState().getRoutingPath() != null;
        });
        // to the middle of zone Z-201 on level 1
        assertEquals(Arrays.asList(new Coordinate(2500, 3000, 1), new Coordinate(5500, 5000, 1)), surface.getSurfaceState().getRoutingPath());
        // the route from the dot to the zone, and the target marker in TargetMarkerColor
        SurfaceState state = surface.getSurfaceState();
        IndoorsSurfaceOverlayUtil.CanvasCoordinate from = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, 2500, 3000);
        IndoorsSurfaceOverlayUtil.CanvasCoordinate to = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, 5500, 5000);
        assertDrawn(surface, "with LightingColorFilter");
        ShadowCanvas canvas = draw(surface);
        // Exactly one line is drawn, the straight route, and both its ends are checked in pixels
        // against the converted building points.
        assertEquals(1, canvas.getLinePaintHistoryCount());
        assertEquals(from.x, canvas.getDrawnLine(0).startX, 0.5);
        assertEquals(from.y, canvas.getDrawnLine(0).startY, 0.5);
        assertEquals(to.x, canvas.getDrawnLine(0).stopX, 0.5);
        assertEquals(to.y, canvas.getDrawnLine(0).stopY, 0.5);

        // Moving to 12.0, 8.0 reroutes; the wait ends once the route's first point has x 12000.
        waitFor(() -> {
            LocatorStandIn.pushLocation(12.0, 8.0, 1, 0.8, null);
            return surface.getSurfaceState().getRoutingPath().get(0).x == 12000;
        });
        assertEquals(Arrays.asList(new Coordinate(12000, 8000, 1), new Coordinate(5500, 5000, 1)), surface.getSurfaceState().getRoutingPath());
    }

    @Test
    public void detailsShowTheArticleAndItsMenuStartsTheNavigation() throws Exception {
        final IndoorDetailsActivity activity = start(IndoorDetailsActivity.class, new Intent().putExtra("ARTICLEGUID", "n-1")).get();
        assertEquals("Café", ((TextView) activity.findViewById(R.id.textMaintitle)).getText().toString());
        assertEquals("Kaffee und Kuchen.", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        waitFor(() -> "Café".equals(((TextView) activity.findViewById(R.id.textImageTitle)).getText().toString()));
        assertEquals("Café", ((TextView) activity.findViewById(R.id.textImageTitle)).getText().toString());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable());

        // The menu is built on a RoboMenu by hand to reach its Hinführen item; CALLER_CLASSNAME
        // holds the class's toString(), "class " plus its name.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Hinführen", menu.findItem(R.id.action_indoors_details).getTitle().toString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_indoors_details));
        Intent next = assertOpened(IndoorNavigationActivity.class, "n-1");
        assertEquals(IndoorDetailsActivity.class.toString(), next.getStringExtra("CALLER_CLASSNAME"));
    }

    @Test
    public void detailsOfAnArticleWithoutTextShowNoTextAndWithoutDataClose() throws Exception {
        CacheModel cached = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(CacheModelDao.Properties.FeatureName.eq("IndoorNavigation")).list().get(0);
        // Renaming every "Text" key to "Unused" leaves the articles without text and keeps the
        // rest of the cached JSON.
        cached.setValue(cached.getValue().replace("\"Text\"", "\"Unused\""));
        App.getInstance().getDaoSession().getCacheModelDao().update(cached);
        IndoorDetailsActivity activity = start(IndoorDetailsActivity.class, new Intent().putExtra("ARTICLEGUID", "n-1")).get();
        assertEquals("Café", ((TextView) activity.findViewById(R.id.textMaintitle)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.textView)).getText().toString());

        App.getInstance().getDaoSession().getCacheModelDao().deleteAll();
        // With no cached data at all, the details screen finishes at once.
        assertTrue(start(IndoorDetailsActivity.class, new Intent().putExtra("ARTICLEGUID", "n-1")).get().isFinishing());
    }

    // The extras are merged over an intent that already carries the feature name, so an extra of
    // the same name would replace it.
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("CALLER_FEATURENAME", "IndoorNavigation");
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** The indoor screen with its map tab chosen, once the building has loaded. */
    private ActivityController<IndoorsActivity> openMap() throws Exception {
        // The permission is granted before the start, unlike the list test, which answers the
        // request itself; tab 1 is the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<IndoorsActivity> screen = start(IndoorsActivity.class, null);
        ((TabWidget) screen.get().findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final IndoorsOverviewMapFragment map = mapOf(screen);
        // A visible top_nav is taken as the sign that the building has loaded on level 0.
        waitFor(() -> map.getView().findViewById(R.id.top_nav).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static IndoorsOverviewMapFragment mapOf(ActivityController<IndoorsActivity> screen) {
        // The map tab's fragment is found by its tag tab2, and the surface under it by its tag
        // indoors.
        return (IndoorsOverviewMapFragment) screen.get().getSupportFragmentManager().findFragmentByTag("tab2");
    }

    private static IndoorsSurfaceFragment surfaceOf(IndoorsOverviewMapFragment map) {
        return (IndoorsSurfaceFragment) map.getChildFragmentManager().findFragmentByTag("indoors");
    }

    /** What the surface draws, as Robolectric's canvas records it. */
    private static ShadowCanvas draw(IndoorsSurfaceFragment surface) {
        // A plain Canvas is enough: Robolectric's ShadowCanvas records the description, circles
        // and lines that the checks read.
        Canvas canvas = new Canvas();
        surface.getIndoorsSurface().draw(canvas);
        return shadowOf(canvas);
    }

    /** The surface draws the text soon (tiles come from the service's thread). */
    private static void assertDrawn(final IndoorsSurfaceFragment surface, final String text) throws Exception {
        waitFor(() -> draw(surface).getDescription().contains(text));
        // The drawing description is the failure message, so a miss shows what was actually drawn.
        assertTrue(draw(surface).getDescription(), draw(surface).getDescription().contains(text));
    }

    /**
     * A short tap on the surface at a building coordinate of the shown floor; returns the activity
     * it opens, or null when it opens none.
     */
    private static Intent tap(IndoorsSurfaceFragment surface, int x, int y) throws Exception {
        return swipe(surface, x, y, 0);
    }

    /** As tap, but the finger moves dx pixels sideways before it lifts. */
    private static Intent swipe(IndoorsSurfaceFragment surface, int x, int y, int dx) throws Exception {
        IndoorsSurfaceOverlayUtil.CanvasCoordinate point = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(surface.getSurfaceState(), x, y);
        // Down, move and up all share one timestamp, so the gesture itself lasts 0 ms.
        long now = SystemClock.uptimeMillis();
        View view = surface.getIndoorsSurface();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // The move is sent only for a drag; with dx 0 the gesture is a down and an up at the same
        // point.
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, point.x + dx, point.y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x + dx, point.y, 0));
        // the zones come from the service
        long end = System.currentTimeMillis() + 2000;
        // Idles the main looper every 10 ms for up to two seconds; if nothing has started by then,
        // getNextStartedActivity returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Object route(Indoors indoors, Coordinate from, Coordinate to) throws Exception {
        final List<Object> answer = new CopyOnWriteArrayList<Object>();
        // Whichever callback fires first decides the result: the route list or the error message;
        // the list is a CopyOnWriteArrayList because the callback may run on another thread.
        indoors.getRouteAToB(from, to, new RoutingCallback() {
            @Override
            public void onError(IndoorsException error) {
                answer.add(error.getMessage());
            }

            @Override
            public void setRoute(ArrayList<Coordinate> route) {
                answer.add(route);
            }
        });
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    private static boolean running(String thread) {
        // Looks up the name among all live threads that getAllStackTraces reports.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(thread) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static Intent assertOpened(Class<? extends Activity> type, String articleGuid) {
        return assertOpened(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), type, articleGuid);
    }

    // Fails when nothing was started, then checks the class, the article guid and that the
    // IndoorNavigation feature name was passed on.
    private static Intent assertOpened(Intent next, Class<? extends Activity> type, String articleGuid) {
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(articleGuid, next.getStringExtra("ARTICLEGUID"));
        assertEquals("IndoorNavigation", next.getStringExtra("CALLER_FEATURENAME"));
        return next;
    }
}
