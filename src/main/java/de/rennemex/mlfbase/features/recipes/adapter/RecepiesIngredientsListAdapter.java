package de.rennemex.mlfbase.features.recipes.adapter;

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
 * <p/>
 * Class for the ingredients list. This class is also using the ViewHolder pattern
 */

public class RecepiesIngredientsListAdapter extends BaseAdapter {

    protected String featureName;
    protected List<Ingredient> ingredientList = new ArrayList<Ingredient>();

    private boolean isAddButtonVisible = false;


    // Constructor builds the ingredient list from the given article and the feature's config.
    public RecepiesIngredientsListAdapter(String featureName, JsonObject item) {
        // The list is built before featureName is assigned, so getIngredientsList works only with
        // its own featureName parameter.
        this.ingredientList = getIngredientsList(featureName, item); // holding all ingredients of the setted up detailview

        this.featureName = featureName;


        // The add button shows only when the feature config names a shopping list feature.
        String shoppingListFeatureName = PEConfigReader.getModuleByString(this.featureName).getString("ShoppingListFeatureName");
        if (!TextUtils.isEmpty(shoppingListFeatureName)) {
            isAddButtonVisible = true;
        }
    }


    /**
     * Returns the number of details items.
     */
    @Override
    public int getCount() {
        return ingredientList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; callers have to work with the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates one table line, using the overgiven context of the system.
     * The LayoutInflater inflates the design file (xml) to the view element child within the parent view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) { // check if the view of the line already exists or is new
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_groupedtable_recipes_ingredients_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.plusButton = (ImageButton) convertView.findViewById(R.id.buttonAddToShoppingList);
            // Visibility is set only when a row is inflated, since it is the same for every row of
            // this adapter.
            holder.plusButton.setVisibility(isAddButtonVisible ? View.VISIBLE : View.GONE);

            convertView.setTag(holder);
        } else {
            // if the view already exists, there is no need to inflate it and search for the TextView element within the associated view.
            // saves heavy memory power and CPU time
            holder = (ViewHolder) convertView.getTag();
        }

        // Missing parts stay "", and trim only cleans the ends. Quantity "", unit "", text "Salt"
        // gives "Salt", but "2", "", "eggs" gives "2  eggs" with two spaces.
        String text = (ingredientList.get(position).quantity + " " + ingredientList.get(position).unit + " " + ingredientList.get(position).text).trim(); // create the text

        if (text != "") holder.textView.setText(text); // assign the text to the detail element

        // Rebound on every bind, because a recycled row would otherwise keep the listener for its
        // former position.
        holder.plusButton.setOnClickListener(getOnClickListener(position));

        App.getInstance().processTableItemsTextColor(convertView);
        return convertView;
    }

    private View.OnClickListener getOnClickListener(int position) {
        final int x = position;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ingredient ingredient = ingredientList.get(x);
                //check if ingredient already exists.
                ShoppingListModel sldm = getShoppingListItemByArticleGuid(ingredient.articleGuid);
                //if it exists only increase its quantity
                if (sldm != null) {
                    // An existing row grows by its own step. For rows inserted below, the step is
                    // the parsed recipe quantity, so each further tap adds one more recipe's
                    // amount.
                    sldm.setQuantity(sldm.getQuantity() + sldm.getQuantityStep());
                    App.getInstance().getDaoSession().getShoppingListModelDao().update(sldm);
                } else {
                    // create a new ingredient in the shopping list

                    sldm = new ShoppingListModel();
                    sldm.setItemName(ingredient.text);

                    sldm.setQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
                    sldm.setMinQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
                    sldm.setMaxQuantity(9999);
                    sldm.setQuantityStep(RecipesHelper.getQuantityFromString(ingredient.quantity));

                    sldm.setQuantityUnit(ingredient.unit);
                    sldm.setOrigin(Feature.Recipes.name());
                    sldm.setCellMode(1); // ingredient
                    // to identify the unique item:
                    sldm.setArticleGuid(ingredient.articleGuid);
                    // to identify from which activity where the item added:
                    sldm.setFromModule(featureName);
                    App.getInstance().getDaoSession().getShoppingListModelDao().insert(sldm);
                }

                Toast warning;
                warning = Toast.makeText(v.getContext(), PEConfigReader.getModuleByString(featureName).getString("AddIngredientSuccessMsg"), Toast.LENGTH_LONG);
                warning.show();

                GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientCategory, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientAction, ingredient.text);

                // Posted after the database write, so subscribers reading the shopping list see
                // the change.
                BusProvider.getInstance().post(new ShoppingListChangeEvent());
            }
        };
    }

    private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuid) {
        ShoppingListModel shoppingListModel = null;

        try {
            // Only rows that came from recipes match, and the first match wins. An empty result
            // makes get(0) throw, which is caught, so the method returns null.
            shoppingListModel = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder()
                    .where(ShoppingListModelDao.Properties.Origin.eq(Feature.Recipes.name()))
                    .where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid))
                    .list()
                    .get(0);

        } catch (Exception ex) {
            // no matching entry: return null
        }
        return shoppingListModel;
    }


    /**
     * Reads the configured quantity, unit and text field names and, for each line,
     * takes the values of these fields from the given JSON article object if present.
     * Lines where all values are empty are skipped.
     *
     * @return List holding all ingredients of the setted up detailview
     */
    private List<Ingredient> getIngredientsList(String featureName, JsonObject item) {

        // Read quantity-ingrecients-unit fields to build a list
        String quantityfields = PEConfigReader.getModuleByString(featureName).getString("IngredientQuantityFields");
        // The quantity and unit name lists are indexed by the text field's position. Each needs at
        // least as many comma-separated names as IngredientTextFields, and the i-th names of all
        // three lists describe one ingredient line.
        String[] fields_quantity = quantityfields.split(",");

        String tfes = PEConfigReader.getModuleByString(featureName).getString("IngredientTextFields");
        String[] fields = tfes.split(",");

        //untis
        String unitfields = PEConfigReader.getModuleByString(featureName).getString("IngredientUnitFields");
        String[] fields_units = unitfields.split(",");

        // read articleguid
        String articleGuid = item.get("ArticleGuid").getAsString();

        List<Ingredient> list = new ArrayList<Ingredient>(); // holding all ingredients of the setted up detailview

        for (int i = 0; i < fields.length; i++) {
            Ingredient entry = new Ingredient();

            // Quantity parsing
            if (item.has(fields_quantity[i]) && !item.get(fields_quantity[i]).isJsonNull()) {
                entry.quantity = item.get(fields_quantity[i]).getAsString();
            }
            // Unit parsing
            if (item.has(fields_units[i]) && !item.get(fields_units[i]).isJsonNull()) {
                entry.unit = item.get(fields_units[i]).getAsString();
            }
            // Text parsing
            if (item.has(fields[i]) && !item.get(fields[i]).isJsonNull()) {
                entry.text = item.get(fields[i]).getAsString();
            }

            // Ids combine the article guid with the ingredient text, e.g. "A1###Salt". Two lines
            // of one recipe with the same text share an id and end up in one shopping-list entry.
            entry.articleGuid = articleGuid + "###" + entry.text;

            // Fields start as "", so absent JSON values count as empty. A line is dropped only
            // when quantity, unit and text are all empty.
            if (!entry.quantity.isEmpty() || !entry.unit.isEmpty() || !entry.text.isEmpty())
                list.add(entry); // add the ingredient if quantity, unit or text is not empty
        }
        return list;
    }


    /** Contains an information structure to save the corresponding data of an row. */
    private class Ingredient {
        public String text = "";
        public String unit = "";
        public String quantity = "";
        public String articleGuid = "";
    }

    /** Contains the GUI elements used in detail view */
    public static class ViewHolder {
        public TextView textView;
        ImageButton plusButton;
    }
}
