/*
 * Refreshes the cached module content kept in CacheModel rows. Data comes either straight from
 * each row's URL through ModuleGetDataTask or from the mobile-service table "ArticleCache", which
 * returns a value and a hash. onHandleIntent picks the source from a stored preference, or from a
 * config default when that preference has never been written, and runs either a refresh of every
 * due module or of one named module. Every path first reconciles the table with the configured
 * request items via syncCacheTableFromCurrentConfig. Changed rows are written back through the
 * DAO, dependent chat or survey services are re-initialised, and a ModuleDataLoadEvent is posted
 * on the bus. The Azure paths also compare image hashes through the "checkforimageupdates" API,
 * and their event fires from that image step's callback. The service registers on the bus in
 * onCreate and stops itself when an offline event arrives.
 */
package de.rennemex.mlfbase.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.TableQueryCallback;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.service.tasks.ModuleGetDataTask;
import de.rennemex.mlfbase.types.ArticleCache;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.types.PEModuleRequestItem;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.PEListImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlGenerator;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AskTheExpertConfig;
import de.rennemex.mlfbase.utility.config.AskTheExpertDashboardConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;

public class PEDataService extends PriorityIntentService {
    /**
     * One day in milliseconds (86,400,000), used to turn the per-module image expiration interval
     * from days into a timestamp offset.
     */
    private final static long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
    /**
     * Formats image expiration timestamps sent to the image API. It is shared by all instances and
     * fixed to GMT in the static block below.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static final String ACTION_GET_ALL_DATA = "de.rennemex.actions.ACTION_GET_ALL_DATA";
    public static final String ACTION_GET_MODULE_DATA = "de.rennemex.actions.ACTION_GET_MODULE_DATA";
    /**
     * Set in onStart and cleared in onDestroy, so other code can check whether a service instance
     * is currently alive.
     */
    public static boolean isRunning = false;
    /**
     * Compared against feature names in isAppBanner; onCreate swaps in the kiosk-prefixed name
     * when kiosk mode is active.
     */
    private String dashboardFeatureName = Feature.Dashboard.name();

    static {
        // GMT keeps the formatted expiration dates independent of the device's time zone.
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public PEDataService() {
        super("WorkerService");
    }

    /**
     * Bus subscriber, reachable only while registered between onCreate and onDestroy. Going
     * offline ends the service instead of letting pending requests run.
     */
    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent event) {
        if (event.isOnline == false) {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here is paired with unregister in onDestroy; the bus delivers connectivity
        // events only in between.
        BusProvider.getInstance().register(this);
        Logger.LogDebug("ACK Registering to Bus");
        //This makes sure when PEDataService is used in Kiosks the correct config is used.
        if (App.getInstance().kioskModeActive) {
            dashboardFeatureName = PEConfigReader.addKioskPrefix(Feature.Dashboard.name());
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        Logger.LogDebug("ACK Unegistering to Bus");
        isRunning = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and no event is posted.
        if (intent != null) {
            String action = intent.getAction();
            // Both flags start true, so if the config read throws before either assignment, the
            // Azure path is the outcome whichever branch below is taken.
            boolean goToAzure = true;
            boolean enabledInSettings = true;
            try {
                goToAzure = PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue");
                // The false default is never acted on: when the key is absent, the branch at the
                // contains check uses goToAzure instead.
                enabledInSettings = App.preferences.getBoolean(App.AzureCacheEnabledKey, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored preference wins whenever it exists, even when it is false. Only a
            // never-written preference falls back to the config value; for example, key absent and
            // config true leads to Azure.
            if (ACTION_GET_ALL_DATA.equals(action)) {

                if (App.preferences.contains(App.AzureCacheEnabledKey)) {
                    if (enabledInSettings)
                        getAllDataFromAzure();
                    else
                        getAllDataFromMobilePortal();
                } else {
                    if (goToAzure)
                        getAllDataFromAzure();
                    else
                        getAllDataFromMobilePortal();
                }
            }
            if (ACTION_GET_MODULE_DATA.equals(action)) {
                // MODULENAME and MODULETYPE together select the row; without MODULE_ALWAYS_UPDATE
                // the module is fetched only if its update interval has passed.
                String moduleName = intent.getStringExtra("MODULENAME");
                String moduleType = intent.getStringExtra("MODULETYPE");
                boolean alwaysUpdate = intent.getBooleanExtra("MODULE_ALWAYS_UPDATE", false);

                if (App.preferences.contains(App.AzureCacheEnabledKey)) {
                    if (enabledInSettings)
                        getSpecificDataFromAzure(moduleName, moduleType, alwaysUpdate);
                    else
                        getSpecificDataFromMobilePortal(moduleName, moduleType, alwaysUpdate);
                } else {
                    if (goToAzure)
                        getSpecificDataFromAzure(moduleName, moduleType, alwaysUpdate);
                    else
                        getSpecificDataFromMobilePortal(moduleName, moduleType, alwaysUpdate);
                }
            }
        }
    }

    /**
     * getCleanedUpList syncs the table first and returns only due rows. Expired images are pruned
     * only when at least one module is due.
     */
    private void getAllDataFromAzure() {
        List<CacheModel> list = getCleanedUpList();
        if (!CollectionUtils.isEmpty(list))
            removeAllExpiredImages();
        getAllDataFromAzure(list);
    }

    /**
     * Runs synchronously on the worker thread. A null or empty list means
     * getModelsForUpdateOrNotify has already posted the event, so nothing more happens.
     */
    private void getSpecificDataFromMobilePortal(final String moduleName, final String moduleType, final boolean alwaysUpdate) {

        List<CacheModel> list = getModelsForUpdateOrNotify(moduleName, moduleType, alwaysUpdate);
        if (!CollectionUtils.isEmpty(list)) {
            for (CacheModel model : list) {
                // Needed because without alwaysUpdate the list holds every due module, not just
                // the requested one.
                if (model.getFeatureName().equals(moduleName) && model.getFeatureType().equals(moduleType)) {
                    Logger.Log("Service: PE => getting data for " + model.getFeatureName() + ".");

                    // Fills only an empty UserGuid: "a=1&UserGuid=&b=2" becomes
                    // "a=1&UserGuid=App&b=2". A filled value, or one at the end without a trailing
                    // "&", is left as it is.
                    String url = model.getURL().replace("UserGuid=&", "UserGuid=" + "App" + "&");

                    ModuleGetDataTask task = new ModuleGetDataTask();

                    String response = task.getData(url);

                    if (response != null) {
                        Logger.Log("                            -> RESPONSE       :" + response);
                        model.setUpdateDate(System.currentTimeMillis());
                        model.setValue(response);
                        // "PEDATA" is the same hash written on insert, so rows fetched directly
                        // carry no server hash.
                        model.setHash("PEDATA");
                        App.getInstance().getDaoSession().getCacheModelDao().update(model);
                        // Dependent services are re-initialised from the new value before
                        // listeners are told the data is loaded.
                        updateServices(model);
                        notifyModuleDataLoaded(model);
                        Logger.LogDebug(response);
                    } else {
                        Logger.LogError(getFormattedError(4, model.getFeatureName(), "-", url));
                        // A null event still tells listeners that this module's load has finished,
                        // here without data.
                        notifyModuleDataLoaded(null);
                    }
                }
            }
        }
    }

    /**
     * The query runs asynchronously, so this method returns before any result. The Hash parameter
     * is the literal "NotSet" rather than the stored hash used by the all-data path.
     */
    private void getSpecificDataFromAzure(final String moduleName, final String moduleType, final boolean alwaysUpdate) {
        List<CacheModel> list = getModelsForUpdateOrNotify(moduleName, moduleType, alwaysUpdate);
        if (!CollectionUtils.isEmpty(list)) {
            for (final CacheModel model : list) {
                if (model.getFeatureName().equals(moduleName) && model.getFeatureType().equals(moduleType)) {
                    try {

                        //Connecting to mobile service
                        MobileServiceClient mClient = new MobileServiceClient(PEConfigReader.getModule(Feature.App).getString("AzureServiceUrl"), PEConfigReader.getModule(Feature.App).getString("AzureServiceKey"), App.getInstance());

                        MobileServiceTable<ArticleCache> mToDoTable = mClient.getTable("ArticleCache", ArticleCache.class);

                        // Strip the Udid value and send "App" as UserGuid
                        String newQueryString2 = model.getURL();
                        // Example of the rewriting: "a=1&Udid=X&UserGuid=u&b=2" becomes
                        // "a=1&Udid=&UserGuid=u&b=2". The next line makes it
                        // "a=1&Udid=&UserGuid=App&b=2", and the Udid step gives
                        // "a=1&&UserGuid=App&b=2" and then "a=1&UserGuid=App&b=2".
                        newQueryString2 = newQueryString2.replaceAll("(?<=Udid=)[^&]+", "");
                        // The lookbehind needs at least one character after "UserGuid=", so an
                        // empty value is left for the literal replace below.
                        newQueryString2 = newQueryString2.replaceAll("(?<=UserGuid=)[^&]+", "App");

                        if (newQueryString2.contains("UserGuid="))
                            newQueryString2 = newQueryString2.replace("UserGuid=&", "UserGuid=" + "App" + "&").replace("&&", "&");

                        if (newQueryString2.contains("Udid="))
                            newQueryString2 = newQueryString2.replace("Udid=", "").replace("&&", "&");


                        // Effectively final copy so the anonymous callback can log the URL on
                        // error.
                        final String finalUrl = newQueryString2;
                        mToDoTable.parameter("Query", newQueryString2).parameter("App", App.getInstance().APIKey).parameter("Hash", "NotSet").execute(new TableQueryCallback<ArticleCache>() {
                            @Override
                            public void onCompleted(List<ArticleCache> result, int count, Exception exception,
                                                    ServiceFilterResponse response) {
                                // Each returned item overwrites the same model and is saved, so
                                // with several items the last one's hash and value remain.
                                if (exception == null) {
                                    for (ArticleCache item : result) {
                                        model.setUpdateDate(System.currentTimeMillis());
                                        model.setHash(item.Hash);
                                        model.setValue(item.Value);
                                        Logger.Log("Azure value: " + item.Value);
                                        App.getInstance().getDaoSession().getCacheModelDao().update(model);
                                        updateServices(model);
                                        // alwaysUpdate becomes checkAlways, so every image hash is
                                        // sent as "NotSet". The module event is posted only once
                                        // the image step calls back.
                                        getSpecificImageDataFromAzure(model, alwaysUpdate,
                                                () -> notifyModuleDataLoaded(model));
                                    }
                                } else {
                                    //notify module updating done even if there is an error
                                    Logger.LogError(getFormattedError(1, model.getFeatureName(), exception.getMessage(), finalUrl));
                                    // Even on a failed query a null event is posted, so a waiting
                                    // screen is not left without an answer.
                                    notifyModuleDataLoaded(null);
                                }

                            }
                        });

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the rows due for a refresh, after reconciling the table with the current config.
     */
    private List<CacheModel> getCleanedUpList() {
        syncCacheTableFromCurrentConfig();

        Long currentTime = System.currentTimeMillis();

        //Getting CacheModel data from DB
        List<CacheModel> list = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();

        Logger.Log("###############################################");
        int updateInterval;
        List<CacheModel> finalList = new ArrayList<CacheModel>();
        for (CacheModel model : list) {
            updateInterval = PEConfigReader.getModuleByString(model.getFeatureName()).getInt("UpdateIntervalInMinutes");

            // Without a configured interval fall back to 70 minutes; test devices refresh every minute
            if (updateInterval == 0) {
                updateInterval = 70;
            }
            if (App.preferences.getBoolean(App.TestDeviceEnabledKey, false))
                updateInterval = 1;

            long nextUpdate = model.getUpdateDate() + (updateInterval * (60 * 1000));

            // The empty branch skips a row only when all three hold: it is still inside its
            // interval, it was loaded at least once (update date not 0), and it is not the app
            // banner. The banner is therefore refreshed on every call.
            if (currentTime <= nextUpdate && model.getUpdateDate() != 0 && !isAppBanner(model)) {

            } else {
                finalList.add(model);
            }
        }
        return finalList;
    }

    /**
     * Runs synchronously and fetches each due row in turn. Each row has its own try, so one
     * failure does not stop the rest, and no event is posted for a failed row.
     */
    private void getAllDataFromMobilePortal() {
        List<CacheModel> list = getCleanedUpList();

        for (CacheModel model : list) {
            if (model.getUpdateDate() == 0) {
                Logger.Log("Service: Getting data for " + model.getFeatureName() + " anew.");
            } else {
                Logger.Log("Service: Updating data for " + model.getFeatureName() + ".");
            }
            // Same empty-UserGuid fill as in the single-module direct fetch.
            String url = model.getURL().replace("UserGuid=&", "UserGuid=" + "App" + "&");
            try {
                ModuleGetDataTask task = new ModuleGetDataTask();

                String response = task.getData(url);

                if (response != null) {
                    Logger.Log("                            -> RESPONSE       :" + response);
                    model.setUpdateDate(System.currentTimeMillis());
                    model.setValue(response);
                    model.setHash("PEDATA");
                    App.getInstance().getDaoSession().getCacheModelDao().update(model);
                    updateServices(model);
                    notifyModuleDataLoaded(model);
                    Logger.LogDebug(response);
                } else {
                    Logger.LogError(getFormattedError(2, model.getFeatureName(), "-", url));
                }
            } catch (Exception ex) {
                Logger.LogError(getFormattedError(3, model.getFeatureName(), ex.getMessage(), url));
            }
        }
    }

    /**
     * Sends each row's stored hash, so the service can answer with the value "304" when nothing
     * changed. Errors are only logged; no null event is posted on this path.
     */
    private void getAllDataFromAzure(List<CacheModel> list) {

        Logger.Log("GETTING DATA FROM AZURE DATA SERVICE");

        for (final CacheModel model : list) {
            if (model.getUpdateDate() == 0) {
                Logger.Log("Service: Getting data for " + model.getFeatureName() + " anew.");
            } else {
                Logger.Log("Service: Updating data for " + model.getFeatureName() + ".");
            }
            try {

                //Connecting to mobile service
                MobileServiceClient mClient = new MobileServiceClient(PEConfigReader.getModule(Feature.App).getString("AzureServiceUrl"), PEConfigReader.getModule(Feature.App).getString("AzureServiceKey"), App.getInstance());

                MobileServiceTable<ArticleCache> mToDoTable = mClient.getTable("ArticleCache", ArticleCache.class);

                // Strip the Udid value and send "App" as UserGuid
                String newQueryString2 = model.getURL();
                // Same Udid and UserGuid rewriting as in getSpecificDataFromAzure.
                newQueryString2 = newQueryString2.replaceAll("(?<=Udid=)[^&]+", "");
                newQueryString2 = newQueryString2.replaceAll("(?<=UserGuid=)[^&]+", "App");
                if (newQueryString2.contains("UserGuid="))
                    newQueryString2 = newQueryString2.replace("UserGuid=&", "UserGuid=" + "App" + "&").replace("&&", "&");

                if (newQueryString2.contains("Udid="))
                    newQueryString2 = newQueryString2.replace("Udid=", "").replace("&&", "&");

                Logger.Log("->-->" + newQueryString2);

                final String finalUrl = newQueryString2;
                mToDoTable.parameter("Query", newQueryString2).parameter("App", App.getInstance().APIKey).parameter("Hash", model.getHash()).execute(new TableQueryCallback<ArticleCache>() {
                    @Override
                    public void onCompleted(List<ArticleCache> result, int count, Exception exception,
                                            ServiceFilterResponse response) {
                        if (exception == null) {
                            for (ArticleCache item : result) {
                                model.setUpdateDate(System.currentTimeMillis());
                                model.setHash(item.Hash);
                                // A "304" value keeps the cached value and refreshes only the
                                // update date and hash.
                                if (!(item.Value.equals("304"))) {
                                    model.setValue(item.Value);
                                }
                                //in case of 304 value, check if the module is AppBanner. If it is AppBanner, download images for the same
                                if (!(item.Value.equals("304")) || isAppBanner(model)) {
                                    getSpecificImageDataFromAzure(model, false,
                                            () -> notifyModuleDataLoaded(model));
                                }
                                App.getInstance().getDaoSession().getCacheModelDao().update(model);
                                updateServices(model);
                            }
                        } else {
                            Logger.LogError(getFormattedError(3, model.getFeatureName(), exception.getMessage(), finalUrl));
                        }
                    }
                });

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Checks a module's cached images against the image service and reloads those whose hash
     * changed, then calls observable.imagesLoaded. Each early return, the exception handler and
     * both callback outcomes call it; when a reload starts, only onSetDownloaded calls it, since
     * onFailed is empty.
     */
    final void getSpecificImageDataFromAzure(CacheModel model, boolean checkAlways, ImageObservable observable) {
        ArrayList<LinkedHashMap<String, String>> queries = new ArrayList<>();
        HashMap<String, String> tempQueryUrlMap = new HashMap<>();
        List<ImageModel> downloadedImageModels = null;
        ImageCacheUtils cacheUtils = new ImageCacheUtils();

        // A null model has no images, so the continuation runs at once.
        if (model == null) {
            observable.imagesLoaded();
            return;
        }

        List<String> availableImageUrls = PEImageUrlGenerator.getImageUrlsForModel(model);

        if (CollectionUtils.isEmpty(availableImageUrls)) {
            observable.imagesLoaded();
            return;
        }

        // A config value of 0 means 14 days. Example: 14 days is 1,209,600,000 ms, and
        // newExpirationDate is now plus that.
        int updateIntervalInDays = PEConfigReader.getModuleByString(model.getFeatureName()).getInt("ImageCacheExpirationIntervalInDays");
        if (updateIntervalInDays == 0)
            updateIntervalInDays = 14;

        // An int times a long gives long arithmetic, so the day count is widened before
        // multiplying.
        final long updateIntervalInMillis = updateIntervalInDays * MILLIS_IN_DAY;
        final long currentTime = System.currentTimeMillis();
        final long newExpirationDate = currentTime + updateIntervalInMillis;
        try {
            // Matches images never checked before: hash "NotSet" and expiration 0, limited to this
            // module's URLs.
            List<ImageModel> newImageModels = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().
                    where(ImageModelDao.Properties.Hash.eq("NotSet")).
                    where(ImageModelDao.Properties.ExpirationDate.eq(0)).
                    where(ImageModelDao.Properties.URL.in(availableImageUrls)).list();

            for (ImageModel mdl : newImageModels) {
                // This sets the expired date for the next populate gen image
                mdl.setExpirationDate(mdl.getModified() + updateIntervalInMillis);
                App.getInstance().getDaoSession().getImageModelDao().update(mdl);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // All stored rows for this module's URLs. If none are stored there is nothing to
            // compare, so no API call is made.
            downloadedImageModels = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().
                    where(ImageModelDao.Properties.URL.in(availableImageUrls)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CollectionUtils.isEmpty(downloadedImageModels)) {
            observable.imagesLoaded();
            return;
        }

        try {
            for (ImageModel mdl : downloadedImageModels) {
                // The query part maps back to the full URL when the response arrives; if two URLs
                // share a query, the later one wins in the map.
                final String query = PEModulesUrlHelper.getQueryFromPEImageServiceUrl(mdl.getURL());

                tempQueryUrlMap.put(query, mdl.getURL());
                // The later of the stored expiry and now plus the interval is sent, so a check
                // never moves an expiry earlier.
                long exprDate = Math.max(mdl.getExpirationDate(), newExpirationDate);
                // With checkAlways, "NotSet" replaces the stored hash in the request.
                queries.add(ImageCacheUtils.buildQuery(query, checkAlways ? "NotSet" : mdl.getHash(), SDF.format(exprDate)));
            }

            JsonObject o = ImageCacheUtils.buildJson(App.getInstance().APIKey, queries);

            final ImageCacheUtils cache = cacheUtils;
            Logger.LogDebug("Image API invokeApi() Module:" + model.getFeatureName() + " Size:" + tempQueryUrlMap.size());

            // Uses the app-wide client, not a per-call one, and posts to "checkforimageupdates".
            // The response is handled asynchronously.
            App.AzureCacheMobileServiceClient.invokeApi("checkforimageupdates", o, "POST", null, new ApiJsonOperationCallback() {
                @Override
                public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                    if (e == null) {
                        HashMap<String, Pair<String, Long>> urlsForReloading = new HashMap<>();
                        JsonArray jsonArray = ((JsonObject) jsonElement).get("items").getAsJsonArray();
                        String query, hash, url;
                        JsonObject elm;

                        Logger.LogDebug("Image API onComplete() Array Size:" + jsonArray.size());

                        for (int i = 0; i < jsonArray.size(); ++i) {
                            elm = (JsonObject) jsonArray.get(i);

                            // A missing query or hash field gives null. A query not in the map
                            // gives a null URL.
                            query = elm.get(ImageCacheUtils.PARAM_QUERY) != null ? elm.get(ImageCacheUtils.PARAM_QUERY).getAsString() : null;
                            hash = elm.get(ImageCacheUtils.PARAM_HASH) != null ? elm.get(ImageCacheUtils.PARAM_HASH).getAsString() : null;
                            url = tempQueryUrlMap.containsKey(query) ? tempQueryUrlMap.get(query) : null;

                            Logger.LogDebug("Image API onComplete() Query:" + query + " Hash:" + hash);

                            // Only items with a hash are compared. If no stored row matches the
                            // URL, get(0) throws and the catch skips that item.
                            if (hash != null) {
                                try {
                                    // if the returned hash differs from the stored one, delete the image and queue its url for reloading
                                    ImageModel imgModel = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().where(ImageModelDao.Properties.URL.eq(url)).list().get(0);
                                    // A differing hash deletes the cached image and queues its URL
                                    // with the new hash and expiry. An equal hash leaves the image
                                    // untouched.
                                    if (!hash.equals(imgModel.getHash())) {
                                        long exprDate = Math.max(imgModel.getExpirationDate(), newExpirationDate);
                                        urlsForReloading.put(url, Pair.create(hash, exprDate));
                                        Logger.LogDebug("Image API onComplete() DELETE Query:" + query);
                                        cache.removeImage(imgModel);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        if (!urlsForReloading.isEmpty()) {
                            // Reloads every queued URL in one set, and the continuation fires when
                            // the whole set is downloaded. The per-item and failure callbacks do
                            // nothing.
                            PEListImageLoader.getInstance().loadImageList(urlsForReloading, new PEListImageLoader.OnImageSetDownloading() {
                                @Override
                                public void onSetDownloaded(HashMap<String, Bitmap> resultSet) {
                                    observable.imagesLoaded();
                                }

                                @Override
                                public void onItemDownloaded(int position, Bitmap bitmap) {
                                }


                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public void onComplete(String url, Bitmap loadedBitmap) {
                                }
                            });
                        }
                        else {
                            // Nothing changed, so the continuation runs straight away.
                            observable.imagesLoaded();
                        }
                    }
                    else {
                        e.printStackTrace();
                        observable.imagesLoaded();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            observable.imagesLoaded();
        }
    }

    /**
     * Makes the cache table match the request items built from the current config. An empty table
     * is filled with one row per item. Otherwise, unconfigured rows are deleted, changed URLs are
     * updated, and new items are inserted.
     */
    private void syncCacheTableFromCurrentConfig() {
        PEModulesUrlGenerator generator = new PEModulesUrlGenerator();
        CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
        List<CacheModel> cacheDbItemsList = dao.queryBuilder().list();
        List<PEModuleRequestItem> requestItemList = generator.getAllRequestItems();

        if (cacheDbItemsList.size() == 0) {
            Logger.Log("Service: Cache table empty. Initializing table");
            for (PEModuleRequestItem item : requestItemList) {
                CacheModel model = new CacheModel();
                model.setFeatureName(item.ModuleName);
                model.setFeatureType(item.ModuleType);
                model.setCategory(item.Category);
                model.setURL(item.URL);
                model.setValue(null);
                // The priority is the configured update interval in minutes, or 720 (12 × 60) when
                // that is 0; for example, 30 stays 30.
                model.setPriority(PEConfigReader.getModuleByString(item.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ? PEConfigReader.getModuleByString(item.ModuleName).getInt("UpdateIntervalInMinutes") : 12 * 60);
                model.setCreatedDate(System.currentTimeMillis());
                // An update date of 0 marks a row as never loaded, so getCleanedUpList always
                // selects it.
                model.setUpdateDate(0L);
                model.setLastUsed(0L);
                model.setHash("PEDATA");
                dao.insert(model);
            }

        } else {
            Logger.Log("Service: Syncing cache table.");
            //Deleting From Current List
            for (CacheModel cacheItem : cacheDbItemsList) {
                boolean found = false;
                PEModuleRequestItem foundUrlItem = null;
                for (PEModuleRequestItem urlItem : requestItemList) {
                    // A row is matched by name and category to the first request item with both. A
                    // row with neither match is deleted.
                    if (cacheItem.getFeatureName().equals(urlItem.ModuleName) && cacheItem.getCategory().equals(urlItem.Category)) {
                        found = true;
                        foundUrlItem = urlItem;
                        break;
                    }
                }
                if (!found) {
                    dao.delete(cacheItem);
                    Logger.LogError("Service: Deleting " + cacheItem.getFeatureName() + " from cache table");
                } else if (foundUrlItem != null && !cacheItem.getURL().equals(foundUrlItem.URL)) {
                    //If Url doesnt match Updating URL in manager
                    cacheItem.setURL(foundUrlItem.URL);
                    cacheItem.setPriority(PEConfigReader.getModuleByString(foundUrlItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ? PEConfigReader.getModuleByString(foundUrlItem.ModuleName).getInt("UpdateIntervalInMinutes") : 12 * 60);
                    // Resetting the hash keeps the hash that belonged to the old URL from being
                    // sent with the new one.
                    cacheItem.setHash("PEDATA");
                    dao.update(cacheItem);
                    Logger.LogError("Service: Updating " + cacheItem.getFeatureName() + " url");
                }
            }

            // Re-read after the deletions and URL updates. Comparing against the stale list would
            // treat rows whose URL was just updated as missing and insert duplicates.
            List<CacheModel> list = dao.queryBuilder().list();

            //Is New Service added in list?
            for (PEModuleRequestItem urlItem : requestItemList) {
                boolean found = false;
                for (CacheModel cacheItem : list) {
                    // Insertion matches by URL and name, unlike deletion, which matches by name
                    // and category.
                    if (cacheItem.getURL().equals(urlItem.URL) && cacheItem.getFeatureName().equals(urlItem.ModuleName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Logger.Log("Service: Creating new entry for " + urlItem.ModuleName);
                    CacheModel model = new CacheModel();
                    model.setFeatureName(urlItem.ModuleName);
                    model.setFeatureType(urlItem.ModuleType);
                    model.setCategory(urlItem.Category);
                    model.setURL(urlItem.URL);
                    model.setValue(null);
                    model.setPriority(PEConfigReader.getModuleByString(urlItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ? PEConfigReader.getModuleByString(urlItem.ModuleName).getInt("UpdateIntervalInMinutes") : 12 * 60);
                    model.setCreatedDate(System.currentTimeMillis());
                    model.setUpdateDate(0L);
                    model.setLastUsed(0L);
                    model.setHash("PEDATA");
                    dao.insert(model);
                }
            }
        }

    }

    /**
     * Deletes cached images whose expiry has passed, counting only those with a real hash.
     * "NotSet" rows are excluded; they get an expiry in getSpecificImageDataFromAzure.
     */
    private void removeAllExpiredImages() {
        ImageCacheUtils cacheUtils = new ImageCacheUtils();
        try {
            List<ImageModel> expiredImageModels = App.getInstance().getDaoSession().
                    getImageModelDao().queryBuilder().where(ImageModelDao.Properties.Hash.notEq("NotSet")).
                    where(ImageModelDao.Properties.ExpirationDate.le(System.currentTimeMillis())).list();
            // Any failure in the query or the deletion is swallowed, and the refresh carries on.
            cacheUtils.removeImages(expiredImageModels);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns null after posting the event when there is nothing to fetch: with alwaysUpdate, when
     * the module is not in the table (a null event); otherwise, when the module is not due (an
     * event with the cached model). CollectionUtils.isEmpty treats the null as empty for callers.
     * Without alwaysUpdate, the list holds every due model, and callers filter it by name and type.
     */
    private List<CacheModel> getModelsForUpdateOrNotify(String moduleName, String moduleType, boolean alwaysUpdate) {
        List<CacheModel> list = new ArrayList<CacheModel>();
        if (alwaysUpdate) {
            // The table is synced directly instead of through getCleanedUpList, so the module is
            // returned even when its interval has not passed.
            syncCacheTableFromCurrentConfig();
            CacheModel model = CacheUtil.findCacheModel(moduleName, moduleType);
            if (model == null) {
                notifyModuleDataLoaded(null);
                return null;
            } else
                list.add(model);
        } else {
            list = getCleanedUpList();
            if (!CacheUtil.isModelInList(moduleName, moduleType, list)) {
                CacheModel model = CacheUtil.findCacheModel(moduleName, moduleType);
                notifyModuleDataLoaded(model);
                return null;
            }
        }
        return list;
    }

    /**
     * The number tells call sites apart: 1 is a failed single-module Azure query, 2 a null
     * response and 3 an exception in the all-modules direct fetch, 3 also a failed all-modules
     * Azure query, and 4 a null single-module direct response. For example: "Service 2 -> feature:
     * Dashboard, message: -, url: ...".
     */
    final static String getFormattedError(int pos, String feature, String message, String url) {
        return String.format("Service %d -> feature: %s, message: %s, url: %s", pos, feature, message, url);
    }

    /**
     * True for the Dashboard row (kiosk-prefixed in kiosk mode) whose category is "AppBanner".
     * Such a row is always due and gets its images checked even when the server returns "304".
     */
    final boolean isAppBanner(CacheModel model) {
        return model.getFeatureName().equals(dashboardFeatureName) && model.getCategory().equals("AppBanner");
    }

    /**
     * The model may be null, which tells listeners the load finished without data.
     */
    final void notifyModuleDataLoaded(CacheModel model) {
        BusProvider.getInstance().post(new ModuleDataLoadEvent(model));
    }

    /**
     * Re-initialises a dependent service after new module data is stored. Contacts restarts chat
     * from ChatUtil's config, the two AskTheExpert types restart the survey service from a config
     * built for that feature name, and other types do nothing.
     */
    final void updateServices(CacheModel model) {
        if (model.getFeatureType().equals(Feature.Contacts.toString())) {
            ChatConfig config = ChatUtil.getChatConfig();
            App.getInstance().initChatService(config.getChatServiceAppKey(), config.getChatServiceUrl());
        } else if (model.getFeatureType().equals(Feature.AskTheExpert.toString())) {
            AskTheExpertConfig config = new AskTheExpertConfig(model.getFeatureName());
            App.getInstance().initSurveyService(config.getSurveyServiceAppKey(), config.getSurveyServiceUrl());
        } else if (model.getFeatureType().equals(Feature.AskTheExpertDashboard.toString())) {
            AskTheExpertDashboardConfig config = new AskTheExpertDashboardConfig(model.getFeatureName());
            App.getInstance().initSurveyService(config.getSurveyServiceAppKey(), config.getSurveyServiceUrl());
        }
    }

    /**
     * Continuation run once the image check for a module is done. Callers pass a lambda that posts
     * the module's load event.
     */
    interface ImageObservable {
        void imagesLoaded();
    }
}
