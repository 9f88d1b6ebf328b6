/*
 * Shows up to three treasure-hunt images built from a cached article list for one feature.
 * initialize parses the cached JSON and drops expired articles. For each article, it picks an
 * image field based on whether every article is found or only this one is, then loads a remote
 * image when online or a bundled default drawable when offline. getInstance hands out one shared
 * fragment and overwrites its featureName, which is also saved to and restored from the
 * instance-state bundle. root is set in onCreateView and cleared in onDestroyView, and initialize
 * does nothing while it is null.
 */
package de.rennemex.mlfbase.features.treasure_hunt.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.utility.BeaconSharedPref;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.beacons.BeaconUtil;
import de.rennemex.mlfbase.utility.config.TreasureHuntConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TreasureHuntFragment extends BaseFragment {

    private BeaconSharedPref prefs;
    private String featureName;
    private View root;
    private  boolean isOnline;

    /**
     * Single shared fragment; every getInstance call after the first returns this same object.
     */
    private static TreasureHuntFragment instance;

    /**
     * The last caller's feature name wins, because each call replaces featureName on the shared
     * instance.
     */
    public static TreasureHuntFragment getInstance(String featureName) {
        if (instance == null) {
            instance = new TreasureHuntFragment();
        }
        instance.featureName = featureName;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Network state is read once per view creation; initialize uses this stored value, so a
        // later call sees the state from the last onCreateView.
        isOnline = NetworkStateUtil.isOnline(getActivity());
        // Restore from the bundle only when getInstance has not already supplied a name, such as
        // after the system recreates the fragment.
        if (featureName == null && savedInstanceState != null) {
            featureName = savedInstanceState.getString("featureName");
        }
        View v = inflater.inflate(R.layout.fragment_treasure_hunt, container, false);
        root = v;
        // root must be assigned before this call, since initialize returns early while it is null.
        initialize();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("featureName", featureName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, initialize is a no-op until the next onCreateView.
        root = null;
    }

    /**
     * The cache must hold a JSON object with an "articles" array. Any failure in parsing or field
     * access is caught by the outer catch and stops the remaining items, leaving earlier slots
     * already filled.
     */
    public void initialize() {
        if (root != null) {

            final TreasureHuntConfig config = new TreasureHuntConfig(featureName);
            prefs = new BeaconSharedPref(App.getInstance());
            try {

                CacheModel model = BeaconUtil.getCacheModel(featureName);

                if (model != null && model.getValue() != null) {
                    JsonArray items = new JsonParser().parse(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
                    // Slot positions are counted over the list this returns, so removed articles
                    // leave no empty slot.
                    items = JsonUtils.cleanUpExpiredItems(items, featureName, "ValidFromField", "ValidUntilField");

                    boolean isAllFound = prefs.isAllAriclesFound();
                    // position is the next slot to fill (1 to 3) and only advances when an item is
                    // drawn.
                    int position = 1;
                    int imageId = R.id.treasure_image1;

                    for (JsonElement item : items) {

                        String imageUrl = "";
                        String imageService = config.getImageService();
                        JsonObject json = item.getAsJsonObject();

                        // Reset for each item; the switch below then picks the slot for the
                        // current position.
                        imageId = R.id.treasure_image1;
                        // Once everything is found and the device is online, only the first item
                        // is drawn (the final image). Later items are skipped because position
                        // stops at 2. Only three slots exist, so items after the third are skipped.
                        if ((!isAllFound || !isOnline || position <= 1) && position <= 3) {
                            // When everything is found but the device is offline, the condition
                            // holds for positions 1 to 3, so up to three slots are filled with the
                            // found default drawable.
                            switch (position) {
                                case 1:
                                    imageId = R.id.treasure_image1;
                                    break;
                                case 2:
                                    imageId = R.id.treasure_image2;
                                    break;
                                case 3:
                                    imageId = R.id.treasure_image3;
                                    break;
                            }

                            // Online with all found, slots 2 and 3 are hidden so only the final
                            // image remains; offline, their visibility is left as it was.
                            if (isOnline) {
                                root.findViewById(R.id.treasure_image2).setVisibility(isAllFound ? View.GONE : View.VISIBLE);
                                root.findViewById(R.id.treasure_image3).setVisibility(isAllFound ? View.GONE : View.VISIBLE);
                            }
                            root.findViewById(R.id.treasure_found_date).setVisibility(isAllFound ? View.VISIBLE : View.GONE);

                            if (isAllFound) {
                                // The stored millis are shown as day.month.year, with a two-digit
                                // day and month and a four-digit year, in the device's default
                                // time zone.
                                long millis = prefs.getLastFoundArticle();
                                ((TextView) root.findViewById(R.id.treasure_found_date)).setText(new SimpleDateFormat("dd.MM.yyyy").format(new Date(millis)));
                            }

                            String articleNumber = json.get("ArticleNumber").getAsString();
                            // A stored date of zero or less counts as not found.
                            boolean found = prefs.getArticleDate(articleNumber) > 0;

                            // Image field choice: all found gives the final image, this article
                            // found gives the found image, otherwise the searching image; the
                            // default drawable below uses the found default for both of the first
                            // two cases.
                            String imageField = isAllFound ? config.getFinalImageField() : found ? config.getFoundImageField() : config.getSearchingImageField();
                            String defaultImage = isAllFound ? config.getFoundDefaultImage() : found ? config.getFoundDefaultImage() : config.getSearchingDefaultImage();

                            // Without a configured image service or the chosen field, imageUrl
                            // stays empty and LoadImage does nothing, so the slot keeps its
                            // previous image. The display width is passed for both requested
                            // dimensions.
                            if (!TextUtils.isEmpty(imageService) && json.has(imageField))
                                imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(imageService, json.get(imageField).getAsString(), App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);

                            final ImageView imageView = (ImageView) root.findViewById(imageId);
                            // A failure to load the offline drawable is only printed, and the item
                            // still takes up its slot.
                            if (isOnline) {
                                LoadImage(imageView, imageUrl);
                            } else {
                                try {
                                    Drawable drawbale = DrawableUtil.getDrawable(defaultImage);
                                    if (drawbale != null)
                                        imageView.setImageDrawable(drawbale);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            // Only drawn items advance position, which is what ends drawing after
                            // slot 3, or after slot 1 when online and all found.
                            position++;

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for a null view or an empty URL; the listener only logs cancelled loads.
     */
    private static void LoadImage(ImageView imageView, String imageUrl) {
        if (imageView != null && !TextUtils.isEmpty(imageUrl)) {

            PEImageLoader.getInstance().displayImage(imageUrl, imageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Nothing to do
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // Nothing to do
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // Nothing to do
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            Logger.LogDebug("---> Canceled: " + imageUri);
                        }
                    });
        }
    }

}
