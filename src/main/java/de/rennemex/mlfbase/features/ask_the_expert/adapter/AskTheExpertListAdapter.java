/*
 * Shows a JSON array of cached feature items as a list, with an optional subtitle, letter section
 * headers and text search. The constructor loads the array from CacheUtil and keeps it as
 * origData, the unfiltered set. getFilter replaces items with the matches, and reinit restores the
 * full set. Field names and switches are read from the feature's config module on each use, while
 * colours come from AppConfig once. Tapping a row opens detailsActivity with the item's
 * ArticleGuid and the feature name.
 */
package de.rennemex.mlfbase.features.ask_the_expert.adapter;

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
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.util.List;

public class AskTheExpertListAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	protected Feature featureType;
	protected Class detailsActivity;
	protected String featureName;
	/**
	 * items is what the list currently shows, and origData is the full set. Both start as the same
	 * array; filtering builds new arrays and leaves origData untouched.
	 */
	protected JsonArray items;
	protected JsonArray origData;
	/**
	 * Assigned for each newly inflated row, so it only ever holds the latest one.
	 */
	protected ImageView arrowImage;
	protected List<String> searchFields;

    private int listSectionBackgroundColor;
    private int listSectionFontColor;
    private int listItemAccessoryColor;
	
	/**
	 * No caching: every call looks the module up again, and getView calls this several times per
	 * row.
	 */
	private ConfigModule getModule() {
		return PEConfigReader.getModuleByString(featureName);
	}
		
	public AskTheExpertListAdapter(Feature featureType, String featureName, Class detailsActivity) throws NoDataException {
		super();
		this.featureType = featureType;
		this.featureName = featureName;
		this.detailsActivity = detailsActivity;

		this.items = CacheUtil.getFeature(featureType, featureName);
		this.origData = items;

		this.searchFields = getModule().getStringList("ListSearchFields");
		
		AppConfig app = new AppConfig();
		listSectionBackgroundColor = app.getListSectionBackgroundColor();
		listSectionFontColor = app.getListSectionFontColor();
		listItemAccessoryColor = app.getListItemAccessoryColor(); 
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

		if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_base_list_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.textView2 = (TextView) convertView.findViewById(R.id.subText);
            holder.header = (LinearLayout) convertView.findViewById(R.id.section);
            convertView.setTag(holder);
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            // The tint is applied only when a row is inflated; recycled rows keep it.
            arrowImage.setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
		} else {
            holder = (ViewHolder) convertView.getTag();
		}

        App.getInstance().processTableItemsTextColor(convertView);

        // A missing ListTextField value yields an empty string rather than an error.
        String text = JsonUtils.getString(items.get(position).getAsJsonObject(), getModule().getString("ListTextField"), "");
        holder.textView.setText(text);

		if (getModule().getBoolOrDefault("ListText2Enabled")) {
            String text2 = JsonUtils.getString(items.get(position).getAsJsonObject(), getModule().getString("ListText2Field"), "");
            holder.textView2.setText(text2);
		} else {
            // With the subtitle disabled, it is hidden and the main text is centred vertically.
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView2.setVisibility(View.GONE);
		}

		// Show a section header whenever the first letter changes
		if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled", false) && !text.isEmpty()) {
            // A row with an empty ListTextField gets no header.
            char firstChar = text.toUpperCase().charAt(0);
			// The first row always starts a section.
			if (position == 0) {
                setSection(holder.header, text);
                holder.header.setVisibility(View.VISIBLE);
			} else {
				String preLabel = JsonUtils.getString(items.get(position - 1).getAsJsonObject(), getModule().getString("ListTextField"), "");
                // An empty previous label maps to char 0, so any non-empty current text differs
                // from it. For example, "apple" followed by "Banana" compares 'A' with 'B' and
                // shows header "B"; "apple" followed by "avocado" hides it.
                char preFirstChar = preLabel.isEmpty() ? 0 : preLabel.toUpperCase().charAt(0);
				if (firstChar != preFirstChar) {
                    setSection(holder.header, text);
                    holder.header.setVisibility(View.VISIBLE);
				} else {
                    holder.header.setVisibility(View.GONE);
				}
			}
		} else {
            holder.header.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so a recycled row opens the item at its current
		// position.
		convertView.setOnClickListener(getOnclickListener(position));

		return convertView;
	}
	
	private View.OnClickListener getOnclickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(App.getInstance(), detailsActivity);
                // The activity is started from the application context, which Android only allows
                // with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Every item is expected to carry an ArticleGuid field.
                intent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
				intent.putExtra("CALLER_FEATURENAME", featureName);
				App.getInstance().startActivity(intent);
			}
		};
	}

	private void setSection(LinearLayout header, String label) {
        header.setBackgroundColor(listSectionBackgroundColor);
		TextView text = (TextView) header.findViewById(R.id.sectionTextView);
        text.setTextColor(listSectionFontColor);
        // The header shows only the label's first character in upper case.
        text.setText(label.substring(0, 1).toUpperCase());
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Treats section as a character code. For example, 66 ('B') returns the first row whose
		// text starts with b or B, and -1 means no row matches. It scans the filtered items, not
		// origData.
		for (int i = 0; i < items.size(); i++) {
			String l = JsonUtils.getString(items.get(i).getAsJsonObject(), getModule().getString("ListTextField"), "");
            char firstChar = l.isEmpty() ? 0 : l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swaps in the new array and redraws. For an empty constraint, results.values is
				// origData itself.
				items = (JsonArray) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Matching is case-insensitive, because both the constraint and each field value
				// are lower-cased.
				CharSequence filterString = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();

				if (filterString.toString().length() > 0) {

					JsonArray foundItems = new JsonArray();

					// Searches the unfiltered origData, so each non-empty constraint is matched
					// against all items. An empty constraint restores origData.
					for (JsonElement item : origData) {
						for (String searchField : searchFields) {

							// Items without a given search field skip that field instead of
							// failing.
							JsonElement element = item.getAsJsonObject().has(searchField) ? item.getAsJsonObject().get(searchField) : null;

							if (element != null) {
								String elementAsString = element.getAsString();

								if (elementAsString.toLowerCase().contains(filterString)) {
									foundItems.add(item);
									// Stops at the first matching field, so an item is added once
									// even if several fields match.
									break;
								}
							}
						}
					}

					results.values = foundItems;
					results.count = foundItems.size();
				} else {
					results.values = origData;
					results.count = origData.size();
				}
				return results;
			}
		};
		return filter;
	}

	/**
	 * Restores the unfiltered set without calling notifyDataSetChanged, so the caller must refresh
	 * the list.
	 */
	public void reinit() {
		this.items = origData;
	}

	/**
	 * Caches a row's two text views and its section header, and is stored as the row's tag.
	 */
	public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public LinearLayout header;
	}
}
