/*
 * Shows one recipe from the cached feature data in a preparation tab and an ingredients tab, with
 * action-bar actions to share it by mail and to add all its ingredients to the shopping list.
 * onCreate finds the cache row for the feature name passed in the intent, picks the article by its
 * guid, and passes both to the two tab fragments through one shared argument bundle. setActiveTab
 * repaints the tab colors and the sliding bottom line on every tab change. The shopping-list badge
 * is refreshed whenever the options menu is prepared, which onStart and the bus handler
 * updateBadge trigger by invalidating the menu. Mail subject and body come from configured
 * templates whose {field} placeholders are filled from the recipe JSON.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.BaseFragmentActivity;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.features.groupedtable.recipe.fragment.GroupedTableRecipeIngredientsFragment;
import de.rennemex.mlfbase.features.groupedtable.recipe.fragment.GroupedTableRecipePreparationFragment;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.RecipesHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.List;

/**
 * Detail screen of a recipe with a preparation tab and an ingredients tab.
 */
public class GroupedTableRecipeDetailActivity extends BaseFragmentActivity {
	/**
	 * Tab host; setActiveTab and setBottomLine read its current tab and tab count, so it must be
	 * set up before either runs.
	 */
	private FragmentTabHost mTabHost;
	/**
	 * Action view of the menu item at index 1, holding the shopping-list icon and badge;
	 * reassigned each time the menu is created or prepared.
	 */
	private View actionBarCustomView;
	/**
	 * Badge showing the shopping-list entry count; it stays null until onPrepareOptionsMenu runs,
	 * which setBadgeCounterValue checks for.
	 */
	private Button badgeCounter;
	/**
	 * App-wide config module that supplies all tab colors.
	 */
	private ConfigModule appModule;
    /**
     * The recipe's JSON object, kept so onRestart can report the view again without a new lookup.
     */
    protected JsonObject detailItem;
    /**
     * Module name from the CALLER_FEATURENAME extra; it is the key for every config lookup in this
     * screen.
     */
    protected String featureName; 
	/**
	 * The order of steps matters: featureName feeds every config lookup, detailItem is needed by
	 * the analytics call, and appModule must be set before setActiveTab(0) reads the colors.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupedtable_recipes);
		
		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		this.setTitle(PEConfigReader.getModuleByString(featureName)
				.getString("Title"));
		
		
		// Takes the first cache row whose feature type is the recipe type and whose name matches;
		// get(0) throws if there is no such row, so this screen must only be opened for a feature
		// already cached.
		CacheModel selectedCacheItem = App
				.getInstance()
				.getDaoSession()
				.getCacheModelDao()
				.queryBuilder()
				.where(CacheModelDao.Properties.FeatureType
						.eq(Feature.GroupedTable_Recipe.name()))
				.where(CacheModelDao.Properties.FeatureName.eq(featureName))
				.list().get(0);
		// Parses the cached JSON and picks from its "articles" array the item whose guid matches
		// the ARTICLEGUID extra.
		detailItem = JsonUtils.findItemByArticleGuid(new JsonParser().parse(selectedCacheItem.getValue())
				.getAsJsonObject().get("articles").getAsJsonArray(), getIntent().getStringExtra("ARTICLEGUID"));

		// Reports the view with the analytics title and the recipe's name, read from the field
		// that the module config names under "Name".
		GA.trackView(MLFGaIntStrings.MainMenuTimer_MainMenuVisibleCategory,
				PEConfigReader.getModuleByString(featureName).getString(
						"TitleAnalytics"),
				detailItem
						.get(PEConfigReader.getModuleByString(featureName)
								.getString("Name")).getAsString());
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		appModule = PEConfigReader.getAppModule();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// Both tabs receive this same bundle; position is -1 when the SELECTEDINDEX extra is
		// absent.
		Bundle args = new Bundle();
		args.putString("featureName", featureName);
		args.putInt("position", getIntent().getIntExtra("SELECTEDINDEX", -1));
		args.putString("ARTICLEGUID",
                getIntent().getStringExtra("ARTICLEGUID"));
		
		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec("tab1").setIndicator(
				PEConfigReader.getModuleByString(featureName).getString(
						"TextPreparation"));
		mTabHost.addTab(tabSpec1,
				GroupedTableRecipePreparationFragment.class, args);

		TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec("tab2").setIndicator(
				PEConfigReader.getModuleByString(featureName).getString(
						"TextIngredients"));
		mTabHost.addTab(tabSpec2,
				GroupedTableRecipeIngredientsFragment.class, args);

		// Every tab change repaints the colors and the bottom line for the tab now current.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setActiveTab(mTabHost.getCurrentTab());
			}
		});

		// Starts on the preparation tab at index 0, which also draws the bottom line for the first
		// time.
		this.setActiveTab(0);

		// The wrapper is shown only after the tabs and colors are in place.
		RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapper);
		wrapper.setVisibility(View.VISIBLE);
	}
    
	/**
	 * Paints every tab with the unselected background and gives only the selected tab's title its
	 * own font color. It then moves the bottom line and switches to the tab.
	 */
	private void setActiveTab(int tabSelected) {
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget()
					.getChildAt(i)
					.setBackgroundColor(
							appModule.getColorAsInt("TabBackgroundColor")); // unselected
		
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);

			if (i == tabSelected)
				tv.setTextColor(appModule
						.getColorAsInt("SelectedTabFontColor"));
			else
				tv.setTextColor(appModule.getColorAsInt("TabFontColor"));
		}

		this.setBottomLine(
				appModule.getColorAsInt("TabBackgroundColor"),
				appModule.getColorAsInt("SelectedTabBackgroundColor"));

		mTabHost.setCurrentTab(tabSelected);
	}

	/**
	 * Colors the line container with the tab background and the line with the selected color. It
	 * then sizes the line to one tab's width and shifts it to the current tab with a left margin.
	 */
	private void setBottomLine(int tabBackColor, int tabBottomlineColor) {
		findViewById(R.id.tab_bottomline_container).setBackgroundColor(
				tabBackColor);
		ImageView tabBottomline = (ImageView) findViewById(R.id.tab_bottomline);
		tabBottomline.setBackgroundColor(tabBottomlineColor);

		// Each tab's width is the display width divided by the tab count, truncated. For example,
		// 1080 px over 2 tabs gives 540, so the line under the second tab gets a left margin of
		// 540.
		int forEachTabWidth = (int) ((double) App.getInstance().DisplayWidth
				/ mTabHost.getTabWidget().getTabCount());

		tabBottomline.getLayoutParams().width = forEachTabWidth;

		// This cast needs the bottom line's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabBottomline.getLayoutParams();
		params.setMargins(mTabHost.getCurrentTab() * forEachTabWidth,
				0, 0, 0);

		// Setting the params back applies the new width and margin.
		tabBottomline.setLayoutParams(params);
	}
    
	/**
	 * Invalidating the menu makes onPrepareOptionsMenu run again, so the badge count is refreshed
	 * each time the screen starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.invalidateOptionsMenu();
	}

	/**
	 * Reports the view again when the activity returns from being stopped, reusing the detailItem
	 * loaded in onCreate.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		GA.trackView(MLFGaIntStrings.MainMenuTimer_MainMenuVisibleCategory,
				PEConfigReader.getModuleByString(featureName).getString(
						"TitleAnalytics"),
				detailItem
						.get(PEConfigReader.getModuleByString(featureName)
								.getString("Name")).getAsString());
	}

	/**
	 * Relies on the menu resource putting the shopping-list action view at index 1. The icon gets
	 * a click handler only when the module names a shopping-list feature; otherwise it is hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recipes, menu);

		// add shoppinglist icon
		actionBarCustomView = menu.getItem(1).getActionView();
		ImageView shoppinglist = (ImageView) actionBarCustomView
				.findViewById(R.id.actionbar_linktoshoppinglist);
		boolean addbutton = !TextUtils.isEmpty(PEConfigReader
				.getModuleByString(featureName).getString(
						"ShoppingListFeatureName"));
		if (addbutton) {
			shoppinglist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							ShoppingListActivity.class);
					// Starting an activity from the application context rather than an activity
					// requires the new-task flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// Opens the shopping list under the feature name configured as
					// ShoppingListFeatureName, with DONOTLINKITEMS set.
					intent.putExtra(
							"CALLER_FEATURENAME",
							PEConfigReader
									.getModuleByString(featureName)
									.getString(
											"ShoppingListFeatureName"));
					intent.putExtra("DONOTLINKITEMS", true);
					startActivity(intent);
				}
			});

			// The share and go-to items are only tinted when a shopping-list feature is
			// configured.
			App.changeColorOfItem(menu.findItem(R.id.action_share));
			App.changeColorOfItem(menu.findItem(R.id.action_gotoshoppinglist));
		} else {
			shoppinglist.setVisibility(View.GONE);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The go-to item is hidden when no shopping-list feature is configured or when the caller
		// passed HIDESHOPPINGLIST as true.
		if (TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName)
				.getString("ShoppingListFeatureName")) || getIntent().getBooleanExtra("HIDESHOPPINGLIST", false)) {
			menu.findItem(R.id.action_gotoshoppinglist).setVisible(false);
		}

		// Add-all needs both a configured shopping-list feature and AddAllIngredientsEnabled.
		if (TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName)
				.getString("ShoppingListFeatureName")) || !PEConfigReader.getModuleByString(featureName)
				.getBoolOrDefault("AddAllIngredientsEnabled") ) {
			menu.findItem(R.id.action_addalltoshoppinglist).setVisible(false);
		}

		if (!(PEConfigReader.getModuleByString(featureName).getBoolOrDefault(
				"MailEnabled"))) {
			menu.findItem(R.id.action_share).setVisible(false);
		}
		// The badge is looked up again because invalidation can hand over a new menu; its count is
		// set right after.
		actionBarCustomView = menu.getItem(1).getActionView();
		badgeCounter = (Button) actionBarCustomView
				.findViewById(R.id.actionbar_notifcation_textview);
		setBadgeCounterValue();
		return true;
	}

	/**
	 * Counts all shopping-list rows, from any origin, and shows the count only when it is above
	 * zero. At zero the badge keeps whatever text and visibility it already had.
	 */
	private void setBadgeCounterValue() {
		if (badgeCounter != null) {
			List<ShoppingListModel> shopLists = App.getInstance()
					.getDaoSession().getShoppingListModelDao().queryBuilder().list();
			int n = shopLists.size();
			if (n > 0) {
				badgeCounter.setText(String.valueOf(n));
				badgeCounter.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Handles share and add-all and passes other items to the base class. The cached recipe is
	 * looked up again the same way as in onCreate, into a final local that the dialog listener can
	 * capture.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		CacheModel selectedCacheItem = App
				.getInstance()
				.getDaoSession()
				.getCacheModelDao()
				.queryBuilder()
				.where(CacheModelDao.Properties.FeatureType
						.eq(Feature.GroupedTable_Recipe.name()))
				.where(CacheModelDao.Properties.FeatureName.eq(featureName))
				.list().get(0);
		final JsonObject detailItem = JsonUtils.findItemByArticleGuid(new JsonParser().parse(selectedCacheItem.getValue())
				.getAsJsonObject().get("articles").getAsJsonArray(), getIntent().getStringExtra("ARTICLEGUID"));
		if (item.getItemId() == R.id.action_share) { // Share recipe
			handled = true;

			GA.trackView(
					PEConfigReader.getModuleByString(featureName).getString(
							"TitleAnalytics"),
					PEConfigReader.getModuleByString(featureName).getString(
							"TitleAnalytics")
							+ MLFGaIntStrings.GroupedTableRecipesSuffixShare,
					PEConfigReader.getModuleByString(featureName).getString(
							"Title")
							+ MLFGaIntStrings.GroupedTableRecipesSuffixShare
							+ " - "
							+ (detailItem.has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField"))
									? detailItem.get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString()
									: ""));

			String mailSubject = PEConfigReader.getModuleByString(featureName).getString("MailSubject");

			// The subject placeholder is replaced only if the config names a field, the subject
			// contains it and the recipe has it. For example, "Recipe: {Title}" with Title "Soup"
			// becomes "Recipe: Soup".
			if (PEConfigReader.getModuleByString(featureName).getString("ItemTextField") != null
					&& mailSubject.contains("{"
							+ PEConfigReader.getModuleByString(featureName).getString("ItemTextField")
							+ "}") && detailItem.has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField"))) {
				mailSubject = mailSubject.replace(
						"{" + PEConfigReader.getModuleByString(featureName).getString("ItemTextField")
								+ "}",
						detailItem.get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField"))
								.getAsString());
			}

			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
			// The body is built as HTML and turned into styled text for the mail app.
			email.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(processMailContent(detailItem)));

			// need this to prompts email client only
			email.setType("message/rfc822");
			email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The chooser title comes from the app-wide module, not the recipe module.
			startActivity(Intent.createChooser(email, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));

		} else if (item.getItemId() == R.id.action_addalltoshoppinglist) { // Add
																			// all
																			// items
																			// to
																			// shopping
																			// list
			handled = true;

			GA.trackEvent(
					MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllCategory,
					MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllAction,
					MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllValue);

			// Asks for confirmation first; the negative button has no listener, so it only closes
			// the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsYes"),
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							// The adapter is created here only to extract the ingredient list from
							// the recipe.
							GroupedTableRecepieIngredientsListAdapter adapter = new GroupedTableRecepieIngredientsListAdapter(
								featureName, detailItem);
							List<GroupedTableRecepieIngredientsListAdapter.Ingredient> ingredients = adapter
									.getIngredientsList(featureName,detailItem);

							for (GroupedTableRecepieIngredientsListAdapter.Ingredient ing : ingredients) {
								
								// An ingredient already on the list from a recipe grows by one
								// quantity step; for example, quantity 200 with step 200 becomes
								// 400.
								ShoppingListModel exitedItemInShoppingList = getShoppingListItemByArticleGuid(ing.articleGuid);
								if (exitedItemInShoppingList != null) {
									exitedItemInShoppingList.setQuantity(exitedItemInShoppingList.getQuantity() + exitedItemInShoppingList.getQuantityStep());
									App.getInstance().getDaoSession()
									.getShoppingListModelDao()
									.update(exitedItemInShoppingList);
								} else {
									// A new entry uses the recipe's parsed quantity as its
									// quantity, minimum and step, with a maximum of 9999 and cell
									// mode 1.
									ShoppingListModel sdm = new ShoppingListModel();
									sdm.setItemName(ing.text);
									sdm.setQuantity(RecipesHelper.getQuantityFromString(ing.quantity));
									sdm.setMinQuantity(RecipesHelper.getQuantityFromString(ing.quantity));
									sdm.setMaxQuantity(9999);
									sdm.setQuantityStep(RecipesHelper.getQuantityFromString(ing.quantity));
									sdm.setQuantityUnit(ing.unit);
									sdm.setOrigin(Feature.GroupedTable_Recipe.name());
									sdm.setCellMode(1);
									sdm.setArticleGuid(ing.articleGuid);
									sdm.setFromModule(featureName);
	
									App.getInstance().getDaoSession()
											.getShoppingListModelDao()
											.insert(sdm);
								}
							}

							// The badge is updated directly because this dialog runs outside the
							// menu preparation cycle.
							setBadgeCounterValue();

							Toast toast = Toast
									.makeText(
											getApplicationContext(),
											PEConfigReader
													.getModuleByString(featureName)
													.getString(
															"AddAllIngredientsSuccessMsg"),
											Toast.LENGTH_LONG);
							toast.show();
						}
					});
			builder.setNegativeButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsNo"), null);
			builder.setMessage(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredients"));
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * For each index, joins quantity, unit and text from three parallel configured field lists,
	 * skipping fields that are missing or JSON null. The quantity and unit lists must be at least
	 * as long as the text list, or get(index) throws.
	 */
	private String processIngredients(JsonObject item) {

		List<String> ingredientQuantities = PEConfigReader.getModuleByString(featureName).getStringList(
				"IngredientQuantityFields");
		List<String> ingredientTextFields = PEConfigReader.getModuleByString(featureName).getStringList(
				"IngredientTextFields");
		List<String> ingredientUnitFields = PEConfigReader.getModuleByString(featureName).getStringList(
				"IngredientUnitFields");

		String ingredients = "";
		for (int index = 0; index < ingredientTextFields.size(); index++) {
			String indivIngredient = "";
			int foundquantities = 0;
			
			if (item.has(ingredientQuantities.get(index)) && !item.get(ingredientQuantities.get(index)).isJsonNull()) {
				indivIngredient = indivIngredient
						+ item.get(
								ingredientQuantities.get(index)).getAsString();
				foundquantities++;
			}

			if (item.has(ingredientUnitFields.get(index)) && !item.get(ingredientUnitFields.get(index)).isJsonNull()) {
				indivIngredient = indivIngredient
						+ " "
						+ item.get(ingredientUnitFields.get(index))
								.getAsString();
				foundquantities++;
			}

			if (item.has(ingredientTextFields.get(index)) && !item.get(ingredientTextFields.get(index)).isJsonNull()) {
				indivIngredient = indivIngredient
						+ " "
						+ item.get(ingredientTextFields.get(index))
								.getAsString();
				foundquantities++;
			}

			// A break follows every non-empty line except the last. For example, "2", "cups" and
			// "flour" give "2 cups flour<br/>" when more lines follow. An index with no fields
			// adds nothing, not even a break.
			if (index + 1 < ingredientTextFields.size() && foundquantities > 0)
				indivIngredient += "<br/>";

			ingredients += indivIngredient;
		}
		return ingredients;
	}

	/**
	 * Fills the configured mail body template. {<ItemTextField>} is replaced with the recipe's
	 * title, as in the subject; for example "{Title}" with the recipe's "Title" value.
	 */
	String processMailContent(JsonObject item) {

		// Configured preparation fields, each usable as a {field} placeholder in the body.
		List<String> preparationFields = PEConfigReader.getModuleByString(featureName)
				.getStringList("PreparationFields");
		String titleField = PEConfigReader.getModuleByString(featureName).getString("ItemTextField");
		String mainstring = PEConfigReader.getModuleByString(featureName).getString("MailBody");

		if (titleField != null && item.has(titleField)) {
			mainstring = mainstring.replace("{" + titleField + "}",
					item.get(titleField).getAsString());
		}

		// The ingredient list is built only when the body template asks for it.
		if (mainstring.contains("{Ingredients}")) {
			mainstring = mainstring.replace("{Ingredients}",
					processIngredients(item));
		}

		// Each preparation placeholder in the template is replaced by its value, or removed when
		// the recipe lacks the field or holds JSON null there.
		for (String textField : preparationFields) {
			if (mainstring.contains("{" + textField + "}")) {
				if (item.has(textField)
						&& !item.get(textField).isJsonNull()
						&& mainstring.contains("{" + textField + "}")) {
					mainstring = mainstring.replace("{" + textField + "}", item
							.get(textField).getAsString());
				} else {
					mainstring = mainstring.replace("{" + textField + "}", "");
				}
			}
		}
		return mainstring;
	}

	
	/**
	 * Workaround: keeps the saved state bundle from being empty.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Returns the first shopping-list row with recipe origin and this guid, or null. An empty
	 * result makes get(0) throw, and the catch turns that, like any other query failure, into
	 * null.
	 */
	private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuid) {
		ShoppingListModel exitedItemInShoppingList = null;
		try {
			exitedItemInShoppingList = (ShoppingListModel) App.getInstance()
					.getDaoSession().getShoppingListModelDao().queryBuilder()
					.where(ShoppingListModelDao.Properties.Origin.eq(Feature.GroupedTable_Recipe.name()))
					.where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid)).list().get(0);
		} catch (Exception e) {
			exitedItemInShoppingList = null;
		}
		return exitedItemInShoppingList;
	}
	
	/**
	 * Handles shopping-list change events from the bus. It posts the menu invalidation to the UI
	 * thread, where it reruns onPrepareOptionsMenu and so the badge count.
	 */
	@Subscribe
	public void updateBadge(ShoppingListChangeEvent ev) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GroupedTableRecipeDetailActivity.this.invalidateOptionsMenu();
			}
		});
	}
}
