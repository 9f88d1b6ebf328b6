/*
 * Lists the recipe articles of one feature from its cached JSON and opens a recipe's detail screen
 * on tap. The constructor loads the articles array once. getView labels each row with the
 * configured text field and attaches a click listener that passes that article's ArticleGuid and
 * the feature name to the detail activity.
 */
package de.rennemex.mlfbase.features.recipes.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class RecipesListAdapter extends BaseAdapter {

    /**
     * Articles array parsed from the cached JSON. Row positions index into it directly.
     */
    JsonArray items;
    protected String featureName;


    public RecipesListAdapter(String featureName) {
        this.featureName = featureName;
        // Takes the first cache row that matches both the Recipes type and this feature name. An
        // empty result makes get(0) throw, so the cache must be filled before the adapter is
        // built.
        CacheModel cm = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().
                where(CacheModelDao.Properties.FeatureType.eq(Feature.Recipes.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);

        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(cm.getValue()).getAsJsonObject();
        // The cached value must be a JSON object holding an "articles" array.
        this.items = obj.get("articles").getAsJsonArray();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only new rows are inflated and get their TextView looked up. Recycled rows reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        App.getInstance().processTableItemsTextColor(convertView);

        // The JSON key to display comes from the feature's ItemTextField config value and is read
        // again on every bind.
        holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
        // A new listener is set on each bind, so a recycled row opens the article at its current
        // position.
        convertView.setOnClickListener(this.getOnClickListener(position));

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }

    private View.OnClickListener getOnClickListener(int position) {
        final int x = position;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getInstance(), GroupedTableRecipeDetailActivity.class);
                // Starting an activity from the application context rather than from an activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the tapped article's ArticleGuid and this feature's name as extras to the
                // detail activity.
                intent.putExtra("ARTICLEGUID", items.get(x).getAsJsonObject().get("ArticleGuid").getAsString());
                intent.putExtra("CALLER_FEATURENAME", featureName);
                App.getInstance().startActivity(intent);
            }
        };
    }
}
