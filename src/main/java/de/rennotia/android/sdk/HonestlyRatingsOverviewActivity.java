/*
 * Lists the user's ratings and keeps them current. Each onStart, refresh or retry calls startLoad,
 * which runs loadInBackground off the UI thread and, on success, onLoadFinished, which puts a
 * fresh adapter on the list. Any failure while logging in or fetching is rethrown as
 * NetworkErrorException, so the base class shows its connection dialog. The dialog's retry loads
 * again and its abort closes the screen.
 */
package de.rennotia.android.sdk;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The user's ratings with their store, status and unread messages. A row opens the message
 * thread of the rating, the menu a new feedback form for the store given as "StoreId".
 */
public class HonestlyRatingsOverviewActivity extends HostActivity implements HostActivity.ErrorDialogListener {

	/**
	 * Written on the background thread by loadInBackground and read on the UI thread only in
	 * onLoadFinished, which the base class calls after a successful load.
	 */
	private ArrayList<RatingItem> ratings;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initLayout(R.layout.hy__ratings_overview, savedInstanceState);

		getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.hy__ratings_listview);
		// While the adapter is unset or empty, the list shows the empty text view instead of rows.
		listView.setEmptyView(findViewById(R.id.hy__ratings_empty_tv));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses activity rather than this, because inside the anonymous listener this is
				// the listener itself.
				Intent intent = new Intent(activity, HonestlyMessageListActivity.class);
				intent.putExtra("Rating", (RatingItem) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// also on coming back, as the thread may have changed the unread counts
		startLoad();
	}

	@Override
	protected final void loadInBackground() throws NetworkErrorException {
		ApiClient api = new ApiClient();
		try {
			api.loginIfNeeded(activity);
			ratings = api.getRatings(activity);
		} catch (Exception e) {
			// Every exception is wrapped, not only network ones, so a failed login or a failed
			// fetch both end in the connection dialog.
			throw new NetworkErrorException(e.getMessage());
		}
	}

	@Override
	protected final void onLoadFinished() {
		listView.setAdapter(new RatingAdapter(this, 0, ratings));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.hy__ratings_overview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.hy__menu_new_feedback) {
			Intent intent = new Intent(this, HonestlyFormActivity.class);
			// Passes on this screen's own StoreId extra, or null if it was started without one.
			intent.putExtra("StoreId", getIntent().getStringExtra("StoreId"));
			startActivity(intent);
		} else if (itemId == R.id.hy__menu_refresh) {
			startLoad();
		}
		// Returns true for every item, including ones matched by none of the branches above.
		return true;
	}

	@Override
	public final void onRetry(Object payload) {
		startLoad();
	}

	@Override
	public final void onAbort(Object payload) {
		finish();
	}
}
