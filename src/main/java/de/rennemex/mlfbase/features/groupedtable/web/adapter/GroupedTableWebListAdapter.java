/*
 * Turns the cached JSON of one GroupedTable_Web feature into list rows. The constructor loads the
 * first matching cache entry and keeps its "articles" array, or throws NoDataException so the
 * caller can show a fallback. getView labels each row with the article field named by the module's
 * ItemTextField setting. A click on a row opens the field named by UrlField as a link.
 */
package de.rennemex.mlfbase.features.groupedtable.web.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class GroupedTableWebListAdapter extends BaseAdapter
{
    private final String featureName;
    JsonArray items;

    public GroupedTableWebListAdapter(String featureName) throws NoDataException
    {
        this.featureName = featureName;
        try
        {
            // Every failure here becomes NoDataException. An empty query result makes get(0)
            // throw, and a missing "articles" key or a value of the wrong JSON type makes the
            // parsing calls throw, so items is set whenever construction succeeds.
            CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.GroupedTable_Web.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
            this.items = new JsonParser().parse(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
        }
        catch (Exception e)
        {
            throw new NoDataException();
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflated with the parent so the row gets its layout params, but not attached,
            // because the list attaches the returned rows itself.
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        App.getInstance().processTableItemsTextColor(convertView);


        // The field name is looked up in the module config on every bind. Rows lacking that field
        // are blanked, so a recycled row does not keep an earlier article's text.
        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")))
        {
            holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
        }
        else
        {
            holder.textView.setText("");
        }

        // Set on every bind, because a recycled row may now stand for a different position.
        convertView.setOnClickListener(getOnClickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnClickListener(final int position)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                JsonElement urlElement = items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("UrlField"));
                // A missing, JSON null or empty URL value makes the click do nothing.
                if (urlElement == null || urlElement.isJsonNull()) return;
                String url = urlElement.getAsString();
                if (url == null || url.isEmpty()) return;
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                App.getInstance().startActivity(i);
            }
        };
    }

    /**
     * Kept in the row's tag so that binding a recycled row skips the findViewById lookup.
     */
    public static class ViewHolder
    {
        public TextView textView;
    }
}
