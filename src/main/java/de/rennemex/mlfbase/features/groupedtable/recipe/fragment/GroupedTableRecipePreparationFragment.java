/*
 * Builds the preparation tab of a recipe detail screen: title, HTML preparation text and an
 * optional image. Like the ingredients tab, it loads the feature's cached JSON, takes the
 * "articles" array and finds the recipe by ArticleGuid. Field names for the title and the text
 * come from the feature's module configuration. The image is hidden when no URL can be built or
 * loading fails. The screen view is then recorded in analytics.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.fragment;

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
import de.rennemex.mlfbase.DaoSession;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ScreenHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.List;

public class GroupedTableRecipePreparationFragment extends GroupedTableRecipeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		String featureName = bundle.getString("featureName");
		int position = bundle.getInt("position");
		String articleGuid = bundle.getString("ARTICLEGUID");

		DaoSession daoSession = App.getInstance().getDaoSession();
		CacheModelDao cacheModelDao = daoSession.getCacheModelDao();
		List<CacheModel> modelList = cacheModelDao.queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.GroupedTable_Recipe.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list();
		CacheModel cacheModel = modelList.get(0);

		String strContent = cacheModel.getValue();
		JsonParser parser = new JsonParser();
		JsonObject root = parser.parse(strContent).getAsJsonObject();
		JsonArray items = root.get("articles").getAsJsonArray();
		final JsonObject item = JsonUtils.findItemByArticleGuid(items, articleGuid);

		View rootView= inflater.inflate(R.layout.activity_recipes, container, false);

		// Maintitle
		TextView textMaintitle = (TextView) rootView.findViewById(R.id.textMaintitle);
		// The config value "Name" holds the name of the JSON field that contains the recipe title.
		textMaintitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());

		// HTML Content
		TextView htmlTextView = (TextView) rootView.findViewById(R.id.textView);
		// The joined preparation fields are treated as HTML, so markup stored in the JSON is
		// rendered as formatting.
		htmlTextView.setText(Html.fromHtml(processDetailText(featureName, item)));

		// IMAGE
		final ImageView mainImageView = (ImageView) rootView.findViewById(R.id.imageView);
		String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.GroupedTable_Recipe, featureName, item, articleGuid);

		// An empty URL means no image is available for this recipe, and the image view is removed
		// from the layout.
		if (!imageUrl.equals("")) {
			PEImageLoader.getInstance().displayImage(imageUrl, mainImageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// The view is removed rather than left empty, so the text moves up into its
					// space.
					mainImageView.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The width is changed only for a positive result; otherwise the layout's own
					// width stays.
					int loadedImageSize = ScreenHelper.getPortraitImageWidth(loadedImage);
					if (loadedImageSize > 0) {
						mainImageView.getLayoutParams().width = loadedImageSize;
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		else
		{
			mainImageView.setVisibility(View.GONE);
		}

		// GA
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableRecipesPreparationSuffix, PEConfigReader.getModuleByString(featureName).getString("TextPreparation") + " - " + item.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());

		return rootView;
	}

	/**
	 * PreparationFields is a comma-separated list of JSON field names whose values are joined with
	 * no separator. For "Step1,Step2" with values "<p>Mix</p>" and "<p>Bake</p>", the result is
	 * "<p>Mix</p><p>Bake</p>".
	 */
	String processDetailText(String featureName, JsonObject item) {

		String output = "";
		String[] textFields = PEConfigReader.getModuleByString(featureName).getString("PreparationFields").split(",");

		if (textFields.length == 0) {
			output = "";
		} else if (textFields.length == 1) {
			// If there is just one field return just the text else return the
			// array as a single concatenated string
			output = item.get(textFields[0]).getAsString();
		} else if (textFields.length > 1) {
			// The first field is read unconditionally and must exist. Later fields are skipped
			// when they are absent or JSON null.
			output += item.get(textFields[0]).getAsString();
			for (int i = 1; i < textFields.length; ++i) {
				if (textFields[i] != null && item.has(textFields[i]) && !item.get(textFields[i]).isJsonNull()) {
					output += item.get(textFields[i]).getAsString();
				}
			}
		}
		return output;
	}
}
