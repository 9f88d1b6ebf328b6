/*
 * Tests the recipe screens on an app started with data. The recipe of the day must show both tabs,
 * add one ingredient or all of them to the shopping list with toasts and a badge, and share by
 * mail. A recipe is also opened by guid and through the grouped recipe list. A recipe dated in the
 * future must show the no-data view once the service has answered. Missing config must hide menu
 * entries. The helpers switch tabs, confirm the add-all dialog, rebuild the options menu and read
 * the share chooser. Several of them idle the main looper so posted work finishes before the
 * asserts.
 */
package de.rennemex.mlfbase.features.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.features.ContentTest;
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeActivity;
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeDetailActivity;

/**
 * Both shadows are installed for every test in the class, so tabs and tab specs run the
 * framework's own code.
 */
@Config(shadows = {RecipesTest.PlainTabHost.class, RecipesTest.PlainTabSpec.class})
public class RecipesTest extends ContentTest {

    /**
     * The framework's own TabHost instead of Robolectric's stand-in, which calls the tab listener
     * again for the tab already shown and so loops in the screens' listener.
     */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    // Empty shadow, so TabSpec also runs the framework code, matching PlainTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @Test
    public void recipeOfTheDayShowsBothTabsAddsIngredientsAndSharesByMail() throws Exception {
        startApp(true);
        RecipesActivity screen = open(RecipesActivity.class, "Recipes");
        assertEquals("Zubereitung", tabTitle(screen, 0));
        assertEquals("Zutaten", tabTitle(screen, 1));
        assertEquals("Kartoffelsuppe", text(screen, R.id.textMaintitle));
        // The two text parts are joined with no separator, so the expected text runs
        // "kochen.Dazu".
        assertEquals("Gemüse schälen, würfeln und in der Brühe 20 Minuten kochen.Dazu passt ein frischer Salat.", text(screen, R.id.textView));
        assertTrue(loadedImage("ImageId=recipe-soup").contains("/image?"));

        // The row comes straight from the adapter and is not attached to the list; its add button
        // still adds one ingredient.
        ingredients(screen).getAdapter().getView(0, null, ingredients(screen)).findViewById(R.id.buttonAddToShoppingList).performClick();
        assertEquals("Zutat hinzugefügt", ShadowToast.getTextOfLatestToast());
        // Add all after one single add leaves 3 entries, and Kartoffeln has quantity 2: the
        // repeated ingredient raises the quantity of its entry instead of adding a fourth.
        addAll(screen);
        assertEquals("Alle Zutaten hinzugefügt", ShadowToast.getTextOfLatestToast());
        List<ShoppingListModel> list = App.getInstance().getDaoSession().getShoppingListModelDao().loadAll();
        assertEquals(3, list.size());
        assertEquals("Kartoffeln", list.get(0).getItemName());
        assertEquals(2, (int) list.get(0).getQuantity());
        assertEquals("kg", list.get(0).getQuantityUnit());
        assertEquals("Recipes", list.get(0).getOrigin());
        // The guid joins the recipe id and the ingredient name with "###".
        assertEquals("r-1###Kartoffeln", list.get(0).getArticleGuid());
        assertEquals("3", badge(screen));

        Intent mail = share(screen);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Kartoffelsuppe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Expected body: the title, one line per ingredient as amount, unit and name, then the
        // preparation text; the body is the failure message.
        assertTrue(body, body.startsWith("Kartoffelsuppe\n1 kg Kartoffeln\n2 Stück Möhren\n1 l Gemüsebrühe\nGemüse schälen"));
    }

    @Test
    public void recipeLinkedFromTheShoppingListShowsThatRecipe() {
        startApp(true);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), RecipesActivity.class);
        link.putExtra("CALLER_FEATURENAME", "Recipes");
        // The guid picks recipe r-2 instead of the recipe of the day.
        link.putExtra("ARTICLEGUID", "r-2");
        RecipesActivity screen = follow(RecipesActivity.class, link);
        assertEquals("Linsensuppe", text(screen, R.id.textMaintitle));
    }

    @Test
    public void aRecipeDatedInTheFutureShowsTheNoDataViewOnceTheServiceHasAnswered() {
        startApp(true);
        CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
        CacheModel recipes = dao.queryBuilder().where(CacheModelDao.Properties.FeatureName.eq("Recipes")).list().get(0);
        // 24 * 3600 is int arithmetic (86400), and multiplying by 1000L turns it into long
        // milliseconds, one day ahead of now.
        String tomorrow = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        // Replacing the fixed date in the cached value with tomorrow's date, in the same
        // dd.MM.yyyy form, makes the cached recipe lie in the future.
        recipes.setValue(recipes.getValue().replace("01.01.2020", tomorrow));
        dao.update(recipes);

        RecipesActivity screen = open(RecipesActivity.class, "Recipes");
        // Runs the service the screen started, and the idle delivers its answer on the main thread
        // before the checks.
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.findViewById(R.id.fragment_no_data_text));
        // The wrapper stays visible while the no-data text is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wrapper).getVisibility());
        // the cached answer is not asked for again
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void recipeListOpensTheTappedRecipeWithTheSameTabsAndMenu() throws Exception {
        // The subject template's {Title} becomes the recipe's title, giving "Rezept: Pfannkuchen"
        // below.
        serveConfigWith("GroupedTable_Recipe", "MailSubject", "Rezept: {Title}");
        startApp(true);
        GroupedTableRecipeActivity list = open(GroupedTableRecipeActivity.class, "GroupedTable_Recipe");
        ListView rows = list.findViewById(R.id.activity_groupedtabledetails_listview);
        assertEquals(2, rows.getAdapter().getCount());

        // Row 1 of the two is the pancake recipe, and its detail is built from the intent the tap
        // starts.
        GroupedTableRecipeDetailActivity screen = follow(GroupedTableRecipeDetailActivity.class, tap(rows, 1));
        assertEquals("Zutaten", tabTitle(screen, 1));
        assertEquals("Pfannkuchen", text(screen, R.id.textMaintitle));
        assertTrue(loadedImage("ImageId=recipe-pancake").contains("/image?"));

        addAll(screen);
        List<ShoppingListModel> added = App.getInstance().getDaoSession().getShoppingListModelDao().loadAll();
        assertEquals(3, added.size());
        // Index 2 is the third ingredient added, Milch, with guid recipe id, "###" and name.
        assertEquals("GroupedTable_Recipe", added.get(2).getOrigin());
        assertEquals("gr-2###Milch", added.get(2).getArticleGuid());
        assertEquals("3", badge(screen));

        Intent mail = share(screen);
        assertEquals("Rezept: Pfannkuchen", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Pfannkuchen\n250 g Mehl"));
    }

    @Test
    public void withoutShoppingListAndMailSettingsTheirMenuEntriesAreHidden() {
        // Each of the three keys is served as null; share, go-to-list and add-all must then all be
        // hidden.
        serveConfigWith("GroupedTable_Recipe", "ShoppingListFeatureName", null, "AddAllIngredientsEnabled", null, "MailEnabled", null);
        startApp(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupedTableRecipeDetailActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "GroupedTable_Recipe");
        intent.putExtra("ARTICLEGUID", "gr-1");
        GroupedTableRecipeDetailActivity screen = follow(GroupedTableRecipeDetailActivity.class, intent);
        Menu menu = menu(screen);
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_gotoshoppinglist).isVisible());
        assertFalse(menu.findItem(R.id.action_addalltoshoppinglist).isVisible());
    }

    private static String tabTitle(Activity screen, int tab) {
        FragmentTabHost tabs = screen.findViewById(android.R.id.tabhost);
        // Reads the title TextView inside the tab widget's child view for that tab index.
        return ((TextView) tabs.getTabWidget().getChildTabViewAt(tab).findViewById(android.R.id.title)).getText().toString();
    }

    private static ListView ingredients(Activity screen) {
        ((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Idling lets the tab switch finish, so the ingredients list is in the view tree before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.activity_groupedtablerecipes_listview_ingredients);
    }

    private static void addAll(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_addalltoshoppinglist);
        // Add all asks for confirmation first; the positive button confirms, and the idle then
        // runs the posted work so toast and DAO are updated.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action bar's menu as the framework builds it for the screen. */
    private static Menu menu(Activity screen) {
        Menu menu = new MenuBuilder(screen);
        // Create and then prepare, in the framework's order, so items hidden in either step are
        // hidden in the returned menu.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String badge(Activity screen) {
        View badge = menu(screen).findItem(R.id.action_gotoshoppinglist).getActionView().findViewById(R.id.actionbar_notifcation_textview);
        // Returns null when the badge is hidden, so an expected "3" then fails.
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
    }

    private static Intent share(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Every share is checked for the chooser title before its mail intent is returned.
        assertEquals("E-Mail senden mit", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
