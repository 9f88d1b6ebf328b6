/*
 * Loads treasure-hunt articles from the cached feature data and turns beacons into AltBeacon
 * regions and proximity values. getCacheModel finds the cached entry for a feature and rejects it
 * when no valid articles remain. getArticleMap parses that entry into Article objects keyed by
 * their beacon id. createRegion and the two proximity mappers are used by the scanners and callers
 * to match sightings against articles.
 */
package de.rennemex.mlfbase.utility.beacons;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.TreasureHuntConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

public class BeaconUtil {

    /**
     * Returns the first TreasureHunt cache row for the feature, or null when no row matches, its
     * value is null, or every article is expired. A failing query is printed and treated as no
     * rows.
     */
    public static CacheModel getCacheModel(String featureName) {
        CacheModelDao dao =
                App.getInstance().getDaoSession().getCacheModelDao();
        List<CacheModel> models = null;
        try {
            models = dao.queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(Feature.TreasureHunt.name()))
                    .where(CacheModelDao.Properties.FeatureName.eq(featureName))
                    .list();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CacheModel model = null;

        if (models != null && !models.isEmpty()) {
            model = models.get(0);

            if (model == null || model.getValue() == null) {
                return null;
            }

            // Throws if the stored value is not a JSON object with an "articles" array; this is
            // not caught here.
            JsonObject val = new JsonParser().parse(model.getValue()).getAsJsonObject();
            JsonArray articles = val.get("articles").getAsJsonArray();

            // The cleaned array is used only for the emptiness check; the returned model still
            // holds the raw JSON, so GetArticles cleans again.
            articles = JsonUtils.cleanUpExpiredItems(articles, featureName, "ValidFromField", "ValidUntilField");
            if (articles == null || articles.size() == 0) {
                return null;
            }
        }
        return model;
    }


    /**
     * Field names for the three ids, the found proximity and the message come from
     * TreasureHuntConfig. Any parse error is printed and ends the loop, returning the articles
     * parsed so far.
     */
    private static List<Article> GetArticles(CacheModel model, String featureName) {
        List<Article> list = new ArrayList<>();

        try {

            if (model == null) {
                return list;
            }

            JsonObject val = new JsonParser().parse(model.getValue()).getAsJsonObject();
            JsonArray articles =  val.get("articles").getAsJsonArray();

            TreasureHuntConfig config = new TreasureHuntConfig(featureName);

            articles = JsonUtils.cleanUpExpiredItems(articles, featureName, "ValidFromField", "ValidUntilField");

            for (JsonElement item : articles) {

                JsonObject obj = item.getAsJsonObject();

                String article_number = obj.get("ArticleNumber").getAsString();
                String id1 = obj.get(config.getProximityIdField()).getAsString();
                String id2 = obj.get(config.getMajorField()).getAsString();
                String id3 = obj.get(config.getMinorField()).getAsString();
                // Free-text proximity such as "nah" is mapped to the enum via mapProximityState.
                String proximityState = obj.get(config.getFoundProximityField()).getAsString();
                String foundMessage = obj.get(config.getFoundMessageField()).getAsString();

                Article article = new Article(article_number, mapProximityState(proximityState), id1, id2, id3, foundMessage);
                list.add(article);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Keyed by formatted beacon id in upper case, as the treasure hunt looks it up; of several
     * articles on one beacon only the last is kept.
     */
    public static HashMap<String, Article> getArticleMap(CacheModel model, String featureName) {
        HashMap<String, Article> map = new HashMap<>();
        List<Article> articles = GetArticles(model, featureName);

        if (articles != null) {
            for (Article article : articles) {
                map.put(article.getFormatedBeacon().toUpperCase(), article);
            }
        }

        return map;
    }

    /**
     * Null or empty text becomes a null Identifier, which leaves that part of the region
     * unrestricted.
     */
    private static Identifier getIdentifier(String text) {
        return !TextUtils.isEmpty(text) ? Identifier.parse(text) : null;
    }

    /**
     * The region's unique id is the beacon's formatted id, and empty ids act as wildcards.
     */
    public static Region createRegion(PeBeacon beacon) {
        return new Region(beacon.getIdFormatted(),
                getIdentifier(beacon.getId1()),
                getIdentifier(beacon.getId2()),
                getIdentifier(beacon.getId3()));
    }

    /**
     * Accepts English and German labels in any case, e.g. "Nah" becomes "nah" and maps to NEAR;
     * empty or unrecognised text gives UNKNOWN.
     */
    public static ProximityState mapProximityState(String state) {

        if (TextUtils.isEmpty(state)) {
            return ProximityState.UNKNOWN;
        }

        switch (state.toLowerCase()) {
            case "immediate":
            case "sehr nah":
            case "unmittelbar":
            case "direct":
                return ProximityState.IMMEDIATE;
            case "near":
            case "nah":
                return ProximityState.NEAR;
            case "far":
            case "weit":
                return ProximityState.FAR;
            default:
                return ProximityState.UNKNOWN;
        }
    }

    /**
     * Distance in metres: 0.1 gives IMMEDIATE, 1.0 gives NEAR, 2.5 gives FAR, and 0 or negative
     * values give UNKNOWN.
     */
    public static ProximityState getProximityState(double distance) {
        if (distance <= 0) {
            return ProximityState.UNKNOWN;
        } else {
            if (distance < 0.2) {
                return ProximityState.IMMEDIATE;
            } else {
                if (distance < 2.5) {
                    return ProximityState.NEAR;
                } else {
                    return ProximityState.FAR;
                }
            }
        }
    }
}
