/*
 * Shows a feature's cached branches as an alphabetical list with optional letter headers, a
 * fast-scroll index and text search. The constructor sorts the cached array by the configured
 * title field and keeps it as origData. items holds the rows actually shown; the filter replaces
 * it and reinit resets it. getView draws a header above a row whenever its title's uppercased
 * first letter differs from the previous row's, which relies on items staying in sorted order.
 * searchFields is read from config while rows are inflated, and the filter searches those fields.
 */
package de.rennemex.mlfbase.features.branches.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.List;

public class BranchesListListAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    /**
     * Config keys whose values name the JSON fields for title and subtitle, not the JSON fields
     * themselves.
     */
    private static String TEXT_FIELD = "Uebersicht1";
    private static String TEXT_FIELD_2 = "Uebersicht2";

    /**
     * Full sorted data; each filter pass starts from here, so a new query never narrows an earlier
     * result further.
     */
    private JsonArray origData;

    /**
     * Rows currently shown; getCount, getView, the index lookup and the click listeners all read
     * this array.
     */
    private JsonArray items;

    /**
     * JSON keys from the config list "ListSearchFields" that the search text is compared against.
     */
    private List<String> searchFields;
    private ImageView arrowImage;

    private String featureName;

    public BranchesListListAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;
        items = CacheUtil.getFeatureOrNull(Feature.Branches, featureName);
        // Sorting by the configured title field places titles with the same first letter next to
        // each other, which the section headers in getView depend on.
        items = JsonUtils.sort(items, PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD));
        origData = JsonUtils.sort(items, PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD));
    }

    public int getCount() {
        return items.size();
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
            searchFields = PEConfigReader.getModuleByString(featureName).getStringList("ListSearchFields");
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.fragment_branches_indexlist_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.textView2 = (TextView) convertView.findViewById(R.id.subText);
            holder.header = (LinearLayout) convertView.findViewById(R.id.section);
            // Save the ViewHolder for recycling
            convertView.setTag(holder);

            // Get the accessory image view
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        App.getInstance().processTableItemsTextColor(convertView);

        // A missing title field yields an empty string, which also suppresses the section header
        // below.
        String title = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD), "");
        holder.textView.setText(title);

        if (PEConfigReader.getModuleByString(featureName).getBool("ListText2Enabled")) {
            String subText = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD_2), "");
            holder.textView2.setText(subText);
        } else {
            // Without a subtitle, the title is centered vertically and the subtitle view takes no
            // space.
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView2.setVisibility(View.GONE);
        }
        if (PEConfigReader.getModuleByString(featureName).getBool("ListIndexAndGroupingEnabled") && !title.isEmpty()) {
            // Example: sorted titles "Aachen", "Berlin", "bonn" give first letters A, B, B, so row
            // 0 shows header "A", row 1 shows "B" and row 2 hides its header; letter case does not
            // split a group.
            char lastFirstChar = title.toUpperCase().charAt(0);

            if (position == 0) {
                setSection(holder.header, title);
                holder.header.setVisibility(View.VISIBLE);
            } else {
                String preLabel = JsonUtils.getString(items.get(position - 1).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD), "");
                // An empty previous title maps to char 0, so the first titled row after untitled
                // rows gets its own header.
                char preFirstChar = preLabel.isEmpty() ? 0 : preLabel.toUpperCase().charAt(0);
                if (lastFirstChar != preFirstChar) {
                    setSection(holder.header, title);
                    holder.header.setVisibility(View.VISIBLE);
                } else {
                    // Hidden explicitly because a recycled row may still show a header from its
                    // earlier position.
                    holder.header.setVisibility(View.GONE);
                }
            }
        } else {
            holder.header.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(getOnclickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return view -> {
            final Intent intent = new Intent(App.getInstance(), BranchesDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
            intent.putExtra("CALLER_FEATURENAME", featureName);
            // Class.toString() yields "class " followed by the fully qualified name, and that
            // exact string is what the detail screen receives.
            intent.putExtra("CALLER_CLASSNAME", BranchesActivity.class.toString());

            App.getInstance().startActivity(intent);
        };
    }

    /**
     * Shows the label's first letter, uppercased, using the app-wide section colors; the label
     * must not be empty, which getView ensures before calling.
     */
    private void setSection(LinearLayout header, String label) {
        // Set header background color
        header.setBackgroundColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionBackgroundColor"));
        TextView text = (TextView) header.findViewById(R.id.sectionTextView);
        text.setTextColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionFontColor"));
        text.setText(label.substring(0, 1).toUpperCase());
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Scans the rows in order for the first one whose uppercased first letter equals the section
     * taken as a char code. With the rows above, section 'B' (66) returns 1, and a letter that no
     * title starts with returns -1. Rows with empty titles compare as 0.
     */
    public int getPositionForSection(int section) {

        for (int i = 0; i < items.size(); i++) {
            String l = JsonUtils.getString(items.get(i).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD), "");
            char firstChar = l.isEmpty() ? 0 : l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lowercased once here and each field value below, so matching is a
                // case-insensitive substring test.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // An empty query returns the complete sorted list.
                if (constraint.toString().length() > 0) {
                    JsonArray filteredItems = new JsonArray();


                    for (JsonElement o : origData) {
                        for (String field : searchFields) {
                            // An item lacking a field skips that field, and an item with none of
                            // the fields never matches.
                            JsonElement string = o.getAsJsonObject().has(field) ? o.getAsJsonObject().get(field) : null;
                            if (string == null)
                                continue;
                            if (string.getAsString().toLowerCase().contains(constraint)) {
                                filteredItems.add(o);
                                // Stops at the first matching field, so an item is added at most
                                // once; with query "ber", an item whose name and city both contain
                                // "Berlin" appears once.
                                break; // break inner loop if found true
                            }
                        }
                    }

                    result.values = filteredItems;
                    result.count = filteredItems.size();
                } else {
                    result.values = origData;
                    result.count = origData.size();
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Now we have to inform the adapter about the new list filtered
                items = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Restores the full list without calling notifyDataSetChanged, so the caller must refresh the
     * list view for the change to show.
     */
    public void reinit() {
        items = origData;
    }

    public static class ViewHolder {
        public TextView textView;
        public LinearLayout header;
        public TextView textView2;
    }
}
