/*
 * Shows a recipe's ingredients as list rows and lets the user add each one to the shopping list
 * database. The constructor builds the ingredient list once from a recipe JSON object, using field
 * names read from the feature's configuration. getView renders each ingredient as one line of text
 * and binds a plus button to that row's index. A click either raises the quantity of a shopping
 * list entry already created from this recipe or inserts a new one. Either way it shows a toast,
 * records an analytics event and posts a ShoppingListChangeEvent on the bus.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.DaoSession;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.RecipesHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from ingredientList, which is fixed in the constructor, so count and item ids are
 * plain list sizes and positions.
 */
public class GroupedTableRecepieIngredientsListAdapter extends BaseAdapter {

	protected List<Ingredient> ingredientList = new ArrayList<Ingredient>();
	protected String featureName;
	/**
	 * Computed once per adapter and applied only when a row is inflated, so recycled rows keep the
	 * visibility they were created with.
	 */
	private boolean isAddButtonVisible;

	/**
	 * Every field defaults to an empty string, so the text join in getView and the emptiness check
	 * in getIngredientsList never see null.
	 */
	public class Ingredient {
		public String text = "";
		public String unit = "";
		public String quantity = "";
		public String articleGuid = "";

	}

	public GroupedTableRecepieIngredientsListAdapter(String _featureName, JsonObject item) {
		ingredientList = getIngredientsList(_featureName, item);
		featureName = _featureName;

		// if there is no ShoppingListFeatureName hide button
		isAddButtonVisible = !TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName"));
	}

	@Override
	public int getCount() {
		return ingredientList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(App.getInstance());
			convertView = inflater.inflate(R.layout.activity_groupedtable_recipes_ingredients_rowlayout, parent, false);

			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.mainText);
			holder.plusButton = (ImageButton) convertView.findViewById(R.id.buttonAddToShoppingList);
			holder.plusButton.setVisibility(isAddButtonVisible ? View.VISIBLE : View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		App.getInstance().processTableItemsTextColor(convertView);

		// Joins quantity, unit and text with spaces and trims the result, so missing parts leave
		// no stray edges: "200", "g", "Flour" gives "200 g Flour", and "", "", "Salt" gives
		// "Salt".
		String someText = (ingredientList.get(i).quantity + " " + ingredientList.get(i).unit + " " + ingredientList.get(i).text).trim();
		if (someText != "") {
			holder.textView.setText(someText);
		}
		// A new listener is bound on every call, because a recycled view may now show a different
		// row.
		holder.plusButton.setOnClickListener(getOnClickListener(i));

		return convertView;
	}

	private View.OnClickListener getOnClickListener(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View View) {
				Ingredient ingredient = ingredientList.get(index);

				// get the list item if there is already one
				ShoppingListModel slm = getShoppingListItemByArticleGuid(ingredient.articleGuid);
				// The lookup matches on origin and the combined article/ingredient key, so
				// repeated clicks on the same ingredient update one entry instead of adding
				// duplicates.
				if (slm != null) {
					// item already exists: increment quantity by the step size
					slm.setQuantity(slm.getQuantity() + slm.getQuantityStep());

					DaoSession daoSession = App.getInstance().getDaoSession();
					ShoppingListModelDao shoppingListModelDao = daoSession.getShoppingListModelDao();
					shoppingListModelDao.update(slm);
				} else {
					// item is new
					ShoppingListModel sdm = new ShoppingListModel();
					sdm.setItemName(ingredient.text);
					// The parsed recipe quantity serves as the starting quantity, the minimum and
					// the step size, so each later click adds one more recipe portion.
					sdm.setQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity)); // quantity
					sdm.setMinQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity)); // min
					sdm.setMaxQuantity(9999); // max
					sdm.setQuantityStep(RecipesHelper.getQuantityFromString(ingredient.quantity)); // step
					sdm.setQuantityUnit(ingredient.unit);
					sdm.setOrigin(Feature.GroupedTable_Recipe.name());
					sdm.setCellMode(1);
					sdm.setArticleGuid(ingredient.articleGuid);
					sdm.setFromModule(featureName);

					DaoSession daoSession = App.getInstance().getDaoSession();
					ShoppingListModelDao shoppingListModelDao = daoSession.getShoppingListModelDao();
					shoppingListModelDao.insert(sdm);
				}

				// Show a confirmation toast
				Context context = View.getContext();
				CharSequence text = PEConfigReader.getModuleByString(featureName).getString("AddIngredientSuccessMsg");
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();

				// notify listeners
				GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientCategory, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientAction, ingredient.text);
				// Posted after the database write, so subscribers that reload the shopping list
				// see the new or updated entry.
				BusProvider.getInstance().post(new ShoppingListChangeEvent());
			}

		};
	}

	/**
	 * Returns the first matching entry or null. Any exception during the query also yields null,
	 * and the click handler then inserts a new entry.
	 */
	private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuid) {
		ShoppingListModel slm = null;
		try {
			List<ShoppingListModel> modelList = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().where(ShoppingListModelDao.Properties.Origin.eq(Feature.GroupedTable_Recipe.name())).where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid)).list();
			if (modelList.size() > 0) {
				slm = modelList.get(0);
			} else {
				return null;
			}
		} catch (Exception err) {
			return null;
		}
		return slm;
	}

	/**
	 * The three config values are comma-separated lists of JSON field names, matched by position:
	 * entry i of each list describes ingredient i. Fields that are absent or JSON null leave their
	 * defaults.
	 */
	public List<Ingredient> getIngredientsList(String featureName, JsonObject item) {
		String[] qtyLabels = PEConfigReader.getModuleByString(featureName).getString("IngredientQuantityFields").split(",");
		String[] textLabels = PEConfigReader.getModuleByString(featureName).getString("IngredientTextFields").split(",");
		String[] unitLabels = PEConfigReader.getModuleByString(featureName).getString("IngredientUnitFields").split(",");

		List<Ingredient> alOutPut = new ArrayList<Ingredient>();

		for (int i = 0; i < textLabels.length; ++i) {

			// create virtual item
			Ingredient ingredient = new Ingredient();

			if (item.has(qtyLabels[i]) && !item.get(qtyLabels[i]).isJsonNull()) {
				ingredient.quantity = item.get(qtyLabels[i]).getAsString();
			}

			if (item.has(unitLabels[i]) && !item.get(unitLabels[i]).isJsonNull()) {
				ingredient.unit = item.get(unitLabels[i]).getAsString();
			}

			if (item.has(textLabels[i]) && !item.get(textLabels[i]).isJsonNull()) {
				ingredient.text = item.get(textLabels[i]).getAsString();
			}

			// The key combines the recipe's ArticleGuid with the ingredient text, for example
			// "G1###Salt", so that each ingredient of a recipe gets its own shopping list entry.
			ingredient.articleGuid = item.get("ArticleGuid").getAsString() + "###" + ingredient.text;

			// Drops slots where quantity, unit and text are all empty, so unused ingredient fields
			// in the JSON produce no blank rows.
			if (!ingredient.quantity.isEmpty() || !ingredient.unit.isEmpty() || !ingredient.text.isEmpty()) {
				alOutPut.add(ingredient);
			}

		}

		return alOutPut;
	}

	public static class ViewHolder {
		public TextView textView;
		ImageButton plusButton;
	}

}
