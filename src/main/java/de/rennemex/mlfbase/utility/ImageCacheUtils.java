package de.rennemex.mlfbase.utility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ImageModel;

import org.apache.commons.collections4.CollectionUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Helferklasse zum Löschen des ImageCache innerhalb des Dashboards
 */

public class ImageCacheUtils {
    public static String PARAM_QUERY= "Query";
    public static String PARAM_HASH = "Hash";
    public static String PARAM_EXPR_DATE = "ExpirationDate";

    /**
     *
     * Erzeugt einen String in dem Format
     *
     *" <br/>
     * {AppName:"app",Queries:[ <br/>
     * {Query:"name1",Hash:"hs1",ExpirationDate:"exp1"}, <br/>
     * {Query:"name2",Hash:"hs2",ExpirationDate:"exp2"} <br/>
     * ]} <br/>
     *"
     * @param appName Name der App
     * @param queries Liste mit den dazu relevanten Image Werten
     * @return das daraus geparste JsonObject
     */
    public static JsonObject buildJson(String appName, List<LinkedHashMap<String,String>> queries) {
        JsonParser parser = new JsonParser();

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("{AppName:\"" + appName +"\"");
        stringBuilder.append(",Queries:[");

        for (int i = 0; i < queries.size(); i++) {
            HashMap<String,String> map = queries.get(i);

            int j = -1;
            stringBuilder.append("{");
            for (Map.Entry<String,String> entry : map.entrySet() ) {
                j++;

                stringBuilder.append(entry.getKey());
                stringBuilder.append(":");
                stringBuilder.append("\"");
                stringBuilder.append(entry.getValue());
                stringBuilder.append("\"");

                if (j < map.entrySet().size() - 1) {
                    stringBuilder.append(",");
                }
            }

            stringBuilder.append("}");

            if (i < queries.size() -1) {
                stringBuilder.append(",");
            }
        }

        stringBuilder.append("]");
        stringBuilder.append("}");

        String jsonAsString = stringBuilder.toString();
        Logger.LogDebug(jsonAsString);

        return   (JsonObject)parser.parse(jsonAsString);
    }

    /**
     * Erzeugt LinkedHashMap mit den entsprechenden Query - Parametern.
     *
     * Verwandt wird LinkedHashMap um die Reihenfolge zu erhalten.
     *
     * @param query Query
     * @param hash  Hash
     * @param expirationDate    Verfallsdatum
     * @return LinkedHashMap
     */
    public static LinkedHashMap<String,String> buildQuery(String query, String hash, String expirationDate) {
        LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
        map.put(PARAM_QUERY, query);
        map.put(PARAM_HASH, hash);
        map.put(PARAM_EXPR_DATE, expirationDate);
        return map;
    }

    /**
     *
     * Löscht das ImageModel und das Image aus dem Disk/Memory Cache
     * @param imageModel
     */
    public void removeImage(ImageModel imageModel) {
        if(imageModel != null) {
            App.getInstance().getDaoSession().getImageModelDao().delete(imageModel);

            DiskCacheUtils.removeFromCache(imageModel.getURL(),ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(imageModel.getURL(),ImageLoader.getInstance().getMemoryCache());
        }
    }

    /**
     *
     * Löscht alle ImageModels und Images aus dem Disk/Memory Cache
     * @param imageModels
     */
    public void removeImages(List<ImageModel> imageModels){
        if(!CollectionUtils.isEmpty(imageModels)) {
            App.getInstance().getDaoSession().getImageModelDao().deleteInTx(imageModels);

            for (ImageModel imageModel : imageModels) {
                DiskCacheUtils.removeFromCache(imageModel.getURL(),ImageLoader.getInstance().getDiskCache());
                MemoryCacheUtils.removeFromCache(imageModel.getURL(),ImageLoader.getInstance().getMemoryCache());
            }
        }
    }

    /**
     * Removes all images from Disk and Memory Cache
     */
    public void removeAllImages(){
        List<ImageModel> imageModels = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().list();
        if(!CollectionUtils.isEmpty(imageModels)) {
            App.getInstance().getDaoSession().getImageModelDao().deleteInTx(imageModels);
        }
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

    }
}
