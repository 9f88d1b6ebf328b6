/*
 * Opens a detail screen for a cached item found by its article number, passing the item's
 * position, its ArticleGuid and the feature name as intent extras.
 */
package de.rennemex.mlfbase.utility;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;

public class RedirectToDetailUtils {
    /**
     * Starts the given detail activity for the cached item with the given article number
     */
    public static boolean startDetailActivity(Feature callerFeature, String detailsFeatureName, String detailsArticleNumber, Class contentActivityClass) {

        if (!TextUtils.isEmpty(detailsArticleNumber)) {
            JsonArray items = CacheUtil.getFeatureOrNull(callerFeature, detailsFeatureName);
            if (items != null) {
                // The index is the item's position in the cached array, so the detail activity can
                // read the same entry through SELECTEDINDEX.
                int index = JsonUtils.findItemIndexByArticleNumber(items, detailsArticleNumber);
                if (index > -1) {
                    Intent intent = new Intent(App.getInstance(), contentActivityClass);
                    // The new-task flag is needed because the activity is started from the
                    // application context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("SELECTEDINDEX", index);
                    intent.putExtra("ARTICLEGUID", items.get(index).getAsJsonObject().get("ArticleGuid").getAsString());
                    intent.putExtra("CALLER_FEATURENAME", detailsFeatureName);
                    App.getInstance().startActivity(intent);
                    return true;
                }
            }
        }

        // False means nothing was started: the article number was empty, no cache exists for the
        // feature, or no item matched.
        return false;
    }
}
