package de.rennemex.mlfbase.features.groupedtable.details.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.groupedtable.details.GroupedTableDetailsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Lists the cached articles of one GroupedTable_Details feature in their cached order. A tap opens
 * the detail screen, which takes the article by its index in the cached "articles" array, so rows
 * are never sorted or filtered here.
 */
public class GroupedTableDetailsListAdapter extends BaseAdapter {

    protected String featureName;
    JsonArray items;

    /**
     * Throws NoDataException when no cached row, or no "articles" array, exists for the feature.
     */
    public GroupedTableDetailsListAdapter(String featureName) throws NoDataException {
        super();
        this.featureName = featureName;
        items = CacheUtil.getFeature(Feature.GroupedTable_Details, featureName);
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
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);

            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            convertView.setTag(holder);

            ImageView arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        App.getInstance().processTableItemsTextColor(convertView);

        String textField = PEConfigReader.getModuleByString(featureName).getString("ItemTextField");
        if (items.get(i).getAsJsonObject().has(textField)) {
            holder.textView.setText(items.get(i).getAsJsonObject().get(textField).getAsString());
        } else {
            holder.textView.setText("");
        }

        // Replaced on every bind so a recycled row opens the article at its current position.
        convertView.setOnClickListener(getOnClickListener(i));

        return convertView;
    }

    private View.OnClickListener getOnClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsIntent = new Intent(App.getInstance(), GroupedTableDetailsDetailActivity.class);
                // Started from the application context, which needs a new task.
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailsIntent.putExtra("SELECTEDINDEX", index);
                detailsIntent.putExtra("ARTICLEGUID", items.get(index).getAsJsonObject().get("ArticleGuid").getAsString());
                detailsIntent.putExtra("CALLER_FEATURENAME", featureName);
                App.getInstance().startActivity(detailsIntent);
            }
        };
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
