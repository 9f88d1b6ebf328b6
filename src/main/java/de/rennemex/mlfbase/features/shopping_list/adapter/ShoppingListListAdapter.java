/*
 * Builds one row view per stored shopping list entry, reading every entry straight from the DAO
 * session on each `getCount` and `getView` call rather than keeping a local copy. Each row's look
 * and buttons depend on three things: the organize flag, the entry's origin `Feature` and its cell
 * mode (normal or marked as deleted). Row click handlers change the entry, write it back through
 * the DAO and call `refreshListView`, which calls `notifyDataSetChanged` so the list queries and
 * redraws again. Colors, fonts and analytics titles come from the `PEConfigReader` module named by
 * `featureConfig`.
 */
package de.rennemex.mlfbase.features.shopping_list.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeDetailActivity;
import de.rennemex.mlfbase.features.recipes.RecipesActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class ShoppingListListAdapter extends BaseAdapter {
    /**
     * When true, rows of linkable origins show plus and minus quantity controls, the row click
     * that switches mode is ignored and the text gets the smaller left padding; only
     * `toggleOrganize` changes it.
     */
    private Boolean organizeTurnedOn = false;
    /**
     * Made visible by `refreshListView` when the query returns no entries; nothing in this adapter
     * hides it again.
     */
    private TextView textViewEmpty;
    /**
     * Measure spec capped at the display width captured at construction, used only to measure the
     * row text's height in `getView`.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    /**
     * Taken as is from the constructor's `linkItems` argument; when true, recipe and article rows
     * get their origin icon but no click listener that opens the source screen.
     */
    private boolean doNotLinkItems;
    /**
     * Cell mode values stored on each entry and compared in `getView` and the shared row click
     * listener.
     */
    private final static int MODE_NORMAL = 1;
    private final static int MODE_MARKED_AS_DELETED = 2;
    /**
     * Fifty units scaled by the app's scale factor, computed once at class load; e.g. a scale of
     * 2.0 gives 100 px. It is the minimum row height, the button size and the normal-mode text
     * indent.
     */
    private static int unit50 = (int) (50 * App.getInstance().scale);
    /**
     * Ten scaled units, used as the text's left padding while organize mode is on.
     */
    private static int unit10 = (int) (10 * App.getInstance().scale);
    /**
     * Module name passed to `PEConfigReader.getModuleByString` every time a color, font setting,
     * title or analytics string is needed.
     */
    private String featureConfig;


    /**
     * Both measure specs are built once here, so a later change of the display width does not
     * reach row height calculation.
     */
    public ShoppingListListAdapter(String featureConfig, TextView textViewEmpty, boolean linkItems) {
        this.textViewEmpty = textViewEmpty;
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(App.getInstance().DisplayWidth, View.MeasureSpec.AT_MOST);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.doNotLinkItems = linkItems;
        this.featureConfig = featureConfig;
    }

    /**
     * Only flips the flag and does not redraw; rows change when the list next calls `getView`,
     * e.g. after `refreshListView`.
     */
    public void toggleOrganize() {
        organizeTurnedOn = !organizeTurnedOn;
    }

    /**
     * Runs a full query only to test for emptiness. The empty-state view is shown for zero entries
     * and left unchanged otherwise, then `notifyDataSetChanged` makes the list call `getCount` and
     * `getView` again.
     */
    public void refreshListView() {

        List<ShoppingListModel> listItems = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().list();
        if (listItems.size() <= 0) {
            //show information of empty list to user
            textViewEmpty.setVisibility(View.VISIBLE);
        }

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A new full query on every call; the count therefore follows the database directly,
        // including deletions made by row buttons.
        List<ShoppingListModel> listItems = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().list();
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; row data is read in `getView` by position instead, so callers
        // of `getItem` get null.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // `convertView` is never reused: each call inflates a fresh row, so the listeners and
        // animations set below never carry over between rows.
        LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate XML layout of current item
        final View rowView = inflater.inflate(R.layout.activity_shoppinglist_rowlayout, viewGroup, false);

        // assign item, defined in XML layout
        final TextView textView = (TextView) rowView.findViewById(R.id.mainText);
        App.getInstance().processTableItemsTextColor(rowView);

        // set values
        final ShoppingListModel item = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().list().get(i);
        // The label is quantity, unit and name joined with spaces, each part skipped when null
        // (quantity also when 0); e.g. quantity 0, unit null and name "Milk" give " Milk" with a
        // leading space.
        String itemText = "";
        if (item.getQuantity() != null && item.getQuantity() != 0) {
            itemText += item.getQuantity();
        }
        if (item.getQuantityUnit() != null) {
            itemText += " " + item.getQuantityUnit().trim();
        }
        if (item.getItemName() != null) {
            itemText += " " + item.getItemName().trim();
        }
        textView.setText(itemText);

        // With a custom font enabled, the typeface is loaded from the assets folder under `fonts/`
        // plus the configured name plus `.ttf`, and the configured size is applied in sp. Any
        // exception falls back to the default table text size in px with the existing typeface.
        if (PEConfigReader.getModuleByString(featureConfig).getBool("CustomFontEnabled")) {
            try {
                Typeface typeNormal = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/" + PEConfigReader.getModuleByString(featureConfig).getString("CustomFontName") + ".ttf");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PEConfigReader.getModuleByString(featureConfig).getInt("CustomFontSize"));
                textView.setTypeface(typeNormal, Typeface.NORMAL);
            } catch (Exception e) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getInstance().getResources().getDimensionPixelSize(R.dimen.textsize_table_normaltext));
            }
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getInstance().getResources().getDimensionPixelSize(R.dimen.textsize_table_normaltext));
        }

        //Grab the buttons
        final ImageButton plusButton = (ImageButton) rowView.findViewById(R.id.drag_handle);
        ImageButton minusButton = (ImageButton) rowView.findViewById(R.id.minus);
        ImageButton checkMarkButton = (ImageButton) rowView.findViewById(R.id.check_mark);
        RelativeLayout layoutMinus = (RelativeLayout) rowView.findViewById(R.id.llleft);
        RelativeLayout layoutPlus = (RelativeLayout) rowView.findViewById(R.id.llright);


        Feature itemOrigin;
        try {
            // `valueOf` throws for a null or unknown origin string, and the catch turns such
            // entries into `User` entries, which get the manual edit button below.
            itemOrigin = Feature.valueOf(item.getOrigin());
        } catch (Exception e) {
            // User created item if origin is not set
            itemOrigin = Feature.User;
        }

        // Relies on the row layout placing the text two levels below a `RelativeLayout`; the cast
        // fails if that nesting changes.
        RelativeLayout relativeLayout = (RelativeLayout) textView.getParent().getParent();
        relativeLayout.setBackgroundColor(PEConfigReader.getModuleByString(featureConfig).getColorAsInt("BackgroundColor"));
        textView.setTextColor(PEConfigReader.getModuleByString(featureConfig).getColorAsInt("FontColor"));

        if (organizeTurnedOn) {
            // Only entries from recipes, grouped recipe tables, offers, article detail and
            // filtered article lists can change quantity; all other origins hide both side areas
            // in organize mode.
            if (itemOrigin != Feature.Recipes && itemOrigin != Feature.GroupedTable_Recipe &&
                    itemOrigin != Feature.Offers && itemOrigin != Feature.ArticleDetail && itemOrigin != Feature.FilteredList_Article) {
                layoutMinus.setVisibility(View.GONE);
                layoutPlus.setVisibility(View.GONE);
            } else {
                layoutMinus.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);

                // Resources are looked up by name at runtime; `getIdentifier` returns 0 when a
                // name is not found.
                int RESOURCE_ID = App.getInstance().getResources().getIdentifier("ic_add_circle_outline", "drawable", App.getInstance().getPackageName());
                int RESOURCE_ID2 = App.getInstance().getResources().getIdentifier("ic_remove_circle_outline", "drawable", App.getInstance().getPackageName());

                plusButton.setImageResource(RESOURCE_ID);
                minusButton.setImageResource(RESOURCE_ID2);

                // Increment limit: the plus button is disabled once another step would reach
                // 10000, e.g. quantity 9990 with step 10 gives 10000 and disables it.
                if (item.getQuantity() + item.getQuantityStep() >= 10000) {
                    plusButton.setEnabled(false);
                    // A zero-length `AlphaAnimation` with `fillAfter` keeps the button drawn at
                    // 20% opacity, marking it as disabled; the 1.0 variant in the other branch
                    // keeps it fully opaque.
                    AlphaAnimation alpha = new AlphaAnimation(0.2F, 0.2F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    plusButton.startAnimation(alpha);
                } else {
                    AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    plusButton.startAnimation(alpha);
                    plusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adds one step, persists the entry and requeries the list, so the
                            // label and both button limits are recalculated from the stored value.
                            item.setQuantity(item.getQuantity() + item.getQuantityStep());
                            App.getInstance().getDaoSession().getShoppingListModelDao().update(item);
                            refreshListView();
                            GA.trackEvent(PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics"), MLFGaIntStrings.ShoppingListEventsItemIncreaseAmountAction, item.getItemName());
                        }
                    });
                }

                // Decrement limit: disabled when another step would leave zero or less, e.g.
                // quantity 1 with step 1 gives 0, so this button never lowers a quantity to 0.
                if (item.getQuantity() - item.getQuantityStep() <= 0) {
                    minusButton.setEnabled(false);
                    AlphaAnimation alpha = new AlphaAnimation(0.2F, 0.2F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    minusButton.startAnimation(alpha);
                } else {
                    AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    minusButton.startAnimation(alpha);
                    minusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.setQuantity(item.getQuantity() - item.getQuantityStep());
                            App.getInstance().getDaoSession().getShoppingListModelDao().update(item);
                            refreshListView();
                            GA.trackEvent(PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics"), MLFGaIntStrings.ShoppingListEventsItemDecreaseAmountAction, item.getItemName());
                        }
                    });

                }
            }

        } else {
            // In normal mode the check mark gets the configured icon color, and the left-hand plus
            // button shows an origin icon whose action depends on the origin.
            if (item.getCellMode() == MODE_NORMAL) {
                Drawable image = getDrawableWithColor(R.drawable.ic_check_circle, "IconColor");
                checkMarkButton.setImageDrawable(image);

                switch (itemOrigin) {
                    case Recipes:
                    case GroupedTable_Recipe:
                        image = getDrawableWithColor(R.drawable.ic_restaurant_menu, "OriginIconColor");
                        plusButton.setImageDrawable(image);

                        if (!doNotLinkItems) {
                            final Feature finalItemOrigin = itemOrigin;
                            plusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // `Recipes` opens `RecipesActivity` and `GroupedTable_Recipe`
                                    // opens the grouped recipe detail. `FLAG_ACTIVITY_NEW_TASK` is
                                    // required because the start goes through the application
                                    // context, not an activity.
                                    Intent intent = new Intent(App.getInstance(), finalItemOrigin == Feature.Recipes ? RecipesActivity.class : GroupedTableRecipeDetailActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("CALLER_FEATURENAME", item.getFromModule());
                                    intent.putExtra("HIDESHOPPINGLIST", true);
                                    // Only the text before the first `###` is passed as the guid;
                                    // e.g. "abc###xyz" sends "abc", and a guid without `###` is
                                    // sent whole.
                                    intent.putExtra("ARTICLEGUID", item.getArticleGuid().split("###")[0]);
                                    App.getInstance().startActivity(intent);
                                }
                            });
                        }
                        break;
                    // Barcode entries only get a camera icon; the button has no click action.
                    case Barcode_Poster:
                        image = getDrawableWithColor(R.drawable.ic_photo_camera, "OriginIconColor");
                        plusButton.setImageDrawable(image);
                        break;
                    case Offers:
                    case ArticleDetail:
                    case FilteredList_Article:
                        image = getDrawableWithColor(R.drawable.ic_shopping_basket, "OriginIconColor");
                        plusButton.setImageDrawable(image);

                        if (!doNotLinkItems) {
                            plusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(App.getInstance(), ArticleDetailActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("HIDESHOPPINGLIST", true);
                                    intent.putExtra("ARTICLEGUID", item.getArticleGuid().split("###")[0]);
                                    intent.putExtra("CALLER_FEATURENAME", item.getFromModule());
                                    intent.putExtra("CALLER_FEATURETYPE", item.getOrigin());
                                    App.getInstance().startActivity(intent);
                                }
                            });
                        }
                        break;
                    case User:
                    default:
                        image = getDrawableWithColor(R.drawable.ic_mode_edit, "OriginIconColor");
                        plusButton.setImageDrawable(image);

                        // User-created entries, and any origin not handled above, open a dialog
                        // for editing the entry's name.
                        plusButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                final InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

                                GA.trackView(PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics") + MLFGaIntStrings.ShoppingListScreenManualEditSuffix, PEConfigReader.getModuleByString(featureConfig).getString("Title") + "(" + PEConfigReader.getModuleByString(featureConfig).getString("UserContentEditText") + ")");

                                // The dialog and its field use the root view's context rather than
                                // the application object, because a dialog needs an activity
                                // window to attach to.
                                final EditText input = new EditText(view.getRootView().getContext());
                                input.setText(item.getItemName());

                                AlertDialog dialog = new AlertDialog.Builder(view.getRootView().getContext())
                                        .setMessage(PEConfigReader.getModuleByString(featureConfig).getString("UserContentEditText"))
                                        .setView(input)
                                        .setPositiveButton(PEConfigReader.getModuleByString(featureConfig).getString("UserContentYes"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // The positive button stores whatever text the field
                                                // holds as the new name, empty text included, then
                                                // hides the keyboard and requeries the list.
                                                if (String.valueOf(input.getText()) != null) {
                                                    item.setItemName(String.valueOf(input.getText()));
                                                    App.getInstance().getDaoSession().getShoppingListModelDao().update(item);

                                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                    GA.trackEvent(PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics"), MLFGaIntStrings.ShoppingListEventsManualEditEditAction, item.getItemName());
                                                    refreshListView();
                                                }
                                            }
                                        })
                                        .setNegativeButton(PEConfigReader.getModuleByString(featureConfig).getString("UserContentNo"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            }
                                        })
                                        .show();

                                // Forces the soft keyboard open when the dialog appears; both
                                // buttons hide it again through the same `InputMethodManager`.
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        });
                        break;
                }

            } else if (item.getCellMode() == MODE_MARKED_AS_DELETED) {
                // Entries marked as deleted use the configured deleted font color and
                // strike-through text. The plus button becomes a permanent delete, and the check
                // mark shows a done icon.
                textView.setTextColor(PEConfigReader.getModuleByString(featureConfig).getColorAsInt("FontColorDeleted"));
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                Drawable image = getDrawableWithColor(R.drawable.ic_delete_forever, "IconColorDeleted");
                plusButton.setImageDrawable(image);
                //remove element
                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry from the database; the next `getCount` and `getView`
                        // queries no longer include it, and the empty view appears if it was the
                        // last one.
                        App.getInstance().getDaoSession().getShoppingListModelDao().delete(item);
                        refreshListView();
                        GA.trackEvent(PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics"), MLFGaIntStrings.ShoppingListEventsDeleteItemAction, item.getItemName());
                    }
                });

                image = getDrawableWithColor(R.drawable.ic_done, "IconColorDeleted");
                checkMarkButton.setImageDrawable(image);
            }
        }

        // add click event listener to switch mode for current row
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!organizeTurnedOn) {
                    if (item.getCellMode() == MODE_NORMAL) {
                        item.setCellMode(MODE_MARKED_AS_DELETED);
                        GA.trackEvent(PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics"), MLFGaIntStrings.ShoppingListEventsStrikeThroughAction, item.getItemName());
                    } else {
                        item.setCellMode(MODE_NORMAL);
                        GA.trackEvent(PEConfigReader.getModuleByString(featureConfig).getString("TitleAnalytics"), MLFGaIntStrings.ShoppingListEventsReactivateAction, item.getItemName());
                    }
                    // The new cell mode is persisted before the refresh, because the redraw reads
                    // entries from the database, not from this object.
                    App.getInstance().getDaoSession().getShoppingListModelDao().update(item);

                    refreshListView();
                }
            }
        };

        /**
         * apply click event listener to row layout and check mark button
         * so both trigger the switching the mode
         */
        rowView.setOnClickListener(clickListener);
        checkMarkButton.setOnClickListener(clickListener);


        /**
         * Calculate height of each cell based on texts shown
         */
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        int rowHeight = textView.getMeasuredHeight();
        if (rowHeight < unit50) {
            rowHeight = unit50;
        }
        rowView.getLayoutParams().height = rowHeight;

        /**
         * Set padding to move the text to the right place relatively to the start point of the plus button = length of the button(except organize mode is turned on)
         */
        textView.setPadding(organizeTurnedOn ? unit10 : unit50, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());

        // A single square `unit50` params object, centered in its parent, is shared by both the
        // plus and minus buttons.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(unit50, unit50);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        plusButton.setLayoutParams(layoutParams);
        minusButton.setLayoutParams(layoutParams);
        return rowView;
    }

    /**
     * Loads the drawable resource and tints it with the color stored under the given key in the
     * feature's config module, via `DrawableUtil.applyColorFilter`.
     */
    private Drawable getDrawableWithColor(int imageResourseId, String filterColor) {
        int color = PEConfigReader.getModuleByString(featureConfig).getColorAsInt(filterColor);
        Drawable image = ContextCompat.getDrawable(App.getInstance(), imageResourseId);
        return DrawableUtil.applyColorFilter(image, color);
    }
}
