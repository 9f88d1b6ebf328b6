/*
 * Lists branches that already carry a distance, in the order of the Place list given to the
 * constructor. Each row shows the configured title and, if enabled, the subtitle from the place's
 * JSON item, plus a formatted distance. A click opens the detail screen for that item's
 * ArticleGuid. The adapter reads the list it was given on every call rather than keeping its own
 * data.
 */
package de.rennemex.mlfbase.features.branches.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.Gravity;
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
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.branches.Place;

import java.util.List;

public class BranchesMapListAdapter extends BaseAdapter {

    private static String TEXT_FIELD = "Uebersicht1";
    private static String TEXT_FIELD_2 = "Uebersicht2";
    /**
     * A double, so the division below yields fractional kilometres.
     */
    private static double METERS_IN_KM = 1000.;

    private JsonArray items;
    private ImageView arrowImage;
    /**
     * Row source; getCount and getView index into this list.
     */
    private List<Place> branches;

    private String featureName;

    public BranchesMapListAdapter(String featureName, List<Place> branches) throws NoDataException {
        this.featureName = featureName;
        this.branches = branches;
    }

    public int getCount() {
        return branches.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // inflate the layout for each list row
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.fragment_branches_map_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.textView2 = (TextView) convertView.findViewById(R.id.subText);
            holder.textView3 = (TextView) convertView.findViewById(R.id.subText2);
            // Save the ViewHolder for recycling
            convertView.setTag(holder);

            // Get the accessory image view
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        App.getInstance().processTableItemsTextColor(convertView);

        // Each Place wraps a branch's JSON item; a missing title field yields an empty string.
        String title = JsonUtils.getString(branches.get(position).getItem().getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD), "");

        holder.textView.setText(title);

        if (PEConfigReader.getModuleByString(featureName).getBool("ListText2Enabled")) {
            String subText = JsonUtils.getString(branches.get(position).getItem().getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD_2), "");
            holder.textView2.setText(subText);
            // Set visible here as well, because a recycled row may have been hidden by the other
            // branch.
            holder.textView2.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView2.setVisibility(View.GONE);
        }

        // A blank distance text results when the place reports zero or a negative distance.
        holder.textView3.setText(getFormattedDistance(branches.get(position).getDistanceInMeters()));

        convertView.setOnClickListener(getOnclickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return view -> {
            final Intent intent = new Intent(App.getInstance(), BranchesDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ARTICLEGUID", branches.get(position).getItem().getAsJsonObject().get("ArticleGuid").getAsString());
            intent.putExtra("CALLER_FEATURENAME", featureName);

            App.getInstance().startActivity(intent);
        };
    }

    /**
     * Turns a whole-meter distance into display text. Values up to 999 are shown in meters,
     * exactly 1000 becomes "1 km", and larger values are shown in kilometres with one decimal.
     */
    private static String getFormattedDistance(int distanceInMeters) {
        if (distanceInMeters <= 0)
            return "";
        // The int is compared as a double; for example, 350 becomes "350 m".
        if (distanceInMeters < METERS_IN_KM)
            return String.format("%d m", distanceInMeters);
        if (distanceInMeters == METERS_IN_KM)
            return String.format("1 km");
        // The width of 4 with one decimal pads short values and uses the default locale's decimal
        // separator: 2340 becomes " 2.3 km" with a leading space, while 12500 becomes "12.5 km"
        // with no padding.
        return String.format("%4.1f km", distanceInMeters / METERS_IN_KM);
    }

    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
    }
}
