/*
 * Lists the stored BarcodePosterModel rows for one feature name, newest scan first, each as a
 * title and a dd.MM.yyyy date. The constructor and refreshListView both run the DAO query, so
 * callers call refreshListView again after the stored rows change. getView reuses rows through
 * ViewHolder and gives each row a click listener for its position. Tapping an entry whose article
 * number is "URL" opens its URL in a browser; any other entry opens BarcodePosterDetailActivity
 * with the feature name, index and article data as extras.
 */
package de.rennemex.mlfbase.features.barcode_poster.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BarcodePosterModel;
import de.rennemex.mlfbase.BarcodePosterModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.barcode_poster.BarcodePosterDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BarcodePosterListAdapter extends BaseAdapter {

    /**
     * Filters the DAO query and is passed on to the detail activity as CALLER_FEATURENAME.
     */
    private String featureName;
    /**
     * refreshListView replaces the whole list; getView and the click listeners index into it by
     * position.
     */
    List<BarcodePosterModel> items;

    public BarcodePosterListAdapter(String featureName) {
        this.featureName =featureName;
        // Loaded here and in refreshListView, filtered by feature name and sorted by ScanDate
        // descending.
        refreshListView();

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
        // Ids are row positions, so they change when refreshListView reorders the list.
        return i;
    }

    /**
     * Keeps a row's two text views so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView scanDate;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and tagged with their holder; recycled rows get the holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_barcode_poster_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.scanDate = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text colour is applied again on every bind, including recycled rows.
        App.getInstance().processTableItemsTextColor(convertView);
        String title = items.get(position).getItemTitle();
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date(items.get(position).getScanDate()));

        // A null title clears the text, so a recycled row never keeps the previous row's title.
        if (title != null) {
            holder.textView.setText(title);
        }else {
            holder.textView.setText("");
        }
        holder.scanDate.setText(date);

        // The listener is replaced on every bind so that it always matches the row's current
        // position.
        convertView.setOnClickListener(getOnClickListener(position));
        return convertView;
    }

    public void refreshListView() {
        items=App.getInstance().getDaoSession().getBarcodePosterModelDao().queryBuilder().where(BarcodePosterModelDao.Properties.FeatureName.eq(featureName)).orderDesc(BarcodePosterModelDao.Properties.ScanDate).list();
        notifyDataSetChanged();
    }


    private View.OnClickListener getOnClickListener(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(items.get(position).getArticleNumber().equals("URL")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getURL()));
                    // NEW_TASK is needed because the start comes from the application context
                    // rather than from an activity.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(browserIntent);
                }else {
                    Intent intent = new Intent(App.getInstance(), BarcodePosterDetailActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a detail activity already on the stack
                    // instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    intent.putExtra("SELECTEDINDEX", position);
                    intent.putExtra("ARTICLEGUID", items.get(position).getArticleGUID());
                    intent.putExtra("ARTICLENUMBER", items.get(position).getArticleNumber());
                    // This extra comes from getWebUrlField, not from getURL, which the link branch
                    // uses.
                    intent.putExtra("URL", items.get(position).getWebUrlField());
                    App.getInstance().startActivity(intent);
                }

            }
        };
    }


}
