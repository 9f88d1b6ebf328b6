/*
 * Shows one recipe from cached module data in a preparation tab and an ingredients tab, with
 * action bar items to mail it, add all its ingredients to the shopping list, and open that list.
 * onCreate calls init, which reads this feature's cache row, picks the article, rejects articles
 * dated after today, and builds the tabs. When init throws, the activity either starts
 * PEDataService or shows a no-data fragment when offline. If it starts the service, it sets the
 * listen flag and waits for a matching ModuleDataLoadEvent, which runs init again. The noData flag
 * hides the whole menu, and shopping list change events refresh the badge count. Texts, colors and
 * field names come from the feature's module config.
 */
package de.rennemex.mlfbase.features.recipes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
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
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.features.recipes.fragment.RecipesIngredientsFragment;
import de.rennemex.mlfbase.features.recipes.fragment.RecipesPreparationFragment;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListActivity;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.RecipesHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecipesActivity extends BaseFragmentActivity{

	/**
	 * The article shown; set by init and null until a load succeeds, which is why onRestart checks
	 * it.
	 */
	JsonObject detailItem;
	private View actionBarCustomView;
	private ConfigModule appModule;
	private Button badgeCounter;
	protected String featureName;
	/**
	 * Set by showNoData; while true, onPrepareOptionsMenu returns false so the action bar menu is
	 * not shown.
	 */
	private boolean noData = false;
	private FragmentTabHost mTabHost;
	/**
	 * True only between callServiceShowProgress and the first null or matching
	 * ModuleDataLoadEvent; dataLoaded ignores events while it is false.
	 */
	boolean listen = false;
	Intent dataServiceIntent;
	/**
	 * Sent to the data service as MODULETYPE and compared with the loaded model's feature type in
	 * dataLoaded.
	 */
	Feature featureType = Feature.Recipes;
	
	/**
	 * Inflates the layout and reads the title and app module before init, so the catch below can
	 * reach the wrapper view and the menu code can read featureName even when init fails.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_groupedtable_recipes);
		
		// Every config lookup and the cache query are keyed by this name.
		featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
		
		
		this.setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		appModule = PEConfigReader.getModule(Feature.App);
		
		// Any failure in init lands here: no cache row (get(0) on an empty result), a null or
		// unparsable value, an article without the time or GUID field, a bad date string, or a
		// future date.
		try{
			init();
		} catch (Exception e){
			//No Data or old Data: load from service when online, otherwise show NoData
			RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.wrapper);
			// Empties the wrapper so only the progress or no-data view shows; a later successful
			// init re-inflates the whole layout.
			wrapper.removeAllViews();
			if(NetworkStateUtil.isOnline(this))
				callServiceShowProgress();
			else
				showNoData();
			
		}
	}
	
	/**
	 * Refreshes the menu each time the screen becomes visible, so the badge count reflects
	 * shopping list changes made elsewhere.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		invalidateOptionsMenu();
	}
	
	/**
	 * noData is set before invalidating the menu so the next onPrepareOptionsMenu already sees it.
	 */
	private void showNoData(){
		noData = true;
        invalidateOptionsMenu();

        // The no-data view goes into the wrapper, so the wrapper must show.
        ((RelativeLayout) findViewById(R.id.wrapper)).setVisibility(View.VISIBLE);
        
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NoDataSupportFragment fragment = new NoDataSupportFragment();
        // replace drops whatever fragment the wrapper held before.
        fragmentTransaction.replace(R.id.wrapper, fragment);
        fragmentTransaction.commit();
	}

	/**
	 * Builds the screen from the cached module data and throws on any missing or invalid data;
	 * callers turn the exception into a reload or the no-data view. featureName must be set first.
	 */
	public void init() throws Exception{
       
		// Cache rows are keyed by feature type and feature name; when several match, the first one
		// is used.
		CacheModel chm = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
        		   .where(CacheModelDao.Properties.FeatureType.eq(Feature.Recipes.name()))
        		   .where(CacheModelDao.Properties.FeatureName.eq(featureName))
        		   .list().get(0);		           
		
		// An empty cache entry counts as no data.
		if(chm.getValue() == null ) throw new Exception();
		
        JsonObject jobj = new JsonParser().parse(chm.getValue()).getAsJsonObject();
		
		// The recipe named by ARTICLEGUID (the shopping list's link), else the first article. An
		// empty array or an unknown GUID throws below.
		String articleGuid = getIntent().getStringExtra("ARTICLEGUID");
		detailItem = articleGuid == null ? jobj.get("articles").getAsJsonArray().get(0).getAsJsonObject()
				: JsonUtils.findItemByArticleGuid(jobj.get("articles").getAsJsonArray(), articleGuid);
		
		//datacheck: articles dated in the future are treated as invalid
	    String timeOfArticle = detailItem.get(PEConfigReader.getModuleByString(featureName).getString("TimeField")).getAsString();
	    // The TimeField value must be in dd.MM.yyyy form; any other text makes parse throw, which
	    // ends init.
	    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	    // The parsed stamp is midnight at the start of that day in the default time zone, so an
	    // article dated today passes the check below and one dated tomorrow fails.
	    Date itemStamp = dateFormat.parse(timeOfArticle);
	    		
	    Calendar calToday = Calendar.getInstance();
	    Calendar cal2 = Calendar.getInstance();
	    
	    calToday.setTime(new Date());
	    cal2.setTime(itemStamp);
	   
	    // Throws when the article's day starts after the current moment.
	    if(!(calToday.getTimeInMillis() >= cal2.getTimeInMillis()))throw new Exception();
	   	
        
        // One bundle is shared by both tab fragments: featureName, the list position from
        // SELECTEDINDEX (-1 when absent) and the chosen article's ArticleGuid.
        Bundle bundle = new Bundle();
        
      
        bundle.putString("featureName", featureName);
        bundle.putInt("position", this.getIntent().getIntExtra("SELECTEDINDEX", -1));
        // Gson returns null for a missing ArticleGuid, so getAsString then throws and init fails.
        bundle.putString("ARTICLEGUID", detailItem.get("ArticleGuid").getAsString());
        
        // Re-inflating gives a fresh layout, which matters when init runs again after a service
        // load and the wrapper was emptied or holds the no-data fragment.
        setContentView(R.layout.activity_groupedtable_recipes);
        
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // FragmentTabHost needs setup with the fragment manager and content container before any
        // addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);


		// Tab 0 is preparation and tab 1 ingredients, each labeled from the module config.
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("tab1").setIndicator(PEConfigReader.getModuleByString(featureName).getString("TextPreparation"));
        mTabHost.addTab(spec1, RecipesPreparationFragment.class, bundle);

        TabHost.TabSpec spec2 = mTabHost.newTabSpec("tab2").setIndicator(PEConfigReader.getModuleByString(featureName).getString("TextIngredients"));
        mTabHost.addTab(spec2, RecipesIngredientsFragment.class, bundle);

        
        // Colors and the bottom line are reapplied on every switch; by the time this fires,
        // getCurrentTab already returns the new tab.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        	
			@Override
			public void onTabChanged(String tabId) {
				setActiveTab(mTabHost.getCurrentTab());
			}
		});
        
        // The preparation tab opens first.
        int activeTab = 0;
    	setActiveTab(activeTab);
        
        ((RelativeLayout) findViewById(R.id.wrapper)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Paints every tab with TabBackgroundColor, gives the active tab's title SelectedTabFontColor
	 * and the rest TabFontColor, then moves the bottom line and selects the tab.
	 */
	private void setActiveTab(int activeTab){
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
        	mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(appModule.getColorAsInt("TabBackgroundColor"));
        	TextView title = (TextView)(mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title));
        	if(i == activeTab) title.setTextColor(appModule.getColorAsInt("SelectedTabFontColor"));
        	else title.setTextColor(appModule.getColorAsInt("TabFontColor"));
		}        				
		// setBottomLine positions the line from getCurrentTab, not from activeTab; in both callers
		// the current tab already equals activeTab, since the first added tab becomes current
		// during init.
		setBottomLine(appModule.getColorAsInt("TabBackgroundColor"), appModule.getColorAsInt("SelectedTabBackgroundColor"));
		mTabHost.setCurrentTab(activeTab);
	}

	/**
	 * Draws an indicator under the current tab: its width is display width divided by tab count,
	 * and its left margin is the tab index times that width. With DisplayWidth 1080 and two tabs
	 * the line is 540 px wide, at margin 0 for tab 0 and 540 for tab 1.
	 */
	private void setBottomLine(int tabBackColor, int tabBottomlineColor){
		findViewById(R.id.tab_bottomline_container).setBackgroundColor(tabBackColor);
		
		ImageView tabBottomline = (ImageView)findViewById(R.id.tab_bottomline);
		tabBottomline.setBackgroundColor(tabBottomlineColor);

		// The cast truncates, so an odd width such as 1081 over two tabs gives 540.
		int tabWidth = (int)((double)App.getInstance().DisplayWidth / mTabHost.getTabWidget().getTabCount());
		tabBottomline.getLayoutParams().width = tabWidth;
		
		// The cast requires the bottom line's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tabBottomline.getLayoutParams();
		params.setMargins(mTabHost.getCurrentTab() * tabWidth, 0, 0, 0);
		tabBottomline.setLayoutParams(params);
	}

	@Override
    protected void onRestart() {
        super.onRestart();
        // Tracks a repeat view with the recipe's name, read from the field named by the module's
        // Name setting; skipped while no article is loaded.
        if (detailItem != null)
            GA.trackView(MLFGaIntStrings.MainMenuTimer_MainMenuVisibleCategory, PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), detailItem.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
    }
	
	/**
	 * Wires the shopping-list link in the second menu item's action view; the link is kept only
	 * when the module names a shopping list feature.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recipes, menu);

		// Index 1 must be the item whose action view holds the link and badge; reordering the
		// items in the recipes menu changes what this reads.
		actionBarCustomView = menu.getItem(1).getActionView();
		
		ImageView linkToShoppingList = (ImageView) actionBarCustomView.findViewById(R.id.actionbar_linktoshoppinglist);

		boolean isAddButtonVisible = !TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName"));
		
		if (isAddButtonVisible) {
			linkToShoppingList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ShoppingListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("CALLER_FEATURENAME", PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName"));
					intent.putExtra("DONOTLINKITEMS", true);
					startActivity(intent);
				}
			});

			// Icon recoloring for share and go-to-list happens only when a shopping list is
			// configured.
			App.changeColorOfItem(menu.findItem(R.id.action_share));
			App.changeColorOfItem(menu.findItem(R.id.action_gotoshoppinglist));
		} else {
			linkToShoppingList.setVisibility(View.GONE);
		}
		   
		return true;
	}
	
	/**
	 * Runs on every invalidateOptionsMenu; returning false while noData is set keeps the menu from
	 * showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (noData) {
			return false;
		} else {
			// The go-to-list item is hidden when no shopping list feature is configured or the
			// caller passed HIDESHOPPINGLIST.
			if (TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName")) || getIntent().getBooleanExtra("HIDESHOPPINGLIST", false))
				menu.findItem(R.id.action_gotoshoppinglist).setVisible(false);
		
			// Add-all needs both a configured shopping list and AddAllIngredientsEnabled.
			if (TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName")) || !PEConfigReader.getModuleByString(featureName).getBoolOrDefault("AddAllIngredientsEnabled"))
				menu.findItem(R.id.action_addalltoshoppinglist).setVisible(false);
		
			if (!PEConfigReader.getModuleByString(featureName).getBoolOrDefault("MailEnabled"))
				menu.findItem(R.id.action_share).setVisible(false);

			// Looked up again here because the menu may have been rebuilt since
			// onCreateOptionsMenu.
			actionBarCustomView = menu.getItem(1).getActionView();
			badgeCounter = (Button) actionBarCustomView.findViewById(R.id.actionbar_notifcation_textview);
	
			if (badgeCounter != null) {
				// Counts every shopping list row regardless of origin; with zero rows the badge's
				// visibility is left as it was.
				int recipeCount = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().list().size();
				if (recipeCount > 0) {
					badgeCounter.setText(String.valueOf(recipeCount));
					badgeCounter.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
	}
		
	/**
	 * Share and add-all are handled here; every other item goes to the base class, whose result is
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		
		if (item.getItemId() == R.id.action_share) {
			//open share activity with info
			
			String subject = PEConfigReader.getModuleByString(featureName).getString("MailSubject");
			
			// {<Name>} in MailSubject becomes the article's name value: with Name set to Title and
			// subject Recipe: {Title}, an article titled Soup gives Recipe: Soup. The placeholder
			// stays when the article lacks the field.
			if(PEConfigReader.getModuleByString(featureName).getString("Name") != null) { 
				if(subject.contains("{" + PEConfigReader.getModuleByString(featureName).getString("Name") + "}"))
					if(detailItem.has(PEConfigReader.getModuleByString(featureName).getString("Name")))
						subject = subject.replace("{" + PEConfigReader.getModuleByString(featureName).getString("Name") + "}", detailItem.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
			}
			
			
		    Intent email = new Intent(android.content.Intent.ACTION_SEND);
		    email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);	    
		    // The body is HTML from processMailContent; Html.fromHtml turns its <br/> separators
		    // into line breaks.
		    email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(processMailContent(detailItem)));
		    // The message/rfc822 type asks the chooser for apps that handle mail.
		    email.setType("message/rfc822");
		    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
		    startActivity(Intent.createChooser(email, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));
		} else if (item.getItemId() == R.id.action_addalltoshoppinglist) {
			
			// The event is tracked when the item is tapped, before the user confirms.
			GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllCategory, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllAction, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllValue);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setPositiveButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsYes"), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		    	   
		    	   // The adapter is built only to derive the ingredient list from the article.
		    	   GroupedTableRecepieIngredientsListAdapter adapter =  new GroupedTableRecepieIngredientsListAdapter(featureName, detailItem);
		    	   
		    	   
		    	   for (GroupedTableRecepieIngredientsListAdapter.Ingredient ingredient : adapter.getIngredientsList(featureName, detailItem)) {
		    		   // Existing rows are matched on Recipes origin and article GUID, so adding
		    		   // again raises that row's quantity by one step instead of inserting a
		    		   // duplicate: quantity 2 with step 2 becomes 4.
		    		   ShoppingListModel item = getShoppingListItemByArticleGuid(ingredient.articleGuid);

		    		   if (item != null) {
		    			   item.setQuantity(item.getQuantity() + item.getQuantityStep());
		    			   App.getInstance().getDaoSession().getShoppingListModelDao().update(item);
		    		   } else {
		    			   ShoppingListModel sdm = new ShoppingListModel();
				     		
				    	   	sdm.setItemName(ingredient.text);
				    	   	// Quantity, minimum and step all start at the parsed ingredient
				    	   	// quantity, so a new row holds exactly one step.
				    	   	sdm.setQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
				    	   	sdm.setMinQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
				       	   	sdm.setMaxQuantity(9999);
				    	   	sdm.setQuantityStep(RecipesHelper.getQuantityFromString(ingredient.quantity));
				    	   	sdm.setQuantityUnit(ingredient.unit);
				    	   	// Origin Recipes and the GUID are what
				    	   	// getShoppingListItemByArticleGuid matches on the next add.
				    	   	sdm.setOrigin(Feature.Recipes.name());
				    	   	sdm.setCellMode(1);
				    	   	sdm.setArticleGuid(ingredient.articleGuid);
				    	   	sdm.setFromModule(featureName);
		    			   App.getInstance().getDaoSession().getShoppingListModelDao().insert(sdm);
		    		   }
		    	   }
		    	   
		    	   // The success message appears after the loop, once every ingredient has been
		    	   // updated or inserted.
		    	   Toast toast = Toast.makeText(getApplicationContext(), PEConfigReader.getModuleByString(featureName).getString("AddAllIngredientsSuccessMsg"), Toast.LENGTH_LONG);
		    	   toast.show();
		        }
		    });
		    // A null listener means the No button just closes the dialog.
		    builder.setNegativeButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsNo"), null);
		    builder.setMessage(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredients"));
		    
		    AlertDialog dialog = builder.create();
		    dialog.show();
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds a dummy entry before super saves state, so the saved bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}

	
	/**
	 * Joins ingredient lines for the mail body. The three config lists are parallel and read by
	 * the same index, bounded by the text list, so the quantity and unit lists must be at least as
	 * long. Each line is quantity, unit and text with absent or JSON-null parts skipped: 200, g
	 * and Flour give 200 g Flour.
	 */
	private String processIngredients(JsonObject item){
		List<String> quantities  = PEConfigReader.getModuleByString(featureName).getStringList("IngredientQuantityFields");
		List<String> textfields = PEConfigReader.getModuleByString(featureName).getStringList("IngredientTextFields");
		List<String> unitfields = PEConfigReader.getModuleByString(featureName).getStringList("IngredientUnitFields");
		String ingredients = "";
		
		for (int i = 0;i<textfields.size(); i++){
			String ingredient = "";
			int j = 0;
			
			if(item.has(quantities.get(i)) && !item.get(quantities.get(i)).isJsonNull()){
				ingredient+= item.get(quantities.get(i)).getAsString();
				j++;
			}
			
			if(item.has(unitfields.get(i)) && !item.get(unitfields.get(i)).isJsonNull()){
				ingredient+= " " +item.get(unitfields.get(i)).getAsString();
				j++;
			}
			
			if(item.has(textfields.get(i)) && !item.get(textfields.get(i)).isJsonNull()){
				ingredient+= " " + item.get(textfields.get(i)).getAsString();	
				j++;
			}
			
			// A <br/> follows every non-empty line except the last, so empty entries add no blank
			// line.
			if(i+1 < textfields.size() && j > 0) ingredient+="<br/>";
			
			ingredients+= ingredient;
		}
		
		return ingredients;
	}

	/**
	 * Fills the MailBody placeholders. {<Name>} becomes the recipe's name, as in the subject.
	 * {Ingredients} becomes the joined list. Each preparation field fills its {field}, and a field
	 * missing from the article is removed.
	 */
	private String processMailContent(JsonObject item){
		List<String> prepfields  = PEConfigReader.getModuleByString(featureName).getStringList("PreparationFields");
		String nameField =  PEConfigReader.getModuleByString(featureName).getString("Name");
		String mainstring = PEConfigReader.getModuleByString(featureName).getString("MailBody");

		
		// The only caller passes detailItem, so item and detailItem are the same article here.
		if(nameField != null && detailItem.has(nameField)) 
			mainstring = mainstring.replace("{" + nameField + "}", detailItem.get(nameField).getAsString()); 
		
		if(mainstring.contains("{Ingredients}"))
			mainstring = mainstring.replace("{Ingredients}",processIngredients(item));
		
		// Placeholders for fields not listed in PreparationFields stay in the body unchanged.
		for (String cachefield : prepfields) {
			if(mainstring.contains("{"+cachefield+"}")){
				if(detailItem.has(cachefield) && !detailItem.get(cachefield).isJsonNull()) {
					if(mainstring.contains("{"+cachefield+"}"))
						mainstring = mainstring.replace("{"+cachefield+"}", detailItem.get(cachefield).getAsString());
				} else
					mainstring = mainstring.replace("{"+cachefield+"}", "");
			}
		}
		
		return mainstring;
	}
	
	/**
	 * Returns the first Recipes-origin row with this GUID, or null when there is none; get(0) on
	 * an empty result throws, and the empty catch turns that, or any query error, into null, so
	 * the caller then inserts a new row.
	 */
	private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuid) {
		ShoppingListModel model = null;
		
		try {
			model = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder()
					.where(ShoppingListModelDao.Properties.Origin.eq(Feature.Recipes.name()))
					.where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid))
					.list().get(0);
		} catch (Exception e) {
			
		}

		return model;
	}
	
	/**
	 * Starts a load of this feature's module data and waits for dataLoaded; listen is set before
	 * the service starts so the response is not dropped.
	 */
	public void callServiceShowProgress(){
		listen = true;
		
		dataServiceIntent = new Intent(this, PEDataService.class);
		   	   
	    dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
	    dataServiceIntent.putExtra("MODULENAME", featureName);
	    dataServiceIntent.putExtra("MODULETYPE", featureType.name());
	    
	    // Hidden again in dataLoaded once a null or matching event arrives.
	    progressDialog = new ProgressBarHandler(this);
	    progressDialog.show();
	    
	    // Stopping first ends any running instance, so the service starts again with this request.
	    stopService(dataServiceIntent);
	    startService(dataServiceIntent);
	}
	
	/**
	 * Created only in callServiceShowProgress; dataLoaded hides it only while listen is true,
	 * which is when it exists.
	 */
	ProgressBarHandler progressDialog;
	
	/**
	 * Handles the data service's result on the UI thread, since it changes views and the menu.
	 * Events for another feature type or name are skipped and listen stays true, so waiting goes
	 * on.
	 */
	@Subscribe
	public void dataLoaded(final ModuleDataLoadEvent event){
		runOnUiThread(new Runnable() {
			
			
			@Override
			public void run() {
				if(listen){
					// A null model means the service had no data, so the progress view gives way
					// to the no-data view.
					if(event.model == null){
						//No data received
						listen = false;
						progressDialog.hide();
						showNoData();
					} else if(event.model.getFeatureType().equals(featureType.name()) &&
							event.model.getFeatureName().equals(featureName)){
						progressDialog.hide();
						listen = false;
						// Builds the screen from the newly cached data. Data that still fails (a
						// recipe dated in the future) shows the no-data view instead of loading
						// again.
						try {
							// init re-reads the cache row the service just filled; the menu is
							// refreshed only after it succeeds.
							init();
							invalidateOptionsMenu();
						} catch (Exception e) {
							showNoData();
						}
					}
				}
			}
		});
	}

	/**
	 * Any shopping list change refreshes the menu, so onPrepareOptionsMenu recounts the badge;
	 * posted to the UI thread because the menu must be changed there.
	 */
	@Subscribe
	public void updateBadge(final ShoppingListChangeEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RecipesActivity.this.invalidateOptionsMenu();
			}
		});
	}
	
	

}
