/*
 * Follows app start and module loading through the event bus: it subscribes to three event types
 * and records them in events. Tests start PEInitService or PEDataService by intent and run them
 * with the base class's runStartedServices. They then check the last ConfigLoadedCompleteEvent,
 * the strings FilePersister keeps under CACHE_APPSTART and CACHE_CONFIG, and the CacheModel and
 * ImageModel rows. assertConfigEvent and refresh clear events first, so each check sees only what
 * the next start or request posts.
 */
package de.rennemex.mlfbase.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.Reply;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteAzureEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;

public class StartDataTest extends StandInTest {
    /**
     * Copy-on-write because events can arrive from service threads while last() iterates on the
     * test thread; iteration sees a snapshot and never throws.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        // BusProvider's bus outlives the test, so registration is undone in stopListening to keep
        // earlier test instances from collecting events.
        BusProvider.getInstance().register(this);
    }

    @After
    public void stopListening() {
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void on(ConfigLoadedCompleteEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(ConfigLoadedCompleteAzureEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(ModuleDataLoadEvent event) {
        events.add(event);
    }

    @Test
    public void onlineStartCachesConfigAndFillsEveryModule() throws Exception {
        startApp(true);
        // First online start: no error, and the config counts as new.
        assertConfigEvent(false, true);
        assertNotNull(FilePersister.getInstance().readString("CACHE_APPSTART"));
        String config = FilePersister.getInstance().readString("CACHE_CONFIG");
        List<CacheModel> rows = dao().loadAll();
        assertFalse(rows.isEmpty());
        for (CacheModel row : rows) {
            assertNotNull(row.getFeatureName(), row.getValue());
        }

        // The next start, as the splash screen starts it: Modified unchanged, the cached config
        // stays, and the data service refreshes what is due (the banner always is).
        long bannerUpdate = row("Dashboard").getUpdateDate();
        // PEInitService runs with LOAD_DATA_AFTER_CONFIG "True", so module data is loaded after
        // the config.
        init(PEInitService.ACTION_INITAPP);
        assertConfigEvent(false, false);
        assertEquals(config, FilePersister.getInstance().readString("CACHE_CONFIG"));
        // A strictly later update date shows the banner row was written again.
        assertTrue(row("Dashboard").getUpdateDate() > bannerUpdate);
    }

    @Test
    public void offlineStartUsesTheCachedConfigOrReportsItsAbsence() throws Exception {
        // Before any start nothing is cached, so a start from cache reports an error; after
        // startApp it succeeds without a new config.
        init(PEInitService.ACTION_INITAPPFROMCACHE);
        assertConfigEvent(true, false);
        startApp(false);
        init(PEInitService.ACTION_INITAPPFROMCACHE);
        assertConfigEvent(false, false);
    }

    @Test
    public void azureCacheServesConfigAndDataAndKeepsThemWhileTheHashIsUnchanged() throws Exception {
        startApp(false);
        // The cached config is edited to enable the Azure cache by default before App reads it
        // again.
        azureByDefault();
        enableAzureCache();
        init(PEInitService.ACTION_INITAPP);
        waitFor(() -> last(ConfigLoadedCompleteAzureEvent.class) != null);
        // The served config replaced the cached one and its hash is kept.
        assertFalse(cachedAzureDefault());
        assertNotNull(App.preferences.getString(App.AzureConfigCacheCurrentHash, null));

        loadAllData();
        for (CacheModel row : dao().loadAll()) {
            // After the Azure load every row has a value and a hash other than "PEDATA".
            assertNotEquals(row.getFeatureName(), "PEDATA", row.getHash());
            assertNotNull(row.getFeatureName(), row.getValue());
        }

        // Unchanged hashes: Azure answers "304" and the cached config and banner data stay.
        azureByDefault();
        events.clear();
        init(PEInitService.ACTION_INITAPP);
        waitFor(() -> last(ConfigLoadedCompleteAzureEvent.class) != null);
        assertTrue(cachedAzureDefault());
        String banner = row("Dashboard").getValue();
        long bannerUpdate = row("Dashboard").getUpdateDate();
        startService(new Intent(app(), PEDataService.class).setAction(PEDataService.ACTION_GET_ALL_DATA));
        // The banner's update date moves on while its value stays the same.
        waitFor(() -> row("Dashboard").getUpdateDate() > bannerUpdate);
        assertTrue(row("Dashboard").getUpdateDate() > bannerUpdate);
        assertEquals(banner, row("Dashboard").getValue());
    }

    @Test
    public void moduleRefreshLoadsOneModuleOrPostsTheCachedRow() throws Exception {
        startApp(false);
        // Only Offers is loaded; the Recipes row stays without a value.
        CacheModel offers = refresh("Offers", "Offers", false).model;
        assertTrue(offers.getValue().contains("\"articles\""));
        assertNull(row("Recipes").getValue());

        // Not due: the cached row, without a new request.
        CacheModel cached = refresh("Offers", "Offers", false).model;
        // Same id and update date: the cached row came back without a new write.
        assertEquals(offers.getId(), cached.getId());
        assertEquals(offers.getUpdateDate(), cached.getUpdateDate());

        // The type must match too.
        assertNull(refresh("Offers", "Recipes", false).model);
    }

    @Test
    public void imagesAreRecordedAndReplacedWhenTheirHashChanged() throws Exception {
        startApp(false);
        enableAzureCache();
        loadAllData();
        // The first image URL the Offers row yields; loading it records an ImageModel with hash
        // "NotSet".
        String url = PEImageUrlGenerator.getImageUrlsForModel(row("Offers")).get(0);
        PEImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener());
        waitFor(() -> image(url) != null);
        assertEquals("NotSet", image(url).getHash());

        // A forced refresh with the Azure cache on checks the recorded images, giving this one a
        // real hash and a future expiry.
        refresh("Offers", "Offers", true);
        ImageModel checked = image(url);
        assertNotEquals("NotSet", checked.getHash());
        assertTrue(checked.getExpirationDate() > System.currentTimeMillis());
    }

    @Test
    public void startWithoutServerOrConfigReportsAnErrorUntilAConfigArrives() throws Exception {
        // Starting and stopping a backend yields a URL where nothing listens.
        Backend gone = Backend.start(0);
        gone.stop();
        String appStart = App.preferences.getString(App.AppStartUrlKey, null);
        App.preferences.edit().putString(App.AppStartUrlKey, gone.url() + "/AppStart.ashx").commit();
        startApp(false);
        assertConfigEvent(true, false);
        // The failed AppStart request leaves nothing cached.
        assertNull(FilePersister.getInstance().readString("CACHE_APPSTART"));

        App.preferences.edit().putString(App.AppStartUrlKey, appStart).commit();
        // An array, so the handler lambda can read a flag the test changes later.
        boolean[] configDown = {true};
        backend.handle("/ConfigService.ashx", r -> configDown[0] ? Reply.error(404, "down")
                : Reply.json(200, backend.data.config(r.query("AppName"), backend.url())));
        startApp(false);
        assertConfigEvent(true, false);
        assertNull(FilePersister.getInstance().readString("CACHE_CONFIG"));

        // Modified is unchanged, but no config was cached for it.
        configDown[0] = false;
        startApp(false);
        // Modified is the same as before, yet the config is fetched and counts as new because none
        // was cached.
        assertConfigEvent(false, true);
        assertNotNull(FilePersister.getInstance().readString("CACHE_CONFIG"));
    }

    @Test
    public void aConfigThatBreaksOffOnTheFirstStartIsReportedAsMissing() throws Exception {
        // Port 0 picks a free loopback port; backlog 1 suffices for the single request.
        try (ServerSocket configService = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = configService.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String line;
                    // Reads the request headers up to the blank line before answering.
                    while ((line = request.readLine()) != null && !line.isEmpty()) {
                    }
                    // The connection drops after the first bytes of the announced config.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n{\"App\":".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            backend.handle("/AppStart.ashx", r -> Reply.json(200, "{\"result\":{\"Modified\":\"1\",\"ConfigService\":\"http://127.0.0.1:"
                    + configService.getLocalPort() + "/ConfigService.ashx\"}}"));
            // Runs while the socket is still open, so the client gets the truncated reply.
            startApp(false);
        }
        // A truncated body counts as a missing config, so nothing is cached.
        assertConfigEvent(true, false);
        assertNull(FilePersister.getInstance().readString("CACHE_CONFIG"));
    }

    @Test
    public void serverErrorsFallBackToTheCache() throws Exception {
        startApp(true);
        String config = FilePersister.getInstance().readString("CACHE_CONFIG");
        String banner = row("Dashboard").getValue();
        events.clear();
        // After a good start all three endpoints fail, so the app must fall back to what it
        // cached.
        backend.handle("/AppStart.ashx", r -> Reply.error(500, "failed"));
        backend.handle("/ConfigService.ashx", r -> Reply.error(404, "gone"));
        backend.handle("/pe/AppBanner", r -> Reply.error(404, "gone"));

        startApp(false);
        assertConfigEvent(false, false);
        assertEquals(config, FilePersister.getInstance().readString("CACHE_CONFIG"));
        // The failed banner request posts a null model and leaves the cached row intact.
        assertNull(refresh("Dashboard", "Dashboard", false).model);
        assertEquals(banner, row("Dashboard").getValue());
    }

        /**
         * Checks the last config event's error and newConfig flags and then clears events so the
         * next check starts empty.
         */
        private void assertConfigEvent(boolean error, boolean newConfig) {
        ConfigLoadedCompleteEvent event = last(ConfigLoadedCompleteEvent.class);
        assertNotNull(event);
        assertEquals("error", error, event.error);
        assertEquals("newConfig", newConfig, event.newConfig);
        events.clear();
    }

    @SuppressWarnings("unchecked")
    private <T> T last(Class<T> type) {
        T found = null;
        for (Object event : events) {
            if (type.isInstance(event)) {
                found = (T) event;
            }
        }
        return found;
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private void startService(Intent intent) {
        app().startService(intent);
        // Starting a service only queues it; runStartedServices is called next to run it.
        runStartedServices();
    }

    private void init(String action) {
        startService(new Intent(app(), PEInitService.class).setAction(action)
                .putExtra(PEInitService.LOAD_DATA_AFTER_CONFIG, "True"));
    }

    private ModuleDataLoadEvent refresh(String name, String type, boolean always) throws Exception {
        // Cleared first so the wait sees only this request's event.
        events.clear();
        startService(new Intent(app(), PEDataService.class).setAction(PEDataService.ACTION_GET_MODULE_DATA)
                .putExtra("MODULENAME", name).putExtra("MODULETYPE", type).putExtra("MODULE_ALWAYS_UPDATE", always));
        waitFor(() -> last(ModuleDataLoadEvent.class) != null);
        return last(ModuleDataLoadEvent.class);
    }

    /** Every module's data through the data service, waiting for the Azure answers. */
    private void loadAllData() throws Exception {
        startService(new Intent(app(), PEDataService.class).setAction(PEDataService.ACTION_GET_ALL_DATA));
        // Polls until no row lacks a value, that is until every module's data has arrived.
        waitFor(() -> {
            for (CacheModel row : dao().loadAll()) {
                if (row.getValue() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The cached config enables the Azure cache by default, as the Azure config path needs. */
    private static void azureByDefault() {
        JsonObject config = new JsonParser().parse(FilePersister.getInstance().readString("CACHE_CONFIG")).getAsJsonObject();
        config.getAsJsonObject("Settings").addProperty("AzureCacheEnableDefaultValue", true);
        FilePersister.getInstance().persistString(config.toString(), "CACHE_CONFIG");
    }

    /**
     * The user turns the Azure cache on; the app then starts again, and App builds its Azure client
     * from the cached config.
     */
    private static void enableAzureCache() {
        App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, true).commit();
        app().onCreate();
    }

    private static boolean cachedAzureDefault() {
        return new JsonParser().parse(FilePersister.getInstance().readString("CACHE_CONFIG")).getAsJsonObject()
                .getAsJsonObject("Settings").get("AzureCacheEnableDefaultValue").getAsBoolean();
    }

    private static CacheModelDao dao() {
        // Clears greenDAO's session cache so rows written by the services are reread from the
        // database, not served as stale cached entities.
        App.getInstance().getDaoSession().clear();
        return App.getInstance().getDaoSession().getCacheModelDao();
    }

    private static CacheModel row(String name) {
        // get(0) throws if no row has the name, so callers need the row to exist.
        return dao().queryBuilder().where(CacheModelDao.Properties.FeatureName.eq(name)).list().get(0);
    }

    private static ImageModel image(String url) {
        // Clears the session cache so the current hash and expiry are read.
        App.getInstance().getDaoSession().clear();
        List<ImageModel> images = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                .where(ImageModelDao.Properties.URL.eq(url)).list();
        return images.isEmpty() ? null : images.get(0);
    }
}
