/*
 * Reads cached feature data from CacheModel rows in the app's DAO session; each row has a feature
 * type, a feature name and a JSON string value. getFeature parses the value of the first matching
 * row and returns its "articles" array, turning any failure into NoDataException. getFeatureOrNull
 * turns that exception into null. onAllModulesLoadedComplete sets up chat: it builds the chat
 * config, passes it to ChatUtil, and loads chat contacts from the cache when chat is enabled.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.util.List;

public class CacheUtil {

    public static JsonArray getContacts(String _name) throws NoDataException {
        return getFeature(Feature.Contacts, _name);
    }

    public static JsonArray getFeature(Feature featureType, String featureName) throws NoDataException {
        JsonArray ret = null;
        String data;
        try {
            // list().get(0) takes the first match and throws when there is none. That, a value
            // that is not a JSON object, or a missing "articles" key all end in the catch below.
            CacheModel cacheModel = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(featureType))
                    .where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
            data = cacheModel.getValue();
            JsonParser parser = new JsonParser();
            JsonObject dataObject = parser.parse(data).getAsJsonObject();
            ret = dataObject.get("articles").getAsJsonArray();
        } catch (Exception e) {
            // The cause is dropped, so callers get the same NoDataException for every kind of
            // failure.
            throw new NoDataException();
        }
        return ret;
    }

    public static JsonArray getFeatureOrNull(Feature featureType, String featureName) {
        JsonArray ret = null;
        try {
            ret = getFeature(featureType, featureName);
        } catch (NoDataException e) {
            //Do nothing
        }
        return ret;
    }

    public static boolean isModelInList(String moduleName, String moduleType, List<CacheModel> updatedModels) {
        boolean ret = false;
        // The loop runs only when CollectionUtils reports the list non-empty; otherwise the result
        // stays false, and the first row whose name and type both match ends the search.
        if (!CollectionUtils.isEmpty(updatedModels)) {
            for (CacheModel model : updatedModels) {
                if (model.getFeatureName().equals(moduleName) && model.getFeatureType().equals(moduleType)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Loads every cached row and returns the first whose feature name and type match. Returns null when
     * none matches or the query throws.
     */
    public static CacheModel findCacheModel(String featureName, String featureType) {

        CacheModel model = null;
        try {

            // Loads every row and filters in memory, whereas getFeature filters inside the query.
            List<CacheModel> list = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
            for (CacheModel cacheModel : list) {
                if (cacheModel.getFeatureName().equals(featureName) && cacheModel.getFeatureType().equals(featureType)) {
                    model = cacheModel;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }

    public static void onAllModulesLoadedComplete() {
        //Do for all collected features some operations

        try {
            // Failures are printed and swallowed, so an error in chat setup does not escape to the
            // caller.
            initChatContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void initChatContacts() {

        ChatConfig chat = new ChatConfig();
        // The config is passed to ChatUtil before the enabled check, so it is set even when chat
        // is off.
        ChatUtil.setChatConfig(chat);

        if (chat.isEnabled()) {
            ChatUtil.loadChatContactsFromCache();

        }

    }
}
