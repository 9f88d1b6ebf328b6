/*
 * Builds the info tab's views in code from the Store held by the hosting HonestlyFormActivity, so
 * the fragment only works when attached to that activity. A scroll view holds a vertical column
 * with the store image first, then one text row for each non-empty store field.
 */
package de.rennotia.android.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Info tab of a highlighted store: its image, welcome text and the details of its info screen.
 */
public final class StoreInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Store store = ((HonestlyFormActivity) getActivity()).getStore();
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16, 16, 16, 16);
		scroll.addView(layout);

		AspectRatioWholeWidthImageView image = new AspectRatioWholeWidthImageView(getActivity(), null);
		// The image starts hidden, and an empty image URL is passed on as null, the same as a
		// missing one.
		image.setVisibility(View.GONE);
		layout.addView(image);
		String imageUrl = store.getImageUrl();
		ImageLoader2.loadImage(getActivity(), image, null, imageUrl == null || imageUrl.equals("") ? null : imageUrl, null, true);

		addText(layout, store.getName(), 0);
		addText(layout, store.getWelcomeMessage(), 0);
		addText(layout, store.getDescription(), 0);
		addText(layout, store.getOpeningHours(), 0);
		addText(layout, store.getSpecials(), 0);
		// Address and city share one row on two lines; the joined string is never empty, so this
		// row is always added.
		addText(layout, store.getAddress() + "\n" + store.getCity(), 0);
		addText(layout, store.getPhone(), Linkify.PHONE_NUMBERS);
		addText(layout, store.getWebsite(), Linkify.WEB_URLS);
		return scroll;
	}

	private void addText(LinearLayout layout, String text, int links) {
		if (text == null || text.equals("")) {
			return;
		}
		TextView view = new TextView(getActivity());
		// A mask of 0 adds no links, while the phone and website rows turn matching text into
		// tappable links.
		view.setAutoLinkMask(links);
		view.setText(text);
		view.setPadding(0, 8, 0, 8);
		layout.addView(view);
	}
}
