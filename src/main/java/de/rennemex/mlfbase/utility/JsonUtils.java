/*
 * Static helpers for Gson article arrays. They find an element or its index by a field value, read
 * string or boolean fields with null fallbacks, drop items outside their configured validity
 * dates, and sort by a field. Most read helpers build on getJsonElement. cleanUpExpiredItems
 * resolves its field names through the feature's config module.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.rennemex.mlfbase.types.ConfigModule;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class JsonUtils {
    /**
     * Returns the first element whose ArticleGuid equals the argument, skipping elements without
     * that field. With no match it returns an empty JsonObject, never null.
     */
    public static JsonObject findItemByArticleGuid(JsonArray articles, String articleGuid) {
        JsonObject foundArticle = new JsonObject();
        for (JsonElement article : articles) {
            if(article.getAsJsonObject().has("ArticleGuid")) {
                if (article.getAsJsonObject().get("ArticleGuid").getAsString().equals(articleGuid)) {
                    foundArticle = article.getAsJsonObject();
                    break;
                }
            }
        }

        return foundArticle;
    }

    /**
     * index counts every element, including those without ArticleNumber, so a match in the third
     * element returns 2. The result is -1 if nothing matches.
     */
    public static int findItemIndexByArticleNumber(JsonArray articles, String articleNumber) {
        int index = -1;
        boolean itemFound = false;
        for (JsonElement article : articles) {
            index++;
            if (article.getAsJsonObject().has("ArticleNumber")) {
                if (article.getAsJsonObject().get("ArticleNumber").getAsString().equals(articleNumber)) {
                    itemFound = true;
                    break;
                }
            }
        }

        // Without this reset, a miss would return the last position, size - 1.
        if (!itemFound) {
            index = -1;
        }

        return index;
    }

    /**
     * A null array or an empty field name or value returns -1 without scanning. Fields holding
     * JSON null are skipped before getAsString is called.
     */
    public static int findItemIndexByField(JsonArray items, String filedName, String fieldValue) {
        if (items == null || TextUtils.isEmpty(filedName) || TextUtils.isEmpty(fieldValue)) {
            return -1;
        }

        int index = -1;
        boolean itemFound = false;
        for (JsonElement item : items) {
            index++;
            if (item.getAsJsonObject().has(filedName) && !item.getAsJsonObject().get(filedName).isJsonNull()) {
                if (fieldValue.equals(item.getAsJsonObject().get(filedName).getAsString())) {
                    itemFound = true;
                    break;
                }
            }
        }

        if (!itemFound) {
            index = -1;
        }

        return index;
    }

    /**
     * Unlike findItemByArticleGuid, this returns null when the number is not found.
     */
    public static JsonObject findItemByArticleNumber(JsonArray articles, String articleNumber) {
        JsonObject item = null;

        int index = JsonUtils.findItemIndexByArticleNumber(articles, articleNumber);

        if (index > -1) {
            item = articles.get(index).getAsJsonObject();
        }

        return item;
    }

    /**
     * Returns null when the key is empty, absent, or holds JSON null.
     */
    public static String getString(JsonObject article, String key) {
        String value = null;
        JsonElement element = getJsonElement(article, key);

        if (element != null && !element.isJsonNull()) {
            value = element.getAsString();
        }

        return value;
    }

    /**
     * Only null is replaced by defaultValue; an empty string is returned as is.
     */
    public static String getString(JsonObject article, String key, String defaultValue) {
        String value = JsonUtils.getString(article, key);

        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    public static String getString(JsonElement article, String key, String defaultValue) {
        JsonObject obj = article.getAsJsonObject();
        return JsonUtils.getString(obj, key, defaultValue);
    }

    public static String getString(JsonArray articles, int index, String key, String defaultValue) {
        return JsonUtils.getString(articles.get(index), key, defaultValue);
    }

    public static String getString(JsonArray articles, int index, String key) {
        return JsonUtils.getString(articles.get(index), key, null);
    }

    /**
     * No presence check: a missing ArticleGuid makes get return null, and the call fails with a
     * NullPointerException.
     */
    public static String getArticleGuid(JsonArray articles, int index) {
        return articles.get(index).getAsJsonObject().get("ArticleGuid").getAsString();
    }

    public static String getArticleNumber(JsonArray articles, int index) {
        return articles.get(index).getAsJsonObject().get("ArticleNumber").getAsString();
    }

    /**
     * A missing key, an empty key, or a JSON null all give false.
     */
    public static boolean getBool(JsonObject article, String key) {
        boolean result = false;
        JsonElement element = getJsonElement(article, key);

        if (element != null && !element.isJsonNull()) {
            result = getJsonElement(article, key).getAsBoolean();
        }

        return result;
    }

    private static JsonElement getJsonElement(JsonObject article, String key) {
        JsonElement element = null;
        if (!TextUtils.isEmpty(key) && article.has(key)) {
            element = article.get(key);
        }

        return element;
    }

    /**
     * Entfernt Items, die abgelaufen sind
     *
     * @param items
     * @param featureName
     * @param validFromConfigKey
     * @param validUntilConfigKey
     * @return JsonArray mit den noch gültigen Elementen
     */
    public static JsonArray cleanUpExpiredItems(JsonArray items, String featureName, String validFromConfigKey, String validUntilConfigKey) {
        // The config keys name the item fields, so the actual date field names come from the
        // feature's configuration, not from the arguments.
        ConfigModule config = PEConfigReader.getModuleByString(featureName);
        JsonArray validItems = new JsonArray();

        for (JsonElement e : items) {
            try {
                // A missing field or an unparsable date throws. The catch below then drops that
                // item from the result.
                String itemDateStart = e.getAsJsonObject().get(config.getString(validFromConfigKey)).getAsString();
                String itemDateEnd = e.getAsJsonObject().get(config.getString(validUntilConfigKey)).getAsString();
                // Dates in "dd.MM.yyyy" parse to midnight in the default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                Date parsedDate = simpleDateFormat.parse(itemDateStart);
                Long itemDateStartStamp = parsedDate.getTime();
                Long itemDateEndStamp = simpleDateFormat.parse(itemDateEnd).getTime();
                Long currentTime = System.currentTimeMillis();
                // das Enddatum gilt bis zum Ende des Tages
                if (itemDateStartStamp <= currentTime && ((itemDateEndStamp + 1000 * 60 * 60 * 24) - 1) >= currentTime) {
                    validItems.add(e);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        return validItems;
    }

    /**
     * A null input is returned unchanged. Otherwise the elements are copied into a list, sorted,
     * and rebuilt into a new JsonArray.
     */
    public static JsonArray sort(JsonArray items, String sortField){
        if(items == null || items.isJsonNull()){
            return items;
        }

        Gson gson = new Gson();
        List<JsonElement> jsonValues = gson.fromJson(items,
                new TypeToken<List<JsonElement>>() {
                }.getType());

        // Strings compare by character code, case-sensitively, so "10" sorts before "9". A missing
        // field counts as "" and sorts first. Collections.sort is stable, so equal elements keep
        // their order.
        Collections.sort(jsonValues, (lhs, rhs) -> {
            int ret = 0;
            try {
                ret = getString(lhs, sortField, "").compareTo(getString(rhs, sortField, ""));
            } catch (JsonParseException ex){
                // nicht vergleichbare Elemente gelten als gleich
            }
            return ret;
        });


        return gson.toJsonTree(jsonValues, new TypeToken<List<JsonElement>>() {}.getType()).getAsJsonArray();
    }
}
