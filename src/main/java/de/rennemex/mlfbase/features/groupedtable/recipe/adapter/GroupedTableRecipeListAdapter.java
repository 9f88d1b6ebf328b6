/*
 * Lists the recipes cached for one GroupedTable_Recipe feature and opens a detail screen when one
 * is tapped. The constructor reads the cached JSON for the feature once and keeps its "articles"
 * array. getView shows each article's configured title field. The click listener passes the row
 * index, the article's ArticleGuid and the feature name to GroupedTableRecipeDetailActivity.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.DaoSession;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.List;

public class GroupedTableRecipeListAdapter extends BaseAdapter {

    /**
     * Set on every inflate, so it refers to the arrow of the most recently created row.
     */
    ImageView arrowImage;
    protected String featureName;
    JsonArray items;


    /**
     * Every failure is turned into NoDataException: no cache row for the feature type and name,
     * unparsable JSON, or a missing "articles" key. Callers therefore handle a single exception
     * type for all missing or broken data.
     */
    public GroupedTableRecipeListAdapter(String _featureName) throws NoDataException {
        super();
        featureName = _featureName;

        // Get JsonData
        try {

            DaoSession daoSession = App.getInstance().getDaoSession();
            CacheModelDao cacheModelDao = daoSession.getCacheModelDao();
            List<CacheModel> modelList = cacheModelDao.queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(Feature.GroupedTable_Recipe.name()))
                    .where(CacheModelDao.Properties.FeatureName.eq(_featureName))
                    .list();


            // When several rows match, only the first is used.
            CacheModel cacheModel = modelList.get(0);
            String strContent = cacheModel.getValue();

            // parse the main object
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(strContent).getAsJsonObject();

            // the list of articles is stored within
            // articles:[]
            items = root.get("articles").getAsJsonArray();


        } catch (Exception err) {
            throw new NoDataException();
        }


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
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            convertView = inflater.inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);

            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            convertView.setTag(holder);


            arrowImage = (ImageView) convertView.findViewById(R.id.image1);

            // The tint comes from the global App module, not from this feature, and it is applied
            // only when a row is inflated.
            int accessoryColor = PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor");

            arrowImage.setColorFilter(accessoryColor, PorterDuff.Mode.MULTIPLY);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        App.getInstance().processTableItemsTextColor(convertView);

        // set the Text
       if( items.get(i).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")))
        holder.textView.setText(items.get(i).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
        else
           holder.textView.setText("");

        convertView.setOnClickListener(getOnClickListener(i));

        return convertView;
    }


    private View.OnClickListener getOnClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent DetailsIntent = new Intent(App.getInstance(), GroupedTableRecipeDetailActivity.class);
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                DetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DetailsIntent.putExtra("SELECTEDINDEX", index);
                // The detail screen receives the ArticleGuid and finds the recipe by it, so the
                // article must contain that field, or the click fails.
                DetailsIntent.putExtra("ARTICLEGUID", items.get(index).getAsJsonObject().get("ArticleGuid").getAsString());
                DetailsIntent.putExtra("CALLER_FEATURENAME", featureName);
                App.getInstance().startActivity(DetailsIntent);

            }

        };
    }


    public static class ViewHolder {

        public TextView textView;
    }


}
