/*
 * Lists the contacts the user can start a chat with. The constructor takes the chat contacts from
 * ChatUtil, drops the one matching the user stored in ChatPrefs, and throws NoDataException when
 * none are left. It then reads field names and switches from the main contacts feature's config
 * and colours from AppConfig. getView binds rows through the ViewHolder shared with
 * ContactsAdapter and adds letter headers. The filter swaps items for a matching subset of
 * origData, and reinit restores the full set.
 */
package de.rennemex.mlfbase.features.chat.adapter;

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
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.contacts.adapter.ContactsAdapter.ViewHolder;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.LoadImageUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.List;

/**
 * The contacts a chat can be started with: the chat-enabled contacts of every chat contacts
 * feature but the user's own, shown and searched with the fields of the chat's main contacts
 * feature. A row opens the chat with that contact.
 */
public class ChatContactsAdapter extends BaseAdapter implements SectionIndexer, Filterable {

	/**
	 * Config of the chat's main contacts feature. Its feature name is also used to build thumbnail
	 * URLs.
	 */
	private final ContactsConfig contactsConfig;
	private final String itemTextFieldName;
	private final String itemText2FieldName;
	private final boolean isListText2Enabled;
	private final boolean isListIndexAndGroupingEnabled;
	private final boolean isListImageEnabled;
	private final List<String> searchFields;
	private final int listSectionBackgroundColor;
	private final int listSectionFontColor;
	private final int listItemAccessoryColor;
	/**
	 * Loads each row's thumbnail, using the anonymous chat drawable as fallback.
	 */
	private final LoadImageUtil loadImageUtil = new LoadImageUtil();
	private final Drawable thumbnailFallback;

	/**
	 * items is what the list shows and can be a filter result; origData holds every contact.
	 */
	private JsonArray items;
	/**
	 * Filled only in the constructor. items points either to this array or to a filter result.
	 */
	private final JsonArray origData;

	public ChatContactsAdapter() throws NoDataException {
		// A null result is treated as an empty list.
		JsonArray contacts = ChatUtil.getChatContacts(true);
		origData = new JsonArray();
		if (contacts != null) {
			for (JsonElement contact : contacts) {
				// The user's own entry is matched by ArticleNumber against the ChatPrefs user.
				if (!JsonUtils.getString(contact, "ArticleNumber", "").equals(ChatPrefs.getInstance().getUser())) {
					origData.add(contact);
				}
			}
		}
		if (origData.size() == 0) {
			// Thrown before any config is read, so callers get it whenever no other contact
			// exists.
			throw new NoDataException();
		}
		// items shares the same array as origData rather than a copy.
		items = origData;

		contactsConfig = new ContactsConfig(ChatUtil.getChatConfig().getMainContactsFeature());
		itemTextFieldName = contactsConfig.getItemTextField();
		itemText2FieldName = contactsConfig.getListText2Field();
		isListText2Enabled = contactsConfig.isListText2Enabled();
		isListIndexAndGroupingEnabled = contactsConfig.isListIndexAndGroupingEnabled();
		isListImageEnabled = contactsConfig.isListImageEnabled();
		searchFields = contactsConfig.getListSearchFields();
		thumbnailFallback = DrawableUtil.getDrawable(R.drawable.chat_anonym);

		AppConfig appConfig = new AppConfig();
		listSectionBackgroundColor = appConfig.getListSectionBackgroundColor();
		listSectionFontColor = appConfig.getListSectionFontColor();
		listItemAccessoryColor = appConfig.getListItemAccessoryColor();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The accessory tint is set only on inflation, because a recycled view keeps its colour
		// filter.
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getInstance()).inflate(
					R.layout.activity_indexlist_contacts_rowlayout, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.textView = (TextView) convertView.findViewById(R.id.mainText);
			holder.textView2 = (TextView) convertView.findViewById(R.id.subText);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.header = (LinearLayout) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
			((ImageView) convertView.findViewById(R.id.image1)).setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		App.getInstance().processTableItemsTextColor(convertView);

		final JsonObject item = items.get(position).getAsJsonObject();
		String title = JsonUtils.getString(item, itemTextFieldName, "");
		holder.textView.setText(title);

		// These switches are fixed per adapter, so recycled rows always get the same visibility
		// here.
		if (isListText2Enabled) {
			holder.textView2.setText(JsonUtils.getString(item, itemText2FieldName, ""));
		} else {
			holder.textView.setGravity(Gravity.CENTER_VERTICAL);
			holder.textView2.setVisibility(View.GONE);
		}

		// A letter header above the first row of each letter
		String preLabel = position == 0 ? "" : JsonUtils.getString(items, position - 1, itemTextFieldName, "");
		if (isListIndexAndGroupingEnabled && !title.isEmpty()
				&& (preLabel.isEmpty() || Character.toUpperCase(preLabel.charAt(0)) != Character.toUpperCase(title.charAt(0)))) {
			holder.header.setBackgroundColor(listSectionBackgroundColor);
			TextView sectionText = (TextView) holder.header.findViewById(R.id.sectionTextView);
			sectionText.setTextColor(listSectionFontColor);
			sectionText.setText(title.substring(0, 1).toUpperCase());
			holder.header.setVisibility(View.VISIBLE);
		} else {
			holder.header.setVisibility(View.GONE);
		}

		// image2 is hidden on every row.
		holder.image2.setVisibility(View.GONE);
		if (isListImageEnabled) {
			String imageUrl = PEImageUrlGenerator.getListItemImageUrl(Feature.Contacts, contactsConfig.getFeatureName(), item);
			loadImageUtil.loadImage(imageUrl, holder.thumbnail, thumbnailFallback);
		} else {
			holder.thumbnail.setVisibility(View.GONE);
		}

		// The listener is set on every bind so a recycled view opens the contact it now shows.
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context.
		convertView.setOnClickListener(view -> {
			Intent intent = new Intent(App.getInstance(), ChatsDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ARTICLENUMBER", JsonUtils.getString(item, "ArticleNumber", ""));
			App.getInstance().startActivity(intent);
		});
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The first row whose text starts with the letter of the given character code, or -1.
	 */
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan over items. section is compared as a character code with the
		// upper-cased first letter, so 'B' (66) finds "bob".
		for (int i = 0; i < items.size(); i++) {
			String label = JsonUtils.getString(items, i, itemTextFieldName, "");
			if (!label.isEmpty() && Character.toUpperCase(label.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Case-insensitive substring match on the search fields; an empty query shows every contact.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Lowercasing both sides makes "an" match "Anna". The break adds a contact only
				// once even when several fields match.
				String pattern = constraint.toString().toLowerCase();
				// An empty query returns origData itself.
				JsonArray result = origData;
				if (!pattern.isEmpty()) {
					result = new JsonArray();
					for (JsonElement item : origData) {
						for (String field : searchFields) {
							if (JsonUtils.getString(item, field, "").toLowerCase().contains(pattern)) {
								result.add(item);
								break;
							}
						}
					}
				}
				FilterResults fr = new FilterResults();
				fr.values = result;
				fr.count = result.size();
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter publishes results on the UI thread, where the list is then refreshed.
				items = (JsonArray) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * No notifyDataSetChanged is called here, so the list shows all contacts again only on its
	 * next refresh.
	 */
	public void reinit() {
		items = origData;
	}
}
