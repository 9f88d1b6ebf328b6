/*
 * Background service that watches for configured iBeacon-style beacons and turns what it sees into
 * local push notifications. On each start command it loads the beacon articles from the cached
 * configuration, builds the list of beacons to watch, and hands a listener to the shared scanner.
 * Region exits and ranging results go through getNewBeaconModelOrNull, which stores each
 * beacon/proximity state once in allStates and only returns a filled BeaconModel when that state
 * is new. SendPushNotification then stores the model as a PushModel, shows a notification and,
 * with the screen on, opens the target feature. Analytics events are sent when a state first
 * appears and again when a notification is sent.
 */
package de.rennemex.mlfbase.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BeaconModel;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.beacons.BeaconScannerListener;
import de.rennemex.mlfbase.utility.beacons.BeaconState;
import de.rennemex.mlfbase.utility.beacons.BeaconUtil;
import de.rennemex.mlfbase.utility.beacons.PEBeaconScanner;
import de.rennemex.mlfbase.utility.beacons.PeBeacon;
import de.rennemex.mlfbase.utility.beacons.ProximityState;
import de.rennemex.mlfbase.utility.config.BeaconsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public class ScanBeaconsService extends Service {

    /**
     * Static so other classes can ask through isRunning() without binding; it is only true after
     * the scanner reported a successful start and is cleared again in onDestroy.
     */
    private static boolean isRunning = false;
    /**
     * Known states keyed by their formatted string; the callbacks match keys by the beacon's id1
     * as prefix and the proximity name as suffix. A ConcurrentHashMap is used because entries are
     * removed while its key set is being iterated, which its weakly consistent iterators allow.
     */
    private ConcurrentHashMap<String, BeaconState> allStates;
    private String featureName; //will be set as soon as modul was initialized
    private String dashboardFeatureName; //dashbaordfeatureName
    /**
     * Beacon articles from the cached configuration, already filtered by their validity period;
     * both loadBeacons and getPeBeaconJsonObject read them.
     */
    private JsonArray items;
    private BeaconsConfig conf;
    private Bitmap notificationIcon;

    public static boolean isRunning() {
        return isRunning;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Every start command rebuilds all fields, so states collected before a restart are
        // discarded.
        featureName = Feature.Beacons.name();
        dashboardFeatureName = getDefaultFeatureName();
        // Must run before the BeaconsConfig and loadBeacons steps use items; when no cache row
        // exists, items is an empty array and no scanner is started.
        items = getJsonElements(featureName);

        conf = new BeaconsConfig(featureName);

        allStates = new ConcurrentHashMap<>();

        notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);

        // Only articles with a non-empty proximity id become beacons to watch.
        final List<PeBeacon> peBeacons = loadBeacons();
        final BeaconScannerListener beaconListener = beaconScannerListenerImpl;

        if (!peBeacons.isEmpty()) {
            PEBeaconScanner.getInstance().Initialize(App.getInstance(), beaconListener, peBeacons, true);
            // isRunning stays false if there is nothing to watch or the scanner fails to start.
            isRunning = PEBeaconScanner.getInstance().start();

            GA.trackView(conf.getTitleAnalytics(), conf.getTitleAnalytics(), PEConfigReader.getModuleByString(featureName).getString("Title"));
        }

        // START_STICKY asks the system to recreate the service after it was killed; the intent is
        // not read, so a null intent on restart is harmless.
        return Service.START_STICKY;
    }

    /**
     * Scanner callbacks; exits and ranging results both feed getNewBeaconModelOrNull, so a
     * repeated state never produces a second notification while it is still stored.
     */
    private BeaconScannerListener beaconScannerListenerImpl = new BeaconScannerListener() {
        @Override
        public void didEnterRegion(Region region) {
        }

        @Override
        public void didExitRegion(Region region) {
            // Picks, among stored states whose beacon id1 matches the region id1
            // case-insensitively, the one with the largest last value.
            BeaconState exitState = null;
            for (BeaconState state : allStates.values()) {
                if (state.getBeacon().getId1().equalsIgnoreCase(region.getId1().toString())) {
                    // => state für letzte region verlassen suchen
                    if (exitState == null || exitState.last < state.last) {
                        exitState = state;
                    }
                }
            }

            if (exitState != null) {
                for (BeaconState state : allStates.values()) {
                    // Refreshes the expiry of every state of that proximity id so none is dropped
                    // on the next ranging pass.
                    if (state.getId1().equals(exitState.getId1())) {
                        state.reSetExpired();
                    }
                }
                // The exit state drops the minor, so one OUTSIDE entry covers the whole id1/id2
                // group; a second exit while it is still stored yields null and no push.
                BeaconModel leaves = getNewBeaconModelOrNull(new PeBeacon(exitState.getId1(), exitState.getId2(), ""), ProximityState.OUTSIDE);
                SendPushNotification(leaves);
            }
        }

        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            Iterator<Beacon> iter = beacons.iterator();

            // The closest beacon is the one with the smallest distance reported by the scanner.
            Beacon closestBeacon = iter.next();
            for (Beacon iterBeacon : beacons) {
                if (iterBeacon.getDistance() < closestBeacon.getDistance()) {
                    closestBeacon = iterBeacon;
                }
            }
            PeBeacon pebeacon = new PeBeacon(closestBeacon);
            // INSIDE stays the result when no state of this proximity id is stored, so the first
            // sighting of a region produces the region-entry message.
            ProximityState nearest = ProximityState.INSIDE;

            // look for a stored OUTSIDE state of this region
            BeaconState regionState = null;
            for (String stateKey : allStates.keySet()) {
                if (stateKey.endsWith(ProximityState.OUTSIDE.toString()) && stateKey.startsWith(pebeacon.getId1())) {
                    regionState = allStates.get(stateKey);
                    break;
                }
            }
            // An earlier exit was recorded for this region, so the region is being entered again.
            if (regionState != null) {
                // region was left before: drop its states once one has expired
                boolean expired = false;
                // The loop breaks on the first expired state, so expired ends up true if any state
                // of this id1 has expired.
                for (String stateKey : allStates.keySet()) {
                    if (!stateKey.startsWith(pebeacon.getId1())) {
                        continue;
                    }
                    expired = allStates.get(stateKey).isExpired();
                    if (expired) {
                        break;
                    }
                }
                // Removing all states of the id1 lets the next sighting start over with INSIDE;
                // otherwise refreshing them keeps the exit state and suppresses repeats.
                if (expired) {
                    for (String stateKey : allStates.keySet()) {
                        if (stateKey.startsWith(pebeacon.getId1())) {
                            allStates.remove(stateKey);
                        }
                    }
                } else {
                    //reset all states
                    for (String stateKey : allStates.keySet()) {
                        if (stateKey.startsWith(pebeacon.getId1())) {
                            allStates.get(stateKey).reSetExpired();
                        }
                    }
                }
            }

            // calculate nearest
            for (String stateKey : allStates.keySet()) {
                // Once any state for this id1 is known, the distance is mapped to a finer
                // proximity state through BeaconUtil.
                if (stateKey.startsWith(pebeacon.getId1())) {
                    nearest = BeaconUtil.getProximityState(closestBeacon.getDistance());
                    break;
                }
            }
            if (nearest == ProximityState.INSIDE) {
                // Region entry is stored without the minor, so entering via different minors of
                // one major counts as one state.
                pebeacon = new PeBeacon(pebeacon.getId1(), pebeacon.getId2(), "");
            }

            BeaconModel model = getNewBeaconModelOrNull(pebeacon, nearest);
            SendPushNotification(model);
        }

        @Override
        public void didDetermineStateForRegion(int i, Region region) {
            // hier brauchen wir nix für erkennen
        }
    };

    /**
     * Returns a model only for a state key not yet in allStates; a known key just has its expiry
     * refreshed and yields null. The state is stored before fillModel runs, so
     * getCheckedProximityState sees it among the stored states.
     */
    private BeaconModel getNewBeaconModelOrNull(PeBeacon beacon, ProximityState proximState) {
        BeaconState state = new BeaconState(beacon, proximState);

        boolean isStateExists = allStates.keySet().contains(state.getFormatted());

        if (!isStateExists) {
            // The expiry interval is the discovery period in minutes of the best-matching article,
            // 0 when unset or on a test device.
            state.setExpired(getDiscoverInterval(beacon));
            allStates.put(state.getFormatted(), state);

            BeaconModel model = fillModel(state.getBeacon(), proximState);
            // Tracks the raw proximity state; a model whose message is empty is not tracked.
            trackEventGA(model, proximState);

            return model;
        } else {
            allStates.get(state.getFormatted()).reSetExpired();
        }

        return null;
    }

    private void SendPushNotification(BeaconModel pModel) {

        // Models without a message are dropped here, which also silences states filled as UNKNOWN.
        if (pModel == null || TextUtils.isEmpty(pModel.getMessage())) {
            return;
        }

        // The splash screen receives the target feature and its parameter as extras so it can show
        // the dialog and route on.
        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        intent.putExtra("SHOW_DIALOG", true);
        intent.putExtra("CALLER_FEATURENAME", pModel.getFeatureName());
        intent.putExtra("ARTICLENUMBER", pModel.getFeatureParam());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this notification's.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        PushModel pdm = new PushModel();
        PushModelDao pushModelDao = App.getInstance().daoSession.getPushModelDao();
        List<PushModel> pushModels = pushModelDao.queryBuilder().list();
        // Before storing the new message, old push records without a feature name are deleted,
        // records whose dialog and module were both opened are deleted, and all others are marked
        // as dialog opened.
        for (PushModel current : pushModels) {
            if (current.getFeatureName() == null) {
                pushModelDao.delete(current);
                continue;
            }

            if (current.getDialogOpened()) {
                if (current.getModuleWithMarkOpened()) {
                    pushModelDao.delete(current);
                } else {
                    current.setDialogOpened(true);
                    pushModelDao.update(current);
                }
            } else {
                current.setDialogOpened(true);
                pushModelDao.update(current);
            }
        }

        // Second analytics event for the same model, this time counted as a received message using
        // its analytics title.
        trackEventGA(pModel, ProximityState.UNKNOWN);

        // Notification id 0 is fixed, so each beacon notification replaces the previous one.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_message_white)
                .setLargeIcon(notificationIcon)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(Notification.PRIORITY_HIGH)
                .setLights(Color.RED, 0, 1)
                .setAutoCancel(true);

        mBuilder.setContentTitle(App.getInstance().AppName);

        //alte nachricht wird überschrieben
        mBuilder.setContentText(pModel.getMessage());

        pdm.setFeatureName(pModel.getFeatureName());
        pdm.setFeatureParam(pModel.getFeatureParam());
        pdm.setTitle(pModel.getTitle());
        pdm.setMessage(pModel.getMessage());
        pdm.setCloseButtonText(pModel.getCloseButtonText());
        pdm.setModuleWithMarkOpened(false);
        pdm.setDialogOpened(false);
        pdm.setIsBeaconNotification(true);
        pdm.setDateTimeReceived(System.currentTimeMillis());

        // Deleting stored push records with the same feature name before the insert leaves one
        // record per feature name from this path.
        List<PushModel> pms = pushModelDao.queryBuilder()
                .where(PushModelDao.Properties.FeatureName.eq(pdm.getFeatureName()))
                .list();
        for (PushModel pm : pms) {
            pushModelDao.delete(pm);
        }
        pushModelDao.insert(pdm);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());

        // With the screen on the target opens at once: the dashboard is refreshed by broadcast,
        // any other feature is started through the access check.
        if (CheckUtil.isScreenOn(getApplicationContext())) {
            if (pdm.getFeatureName().equals(dashboardFeatureName)) {
                PushUtils.startPushBroadcast(getApplicationContext());
            } else {
                AccessControlHelper accessControlHelper = new AccessControlHelper();
                accessControlHelper.startActivityWithCheckedAccess(App.getInstance().getApplicationContext(), pdm.getFeatureName());
            }
        }
    }

    /**
     * Builds the scan list from items using the configured field names; major and minor become
     * empty strings when missing. An exception ends the loop and returns the beacons collected so
     * far.
     */
    public List<PeBeacon> loadBeacons() {

        List<PeBeacon> beacons = new ArrayList<>();

        try {
            for (JsonElement obj : items) {
                final JsonObject json = obj.getAsJsonObject();
                String proximityId = getJsonAsString(json, conf.getProximityIdField());
                if (!TextUtils.isEmpty(proximityId)) {
                    beacons.add(new PeBeacon(proximityId, getJsonAsString(json, conf.getMajorField()), getJsonAsString(json, conf.getMinorField())));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return beacons;
    }

    /**
     * Returns null for a missing or JSON-null article; otherwise a model with the article's ids,
     * the penalty minutes and the close button text, which falls back to "OK" when not configured.
     * Field errors are logged and leave the model partly filled.
     */
    public BeaconModel initModel(JsonObject json) {
        BeaconModel model = new BeaconModel();

        if (json == null || json.isJsonNull()) {
            return null;
        }

        try {
            String proximityId = getJsonAsString(json, conf.getProximityIdField());
            String major = getJsonAsString(json, conf.getMajorField());
            String minor = getJsonAsString(json, conf.getMinorField());
            PeBeacon jsonBeacon = new PeBeacon(proximityId, major, minor);

            model.setId1(jsonBeacon.getId1());
            model.setId2(jsonBeacon.getId2());
            model.setId3(jsonBeacon.getId3());
            model.setPenaltyInMinutes(getDiscoveryPeriodMin(json));
            model.setTitleAnalytics(conf.getTitleAnalytics());
            model.setCloseButtonText(!TextUtils.isEmpty(conf.getCloseButtonText()) ? conf.getCloseButtonText() : "OK");
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        return model;
    }

    /**
     * Looks up the article for the beacon, builds the base model and then fills message, feature
     * name and parameter from the field set of the checked proximity state. Returns null when no
     * article matches.
     */
    public BeaconModel fillModel(@NonNull PeBeacon beacon, @NonNull ProximityState givenState) {

        BeaconModel model = null;

        try {
            JsonObject json = getPeBeaconJsonObject(beacon);
            if (json == null || json.isJsonNull()) {
                return model;
            }

            model = initModel(json);
            if (model == null) {
                return null;
            }

            // The checked state may be UNKNOWN, which matches no case below; the model then keeps
            // the empty message and is later dropped by SendPushNotification.
            ProximityState displayState = getCheckedProximityState(beacon, givenState);

            // Resetting every text field first means an unmatched state leaves empty strings
            // rather than null.
            model.setMessage("");
            model.setFeatureName("");
            model.setFeatureParam("");
            model.setRegionEntrySound("");
            model.setRegionExitSound("");
            switch (displayState) {
                case IMMEDIATE:
                    model.setMessage(getJsonAsString(json, conf.getProximityImmediateMessageField()));
                    model.setFeatureName(getJsonAsString(json, conf.getProximityImmediateFeatureField()));
                    model.setFeatureParam(getJsonAsString(json, conf.getProximityImmediateFeatureParamField()));
                    break;
                case NEAR:
                    model.setMessage(getJsonAsString(json, conf.getProximityNearMessageField()));
                    model.setFeatureName(getJsonAsString(json, conf.getProximityNearFeatureField()));
                    model.setFeatureParam(getJsonAsString(json, conf.getProximityNearFeatureParamField()));
                    break;
                case FAR:
                    model.setMessage(getJsonAsString(json, conf.getProximityFarMessageField()));
                    model.setFeatureName(getJsonAsString(json, conf.getProximityFarFeatureField()));
                    model.setFeatureParam(getJsonAsString(json, conf.getProximityFarFeatureParamField()));
                    break;
                case INSIDE:
                    model.setMessage(getJsonAsString(json, conf.getRegionEntryMessageField()));
                    model.setFeatureName(getJsonAsString(json, conf.getRegionEntryFeatureField()));
                    model.setFeatureParam(getJsonAsString(json, conf.getRegionEntryFeatureParamField()));
                    model.setRegionEntrySound(getJsonAsString(json, conf.getRegionEntrySound()));
                    break;
                case OUTSIDE:
                    model.setMessage(getJsonAsString(json, conf.getRegionExitMessageField()));
                    model.setFeatureName(getJsonAsString(json, conf.getRegionExitFeatureField()));
                    model.setFeatureParam(getJsonAsString(json, conf.getRegionExitFeatureParamField()));
                    model.setRegionExitSound(getJsonAsString(json, conf.getRegionExitSound()));
                    break;
            }

            // An article without a target feature for this state opens the dashboard feature
            // instead.
            if (TextUtils.isEmpty(model.getFeatureName())) {
                model.setFeatureName(dashboardFeatureName);
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        return model;
    }

    /**
     * Returns UNKNOWN if the given state's ordinal is above the lowest stored ordinal of the same
     * beacon (for INSIDE/OUTSIDE: above the highest), otherwise the given state.
     */
    @NonNull
    private ProximityState getCheckedProximityState(PeBeacon beacon, ProximityState state) {
        // The extremes start outside every possible ordinal; with no matching stored state a
        // distance state is returned unchanged and an INSIDE or OUTSIDE state turns into UNKNOWN.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;

        for (BeaconState stat : allStates.values()) {
            if (!stat.getId1().equals(beacon.getId1()) || !stat.getId2().equals(beacon.getId2())) {
                continue;
            }
            min = Math.min(min, stat.getProximityState().ordinal());
            max = Math.max(max, stat.getProximityState().ordinal());
        }

        // Example: stored ordinals 1 and 3 for this id1/id2, given ordinal 3 as a distance state,
        // 3 > min 1 gives UNKNOWN; given ordinal 1, it is kept.
        boolean isInRegion = state == ProximityState.INSIDE || state == ProximityState.OUTSIDE;
        boolean isFartherAway = isInRegion ? state.ordinal() > max : state.ordinal() > min;

        return isFartherAway ? ProximityState.UNKNOWN : state;
    }

    @Nullable
    private JsonObject getPeBeaconJsonObject(PeBeacon beacon) {
        // Chooses the article for a beacon: the proximity id must match ignoring case, an empty
        // major or minor in the beacon acts as a wildcard, and a full id/major/minor match wins at
        // once.
        final String proximId = beacon.getId1();
        final String majorStr = beacon.getId2();
        final String minorStr = beacon.getId3();

        JsonObject result = null;
        int maxPoints = 0;
        for (JsonElement obj : items) {
            JsonObject json = obj.getAsJsonObject();
            if (!proximId.equalsIgnoreCase(getJsonAsString(json, conf.getProximityIdField()))) {
                continue;
            }

            String theMajorStr = getJsonAsString(json, conf.getMajorField());
            String theMinorStr = getJsonAsString(json, conf.getMinorField());

            // Major and minor are wildcards here, so the first article with this proximity id is
            // taken.
            if (TextUtils.isEmpty(majorStr)) {
                return json;
            }

            // One point for matching proximity id, two when the major also matches; only a
            // strictly higher score replaces the kept article, so the first article with the best
            // score wins.
            int points = 1;
            if (theMajorStr.equals(majorStr)) {
                if (TextUtils.isEmpty(minorStr)) {
                    return json;
                }
                points = 2;
                if (theMinorStr.equals(minorStr)) {
                    // best-fit found!
                    return json;
                }
            }

            // thats a good result, because we can't change the proximId and major
            if (points > maxPoints) {
                result = json;
                maxPoints = points;
            }

            if (maxPoints == 3) {
                break;
            }
        }

        // Null when no article has the beacon's proximity id. Example: beacon major 5, minor 7 and
        // articles (5, 9) and (5, 7) returns (5, 7); with only (4, 7) and (5, 9) it returns (5, 9)
        // with two points.
        return result;
    }

    /**
     * Reads the cached configuration row of type Beacons with the given feature name, takes its
     * "articles" array and removes items outside their validity period. On any exception the value
     * assigned last is returned, an empty array if none.
     */
    private JsonArray getJsonElements(String name) {
        CacheModelDao cacheModelDao = App.getInstance().getDaoSession().getCacheModelDao();
        JsonArray items = new JsonArray();

        try {
            List<CacheModel> cacheModels = cacheModelDao.queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(Feature.Beacons.name()))
                    .where(CacheModelDao.Properties.FeatureName.eq(name))
                    .list();

            // An empty result makes get(0) throw, which ends in the catch block with an empty
            // array.
            CacheModel cm = cacheModels.get(0);
            if (cm == null || cm.getValue() == null) {
                return new JsonArray();
            }

            JsonElement root = new JsonParser().parse(cm.getValue());
            JsonObject json = root.getAsJsonObject();
            Logger.LogDebug("json ====>" + json.toString());
            items = json.get("articles").getAsJsonArray();
            items = JsonUtils.cleanUpExpiredItems(items, name, "ValidFromField", "ValidUntilField");

        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        return items;
    }

    /**
     * Yields "" when the object is null, the field name is empty or the field is absent.
     */
    private static String getJsonAsString(JsonObject json, String anyfield) {
        return json != null && !TextUtils.isEmpty(anyfield) ? json.has(anyfield) ? json.get(anyfield).getAsString() : "" : "";
    }

    /**
     * Sends one analytics event per call, chosen by the state: distance states log the message
     * with all three ids, region changes log only id1, and UNKNOWN logs the analytics title if one
     * is set. Models without a message are ignored.
     */
    private void trackEventGA(BeaconModel pModel, ProximityState proximityState) {
        if (pModel == null || TextUtils.isEmpty(pModel.getMessage())) {
            return;
        }

        switch (proximityState) {
            case IMMEDIATE:
            case NEAR:
            case FAR:
                // GA nachverfolgen
                String action = "Aktion";
                if (proximityState == ProximityState.NEAR) {
                    action = MLFGaIntStrings.BeaconNotification_Event_Action_Near;
                } else if (proximityState == ProximityState.FAR) {
                    action = MLFGaIntStrings.BeaconNotification_Event_Action_Far;
                } else if (proximityState == ProximityState.IMMEDIATE) {
                    action = MLFGaIntStrings.BeaconNotification_Event_Action_Immediately;
                }
                GA.trackEvent(
                        MLFGaIntStrings.BeaconNotification_Event_Category,
                        action,
                        String.format("%s (ID: %s, Major: %s, Minor: %s)", pModel.getMessage(), pModel.getId1(), pModel.getId2(), pModel.getId3()));
                break;

            case INSIDE:
                GA.trackEvent(
                        MLFGaIntStrings.BeaconNotification_Event_Category,
                        MLFGaIntStrings.BeaconNotification_Event_Action_Region_In,
                        String.format("ID: %s", pModel.getId1()));
                break;
            case OUTSIDE:
                GA.trackEvent(
                        MLFGaIntStrings.BeaconNotification_Event_Category,
                        MLFGaIntStrings.BeaconNotification_Event_Action_Region_Out,
                        String.format("ID: %s", pModel.getId1()));
                break;

            case UNKNOWN:
                // GA nachverfolgen
                if (!TextUtils.isEmpty(pModel.getTitleAnalytics())) {
                    GA.trackEvent(
                            MLFGaIntStrings.BeaconNotification_Event_Category,
                            MLFGaIntStrings.BeaconNotification_Event_Action_MessageRecieved,
                            pModel.getTitleAnalytics());
                }
                break;
        }
    }

    /**
     * Discovery period, in minutes, of the article that best matches the beacon, used as a state's
     * expiry interval.
     */
    private int getDiscoverInterval(PeBeacon beacon) {
        JsonObject json = getPeBeaconJsonObject(beacon);
        return getDiscoveryPeriodMin(json);
    }

    /**
     * Reads the article's discovery period field as whole minutes, for example "15" gives 15.
     * Non-digit values, a missing config or article, and test devices give 0.
     */
    private int getDiscoveryPeriodMin(JsonObject json) {
        int periodMin = 0;

        if (conf != null && json != null) {
            // On a test device the period stays 0, so states expire without a waiting period.
            if (App.preferences.getBoolean(App.TestDeviceEnabledKey, false) == false) {
                String articlePenaltStr = getJsonAsString(json, conf.getDiscoveryPeriodField());
                if (!TextUtils.isEmpty(articlePenaltStr) && TextUtils.isDigitsOnly(articlePenaltStr)) {
                    periodMin = Integer.parseInt(articlePenaltStr);
                }
            }
        } else {
            Logger.LogError("getDiscoveryPeriodMin conf or json is null");
        }

        return periodMin;
    }

    /**
     * Name of the first configured module of type Dashboard, or "Dashboard" when none is found or
     * the module list cannot be read.
     */
    private String getDefaultFeatureName() {
        String name = "Dashboard";

        try {
            for (PEConfigReader.ACKFeaturePair pair : PEConfigReader.allModules) {
                if (pair.FeatureType == Feature.Dashboard) {
                    name = pair.FeatureName;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return name;
    }
}
