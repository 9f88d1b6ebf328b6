package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.utility.beacons.BeaconUtil;
import de.rennemex.mlfbase.utility.config.TreasureHuntConfig;

import java.util.ArrayList;
import java.util.List;

public class FeatureImageUtil {

    /***
     *
     * @param featureName the name of a feature
     * @return the distinct image urls of all currently valid treasures of the feature, or null if no cached data
     * exists
     */
    public List<String> getTreasureImageUrls(String featureName){
        TreasureHuntConfig config = new TreasureHuntConfig(featureName);
        List<String> urls = new ArrayList<>();
        try {
            CacheModel cacheModel = BeaconUtil.getCacheModel(featureName);
            if (cacheModel != null && cacheModel.getValue() != null) {
                JsonObject treasures = new JsonParser().parse(cacheModel.getValue()).getAsJsonObject();
                JsonArray treasureList = treasures.get("articles").getAsJsonArray();
                JsonArray cleanedList = JsonUtils.cleanUpExpiredItems(treasureList, featureName, "ValidFromField", "ValidUntilField");
                for (JsonElement e : cleanedList) {

                    String imageService = config.getImageService();

                    JsonObject treasure  =e.getAsJsonObject();
                    String imageUrl = getUrl(imageService, treasure,config.getFinalImageField());

                    if (imageUrl != null && !urls.contains(imageUrl)){
                        urls.add(imageUrl);
                    }

                    imageUrl = getUrl(imageService, treasure,config.getFoundDefaultImage());

                    if (imageUrl != null && !urls.contains(imageUrl)){
                        urls.add(imageUrl);
                    }

                    imageUrl = getUrl(imageService, treasure,config.getFoundImageField());

                    if (imageUrl != null && !urls.contains(imageUrl)){
                        urls.add(imageUrl);
                    }
                    imageUrl = getUrl(imageService, treasure,config.getSearchingImageField());

                    if (imageUrl != null && !urls.contains(imageUrl)){
                        urls.add(imageUrl);
                    }

                    imageUrl = getUrl(imageService, treasure,config.getSearchingDefaultImage());

                    if (imageUrl != null && !urls.contains(imageUrl)){
                        urls.add(imageUrl);
                    }

                    imageUrl = getUrl(imageService, treasure,config.getFoundDefaultImage());

                    if (imageUrl != null && !urls.contains(imageUrl)){
                        urls.add(imageUrl);
                    }
                }
            } else {
                urls = null;
            }

        } catch (Exception ex) {
            Logger.LogDebug("ERROR in getTreasureImageUrls():" + ex.getMessage());
        }
        return urls;
    }

    /***
     * builds up an Url with the help of the image field and the image service
     * @param imageService the image service url
     * @param treasureJSON the treasure Json object
     * @param imageField the name of the field we get the Hash for the file name from
     * @return the image url, or null if the image service is empty or the field is missing
     */
    private String getUrl(String imageService, JsonObject treasureJSON, String imageField) {
        String image = null;

        if(!TextUtils.isEmpty(imageService) && treasureJSON.has(imageField)){
                    image = PEModulesUrlHelper
                            .getImageUrlForPEImageService(imageService,
                                                            treasureJSON.get(imageField).getAsString(),
                                                            App.getInstance().DisplayWidth,
                                                            App.getInstance().DisplayWidth);
        }

        return image;
    }
}
