/*
 * Binds the cached JSON contact array of one module to list rows and opens a detail screen when a
 * row is tapped. Two arrays are held: items is what the list shows, and origData is the full set
 * that reinit and an empty query restore. Each row shows a main text and, depending on config, a
 * second text, a first-letter section header, a chat state icon and an image. The Filter rebuilds
 * items from the searchable fields and then notifies the list, and getPositionForSection scans
 * items for a starting letter.
 */
package de.rennemex.mlfbase.features.contacts.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.LoadImageUtil;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	// region static subclass
	public static class ViewHolder {
		public LinearLayout header;
		public ImageView image2;
		public TextView textView;
		public TextView textView2;
		public ImageView thumbnail;
	}
	// endregion

	// region private fields
	private ImageView arrowImage;

	private boolean isListImageEnabled;
	private boolean isListText2Enabled;
	private boolean isListIndexAndGroupingEnabled;
	private int listSectionBackgroundColor;
	private int listSectionFontColor;
	private int listItemAccessoryColor;

	private String itemText2FieldName;
	private String itemTextFieldName;
	private String featureName;

	/**
	 * Set in the constructor and fixed for the adapter's life.
	 */
	private boolean showChatLoginState;

	private List<String> searchFields;

	private ChatConfig chatConfig;
	private ContactsConfig contactsConfig;
	private LoadImageUtil loadImageUtil;
	/**
	 * Read by getCount, getView, click handling and section lookup; replaced by filtering and by
	 * reinit.
	 */
	private JsonArray items;
	private JsonArray origData;

	private Drawable thumbnailFallback;

	public ContactsAdapter(String featureName) throws NoDataException {
		this.featureName = featureName;
		contactsConfig = new ContactsConfig(featureName);
		chatConfig = ChatUtil.getChatConfig();

		// Icons show only when chat is enabled, this module is one of chat's contacts features,
		// and the module's contacts config asks for them.
		showChatLoginState = chatConfig.isEnabled()
				&& chatConfig.getContactsFeatures().contains(featureName)
				&& contactsConfig.showChatLoginState();

		items = CacheUtil.getContacts(featureName);
		// Read a second time from the cache so that the full set can be restored after a search.
		origData = CacheUtil.getContacts(featureName);

		loadImageUtil = new LoadImageUtil();

		thumbnailFallback = DrawableUtil.getDrawable(R.drawable.chat_anonym);

		// search fields
		searchFields = contactsConfig.getListSearchFields();

		itemTextFieldName = contactsConfig.getItemTextField();

		isListIndexAndGroupingEnabled = contactsConfig.isListIndexAndGroupingEnabled();
		isListText2Enabled = contactsConfig
				.isListText2Enabled();
		itemText2FieldName = contactsConfig.getListText2Field();
		isListImageEnabled = contactsConfig.isListImageEnabled();

		AppConfig appConfig = new AppConfig();
		listSectionBackgroundColor = appConfig.getListSectionBackgroundColor();
		listSectionFontColor = appConfig.getListSectionFontColor();
		listItemAccessoryColor = appConfig.getListItemAccessoryColor();
	}
	// endregion

	// region Adapter methods
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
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
			// Inflated with the application context; the holder is stored in the tag for reuse on
			// recycling.
			convertView = LayoutInflater.from(App.getInstance()).inflate(
					R.layout.activity_indexlist_contacts_rowlayout, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.textView = (TextView) convertView.findViewById(R.id.mainText);
			holder.textView2 = (TextView) convertView.findViewById(R.id.subText);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.header = (LinearLayout) convertView.findViewById(R.id.section);
			convertView.setTag(holder);

			arrowImage = (ImageView) convertView.findViewById(R.id.image1);
			// The tint is applied only when a row is inflated; recycled rows keep the tint they
			// were given at that point.
			arrowImage.setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// dynamic text color processing
		App.getInstance().processTableItemsTextColor(convertView);

		JsonObject item = items.get(position).getAsJsonObject();
		// TEXT 1
		String title = JsonUtils.getString(items, position, itemTextFieldName, "");
		holder.textView.setText(title);

		// TEXT 2
		if (isListText2Enabled) {
			// TEXT 2
			String subText = JsonUtils
					.getString(item, itemText2FieldName, "");
			holder.textView2.setText(subText);
		} else {
			// With the second text off, the main text is centered and the subtext is removed from
			// the row.
			holder.textView.setGravity(Gravity.CENTER_VERTICAL);
			holder.textView2.setVisibility(View.GONE);
		}
		if(isListIndexAndGroupingEnabled) {
			// set index label
			char theCurrentChar = title.isEmpty() ? ' ' : title.toUpperCase().charAt(0);

			// The first row always starts a section.
			if (position == 0) {
				setSection(holder.header, title);
				holder.header.setVisibility(View.VISIBLE);
			} else {
				String preLabel = JsonUtils.getString(items,
						position - 1, itemTextFieldName, "");
				char thePrevChar = preLabel.isEmpty() ? ' ' : preLabel.toUpperCase().charAt(0);

				if (theCurrentChar != thePrevChar) {
					setSection(holder.header, title);
					holder.header.setVisibility(View.VISIBLE);
				} else {
					holder.header.setVisibility(View.GONE);
				}
			}
		} else {
			holder.header.setVisibility(View.GONE);
		}

		if (showChatLoginState) {
			String enable = JsonUtils.getString(item, contactsConfig.getChatEnabledField(), "");
			// Case-insensitive: the field value is lower-cased before it is looked up in
			// CHAT_ACTIVE_LIST.
			boolean isEnabled = ChatUtil.CHAT_ACTIVE_LIST.contains(enable.toLowerCase());
			holder.image2.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
		} else {
			holder.image2.setVisibility(View.GONE);
		}
		// IMAGE
		if (isListImageEnabled){
			// The image URL is built from the whole item JSON, and the fallback drawable is passed
			// in case the image is missing.
			String imageUrl = PEImageUrlGenerator.getListItemImageUrl(Feature.Contacts, contactsConfig.getFeatureName(), item);
			loadImageUtil.loadImage(imageUrl, holder.thumbnail, thumbnailFallback);
		} else {
			holder.thumbnail.setVisibility(View.GONE);
		}

		// Set again on every bind because a recycled view now stands for a different position.
		convertView.setOnClickListener(getOnclickListener(position));
		return convertView;
	}
	// endregion

	// region private methods
	private View.OnClickListener getOnclickListener(final int position) {
		// The item is read from items when the row is tapped, so after filtering the position
		// refers to the filtered list. The new-task flag is needed because the activity is started
		// from the application context, not from an Activity.
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(App.getInstance(), ContactsDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ARTICLEGUID", JsonUtils.getArticleGuid(items, position));
				intent.putExtra("CALLER_FEATURENAME", featureName);
				App.getInstance().startActivity(intent);
			}
		};
	}

	private void setSection(LinearLayout header, String label) {
		header.setBackgroundColor(listSectionBackgroundColor);
		TextView textView = (TextView) header.findViewById(R.id.sectionTextView);
		textView.setTextColor(listSectionFontColor);
		// Shows only the upper-cased first letter, or nothing for an empty label.
		textView.setText(label.isEmpty() ? "" : label.substring(0, 1).toUpperCase());
	}
	// endregion

	// region SectionIndexer methods (table)
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Return the first item whose label starts with the section character.
		for (int i = 0; i < items.size(); i++) {
			String label = JsonUtils.getString(items, i, itemTextFieldName, "");
			char currentSectionLabel = label.isEmpty() ? ' ' : label.toUpperCase().charAt(0);

			if (currentSectionLabel == section)
				return i;
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	// endregion

	// region Filterable methods (search)
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Lower-cased once, so matching does not depend on case on either side.
				CharSequence pattern = constraint.toString()
						.toLowerCase();
				FilterResults fr = new FilterResults();
				// An empty query returns origData instead of filtering.
				if (pattern.toString().length() > 0) {
					JsonArray jaTemp = new JsonArray();
					// Filters the current items, not origData; the activity calls reinit first so
					// each query starts from the full set.
					for (JsonElement i : items) {
						boolean matches = false;

						for(String field: searchFields) {
							JsonElement value = null;

							// A missing field, or a value that is an object, an array or JSON
							// null, never matches.
							if(i.getAsJsonObject().has(field)) {
								value = i.getAsJsonObject().get(field);
							}

							if (value != null && value.isJsonPrimitive() && value.getAsString().toLowerCase().contains(pattern)) {
								matches = true;
								break;
							}
						}

						// One matching field is enough to keep the item; for example, "an" keeps
						// an item whose name is "Anna".
						if (matches) jaTemp.add(i);
					}

					//noinspection ConstantConditions
					fr.values = jaTemp;
					//noinspection ConstantConditions
					fr.count = jaTemp.size();
				} else {
					//noinspection ConstantConditions
					fr.values = origData; // reassign original data after search
					//noinspection ConstantConditions
					fr.count = origData.size();
				}
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				//noinspection ConstantConditions
				items = (JsonArray) results.values;
				notifyDataSetChanged();
			}
		};
	}

	public void reinit() {
		// Restores the full data set without notifying the list; callers refresh the list
		// themselves or apply a filter next.
		items = origData;
	}
	// endregion
}
