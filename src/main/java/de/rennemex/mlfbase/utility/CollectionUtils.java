package de.rennemex.mlfbase.utility;

import com.google.gson.JsonArray;

import java.util.Collection;

/**
 * Null-safe emptiness checks for collections and Gson arrays (a JsonArray is no Collection).
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(JsonArray array) {
        return array == null || array.size() == 0;
    }
}
