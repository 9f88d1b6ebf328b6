package de.rennemex.mlfbase.features.indexedlist.details.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.indexedlist.details.IndexListDetailsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The A-Z list of one IndexedList_Details feature, sorted by the ItemTextField value. A letter
 * header appears above the first row of each initial, and the sidebar jumps to that row through
 * getPositionForSection. A tap opens the article's detail, looked up there by its GUID.
 */
public class IndexListDetailsListAdapter extends BaseAdapter implements SectionIndexer {

	JsonArray items;
	String featureName;

	/**
	 * Throws NoDataException when no cached row, or no "articles" array, exists for the feature.
	 */
	public IndexListDetailsListAdapter(String featureName) throws NoDataException {
		this.featureName = featureName;
		items = JsonUtils.sort(CacheUtil.getFeature(Feature.IndexedList_Details, featureName), textField());
	}

	private String textField() {
		return PEConfigReader.getModuleByString(featureName).getString("ItemTextField");
	}

	private char initial(int position) {
		String txt = JsonUtils.getString(items, position, textField(), "");
		return txt.isEmpty() ? ' ' : txt.toUpperCase().charAt(0);
	}

	public static class ViewHolder {
		public TextView textView;
		public LinearLayout header;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_indexlistposter_rowlayout, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.mainText);
			holder.header = (LinearLayout) convertView.findViewById(R.id.section);
			convertView.setTag(holder);

			ImageView arrowImage = (ImageView) convertView.findViewById(R.id.image1);
			arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		App.getInstance().processTableItemsTextColor(convertView);

		holder.textView.setText(JsonUtils.getString(items, position, textField(), ""));

		// A header for the first row and for each row whose initial differs from the row above.
		if (position == 0 || initial(position) != initial(position - 1)) {
			holder.header.setBackgroundColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionBackgroundColor"));
			TextView sectionText = (TextView) holder.header.findViewById(R.id.sectionTextView);
			sectionText.setTextColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionFontColor"));
			sectionText.setText(String.valueOf(initial(position)));
			holder.header.setVisibility(View.VISIBLE);
		} else {
			holder.header.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(getOnclickListener(position));
		return convertView;
	}

	private View.OnClickListener getOnclickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(App.getInstance(), IndexListDetailsDetailActivity.class);
				// Started from the application context, which needs a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("ARTICLEGUID", JsonUtils.getArticleGuid(items, position));
				i.putExtra("CALLER_FEATURENAME", featureName);
				App.getInstance().startActivity(i);
			}
		};
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The section is the character code of an upper-case letter, as the sidebar passes it: 'B'
	 * gives the first row starting with "B" or "b", and -1 when no row does.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < items.size(); i++) {
			if (initial(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return initial(position);
	}
}
