/*
 * Shows one module's cached articles. When none are cached, it fetches them through PEDataService
 * while online and waits for the matching ModuleDataLoadEvent. createListView builds a new adapter
 * from featureName and the module's filter preferences, then wires it to the search bar and
 * sidebar; it runs in onCreate and again after loading. Search text and the filter dialog both
 * call reinit on the adapter and then filter.
 */
package de.rennemex.mlfbase.features.filteredlist_article;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.filteredlist_article.adapter.FilteredListArticleListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The articles of one module with letter index, text search and a category filter. The filter
 * dialog keeps the chosen categories, per module, as the 1-based positions in FilterValues under
 * "selectedfilters" (e.g. "[1, 3]"); the list leaves out the articles of those categories.
 */
public class FilteredListArticleActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	Intent dataServiceIntent;
	ProgressBarHandler progressDialog;
	protected String featureName;
	/**
	 * True only while a fetch started here is pending; dataLoaded ignores events while it is
	 * false.
	 */
	boolean listen = false;
	/**
	 * Its name() is sent as MODULETYPE and compared with incoming events.
	 */
	Feature featureType = Feature.FilteredList_Article;

	private FilteredListArticleListAdapter adapter;
	private SharedPreferences filterPreferences;
	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filteredlistarticle);

		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.FilteredListArticle_Overview_ScreenSuffix,
				PEConfigReader.getModuleByString(featureName).getString("Title"));
		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// One preferences file per module name, so each module keeps its own selection.
		filterPreferences = getSharedPreferences("FilteredListArticle_" + featureName, MODE_PRIVATE);
		searchView = (SearchView) findViewById(R.id.searchbar);

		try {
			createListView();
		} catch (NoDataException e) {
			if (NetworkStateUtil.isOnline(this))
				callServiceShowProgress();
			else
				getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
		}
	}

	private void createListView() throws NoDataException {
		ACKListView list = (ACKListView) findViewById(R.id.activity_filteredlistarticle_listview);
		adapter = new FilteredListArticleListAdapter(featureName, filterPreferences, App.getInstance().kioskModeActive);
		list.setAdapter(adapter);
		SearchViewUtils.initSearch(this, (LinearLayout) findViewById(R.id.searchbar_container), searchView);
		((LexiconTableSidebar) findViewById(R.id.sideBar)).setListView(list);
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false leaves submit handling to the SearchView; results already follow each
		// text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// adapter stays null until createListView succeeds, so typing before the data arrives does
		// nothing.
		if (adapter != null) {
			GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
					MLFGaIntStrings.FilteredListArticle_Search_Category, s);
			// Each query starts from the full list, so a shorter query finds every match again.
			adapter.reinit();
			adapter.getFilter().filter(s);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filteredlist_article, menu);
		App.changeColorOfItem(menu.findItem(R.id.action_filter));
		menu.findItem(R.id.action_filter).setTitle(PEConfigReader.getModuleByString(featureName).getString("FilterTitle"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without an adapter there is nothing to filter, so the item falls through to the default
		// handling.
		if (item.getItemId() == R.id.action_filter && adapter != null) {
			showFilterDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showFilterDialog() {
		final List<String> filterValues = PEConfigReader.getModuleByString(featureName).getStringList("FilterValues");
		final List<Integer> selected = new ArrayList<Integer>();
		// Parses the stored list text: "[1, 3]" becomes "1,3" and then 1 and 3. The default ""
		// gives one empty piece, which is skipped.
		for (String index : filterPreferences.getString("selectedfilters", "").replace("[", "").replace("]", "").replace(" ", "").split(",")) {
			if (!index.isEmpty())
				selected.add(Integer.valueOf(index));
		}
		boolean[] checked = new boolean[filterValues.size()];
		for (int i = 0; i < checked.length; i++)
			checked[i] = selected.contains(i + 1);

		// Cancel saves nothing. The toggled list is local to this dialog and is discarded, so the
		// next opening reads the stored selection again.
		new AlertDialog.Builder(this)
				.setTitle(PEConfigReader.getModuleByString(featureName).getString("FilterTitle"))
				.setMultiChoiceItems(filterValues.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked)
							selected.add(which + 1);
						else
							selected.remove(Integer.valueOf(which + 1));
						GA.trackEvent(MLFGaIntStrings.FilteredListArticle_Filter_Category,
								isChecked ? MLFGaIntStrings.FilteredListArticle_Filter_Action_Activated : MLFGaIntStrings.FilteredListArticle_Filter_Action_Deactivated,
								filterValues.get(which).trim());
					}
				})
				.setPositiveButton(PEConfigReader.getModule(Feature.App).getString("OkButtonText"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sorted before saving, so that List.toString writes the same "[1, 3]"
						// form the parser above reads.
						Collections.sort(selected);
						filterPreferences.edit().putString("selectedfilters", selected.toString()).commit();
						// The adapter reads the filters on each query; the current search text stays.
						adapter.reinit();
						adapter.getFilter().filter(searchView.getQuery());
					}
				})
				.setNegativeButton(PEConfigReader.getModule(Feature.App).getString("CancelButtonText"), null)
				.show();
	}

	public void callServiceShowProgress() {
		listen = true;
		dataServiceIntent = new Intent(this, PEDataService.class);
		dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
		dataServiceIntent.putExtra("MODULENAME", featureName);
		dataServiceIntent.putExtra("MODULETYPE", featureType.name());
		progressDialog = new ProgressBarHandler(this);
		progressDialog.show();
		stopService(dataServiceIntent);
		startService(dataServiceIntent);
	}

	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!listen)
					return;
				// A null model ends the wait and shows the no-data view.
				if (event.model == null) {
					listen = false;
					progressDialog.hide();
					getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
					return;
				}
				// Events for other modules return early and leave listen set, so the activity
				// keeps waiting for its own.
				if (!event.model.getFeatureType().equals(featureType.name()) || !event.model.getFeatureName().equals(featureName))
					return;
				try {
					createListView();
				} catch (NoDataException e) {
					getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
				} finally {
					progressDialog.hide();
					listen = false;
				}
			}
		});
	}
}
