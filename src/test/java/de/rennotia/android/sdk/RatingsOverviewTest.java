/*
 * Posts two ratings, opens the ratings overview and checks each row's store name, status line and
 * unread marker. It then checks that tapping a row opens that rating's message thread, and that
 * the new-feedback menu item opens a form for the StoreId the overview was given.
 */
package de.rennotia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J20: the user's ratings with store, status and unread messages; a row opens its thread, the
 * menu a new form.
 */
public class RatingsOverviewTest extends FeedbackTestBase {

	/**
	 * Reads a row's child as a String; the id must name a TextView or the cast fails.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheRatingsAndOpensTheirThreads() throws Exception {
		postRating("{\"StoreId\":\"store-1\",\"Value\":2,\"Text\":\"Zu voll\",\"Values\":[]}");
		postRating("{\"StoreId\":\"store-3\",\"Value\":5,\"Values\":[]}");

		Intent intent = new Intent().putExtra("Title", "Meine Bewertungen").putExtra("StoreId", "store-3");
		final HonestlyRatingsOverviewActivity activity = Robolectric.buildActivity(HonestlyRatingsOverviewActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.hy__ratings_listview);
		// The adapter is set only after setup returns, so the rows can be read only once it is
		// there.
		waitFor(() -> list.getAdapter() != null);

		assertEquals("Meine Bewertungen", activity.getSupportActionBar().getTitle());
		assertEquals(2, list.getCount());
		// Row 0 is the store-3 rating, which was posted last, so the list runs newest first; the
		// store-1 rating at row 1 is expected to show the read status and a visible unread marker.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Konsum Radebeul", text(newest, R.id.hy__listviewitem_rating_storename));
		assertEquals("Status: eingegangen", text(newest, R.id.hy__listviewitem_status_text));
		assertEquals(View.INVISIBLE, newest.findViewById(R.id.hy__listviewitem_rating_unread).getVisibility());
		View answered = list.getAdapter().getView(1, null, list);
		assertEquals("Konsum Dresden-Neustadt", text(answered, R.id.hy__listviewitem_rating_storename));
		assertEquals("Status: gelesen", text(answered, R.id.hy__listviewitem_status_text));
		assertEquals(View.VISIBLE, answered.findViewById(R.id.hy__listviewitem_rating_unread).getVisibility());

		// Clicking position 1 must hand the thread screen the store-1 rating itself, and its
		// comment "Zu voll" identifies it.
		list.performItemClick(answered, 1, 1);
		Intent thread = shadowOf(activity).getNextStartedActivity();
		assertEquals(HonestlyMessageListActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("Zu voll", ((RatingItem) thread.getSerializableExtra("Rating")).getComment());

		shadowOf(activity).clickMenuItem(R.id.hy__menu_new_feedback);
		Intent form = shadowOf(activity).getNextStartedActivity();
		assertEquals(HonestlyFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("store-3", form.getStringExtra("StoreId"));
	}
}
