/*
 * Builds a detail screen for one article of a table-type feature from cached JSON. newInstance
 * queries the cache table by feature type and name, takes the first row, parses its "articles"
 * array and picks the item whose article number matches. Any failure on that path, including no
 * row or no match, becomes a NoDataException. onCreateView then fills the title, an HTML detail
 * text joined from configured fields, an asynchronously loaded main image with caption, and
 * optional sponsor text and icon, all driven by field names and values from the module
 * configuration for featureName.
 */
package de.rennemex.mlfbase.features.generic.fragments;

import android.app.Fragment;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One of the concrete detail views for a specific module. Shows the detailed information of a
 * single item from a table type feature.
 * The view itself is defined in the layout fragment_basic_detail.xml.
 */
public class BasicDetailFragment extends Fragment implements GestureOverlayView.OnGesturePerformedListener {
    /**
     * Module name used both for the cache lookup and for every module configuration read in
     * onCreateView.
     */
    protected String featureName;
    /**
     * The matched article; newInstance only returns a fragment when it is non-null, and
     * onCreateView relies on that.
     */
    private JsonObject item;
    private Feature feature;
    private GestureLibrary gestureLib;

    /**
     * Gets the fragment that shows a unique item from a table type feature using an article number.
     *
     * @param featureName   The name of the feature to be displayed.
     * @param feature       The feature type of the feature to be displayed.
     * @param articleNumber The unique article number of the item to be displayed
     * @return The fragment
     * @throws NoDataException Thrown if there is no cached data available for this detail view.
     */
    public static BasicDetailFragment newInstance(String featureName, Feature feature, String articleNumber) throws NoDataException {
        BasicDetailFragment fragment = new BasicDetailFragment();
        fragment.feature = feature;
        fragment.featureName = featureName;

        try {
            // Only the first matching row is used; an empty result makes get(0) throw, which the
            // catch below turns into NoDataException.
            CacheModel cachedData = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(feature.name()))
                    .where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);


            // The cached value must be a JSON object holding an "articles" array; e.g.
            // {"articles":[...]} with articleNumber "4711" yields the element
            // findItemByArticleNumber matches, or null.
            fragment.item = JsonUtils.findItemByArticleNumber(new JsonParser().parse(cachedData.getValue()).getAsJsonObject().get("articles").getAsJsonArray(), articleNumber);
            if (fragment.item == null) {
                // Throwing here routes a missing article through the same catch, so callers see
                // one NoDataException for every kind of missing data.
                throw new Exception();
            }
            return fragment;
        } catch (Exception e) {
            throw new NoDataException();
        }
    }

    /**
     * Shows a toast with the name of every recognized gesture prediction scoring above 1.0.
     */
    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = gestureLib.recognize(gesture);

        // Every prediction above the threshold gets its own toast, so one gesture can show several
        // names.
        for (Prediction prediction : predictions) {
            if (prediction.score > 1.0) {
                Toast.makeText(getActivity(), prediction.name, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_basic_detail, container, false);

        final TextView textTitle = (TextView) rootView.findViewById(R.id.textMaintitle);
        final ImageView mainImageView = (ImageView) rootView.findViewById(R.id.imageView);
        final TextView textContent = (TextView) rootView.findViewById(R.id.textView);
        final TextView textimagetitle = (TextView) rootView.findViewById(R.id.textImageTitle);

        final TextView sponsorText = (TextView) rootView.findViewById(R.id.sponsorText);
        final ImageView sponsorImage = (ImageView) rootView.findViewById(R.id.imageSponsorIcon);

        // The title comes from the item field whose name the module config gives under
        // DetailsTitleField; if the item lacks that field, get returns null and getAsString fails.
        textTitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsTitleField")).getAsString());

        // The detail text is applied only when non-empty; otherwise the text view keeps its layout
        // content.
        if (!(processDetailText(featureName, item) == null) && !processDetailText(featureName, item).isEmpty()) {
            // LinkMovementMethod makes the link spans produced by Html.fromHtml clickable.
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(Html.fromHtml(processDetailText(featureName, item)));
            Pattern linkPattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, linkPattern, "http://");
        }

        // An empty URL from the generator means the item has no main image; the item must carry an
        // ArticleGuid field.
        String mainImage = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(feature, featureName, item, item.get("ArticleGuid").getAsString());

        if (!mainImage.equals("")) {
            PEImageLoader.getInstance().displayImage(mainImage, mainImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On a failed load both the image and its caption are hidden, so neither an
                    // empty frame nor an orphan caption remains.
                    mainImageView.setVisibility(View.GONE);
                    textimagetitle.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The caption field is named by DetailsImageText in the module config; it is
                    // written only after the image has loaded, and only when the field is present
                    // and non-empty.
                    if (!(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")) == null)
                            && !item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString().isEmpty()) {
                        textimagetitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString());
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        } else {
            mainImageView.setVisibility(View.GONE);
        }

        // An empty SponsorText hides the sponsor line instead of leaving a blank view.
        if (!PEConfigReader.getModuleByString(featureName).getString("SponsorText").isEmpty()) {
            sponsorText.setText(PEConfigReader.getModuleByString(featureName).getString("SponsorText"));
        } else {
            sponsorText.setVisibility(View.GONE);
        }

        if (!PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").isEmpty()) {
            ImageLoader.getInstance().displayImage("drawable://" + getResources().getIdentifier(PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").replace(".png", ""), "drawable", getActivity().getPackageName()), sponsorImage);
        } else {
            sponsorImage.setVisibility(View.GONE);
        }
        return rootView;
    }

    private String processDetailText(String featureName, JsonObject anItem) {
        // DetailsTextFields is a comma-separated list of item field names; entries are not
        // trimmed, so "A, B" looks up the field " B".
        String[] detailTextSplit = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields").split(",");

        String detailText = "";

        // split returns no parts when the config value consists only of commas, and that case
        // gives an empty text.
        if (detailTextSplit.length == 0) {
            detailText = "";
        } else if (detailTextSplit.length == 1) {
            // With a single field, a missing or null field gives an empty text.
            detailText = anItem.has(detailTextSplit[0]) && !anItem.get(detailTextSplit[0]).isJsonNull() ? anItem.get(detailTextSplit[0]).getAsString() : "";
        } else if (detailTextSplit.length > 1) {
            // A missing or JSON-null first field starts the text empty rather than null, so later
            // fields are still appended.
            if (anItem.has(detailTextSplit[0]) && !anItem.get(detailTextSplit[0]).isJsonNull()) {
                detailText = anItem.get(detailTextSplit[0]).getAsString();
            } else {
                detailText = null;
            }

            if (detailText == null) {
                detailText = "";
            }

            // The remaining fields are concatenated without a separator; e.g. "Intro,Body" with
            // values "Hi " and "there" gives "Hi there", and absent or null fields are skipped.
            for (int i = 1; i < detailTextSplit.length; i++) {
                if (!((detailTextSplit[i] == null) || !anItem.has(detailTextSplit[i]) || anItem.get(detailTextSplit[i]).isJsonNull())) {
                    detailText = detailText + anItem.get(detailTextSplit[i]).getAsString();
                }
            }
        }

        // Returns "" rather than null when no field contributes.
        return detailText;
    }
}
