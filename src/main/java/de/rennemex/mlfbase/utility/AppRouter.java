/*
 * Maps a Feature key to a new instance of the activity class that shows that feature. Two cases
 * depend on the app-wide kiosk flag, read at call time. In kiosk mode Settings yields a PIN screen
 * instead of the settings screen, and AskTheExpertDashboard yields an activity only in kiosk mode.
 * Keys without a screen, a null key, and any exception thrown while building an activity all yield
 * null, so callers must handle a null result.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardListActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertListActivity;
import de.rennemex.mlfbase.features.barcode_poster.BarcodePosterActivity;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.events.EventsActivity;
import de.rennemex.mlfbase.features.filteredlist_article.FilteredListArticleActivity;
import de.rennemex.mlfbase.features.flyer.FlyerActivity;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.groupedtable.details.GroupedTableDetailsActivity;
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeActivity;
import de.rennemex.mlfbase.features.groupedtable.web.GroupedTableWebActivity;
import de.rennemex.mlfbase.features.honestly.HonestlyActivity;
import de.rennemex.mlfbase.features.imprint.ImpressumActivity;
import de.rennemex.mlfbase.features.indexedlist.details.IndexListDetailsActivity;
import de.rennemex.mlfbase.features.indexedlist.poster.IndexListPosterActivity;
import de.rennemex.mlfbase.features.indoors.IndoorsActivity;
import de.rennemex.mlfbase.features.lens.LensActivity;
import de.rennemex.mlfbase.features.meal_of_the_day.MealOfTheDayActivity;
import de.rennemex.mlfbase.features.offers.OffersActivity;
import de.rennemex.mlfbase.features.recipes.RecipesActivity;
import de.rennemex.mlfbase.features.settings.PinActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListActivity;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;
import de.rennemex.mlfbase.features.treasure_hunt.TreasureHuntActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;

public class AppRouter {

    /**
     * Activities are created with plain new, so the returned object is neither started nor given a
     * context by this method.
     */
    public static Activity getActivityClassByFeatureKey(Feature key) {
        // Starts as null, so any path that does not assign a value returns null.
        Activity activity = null;

        try {
            // A null key makes the switch on the enum throw NullPointerException, which the empty
            // catch below turns into a null result.
            switch (key) {
                case ArticleDetail:
                    activity = new ArticleDetailActivity();
                    break;
                // Branch maps to the detail screen, Branches to the list and map.
                case Branch:
                    activity = new BranchesDetailActivity();
                    break;
                case Branches:
                    activity = new BranchesActivity();
                    break;
                case IndexedList_Details:
                    activity = new IndexListDetailsActivity();
                    break;
                case IndexedList_Poster:
                    activity = new IndexListPosterActivity();
                    break;
                case GroupedTable_Details:
                    activity = new GroupedTableDetailsActivity();
                    break;
                case SubMenu:
                    activity = new SubMenuActivity();
                    break;
                case Offers:
                    activity = new OffersActivity();
                    break;
                case Lens:
                    activity = new LensActivity();
                    break;
                case Honestly:
                    activity = new HonestlyActivity();
                    break;
                case Settings:
                    // kioskModeActive is read on every call, so the same key gives PinActivity
                    // while kiosk mode is on and SettingsActivity otherwise.
                    activity = (!App.getInstance().kioskModeActive) ? new SettingsActivity() : new PinActivity();
                    break;
                case FilteredList_Article:
                    activity = new FilteredListArticleActivity();
                    break;
                case WebApp:
                    activity = new WebAppActivity();
                    break;
                case Events:
                    activity = new EventsActivity();
                    break;
                case Flyer:
                    activity = new FlyerActivity();
                    break;
                case Barcode_Poster:
                    activity = new BarcodePosterActivity();
                    break;
                case MealOfTheDay:
                    activity = new MealOfTheDayActivity();
                    break;
                case Recipes:
                    activity = new RecipesActivity();
                    break;
                case ShoppingList:
                    activity = new ShoppingListActivity();
                    break;
                case GroupedTable_App:
                    activity = new GroupedTableAppActivity();
                    break;
                case GroupedTable_Recipe:
                    activity = new GroupedTableRecipeActivity();
                    break;
                case GroupedTable_Web:
                    activity = new GroupedTableWebActivity();
                    break;
                case Dashboard:
                    activity = new DashboardActivity();
                    break;
                case LegalNotice:
                    // LegalNotice is routed to the imprint screen.
                    activity = new ImpressumActivity();
                    break;
                case TreasureHunt:
                    activity = new TreasureHuntActivity();
                    break;
                case Chat:
                    activity = new ChatsActivity();
                    break;
                case Contacts:
                    activity = new ContactsActivity();
                    break;
                case IndoorNavigation:
                    activity = new IndoorsActivity();
                    break;
                case AskTheExpert:
                    // AskTheExpert maps to the list screen whatever the kiosk state is, unlike
                    // AskTheExpertDashboard below.
                    activity = new AskTheExpertListActivity();
                    break;
                case AskTheExpertDashboard:
                    // Outside kiosk mode activity stays null, so this key then returns null just
                    // like an unmapped one.
                    if (App.getInstance().kioskModeActive) {
                        activity = new AskTheExpertDashboardListActivity();
                    }
                    break;
                // Reached by App, Beacons, GoogleAnalytics, Kiosk, User, Email and SlideInMenu.
                default:
                    activity = null;
                    break;
            }
        }catch(Exception e){

        }

        // A null here may come from an unmapped key, the kiosk check, a null key or a constructor
        // that threw, and the caller cannot tell which.
        return activity;
    }
}
