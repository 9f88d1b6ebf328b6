/*
 * Binds each RatingItem to a list row showing store name, timestamp, colored status text and a
 * status icon. Rows are reused through a RatingViewHolder kept as the view tag. Unread items get a
 * bold name, a separate background and a visible indicator. Every bind sets each of these
 * properties in both cases, so a reused row does not keep the look of an earlier item.
 */
package de.rennotia.android.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Default implementation of the list of ratings.
 * 
 * 
 */
public final class RatingAdapter extends BaseItemAdapter<RatingItem> {

	public RatingAdapter(Context context, int textViewResourceId,
			List<RatingItem> triples) {
		super(context, textViewResourceId, triples);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RatingViewHolder holder;
		RatingItem rowItem;
		Resources res;

		if (view == null) {
			holder = new RatingViewHolder();

			// Inflated with a null parent, so the row's XML layout parameters are not applied
			// against the list.
			view = inflater.inflate(R.layout.hy__listviewitem_rating, null);
			holder.storeName = (TextView) view
					.findViewById(R.id.hy__listviewitem_rating_storename);
			holder.timestamp = (TextView) view
					.findViewById(R.id.hy__listviewitem_rating_timestamp);
			holder.statusText = (TextView) view
					.findViewById(R.id.hy__listviewitem_status_text);
			holder.statusIcon = (ImageView) view
					.findViewById(R.id.hy__listviewitem_rating_status_iv);
			holder.unreadIndicator = view
					.findViewById(R.id.hy__listviewitem_rating_unread);

			view.setTag(holder);
		} else {
			holder = (RatingViewHolder) convertView.getTag();
		}
		rowItem = getItem(position);
		holder.storeName.setText(rowItem.getStoreName());
		res = getContext().getResources();
		// Any count above 0 counts as unread; the else branch restores the normal look on rows
		// reused from unread items.
		if (rowItem.getUnreadCount() > 0) {
			holder.storeName.setTypeface(null, Typeface.BOLD);
			view.setBackgroundResource(R.drawable.hy__list_selector_drawable_unread);
			holder.unreadIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.storeName.setTypeface(null, Typeface.NORMAL);
			view.setBackgroundResource(R.drawable.hy__list_selector_drawable);
			// INVISIBLE keeps the indicator's space, so names line up in read and unread rows.
			holder.unreadIndicator.setVisibility(View.INVISIBLE);
		}
		holder.timestamp.setText(rowItem.getTimestamp());
		// buildStatusHtml caches its Spanned on the item, so the colored text is built only once
		// per item until its status code changes.
		holder.statusText.setText(rowItem.buildStatusHtml(this.getContext()));

		// The three cases cover every ItemStatus value, so each bind replaces the icon left by an
		// earlier item.
		switch (rowItem.getStatus()) {
		case RECEIVED:
			holder.statusIcon.setImageDrawable(res
					.getDrawable(R.drawable.hy_rating_stat_ind_1));
			break;
		case FORWARDED:
			holder.statusIcon.setImageDrawable(res
					.getDrawable(R.drawable.hy_rating_stat_ind_2));
			break;
		case READ:
			holder.statusIcon.setImageDrawable(res
					.getDrawable(R.drawable.hy_rating_stat_ind_3));
			break;
		}

		return view;
	}

	/**
	 * Caches the row's child views so they are looked up once per inflated row.
	 */
	static final class RatingViewHolder {
		TextView storeName;
		TextView timestamp;
		TextView statusText;
		ImageView statusIcon;
		View unreadIndicator;
	}
}
