/*
 * Backs an alphabetical list of poster articles held in the local cache. The constructor loads the
 * cached JSON "articles" array for one feature name. getView renders each row with the name field
 * named in the configuration and shows a one-letter section header whenever the row's first letter
 * differs from the previous row's. Clicking a row opens the detail screen with that article's
 * guid. getPositionForSection finds a letter by scanning the rows in order, while getSections and
 * getSectionForPosition return fixed values.
 */
package de.rennemex.mlfbase.features.indexedlist.poster.adapter;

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
import com.google.gson.JsonParser;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.indexedlist.poster.IndexListPosterDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class IndexListPosterListAdapter extends BaseAdapter implements
		SectionIndexer {

	JsonArray items;
	String featureName;
	private ImageView arrowImage;
	
	/**
	 * Any failure is turned into NoDataException: no matching cache row (get(0) on an empty list),
	 * an unparsable value, or a missing "articles" key. Callers therefore get either a filled
	 * items array or the exception. If several rows match, only the first is used.
	 */
	public IndexListPosterListAdapter(String featureName) throws NoDataException {

		this.featureName = featureName;

		try{
			CacheModelDao cmDao = App.getInstance().getDaoSession().getCacheModelDao();
			List<CacheModel> cmList = cmDao.queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.IndexedList_Poster.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list();

			CacheModel cm = cmList.get(0);
			items = new JsonParser().parse(cm.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
		}catch(Exception e){
			throw new NoDataException();
		}
	}

	/**
	 * Stored in each row view's tag so that recycled rows skip the findViewById lookups.
	 */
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;


		if (convertView == null) {

			convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_indexlistposter_rowlayout, parent, false);
			holder = new ViewHolder();

			holder.textView = (TextView) convertView
					.findViewById(R.id.mainText);
			holder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			convertView.setTag(holder);
			
			// The arrow tint is applied only when a row is first inflated, because recycled rows
			// keep their color filter. The field holds only the most recently inflated row's
			// image.
			arrowImage = (ImageView) convertView.findViewById(R.id.image1);
			arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		App.getInstance().processTableItemsTextColor(convertView);

		// The JSON key for the displayed name comes from the feature's "Name" config value, so
		// every row reads the same field.
		String txt = items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString();

		if (txt != null && !txt.equals("")) {
			
			holder.textView.setText(txt);
			
		} else {
			holder.textView.setText("");
		}

		// Upper-casing before taking the first char makes the section comparison case-insensitive.
		// An empty name maps to a space.
		char firstChar = txt.isEmpty() ? ' ' : txt.toUpperCase().charAt(0);

		// check if section is a new one
		if (position == 0) {
			setSection(holder.header, txt);
			holder.header.setVisibility(View.VISIBLE);
		} else {

			String preTxt = items.get(position -1).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString();
			char preFirstChar = preTxt.isEmpty() ? ' ' : preTxt.toUpperCase().charAt(0);

			// For example, a previous row "Apple" and a current row "avocado" both give 'A', so
			// the header is hidden, while "Berry" gives 'B' and shows header "B". GONE must be set
			// explicitly because a recycled view may still carry a visible header.
			if (firstChar != preFirstChar) {

				setSection(holder.header, txt);
				holder.header.setVisibility(View.VISIBLE);
			} else {
				holder.header.setVisibility(View.GONE);
			}
		}
		// The listener is replaced on every bind so that a recycled view opens the article at its
		// current position.
		convertView.setOnClickListener(getOnclickListener(position));
		return convertView;
	}

	private View.OnClickListener getOnclickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(App.getInstance(), IndexListPosterDetailActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
				i.putExtra("CALLER_FEATURENAME", featureName);
				App.getInstance().startActivity(i);
			}
		};
	}

	private void setSection(LinearLayout header, String label) {

		header.setBackgroundColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionBackgroundColor"));
		TextView tt = (TextView) header.findViewById(R.id.sectionTextView);
		tt.setTextColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionFontColor"));
		// The header shows only the label's first character, upper-cased.
		tt.setText(label.isEmpty() ? "" : label.substring(0, 1).toUpperCase());
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {

		// The section is compared as a char code. For example, section 66 matches the first row
		// whose name starts with 'B' or 'b'. If no row matches, the result is -1.
		for (int i = 0; i < items.size(); i++) {

			String txt = items.get(i).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString();

			char firstChar = txt.isEmpty() ? ' ' : txt.toUpperCase().charAt(0);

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

}
