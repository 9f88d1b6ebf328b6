/*
 * Shows the ingredient list of one recipe. onCreateView reads the feature name and article GUID
 * from the fragment arguments, so both must be set before the fragment is shown. It then finds
 * that article in the feature's cached JSON and binds an ingredients adapter built from it to the
 * list view.
 */
package de.rennemex.mlfbase.features.recipes.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.recipes.adapter.RecepiesIngredientsListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.widgets.ACKListView;

public class RecipesIngredientsFragment extends RecipesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //1. Load recipes from DB, get the right one according to ArticleGuid and create a ListView Adapter
        String featureName = getArguments().getString("featureName");
        String articleGuid = getArguments().getString("ARTICLEGUID");

        // Uses the same lookup as the recipe list: the first cache row for the Recipes type and
        // this feature. An empty result makes get(0) throw.
        CacheModel cm = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().
                where(CacheModelDao.Properties.FeatureType.eq(Feature.Recipes.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(cm.getValue()).getAsJsonObject();
        JsonArray ar = obj.get("articles").getAsJsonArray();

        // The adapter reads ArticleGuid and the configured ingredient fields from this object, so
        // it must be the matching article.
        JsonObject item = JsonUtils.findItemByArticleGuid(ar, articleGuid);

        //Load ingredients layout, load listview, create listview adapter and set it
        View view = inflater.inflate(R.layout.activity_groupedtable_recipes_ingridients, container, false);
        // The adapter builds its rows once, here. It shows the add-to-shopping-list button only
        // when the feature config names a ShoppingListFeatureName.
        RecepiesIngredientsListAdapter adapter = new RecepiesIngredientsListAdapter(featureName, item);
        ACKListView listview = ((ACKListView) view.findViewById(R.id.activity_groupedtablerecipes_listview_ingredients));
        listview.setAdapter(adapter);

        return view;
    }


}
