/*
 * Tests the offers screen and the screens it leads to, each on an app started with data. The
 * offers list must show section headers, prices and loaded images. The add button must toggle an
 * offer on and off the shopping list and keep the badge in step. The shopping list screen opened
 * from the link must draw its icons. The article detail opened from an offer must add to the list
 * and share by mail. The article detail is also checked when opened as its own feature and for an
 * unknown article. Shopping list state is read back from the DAO after each action.
 */
package de.rennemex.mlfbase.features.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListActivity;

public class OffersTest extends StandInTest {

    /**
     * startApp(true) must run before the activity is built; setup() runs the lifecycle through
     * resume, so the list is filled when it returns.
     */
    private OffersActivity openOffers() {
        startApp(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffersActivity.class).putExtra("CALLER_FEATURENAME", "Offers");
        return Robolectric.buildActivity(OffersActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<ShoppingListModel> shoppingList() {
        // Reads the whole table again on each call, so asserts see the state after the latest tap.
        return App.getInstance().getDaoSession().getShoppingListModelDao().loadAll();
    }

    @Test
    public void offersShowInTheirSectionsWithPriceAndImage() throws Exception {
        ListView list = openOffers().list.getListView();
        // two level-one headers and the four offers valid today (one that ran out and one that
        // starts later are left out); a level-two heading above the first row of each group
        assertEquals(6, list.getAdapter().getCount());
        // Positions: 0 header, 1 apples with level-two heading "Obst", 2 the other offer of that
        // section, 3 header "Molkerei", 4 milk, 5 the last offer.
        assertEquals("Obst und Gemüse", text(list.getAdapter().getView(0, null, list), R.id.sectionTextView));
        View apples = list.getAdapter().getView(1, null, list);
        assertEquals("Obst", text(apples, R.id.section));
        assertEquals("Äpfel Elstar", text(apples, R.id.mainText));
        assertEquals("1,99", text(apples, R.id.price));
        assertEquals("Molkerei", text(list.getAdapter().getView(3, null, list), R.id.sectionTextView));
        assertEquals("Vollmilch", text(list.getAdapter().getView(4, null, list), R.id.mainText));

        // getChildAt(1) is the laid-out row for position 1, the apples; its image loads
        // asynchronously, so waitFor polls until a drawable is set.
        final ImageView image = list.getChildAt(1).findViewById(R.id.image1);
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        boolean applesLoaded = false;
        for (ImageModel loaded : App.getInstance().getDaoSession().getImageModelDao().loadAll()) {
            // |= keeps the flag true once any stored image URL names the apple image.
            applesLoaded |= loaded.getURL().contains("ImageId=offer-apples");
        }
        assertTrue(applesLoaded);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offerGoesOnAndOffTheShoppingListWithTheBadgeCount() {
        OffersActivity offers = openOffers();
        ListView list = offers.list.getListView();
        // The same button toggles: this tap adds the offer, and the tap on it further down removes
        // it again.
        tap(list.getChildAt(1).findViewById(R.id.buttonAddToShoppingList));
        ShoppingListModel item = shoppingList().get(0);
        assertEquals("o-1", item.getArticleGuid());
        assertEquals("Offers", item.getOrigin());
        assertEquals("Offers", item.getFromModule());
        assertEquals(1, (int) item.getQuantity());
        // badgeCounter is a static view on OffersActivity, read here without going through the
        // activity instance.
        assertEquals("1", OffersActivity.badgeCounter.getText().toString());
        assertEquals(View.VISIBLE, OffersActivity.badgeCounter.getVisibility());

        offers.linkToShoppingList.performClick();
        Intent next = shadowOf(offers).getNextStartedActivity();
        assertEquals(ShoppingListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ShoppingList", next.getStringExtra("CALLER_FEATURENAME"));
        assertTrue(next.getBooleanExtra("DONOTLINKITEMS", false));
        // the entry's icons show in the colours the shopping list's config gives, also once struck
        ListView entries = Robolectric.buildActivity(ShoppingListActivity.class, next).setup().get().findViewById(R.id.listView);
        assertTrue(iconShows(entries.getChildAt(0).findViewById(R.id.check_mark)));
        assertTrue(iconShows(entries.getChildAt(0).findViewById(R.id.drag_handle)));
        // Tapping the row strikes the entry, which shows as cell mode 2; the icons must still draw
        // afterwards.
        tap(entries.getChildAt(0));
        assertEquals(2, (int) shoppingList().get(0).getCellMode());
        assertTrue(iconShows(entries.getChildAt(0).findViewById(R.id.check_mark)));
        assertTrue(iconShows(entries.getChildAt(0).findViewById(R.id.drag_handle)));

        tap(list.getChildAt(1).findViewById(R.id.buttonAddToShoppingList));
        assertTrue(shoppingList().isEmpty());
        assertEquals(View.GONE, OffersActivity.badgeCounter.getVisibility());
    }

    /** Whether the button's icon leaves a mark when drawn, as on the screen. */
    private static boolean iconShows(View button) {
        Drawable icon = ((ImageButton) button).getDrawable();
        // Drawn at the icon's intrinsic size; a drawable without one reports -1, and createBitmap
        // then throws instead of returning false.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        // Only the centre pixel is tested, so an icon that is clear in its middle counts as not
        // shown; a 24×24 icon is sampled at (12, 12).
        return Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 0;
    }

    @Test
    public void offerDetailShowsTheArticleAddsItToTheListAndSharesIt() throws Exception {
        ListView list = openOffers().list.getListView();
        // Tapping the row itself, not its button, opens the detail; the start is recorded on the
        // application, so it is read from there.
        tap(list.getChildAt(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Offers", next.getStringExtra("CALLER_FEATURETYPE"));
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, next).setup().get();
        View root = detail.findViewById(R.id.wrapper);
        assertEquals("Äpfel Elstar", text(root, R.id.textMaintitle));
        assertEquals("1,99", text(root, R.id.textPrice));
        assertEquals("Knackig und süß.", text(root, R.id.textView));
        final ImageView image = detail.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // a second add raises the quantity of the same entry
        shadowOf(detail).clickMenuItem(R.id.action_addtoshoppinglist);
        // The second add is what takes the single entry's quantity from 1 to 2.
        shadowOf(detail).clickMenuItem(R.id.action_addtoshoppinglist);
        assertEquals(1, shoppingList().size());
        assertEquals(2, (int) shoppingList().get(0).getQuantity());
        assertEquals("Offers", shoppingList().get(0).getOrigin());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Äpfel Elstar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // trim() lets the body carry surrounding whitespace without failing the test.
        assertEquals("Äpfel Elstar: Knackig und süß.", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    @Test
    public void articleDetailFromTheMenuShowsItsModulesArticleAndAStaleArticleShowsNoData() {
        startApp(true);
        // Opened as its own feature, with no article guid, the screen shows the article that
        // feature is set up with.
        Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("CALLER_FEATURENAME", "ArticleDetail");
        Activity article = Robolectric.buildActivity(ArticleDetailActivity.class, fromMenu).setup().get();
        assertEquals("Kaffee des Monats", text(article.findViewById(R.id.wrapper), R.id.textMaintitle));

        // The guid "gone" matches no offer: the detail must hide its scroll view, show the no-data
        // text and stay open.
        Intent stale = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("CALLER_FEATURENAME", "Offers").putExtra("CALLER_FEATURETYPE", "Offers").putExtra("ARTICLEGUID", "gone");
        Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class, stale).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.scrollView).getVisibility());
        assertNotNull(detail.findViewById(R.id.fragment_no_data_text));
        assertFalse(detail.isFinishing());
    }
}
