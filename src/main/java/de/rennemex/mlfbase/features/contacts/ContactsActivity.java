/*
 * Shows the contact list for one configured module, or in chat mode the contacts list offered to a
 * user who is not yet logged in to chat. The list is first built from cached data through
 * ContactsAdapter. If that raises NoDataException while online, PEDataService is started and the
 * screen waits for a ModuleDataLoadEvent on the event bus. The listen flag ties each service
 * request to the event that ends it, and pull-to-refresh repeats the same request. The search bar
 * and the letter sidebar are shown or hidden from module config before the list is wired to them.
 */
package de.rennemex.mlfbase.features.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.contacts.adapter.ContactsAdapter;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class ContactsActivity extends BaseActivity implements SearchView.OnQueryTextListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * True from callServiceShowProgress until a matching or empty-model event ends the load; while
	 * false, dataLoaded ignores events and stops the refresh spinner.
	 */
	private boolean listen = false;

	private ProgressBarHandler progressDialog;
	private SwipeRefreshLayout swipeLayout;
	private ContactsAdapter adapter;
	private Intent dataServiceIntent;
	private AppConfig appConfig;
	private ChatConfig chatConfig;
	private boolean isChat;
	private LinearLayout searchViewContainer;
	private SearchView searchView;

	protected String featureName;
	/**
	 * Its name() is sent to the service as MODULETYPE and compared with the feature type of each
	 * loaded event.
	 */
	protected Feature featureType = Feature.Contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isChat = getIntent().getBooleanExtra("IS_CHAT", false);
		appConfig = new AppConfig();
		chatConfig = ChatUtil.getChatConfig();
		// Chat mode needs both the caller's IS_CHAT extra and chat enabled in config; otherwise
		// the screen falls through to the caller's feature name.
		isChat = isChat && chatConfig.isEnabled();

		if (isChat) {
			if (!ChatPrefs.getInstance().isLogged()) {
				if (!chatConfig.isEnabled()) {
					finish();
					// finish() does not end onCreate, so each return stops the layout and config
					// lookups from running with no usable featureName.
					return;
				}
				featureName = chatConfig.getMainContactsFeature();
				if (TextUtils.isEmpty(featureName)) {
					finish();
					return;
				}
			} else {
				// dont display login list if user logged in
				finish();
				return;
			}
		} else {
			// Used for every later config lookup; the title lookup below depends on it naming a
			// known module.
			featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		}

		// Records a view only in chat mode.
		trackViewGA();

		setContentView(R.layout.activity_contacts);
		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		searchViewContainer = (LinearLayout) findViewById(R.id.searchbar_container);
		searchView = (SearchView) findViewById(R.id.searchbar);
		ContactsConfig conf = new ContactsConfig(featureName);
		// Must happen before createListView, which decides whether to wire up search from this
		// container's visibility.
		if (!conf.isListSearchEnabled()) {
			searchViewContainer.setVisibility(View.GONE);
		}

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		swipeLayout.setOnRefreshListener(this);

		try {
			// Runs whenever chat is enabled, not only in chat mode, so the adapter's chat state
			// icons read fresh data.
			if(chatConfig.isEnabled())
				ChatUtil.loadChatContactsFromCache(); // update chat data
			createListView();
		} catch (NoDataException e) {
			if (NetworkStateUtil.isOnline(this)) {
				// no data but online? call service
				callServiceShowProgress();
			} else {
				// offline and no data? show no data page
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.wrapper, new NoDataFragment())
						.commit();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onCreate tracks once, so returning to the screen is tracked here as well.
		trackViewGA();
	}

	private void trackViewGA() {
		if (isChat) {
			GA.trackView(
					chatConfig.getTitleAnalytics(),
					PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")
							+ MLFGaIntStrings.ChatOverviewScreenSuffix,
					PEConfigReader.getModuleByString(featureName).getString("Title")
			);
		}
	}

	private void showLogInDialog() {
		// if user not logged show verification dialog
		chatConfig = ChatUtil.getChatConfig();
		// YES only records an analytics event; NO opens the dashboard as a new task; any other
		// result does nothing.
		DialogResultListener dialogResultListener = result -> {
			if (result == DialogResult.YES) {
				GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction,
						MLFGaIntStrings.ChatExplationLabel);
			} else if (result == DialogResult.NO) {
				// user cancels login, show app dashboard
				Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		AlertDialogHelper.showDialog(
				this,
				dialogResultListener,
				chatConfig.getLoginTitle(),
				chatConfig.getLoginExplainBody(),
				chatConfig.getChooseButton(),
				appConfig.getCancelButtonText());
	}

	public void callServiceShowProgress() {
		// Set before the service starts so the load event it produces is not ignored.
		listen = true;
		dataServiceIntent = new Intent(this, PEDataService.class);
		dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
		dataServiceIntent.putExtra("MODULENAME", featureName);
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());
		// Asks the service to fetch even when cached module data exists.
		dataServiceIntent.putExtra("MODULE_ALWAYS_UPDATE", true);

		if (progressDialog != null) {
			// Hides any earlier indicator first, so repeated refreshes do not leave several on
			// screen.
			progressDialog.hide();
		}
		progressDialog = new ProgressBarHandler(this);
		progressDialog.show();

		// Stopping first means the request restarts with this intent rather than joining a service
		// run that is already going.
		stopService(dataServiceIntent);
		startService(dataServiceIntent);
	}

	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event) {
		// The handler changes views and fragments, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listen) { // guard to avoid unexpected eventbus events
					// load feature list
					if (event.model == null) {
						// no connection and no data
						listen = false;
						progressDialog.hide();
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.wrapper, new NoDataFragment())
								.commit();
					} else {
						// Only an event for this screen's feature type and name ends the load;
						// events for other modules leave listen set.
						if (event.model.getFeatureType().equals(featureType.name())
								&& event.model.getFeatureName().equals(featureName)) {
							// If the rebuild finds no data, NoDataFragment replaces the list. The
							// finally block still hides the progress and clears listen.
							try {
								createListView();
							} catch (NoDataException ignore) {
								getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
							} finally {
								progressDialog.hide();
								listen = false;
							}
						}
					}
				}
				// The pull-to-refresh spinner stops once this screen's load has ended, so events
				// for other modules leave it running.
				if (!listen)
					swipeLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * A new adapter is built on each call, so a reload after the service finishes reads the newly
	 * cached data; on chat screens it also repeats the login prompt while the user is not logged
	 * in.
	 */
	private void createListView() throws NoDataException {
		ACKListView list = (ACKListView) findViewById(R.id.list);
		adapter = new ContactsAdapter(featureName);
		list.setAdapter(adapter);

		if(searchViewContainer.getVisibility() == View.VISIBLE) {
			// search enabled
			SearchViewUtils.initSearch(this, searchViewContainer, searchView);
			list.setTextFilterEnabled(true);
			// Points the adapter at its full data set before any query is applied.
			adapter.reinit();
		}

		LexiconTableSidebar index = (LexiconTableSidebar) findViewById(R.id.sideBar);
		// Grouping and the letter sidebar are off unless the module sets
		// ListIndexAndGroupingEnabled.
		if (PEConfigReader.getModuleByString(featureName).getBoolOrDefault("ListIndexAndGroupingEnabled",
				false)) {
			index.setListView(list);
		} else {
			index.setVisibility(View.GONE);
		}

		if (isChat) {
			if (!ChatPrefs.getInstance().isLogged())
				showLogInDialog();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The platform calls onRestoreInstanceState after onCreate, so these restored values serve
		// later tracking and refresh calls, not the first setup.
		savedInstanceState.putBoolean("ContactsIsChat", isChat);
		savedInstanceState.putString("ContactsFeatureName", featureName);
	}// onSaveInstanceState ()

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isChat = savedInstanceState.getBoolean("ContactsIsChat");
		featureName = savedInstanceState.getString("ContactsFeatureName");
	}// onRestoreInstanceState ()

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false leaves submit handling to the SearchView default.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// activate filter operation list view
		if (adapter != null) {
			// Every text change, including clearing the query, is sent as a search event with the
			// current term.
			GA.trackEvent(
					PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
					MLFGaIntStrings.SearchTermAction,
					s);
			// Filtering works on the adapter's current items, so restoring the full set first
			// makes each query start from all contacts; for example, after "an" then "b" the
			// result is "b" matches, not "anb" narrowing.
			adapter.reinit();
			adapter.getFilter().filter(s);
		}
		return true;
	}

	@Override
	public void onRefresh() {
		// Calls the service 300 ms after the swipe; the spinner keeps running until dataLoaded
		// sees listen cleared.
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				callServiceShowProgress();
			}
		}, 300);
	}
}
