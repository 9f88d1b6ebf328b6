/*
 * Walks the filtered article list end to end: letter sections, hiding a category through the
 * filter dialog with the choice saved to SharedPreferences, text search on top of that filter, and
 * opening an article's detail with its image. The helpers build a new row view for a position on
 * each call, so they read the adapter's current data. The adapter is captured once and checked
 * after every change, so the test relies on the activity updating that same adapter.
 */
package de.rennemex.mlfbase.features.filteredlist_article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;

public class FilteredListArticleTest extends StandInTest {

    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mainText)).getText().toString();
    }

    /**
     * A VISIBLE section header marks the first row of a letter; GONE means the row continues the
     * letter above it.
     */
    private static int sectionVisibility(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.section).getVisibility();
    }

    @Test
    public void rowsByLetterFilteredByCategoryAndSearchOpenTheDetail() throws Exception {
        startApp(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilteredListArticleActivity.class).putExtra("CALLER_FEATURENAME", "FilteredList_Article");
        FilteredListArticleActivity activity = Robolectric.buildActivity(FilteredListArticleActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.activity_filteredlistarticle_listview);
        final ListAdapter adapter = list.getAdapter();
        // Five articles in the unfiltered list, with the H section starting at row 1.
        assertEquals(5, adapter.getCount());
        // "Hafermilch" opens the H section, "Honig" stays under it
        assertEquals("Hafermilch", label(list, 1));
        assertEquals(View.VISIBLE, sectionVisibility(list, 1));
        assertEquals(View.GONE, sectionVisibility(list, 2));

        // hiding the category "Bio" removes both articles tagged with it
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the filter dialog is the Bio category; choosing it and confirming takes the
        // list from 5 rows to 3.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> adapter.getCount() == 3);
        // The hidden choice is stored as the string "[1]" under selectedfilters, in a preferences
        // file named after the feature, so dialog item 0 is saved as the value 1.
        assertEquals("[1]", activity.getSharedPreferences("FilteredListArticle_FilteredList_Article", Context.MODE_PRIVATE).getString("selectedfilters", ""));
        assertEquals("Hafermilch", label(list, 0));
        assertEquals("Landbrot", label(list, 2));

        SearchView search = activity.findViewById(R.id.searchbar);
        // The mixed-case query "hON" still matches Honig, so the search ignores case.
        search.setQuery("hON", false);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Honig aus der Region", label(list, 0));
        // a wider query starts again from the whole list, still without the hidden category
        search.setQuery("", false);
        waitFor(() -> adapter.getCount() == 3);
        assertEquals(3, adapter.getCount());

        // Row 1 of the three is the honey article, guid f-2; the detail intent also passes the
        // list's feature name as SHOPPINGLISTORIGIN.
        list.getAdapter().getView(1, null, list).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("f-2", next.getStringExtra("ARTICLEGUID"));
        assertEquals("FilteredList_Article", next.getStringExtra("SHOPPINGLISTORIGIN"));
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, next).setup().get();
        assertEquals("Honig aus der Region", ((TextView) detail.findViewById(R.id.textMaintitle)).getText().toString());
        final ImageView image = detail.findViewById(R.id.imageView);
        // The image is set after setup returns, so the test waits until a drawable appears.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }
}
