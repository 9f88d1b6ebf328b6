/*
 * Builds list rows for a branches feature from cached JSON. The constructor reads the first cache
 * row whose feature type is Branches and whose feature name matches, and keeps that row's
 * "articles" array. getView fills each row from the array, using the two overview field names
 * configured for the feature. Each row's click listener opens the detail screen for that article's
 * ArticleGuid. Nothing replaces the array after construction, so the row count stays fixed.
 */
package de.rennemex.mlfbase.features.branches.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.branches.BackUpBranchesDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class BackUpBranchesListAdapter extends BaseAdapter {

    /**
     * Parsed "articles" array; row positions index straight into it.
     */
    JsonArray items;

    private ImageView arrowImage;
    private String featureName;

    public BackUpBranchesListAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;
        try {
            // get(0) throws when no cache row matches, and parsing throws when the value is not an
            // object holding an "articles" array; the catch turns each of these into
            // NoDataException, so a constructed adapter always has items.
            CacheModel cache = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(Feature.Branches.name()))
                    .where(CacheModelDao.Properties.FeatureName.eq(featureName))
                    .list().get(0);

            items = new JsonParser().parse(cache.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
        } catch (Exception e) {
            throw new NoDataException();
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // inflate the layout for each list row
        ViewHolder holder = null;
        // A row is inflated only when the list offers no view to recycle; the holder stored in its
        // tag avoids repeating findViewById on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_branches_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.textView2 = (TextView) convertView.findViewById(R.id.subText);
            // Save the ViewHolder for recycling
            convertView.setTag(holder);

            // Get the accessory image view
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            // Multiplies the app-wide accessory color into the arrow image's pixels.
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        App.getInstance().processTableItemsTextColor(convertView);

        // The JSON key to show is read from the feature's config under "Uebersicht1"; when an
        // article lacks that key the text is cleared, so a recycled row does not keep the previous
        // article's title.
        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("Uebersicht1")))
            holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("Uebersicht1")).getAsString());
        else
            holder.textView.setText("");

        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("Uebersicht2")))
            holder.textView2.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("Uebersicht2")).getAsString());
        else
            holder.textView2.setText("");

        convertView.setOnClickListener(getOnClickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnClickListener(final int position) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                final Intent intent = new Intent(App.getInstance(), BackUpBranchesDetailActivity.class);
                // The activity is started from the application context rather than an Activity,
                // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The article must carry an ArticleGuid; it is passed to the detail screen
                // together with the feature name.
                intent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                intent.putExtra("CALLER_FEATURENAME", featureName);

                App.getInstance().startActivity(intent);
            }
        };
    }

    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
    }
}
