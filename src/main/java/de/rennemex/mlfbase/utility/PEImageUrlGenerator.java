/*
 * Builds image URLs for module content from each module's config. A config key names the item
 * property that holds an image id, and PEModulesUrlHelper combines that id with the module's
 * ImageService, or with its PosterService and "Vorlage" template, into a URL.
 * generateImageUrlsForCacheData walks all cached module rows and concatenates the URLs of each
 * row's articles. getImageUrlForModelWithArticleGuid and getListItemImageUrl each produce a single
 * URL, for an item's detail image or its list thumbnail.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.dao.query.QueryBuilder;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Generate image url for Modules models
 */
public class PEImageUrlGenerator {


    public static List<String> generateImageUrlsForCacheData() {

        JsonParser jp = new JsonParser();


        CacheModelDao cacheModelDao = App.getInstance().getDaoSession().getCacheModelDao();
        List<String> returnUrls = new ArrayList<>();
        // Rows come in ascending Priority, so URLs of lower priority values come first in the
        // result.
        QueryBuilder<CacheModel> qb = cacheModelDao.queryBuilder().orderAsc(CacheModelDao.Properties.Priority);
        List<CacheModel> modelList = qb.list();

        for (CacheModel model : modelList) {
            List<String> allUrls = getImageUrlsForModel(model);
            // Rows that failed (null) or have no images are skipped, so one bad row does not stop
            // the others.
            if (allUrls != null && allUrls.size() > 0) {
                returnUrls.addAll(allUrls);

            }
        }
        return returnUrls;
    }

    public static String getImageUrlForModelWithArticleGuid(Feature ft, String moduleName, JsonObject item, String articleGuid) {
        String returnUrl = "";
        String imageIdentifierString = "";
        boolean useImageService = true;

        // Picks the config key that names the image property: "Abbildung" for Branches and Flyer,
        // "ItemImageField" for Offers, "Picture" for recipes, and "DetailsImageField" for the
        // detail-style features. Features not listed keep "" and get "" back.
        switch (ft) {
            case Branches:
                imageIdentifierString = PEConfigReader.getModuleByString(moduleName).getString("Abbildung");
                break;

            case Offers:
                imageIdentifierString = PEConfigReader.getModuleByString(moduleName).getString("ItemImageField");
                break;
            case IndoorNavigation:
            case GroupedTable_Details:
            case IndexedList_Details:
            case Events:
            case Contacts:
            case AskTheExpert:
            case AskTheExpertDashboard:
            case FilteredList_Article:
            case ArticleDetail:
                imageIdentifierString = PEConfigReader.getModuleByString(moduleName).getString("DetailsImageField");
                break;
            case IndexedList_Poster:
                // Posters are built from the article guid and the module's template instead of an
                // image id.
                useImageService = false;
                break;

            case GroupedTable_Recipe:
            case Recipes:
                imageIdentifierString = PEConfigReader.getModuleByString(moduleName).getString("Picture");
                break;

            case Flyer:
                imageIdentifierString = PEConfigReader.getModuleByString(moduleName).getString("Abbildung");
                break;

            case MealOfTheDay:
                imageIdentifierString = PEConfigReader.getModuleByString(moduleName).getString("DetailsImageField");
                break;


            default:
                break;
        }

        if (!useImageService || imageIdentifierString != "") {
            String imageUrl;
            if (useImageService) {

                // A missing config key or an item without that property yields "".
                if (imageIdentifierString == null || !item.has(imageIdentifierString)) {

                    return "";
                }
                String imageID = item.getAsJsonPrimitive(imageIdentifierString).getAsString();
                // Width and height are both the display width, so a square image is requested.
                imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(PEConfigReader.getModuleByString(moduleName).getString("ImageService"), imageID, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
            } else {
                imageUrl = PEModulesUrlHelper.getImageUrlForPEPosterService(PEConfigReader.getModuleByString(moduleName).getString("PosterService"), articleGuid, PEConfigReader.getModuleByString(moduleName).getString("Vorlage"));
            }

            if (imageUrl != null) {
                Logger.LogDebug("PEImageUrlGenerator: Adding image for " + ft.name() + "(" + imageUrl + ")");
            }
            // An empty image id gives no URL, which callers expect as "".
            returnUrl = imageUrl != null ? imageUrl : "";
        }

        return returnUrl;
    }

    /**
     * Collects the image urls of all articles of a cached module model
     *
     * @param model
     * @return the image urls, or null if the model could not be processed
     */
    public static List<String> getImageUrlsForModel(CacheModel model) {
        List<String> returnUrls;
        try {
            returnUrls = new ArrayList<>();
            JsonParser jp = new JsonParser();

            // The cached value must be a JSON object and the stored feature type a Feature name;
            // otherwise the outer catch returns null.
            JsonObject obj = jp.parse(model.getValue()).getAsJsonObject();
            Feature feature = Feature.valueOf(model.getFeatureType());
            List<String> imageIdentifierStrings = new ArrayList<>();

            boolean useImageService = true;

            Logger.LogDebug("Adding images for feature " + feature.name() + " to queue.");
            switch (feature) {

                case IndoorNavigation:
                case GroupedTable_Details:
                case IndexedList_Details:
                case Events:
                case MealOfTheDay:
                case Contacts:
                case AskTheExpert:
                case AskTheExpertDashboard:
                    imageIdentifierStrings.add(PEConfigReader.getModuleByString(model.getFeatureName()).getString("DetailsImageField"));
                    break;

                case Branches:

                    imageIdentifierStrings.add(PEConfigReader.getModuleByString(model.getFeatureName()).getString("Abbildung"));
                    break;
                case Offers:

                    imageIdentifierStrings.add(PEConfigReader.getModuleByString(model.getFeatureName()).getString("ItemImageField"));
                    break;


                case Flyer:
                    // Flyer URLs come straight from the photo entries: all url_t values first,
                    // then all url_m values, e.g. t1, t2, m1, m2 for two photos.
                    JsonArray flyers = obj.get("photos").getAsJsonObject().get("photo").getAsJsonArray();
                    for (final JsonElement item : flyers) {

                        returnUrls.add(item.getAsJsonObject().get("url_t").getAsString());

                    }
                    for (final JsonElement item : flyers) {

                        returnUrls.add(item.getAsJsonObject().get("url_m").getAsString());

                    }
                    break;

                case Recipes:
                case GroupedTable_Recipe:
                    imageIdentifierStrings.add(   PEConfigReader.getModuleByString(model.getFeatureName()).getString("Picture"));

                    break;

                default:
                    break;
            }

            // Features without an image field, including Flyer, return here, so Flyer's list is
            // returned as built above.
            if (imageIdentifierStrings.size() == 0) {
                //no image fields for this feature
                return returnUrls;
            }


            // A missing "articles" array throws and makes the whole result null.
            JsonArray array = obj.get("articles").getAsJsonArray();
            for (final JsonElement item : array) {
                // An article lacking the image property throws a NullPointerException and
                // contributes a single "" instead, e.g. three articles with the second lacking an
                // image give [url1, "", url3].
                try {

                    for (String imageIdentifierString : imageIdentifierStrings) {

                        String imageUrl;
                        if (useImageService) {

                            String imageID = item.getAsJsonObject().getAsJsonPrimitive(imageIdentifierString).getAsString();
                            imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(PEConfigReader.getModuleByString(model.getFeatureName()).getString("ImageService"), imageID, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
                        } else {
                            String articleGuid = item.getAsJsonObject().get("ArticleGuid").getAsString();
                            imageUrl = PEModulesUrlHelper.getImageUrlForPEPosterService(PEConfigReader.getModuleByString(model.getFeatureName()).getString("PosterService"), articleGuid, PEConfigReader.getModuleByString(model.getFeatureName()).getString("Vorlage"));
                        }

                        // A null URL from the helper adds nothing, not even a "" placeholder.
                        if (imageUrl != null) {
                            Logger.LogDebug("PEImageUrlGenerator: Adding image for " + model.getFeatureType() + "(" + imageUrl + ")");
                            returnUrls.add(imageUrl);
                        }
                    }

                } catch (NullPointerException e) {
                    returnUrls.add("");
                }
            }
        } catch (Exception e) {
            // Bad JSON, an unknown feature type or a missing articles array all yield null, which
            // generateImageUrlsForCacheData skips.
            returnUrls = null;
        }

        return returnUrls;
    }

    public static String getListItemImageUrl(Feature feature, String moduleName, JsonObject item) {
        String returnUrl = "";
        String imageIdentifierString = "";
        ConfigModule configModule = PEConfigReader.getModuleByString(moduleName);
        // Only Contacts defines a list image field ("ListImageField"); every other feature returns
        // "".
        switch (feature) {
            case Contacts:
                imageIdentifierString = configModule.getString("ListImageField");
                break;
        }

        if (!TextUtils.isEmpty(imageIdentifierString) && item.has(imageIdentifierString)) {
            // Requests a square thumbnail of Settings.THUMBNAIL_SIZE on each side.
            String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(configModule.getString("ImageService"), item.getAsJsonPrimitive(imageIdentifierString).getAsString(), Settings.THUMBNAIL_SIZE, Settings.THUMBNAIL_SIZE);

            if (imageUrl != null) {
                Logger.LogDebug("PEImageUrlGenerator: Adding image for additional " + feature.name() + "(" + imageUrl + ")");
            }

            // Unlike getImageUrlForModelWithArticleGuid, a null from the helper is passed on as
            // null rather than as "".
            returnUrl = imageUrl;
        }
        return returnUrl;
    }
}
