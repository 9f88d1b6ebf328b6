package de.rennotia.android.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONException;

/**
 * Activity showing the feedback form of a store (and an info tab for highlighted stores). Loads the sub stores of the store in the background.
 */
public class HonestlyFormActivity extends HostActivity implements HostActivity.ErrorDialogListener {

	protected final class FormTabAdapter extends TabPagerAdapter {
		public FormTabAdapter(ActionBarActivity activity, ActionBar actionBar, ViewPager pager) {
			super(activity, actionBar, pager, null);
		}

		/**
		 * Creates instances of the fragments corresponding to their classes in the tab array and keeps a reference to the
		 * Feedback tab fragment.
		 */
		@Override
		public final Fragment getItem(int position) {
			final TabInfo info = tabs.get(position);
			Fragment fragment = Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
			// The ViewPager calls this when it first needs the page. Keeping the reference lets
			// refreshStore and the error paths reach the form. A show request raised before this
			// point, or while stopped, is replayed here.
			if (info.fragmentClass == FeedbackFragment.class) {
				synchronized (HonestlyFormActivity.this.activity) {
					HonestlyFormActivity.this.feedbackFragment = (FeedbackFragment) fragment;
					//If there is a pending show request (caused earlier than fragment instantiation), execute it
					if (HonestlyFormActivity.this.pendingShow) {
						HonestlyFormActivity.this.feedbackFragment.activate();
					}
				}
			}
			return fragment;
		}
	}

	static final class ErrorInfo {
		public int code = -1;
		public Object payload;
	}

	/**
	 * Background job to download sub stores from the API and show them to the user if the current store is aggregating several stores.
	 */
	protected final class StoreLoadTask extends AsyncTask<Store, String, Void> {
		/**
		 * Set only when getStores returned without an exception; handleLoaded acts on nothing
		 * else.
		 */
		private boolean loaded = false;

		/**
		 * Runs on the background thread. subStores is assigned here and read in onPostExecute on
		 * the UI thread. Dialogs are posted with runOnUiThread.
		 */
		private Void loadSubStores(Store... stores) {
			Store store = stores[0];
			ApiClient api = new ApiClient();
			try {
				api.loginIfNeeded(activity);
				subStores = api.getStores(activity, store);
				loaded = true;
			} catch (JSONException e) {
				// A JSON failure ends the activity with STORE_ID_NA_ERROR, whether the dialog is
				// cancelled or confirmed.
				ErrorInfo error = new ErrorInfo();
				error.code = 11;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(R.string.hy__store_err_could_not_load).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								((HonestlyFormActivity) activity).setErrorResult(HonestlyFormActivity.HonestlyFormError.STORE_ID_NA_ERROR);
								((HonestlyFormActivity) activity).finish();
							}
						}).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								((HonestlyFormActivity) activity).setErrorResult(HonestlyFormActivity.HonestlyFormError.STORE_ID_NA_ERROR);
								((HonestlyFormActivity) activity).finish();
							}
						});
						builder.show();
					}
				});					
			} catch (Exception e) {
				// Any other failure shows the no-connection status and a retry dialog, but only
				// once the form fragment exists. Retrying with a null payload starts a new load
				// through onRetry.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (feedbackFragment != null) {
							feedbackFragment.showStatus(getResources().getString(R.string.hy__store_no_connection), false);
							showConnectionError((HostActivity.ErrorDialogListener) activity, null);
						}
					}
				});
			}
			return null;
		}

		private void handleLoaded(Void result) {
			if (this.loaded) {
				// One sub store replaces the current store directly. Several open the selector,
				// and favorite is set so onSaveInstanceState keeps the list. Zero changes nothing.
				int numSubStores = subStores.size(); 
				if (numSubStores == 1) {
					store = subStores.get(0);
					refreshStore();
				}
				else if(numSubStores > 1) {
					if (store != null) store.favorite = true;
					try {
						// An exception while showing the selector is ignored and the form stays as
						// it is.
						showStoreSelector();
					} catch (Exception e) { }
				}
			}
		}

		/**
		 * Same dialog as the JSON failure path; the payload is not used.
		 */
		private void showErrorDialog(Object payload) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.hy__store_err_could_not_load).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							HonestlyFormActivity form = (HonestlyFormActivity) activity;
							form.setErrorResult(HonestlyFormActivity.HonestlyFormError.STORE_ID_NA_ERROR);
							form.finish();
						}
					}).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							HonestlyFormActivity form = (HonestlyFormActivity) activity;
							form.setErrorResult(HonestlyFormActivity.HonestlyFormError.STORE_ID_NA_ERROR);
							form.finish();
						}
					});
					builder.show();
				}
			});
		}

		private void showNoConnection(Object payload) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (feedbackFragment != null) {
						feedbackFragment.showStatus(getResources().getString(R.string.hy__store_no_connection), false);
						showConnectionError((HostActivity.ErrorDialogListener) activity, null);
					}
				}
			});
		}

		@Override
		protected Void doInBackground(Store... params) {
			return loadSubStores(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleLoaded(result);
		}
	}

	/**
	 * Returned in the "FormError" extra together with RESULT_CANCELED.
	 */
	public enum HonestlyFormError {
		USER_ABORT,
		FORM_CONN_ERROR,
		STORE_ID_NA_ERROR,
		FORM_ID_ERROR, FORM_PARAMS_ERROR, FORM_WEBVIEW_ERROR
	}

	protected Store store = null;
	/**
	 * Null on a fresh start. Entries put here are merged into the next saved state.
	 */
	protected Bundle savedState; // bundle to save state in case app gets killed

	protected FormTabAdapter pagerAdapter;
	protected FeedbackFragment feedbackFragment;
	/**
	 * Set when the store is ready but the form fragment does not exist yet or the activity is
	 * stopped; getItem replays it.
	 */
	protected boolean pendingShow = false;
	protected boolean stopped = false;

	protected ArrayList<Store> subStores;
	protected StoreLoadTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The store is resolved in order: the "Store" extra on a fresh start, then "StoreState" on
		// restore, then a Store built from the "StoreId" extra alone. If none of them yields a
		// store, the assertion throws.
		initLayout(R.layout.hy__tab_activity_pager, savedInstanceState);
		savedState = savedInstanceState;

		// arguments for FeedbackTab
		Bundle args = new Bundle();

		if (savedInstanceState == null) {
			// store might be passed through intent
			store = (Store) getIntent().getSerializableExtra("Store"); 
		} else {
			// ...or it can be recovered from saved instance state (in case of destroyed app)
			store = (Store) savedInstanceState.getSerializable("StoreState");

			// Present only if it was saved, which requires a favorite store with loaded sub
			// stores.
			subStores = (ArrayList<Store>) savedInstanceState.getSerializable("SubStoreList");
		}
		if(store == null) {
			// ...or it can be recovered from a provided ID
			String storeid = getIntent().getStringExtra("StoreId");
			if(storeid != null) {
				store = new Store(this.activity);
				store.setStoreId(storeid);
			}
		}
		Assert.assertFalse("Store", store == null);

		// pass the intent data to the fragment arguments
		if (this.getIntent().getData() != null) {
			args.putString("Data", this.getIntent().getDataString());
		}

		final ActionBar actionBar = getSupportActionBar();

		// set the title to the store name
		actionBar.setTitle(store.getName());
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Link in the fragment tab adapter to the activity
		ViewPager viewPager = (ViewPager) findViewById(R.id.hy__viewpager);
		pagerAdapter = new FormTabAdapter(this, actionBar, viewPager);

		// Create Feedback tab
		pagerAdapter.addTab("Feedback", FeedbackFragment.class, args);
	}

	/* 
	 * Adds the Fragment representing the feedback form to the given adapter.
	 */
	private void showFeedbackTab(FormTabAdapter tabAdapt, Bundle args) {
		tabAdapt.addTab("Feedback", FeedbackFragment.class, args);
	}

	/**
	 * Picking a sub store replaces the store and refreshes the form. Cancelling returns
	 * USER_ABORT. The tag is what onStart checks to avoid reloading while this dialog is shown.
	 */
	private void showStoreSelector() {
		StoreSelectDialog subStoreSelectionDialog = new StoreSelectDialog();
		subStoreSelectionDialog.setListener(new StoreSelectDialog.OnStoreSelectedListener() {
			@Override
			public void onStoreSelected(Store selected) {
				store = selected;
				refreshStore();
			}

			@Override
			public void onCancelled() {
				setErrorResult(HonestlyFormActivity.HonestlyFormError.USER_ABORT);
				finish();
			}
		});
		subStoreSelectionDialog.setStores(subStores);
		subStoreSelectionDialog.show(getSupportFragmentManager(), "SelectStoreFragment");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared before the refresh below, so a restart activates the form instead of deferring it.
		stopped = false;
		if (
				//no need to load if already loaded 
				(!store.isReviewed())
				//no load while the store selection dialog is shown
				&& getSupportFragmentManager().findFragmentByTag("SelectStoreFragment") == null 
				//only load if there is no other load task in progress
				&& (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {			
			loadTask = new StoreLoadTask();
			loadTask.execute(store);

		}
		// Reviewed stores, and the store with ID "0", are shown without waiting for the load. For
		// ID "0" a load may still start above, since it is not reviewed.
		if (store.isReviewed() || ( store.getStoreId() != null && store.getStoreId().equals("0"))) {
			refreshStore();
		}
	}

	/**
	 * Must run on the UI thread because it touches the action bar and the pager. The form is
	 * activated only when its fragment exists and the activity is not stopped; otherwise the
	 * request waits in pendingShow.
	 */
	final void refreshStore() {
		final ActionBar actionBar = getSupportActionBar();
		// set the title to the store name
		actionBar.setTitle(store.getName());
		if (store.isHighlighted() && pagerAdapter.getCount() < 2) {
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Create Info tab		
			pagerAdapter.addTab("Info", StoreInfoFragment.class, null);
		}

		synchronized(this) {
			if (feedbackFragment != null && !stopped) {
				feedbackFragment.setStore(store);
				feedbackFragment.activate();
			} else {
				pendingShow = true;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
	}

	protected final Bundle getSavedState() {
		return savedState;
	}
	
	@Override
	protected final void onLoadFinished() {
		//Not used by store activity
	}

	@Override
	protected final void loadInBackground() {
		//Not used by store activity
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While the form exists it receives all results. Otherwise the image pick request is handled
		// here: the picked image is scaled and kept in savedState as "attachedImage".
		if (feedbackFragment != null) {
			feedbackFragment.onActivityResult(requestCode, resultCode, data);
		} else {
			if (requestCode == FeedbackFragment.PICK_IMAGE_REQUEST) {
				Log.e("StoreActivity", "1");

				if (resultCode == RESULT_OK) {
					Log.e("StoreActivity", "2");

					// Get selected image's file path
					String selectedImagePath = ImageUtils.getRealPathFromUri(this, data.getData());

					if (null != selectedImagePath) {
						// Path is okay
						Log.e("StoreActivity", "3");

						// keep the loaded image bitmap in the saved state
						Bitmap imgData = ImageUtils.loadScaledBitmap(selectedImagePath);
						savedState.putParcelable("attachedImage", imgData);
					} else {
						// Path is inappropriate
						Toast.makeText(this, R.string.hy__store_image_could_not_be_attached, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Saves activity state for destroyed apps
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Bundle.putAll replaces equal keys, so the entries from savedState are written first and
		// the current store and the fragment's entries win over them.
		if (savedState != null) {
			outState.putAll(savedState);
		}
		outState.putSerializable("StoreState", this.store);
		if (store.favorite && subStores != null) {
			outState.putSerializable("SubStoreList", subStores);
		} else {
			outState.remove("SubStoreList");
		}
		if (feedbackFragment != null) {
			feedbackFragment.saveState(outState);
		}
	}

	// Construct action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// inflate menu
		this.getMenuInflater().inflate(R.menu.hy__store_menu, menu);
		return true;
	}

	/*
	 * Shows the info tab.
	 */
	@SuppressWarnings("unused")
	private void showInfoTab() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		pagerAdapter.addTab("Info", StoreInfoFragment.class, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// cancel activity and return info of user abort
			onBackPressed();
			break;
		}
		return true;
	}

	protected final Store getStore() {
		return store;
	}

	@Override
	public final void onRetry(Object payload) {
		// A null payload reloads the store. Any other payload goes to the form as a loaded store.
		if(payload == null) {
			this.feedbackFragment.showStatus(this.getResources().getText(R.string.hy__store_loading_message), true);
			new StoreLoadTask().execute(store);
		} else {
			this.feedbackFragment.setLoadedStore(payload);
		}
	}

	@Override
	public final void onAbort(Object payload) {
		// Only a null payload finishes with FORM_CONN_ERROR; other payloads are ignored.
		if(payload == null) {
			setErrorResult(HonestlyFormError.FORM_CONN_ERROR);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, or the caller would not
		// receive it.
		setErrorResult(HonestlyFormError.USER_ABORT);
		super.onBackPressed();
	}
	
	/**
	 * RESULT_OK with the form's status string in the "FeedbackResponse" extra.
	 */
	protected final void finishWithFeedback(String feedbackStatus) {
		Intent intent = new Intent();
		intent.putExtra("FeedbackResponse", feedbackStatus);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Sets the result only; every caller calls finish itself.
	 */
	final void setErrorResult(HonestlyFormError err) {
		Intent intent = new Intent();
		intent.putExtra("FormError", err);
		setResult(RESULT_CANCELED, intent);
	}
}
