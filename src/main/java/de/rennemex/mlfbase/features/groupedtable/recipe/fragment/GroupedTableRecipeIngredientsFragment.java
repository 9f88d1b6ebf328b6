/*
 * Builds the ingredients tab of a recipe detail screen. It reads the recipe's JSON from the
 * feature cache, finds the recipe by its ArticleGuid and hands it to the ingredients list adapter.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.DaoSession;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.util.List;

public class GroupedTableRecipeIngredientsFragment extends GroupedTableRecipeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GroupedTableRecepieIngredientsListAdapter adapter;

		// Arguments must carry featureName and ARTICLEGUID; the cache lookup and the recipe search
		// depend on both.
		Bundle bundle = this.getArguments();
		String featureName = bundle.getString("featureName");
		String articleGuid = bundle.getString("ARTICLEGUID");

		DaoSession daoSession = App.getInstance().getDaoSession();
		CacheModelDao cacheModelDao = daoSession.getCacheModelDao();
		// Uses the same cache query as the recipe list, so the detail tab reads the same JSON the
		// user picked from.
		List<CacheModel> modelList = cacheModelDao.queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.GroupedTable_Recipe.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list();
		CacheModel cacheModel = modelList.get(0);

		String strContent = cacheModel.getValue();
		JsonParser parser = new JsonParser();
		JsonObject root = parser.parse(strContent).getAsJsonObject();
		JsonArray items = root.get("articles").getAsJsonArray();
		// The found object goes straight to the adapter, which reads its fields and its
		// ArticleGuid.
		final JsonObject item = JsonUtils.findItemByArticleGuid(items, articleGuid);

		View rootView = inflater.inflate(R.layout.activity_groupedtable_recipes_ingridients, container, false);
		adapter = new GroupedTableRecepieIngredientsListAdapter(featureName, item);
		ACKListView listview = (ACKListView) rootView.findViewById(R.id.activity_groupedtablerecipes_listview_ingredients);
		listview.setAdapter(adapter);
		// Uses the same config check that hides the adapter's add buttons: without a
		// ShoppingListFeatureName the whole list is disabled.
		listview.setEnabled(!TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName")));

		return rootView;
	}

}
