package de.rennemex.mlfbase.features.recipes.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class RecipesPreparationFragment extends RecipesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //1. Load recipes from DB, get the right one according to ArticleGuid and get the prep text
        String featureName = getArguments().getString("featureName");
        String articleGuid = getArguments().getString("ARTICLEGUID");

        CacheModel cm = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().
                where(CacheModelDao.Properties.FeatureType.eq(Feature.Recipes.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(cm.getValue()).getAsJsonObject();
        JsonArray ar = obj.get("articles").getAsJsonArray();

        JsonObject item = JsonUtils.findItemByArticleGuid(ar, articleGuid);

        //Load activity_recipes layout, set title, preparation text and image
        View view = inflater.inflate(R.layout.activity_recipes, container, false);
        TextView texttitle = (TextView) view.findViewById(R.id.textMaintitle);
        // The title is the recipe field named by the Name setting.
        texttitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
        TextView text = (TextView) view.findViewById(R.id.textView);
        // The joined text is rendered as HTML, so markup in the fields is interpreted.
        text.setText(Html.fromHtml(processDetailText(featureName, item)));


        final ImageView mainImageView = (ImageView) view.findViewById(R.id.imageView);
        // The shown recipe's own image. An empty URL means no image and hides the view.
        String imgUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Recipes, featureName, item, articleGuid);
        if (!imgUrl.equals("")) {
            PEImageLoader.getInstance().displayImage(imgUrl, mainImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Hidden on failure so no empty image area remains.
                    mainImageView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        } else {
            mainImageView.setVisibility(View.GONE);
        }
        // The tracked label is the TextPreparation setting, then " - ", then the recipe name.
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableRecipesPreparationSuffix, PEConfigReader.getModuleByString(featureName).getString("TextPreparation") + " - " + item.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());

        return view;
    }


    /**
     * Concatenates the configured preparation fields without any separator, e.g. values "Mix." and
     * "Bake." give "Mix.Bake.". The first field must exist in the item; later ones are skipped
     * when absent.
     */
    String processDetailText(String featureName, JsonObject item) {
        String prep = "";
        String tfes = PEConfigReader.getModuleByString(featureName).getString("PreparationFields");

        String[] fields = tfes.split(",");
        int length = fields.length;
        // split drops trailing empty strings, so zero fields arise only from a setting of commas
        // alone such as ",". An empty setting yields one empty name.
        if (length == 0) {
            // no fields configured
            prep = "";
        } else if (length == 1) {
            // only the first field to show, simply pass this to the String to show
            prep = JsonUtils.getString(item, fields[0], "");
        } else if (length > 1) {
            prep = JsonUtils.getString(item, fields[0], "");

            // loop goes through the rest of the fields (length - 1, since first field is already off)
            for (int i = 1; i < length; i++) {
                // if field does not have a value, jump to the next
                if (fields[i] == null) {
                    continue;
                }
                // if the item does not contain the field, continue with the next one
                if (!item.has(fields[i])) {
                    continue;
                }
                if (!item.get(fields[i]).isJsonNull()) {
                    prep += item.get(fields[i]).getAsString();
                }
            }
        }
        return prep;
    }
}
