/*
 * Shows one article from a module's cached JSON. onCreate reads the intent extras, queries the
 * cache table by feature type and name, picks the article, then fills title, price, detail text
 * and image from the fields the module config names. When no article can be found, item stays
 * null, the no-data view replaces the content, and both menu callbacks return false, so no menu
 * appears. The menu offers adding to the shopping list, opening that list with a badge counting
 * its rows, and sharing by mail. onStart invalidates the menu, so the badge is recomputed each
 * time the screen shows.
 */
package de.rennemex.mlfbase.features.article_detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataFragment;

import java.util.List;
import java.util.Map;

/**
 * Shows one article of a cached module: the module named by CALLER_FEATURENAME, of the type
 * CALLER_FEATURETYPE (ArticleDetail when routed from a menu, which shows the module's first
 * article), the article by ARTICLEGUID. The article can be put on the shopping list, under the
 * origin SHOPPINGLISTORIGIN (default: the feature type), and shared by e-mail. HIDESHOPPINGLIST
 * hides the link to the shopping list.
 */
public class ArticleDetailActivity extends BaseActivity {

	/**
	 * Module name from CALLER_FEATURENAME; the config is looked up again by it in every menu
	 * callback and action.
	 */
	protected String featureName;
	protected Feature featureType;
	/**
	 * Written on new shopping list rows, and together with the GUID it is the key for finding an
	 * existing row.
	 */
	protected String shoppingListOrigin;
	/**
	 * The shown article; it is null after onCreate found none, and the menu callbacks test for
	 * that.
	 */
	protected JsonObject item;
	/**
	 * Reassigned on every onPrepareOptionsMenu, because the action view it lives in comes from the
	 * current menu.
	 */
	private Button badgeCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		String type = getIntent().getStringExtra("CALLER_FEATURETYPE");
		featureType = type == null ? Feature.ArticleDetail : Feature.valueOf(type);
		shoppingListOrigin = getIntent().getStringExtra("SHOPPINGLISTORIGIN");
		if (shoppingListOrigin == null)
			shoppingListOrigin = featureType.name();
		final ConfigModule config = PEConfigReader.getModuleByString(featureName);
		setTitle(config.getString("Title"));

		String articleGuid = getIntent().getStringExtra("ARTICLEGUID");
		try {
			// Any failure from here on lands in the catch: no matching cache row (get(0) throws),
			// a value that is not a JSON object, no "articles" array, or an empty one.
			CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
					.where(CacheModelDao.Properties.FeatureType.eq(featureType.name()))
					.where(CacheModelDao.Properties.FeatureName.eq(featureName))
					.list().get(0);
			JsonArray articles = new JsonParser().parse(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
			// Without ARTICLEGUID the module's first article is shown, which is the menu-routed
			// case.
			item = articleGuid == null ? articles.get(0).getAsJsonObject() : JsonUtils.findItemByArticleGuid(articles, articleGuid);
		} catch (Exception e) {
			// An empty object has no ArticleGuid, so the check below treats a failed lookup like a
			// missing article.
			item = new JsonObject();
		}
		// An article no longer cached, e.g. behind an old shopping list entry, shows the no-data
		// view.
		if (!item.has("ArticleGuid")) {
			// The null marks the screen as empty, and both menu callbacks then return false.
			item = null;
			findViewById(R.id.scrollView).setVisibility(View.GONE);
			// The return skips all view filling, so none of the code below runs on an empty item.
			getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
			return;
		}
		// The GUID is read from the article itself, so it is also set when the first article was
		// taken without an extra.
		articleGuid = item.get("ArticleGuid").getAsString();

		// The title falls back to "" and is reused for the heading and the analytics label.
		String title = JsonUtils.getString(item, config.getString("DetailsTitleField"), "");
		// The third argument is the module title plus the suffix, a dash and the article title.
		GA.trackView(config.getString("TitleAnalytics"),
				config.getString("TitleAnalytics") + MLFGaIntStrings.ArticleDetail_Detail_ScreenSuffix,
				config.getString("Title") + MLFGaIntStrings.ArticleDetail_Detail_ScreenSuffix + "-" + title);

		((TextView) findViewById(R.id.textMaintitle)).setText(title);
		TextView price = (TextView) findViewById(R.id.textPrice);
		// Both null and "" hide the price view.
		String priceText = JsonUtils.getString(item, config.getString("PriceField"));
		if (TextUtils.isEmpty(priceText))
			price.setVisibility(View.GONE);
		else
			price.setText(priceText);

		// The configured text fields, each present and non-empty one on a line of its own.
		String detailText = "";
		// Names are trimmed, so config entries may carry spaces. For example, with fields "Name"
		// and " Info" and Info empty, the text is just the Name value, with no dangling <br/>.
		// Html.fromHtml then turns <br/> into line breaks.
		for (String field : config.getStringList("DetailsTextFields")) {
			String text = JsonUtils.getString(item, field.trim());
			if (!TextUtils.isEmpty(text))
				detailText += (detailText.isEmpty() ? "" : "<br/>") + text;
		}
		((TextView) findViewById(R.id.textView)).setText(Html.fromHtml(detailText));

		final ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// An empty URL hides the image instead of loading it.
		String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(featureType, featureName, item, articleGuid);
		if (!TextUtils.isEmpty(imageUrl)) {
			PEImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load hides the view, so no empty image area is left.
					imageView.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The badge is read again whenever the screen shows, after changes in other screens.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu for the no-data screen.
		if (item == null)
			return false;
		getMenuInflater().inflate(R.menu.article_detail, menu);
		App.changeColorOfItem(menu.findItem(R.id.action_addtoshoppinglist));
		// The item uses an action view, so taps on it reach this listener and not
		// onOptionsItemSelected.
		ImageView linkToShoppingList = (ImageView) menu.findItem(R.id.action_gotoshoppinglist).getActionView()
				.findViewById(R.id.actionbar_linktoshoppinglist);
		linkToShoppingList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ShoppingListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The list opened is the module named by this module's ShoppingListFeatureName.
				intent.putExtra("CALLER_FEATURENAME", PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName"));
				intent.putExtra("DONOTLINKITEMS", true);
				startActivity(intent);
			}
		});
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (item == null)
			return false;
		ConfigModule config = PEConfigReader.getModuleByString(featureName);
		// An empty or missing ShoppingListFeatureName hides both shopping list items.
		boolean hasShoppingList = !TextUtils.isEmpty(config.getString("ShoppingListFeatureName"));
		// The link also hides when the caller passed HIDESHOPPINGLIST true.
		menu.findItem(R.id.action_gotoshoppinglist).setVisible(hasShoppingList && !getIntent().getBooleanExtra("HIDESHOPPINGLIST", false));
		menu.findItem(R.id.action_addtoshoppinglist).setVisible(hasShoppingList).setTitle(config.getString("AddToShoppingListTitle"));
		menu.findItem(R.id.action_share).setVisible(config.getBoolOrDefault("MailEnabled")).setTitle(config.getString("MailTitle"));

		badgeCounter = (Button) menu.findItem(R.id.action_gotoshoppinglist).getActionView()
				.findViewById(R.id.actionbar_notifcation_textview);
		// The badge counts rows in the shopping list table across all origins, not quantities. Two
		// rows with quantities 3 and 1 give 2.
		long count = App.getInstance().getDaoSession().getShoppingListModelDao().count();
		badgeCounter.setText(String.valueOf(count));
		badgeCounter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_addtoshoppinglist) {
			addToShoppingList();
			// The menu is rebuilt so the badge reflects an inserted row.
			invalidateOptionsMenu();
			return true;
		} else if (menuItem.getItemId() == R.id.action_share) {
			share();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * An article already on the list under the same origin gets one more quantity step; otherwise
	 * it is added with quantity 1 in steps of 1, linked back by its GUID and module.
	 */
	void addToShoppingList() {
		ConfigModule config = PEConfigReader.getModuleByString(featureName);
		ShoppingListModelDao dao = App.getInstance().getDaoSession().getShoppingListModelDao();
		String articleGuid = item.get("ArticleGuid").getAsString();
		// Because origin is part of the key, the same article added from another origin gets a row
		// of its own.
		List<ShoppingListModel> found = dao.queryBuilder()
				.where(ShoppingListModelDao.Properties.Origin.eq(shoppingListOrigin))
				.where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid))
				.list();
		String title = JsonUtils.getString(item, config.getString("DetailsTitleField"), "");
		if (!found.isEmpty()) {
			ShoppingListModel existing = found.get(0);
			// A row with quantity 2 and step 1 becomes 3.
			existing.setQuantity(existing.getQuantity() + existing.getQuantityStep());
			dao.update(existing);
		} else {
			ShoppingListModel sdm = new ShoppingListModel();
			sdm.setItemName(title);
			sdm.setQuantity(1);
			sdm.setMinQuantity(1);
			sdm.setMaxQuantity(9999);
			sdm.setQuantityStep(1);
			sdm.setOrigin(shoppingListOrigin);
			sdm.setCellMode(1);
			sdm.setArticleGuid(articleGuid);
			sdm.setFromModule(featureName);
			dao.insert(sdm);
		}
		// The event is tracked for both a new row and a raised quantity.
		GA.trackEvent(config.getString("TitleAnalytics"), MLFGaIntStrings.FilteredListArticle_Event_Action_Add, title);
	}

	/**
	 * Sends MailSubject and MailBody, with each {Field} filled from the article, to a mail app.
	 */
	void share() {
		ConfigModule config = PEConfigReader.getModuleByString(featureName);
		GA.trackView(config.getString("TitleAnalytics"),
				config.getString("TitleAnalytics") + MLFGaIntStrings.ArticleDetail_Email_ScreenSuffix,
				config.getString("Title") + MLFGaIntStrings.ArticleDetail_Email_ScreenSuffix);
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, fillFields(config.getString("MailSubject")));
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(fillFields(config.getString("MailBody"))));
		// need this to prompts email client only
		email.setType("message/rfc822");
		// The chooser title comes from the App module, not this one.
		startActivity(Intent.createChooser(email, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));
	}

	private String fillFields(String text) {
		// Only primitive values are substituted, and placeholders for nested objects or arrays
		// stay as they are. With {"Name":"Tea","Price":"2,99"}, "{Name} for {Price}" becomes "Tea
		// for 2,99".
		for (Map.Entry<String, JsonElement> field : item.entrySet()) {
			if (field.getValue().isJsonPrimitive())
				text = text.replace("{" + field.getKey() + "}", field.getValue().getAsString());
		}
		return text;
	}
}
