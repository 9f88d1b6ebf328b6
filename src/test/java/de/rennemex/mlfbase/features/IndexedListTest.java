/*
 * Checks the indexed-list screens: lexicon rows sorted by title, one section header per first
 * letter, the letter sidebar jumping to a section, a null title sorting as empty text, and rows
 * opening the detail or poster of their own article. For the null-title case, the cached module
 * value is edited in place before the screen opens.
 */
package de.rennemex.mlfbase.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.indexedlist.details.IndexListDetailsActivity;
import de.rennemex.mlfbase.features.indexedlist.details.IndexListDetailsDetailActivity;
import de.rennemex.mlfbase.features.indexedlist.poster.IndexListPosterActivity;
import de.rennemex.mlfbase.features.indexedlist.poster.IndexListPosterDetailActivity;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;

public class IndexedListTest extends ContentTest {

    @Test
    public void lexiconIsSortedWithOneHeaderPerLetterTheSidebarJumpsAndARowOpensItsDetail() throws Exception {
        startApp(true);
        IndexListDetailsActivity screen = open(IndexListDetailsActivity.class, "IndexedList_Details");
        ListView list = screen.findViewById(R.id.activity_indexedlistdetails_listview);

        // served as Dill, Birne, Apfel, Brokkoli
        String[] titles = {"Apfel", "Birne", "Brokkoli", "Dill"};
        // A header shows only on the first row of each letter. Brokkoli follows Birne under B, so
        // its header view is expected to be GONE.
        String[] headers = {"A", "B", null, "D"};
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], rowText(list, i, R.id.mainText));
            View header = row.findViewById(R.id.section);
            assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
            if (headers[i] != null) {
                assertEquals(headers[i], rowText(list, i, R.id.sectionTextView));
            }
        }

        // a touch on the sidebar's fourth letter, D
        LexiconTableSidebar sidebar = screen.findViewById(R.id.sideBar);
        // This assumes 26 letters spread evenly over the sidebar's height, and 3.5 slots down is
        // the middle of the fourth letter, D. For example, a height of 520 gives 20 per letter and
        // y = 70.
        float y = sidebar.getHeight() / 26f * 3.5f;
        sidebar.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // Dill is at position 3, the first row under D, so the touch is expected to select it.
        assertEquals(3, list.getSelectedItemPosition());

        IndexListDetailsDetailActivity detail = follow(IndexListDetailsDetailActivity.class, tap(list, 3));
        assertEquals("Dill", text(detail, R.id.textMaintitle));
        assertEquals("Kraut.", text(detail, R.id.textView));
        assertTrue(loadedImage("ImageId=lexicon-dill").contains("/image?"));
    }

    @Test
    public void anArticleWithoutATitleIsSortedAsEmpty() throws Exception {
        startApp(true);
        CacheModel cached = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(CacheModelDao.Properties.FeatureName.eq("IndexedList_Details")).list().get(0);
        // Birne's title is set to null in the cached JSON. That row must still show, with empty
        // text, and sort before Apfel.
        cached.setValue(cached.getValue().replace("\"Title\":\"Birne\"", "\"Title\":null"));
        App.getInstance().getDaoSession().getCacheModelDao().update(cached);
        ListView list = open(IndexListDetailsActivity.class, "IndexedList_Details").findViewById(R.id.activity_indexedlistdetails_listview);
        assertEquals("", rowText(list, 0, R.id.mainText));
        assertEquals("Apfel", rowText(list, 1, R.id.mainText));
    }

    @Test
    public void posterRowOpensThePosterOfThatArticle() throws Exception {
        startApp(true);
        IndexListPosterActivity screen = open(IndexListPosterActivity.class, "IndexedList_Poster");
        ListView list = screen.findViewById(R.id.activity_indexedlistdetails_listview);
        // The poster module has three articles, and Weinfest at position 2 starts its own W
        // section.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Weinfest", rowText(list, 2, R.id.mainText));
        assertEquals("W", rowText(list, 2, R.id.sectionTextView));

        follow(IndexListPosterDetailActivity.class, tap(list, 2));
        String poster = loadedImage("/poster?");
        // The poster URL must carry the tapped article's guid and the A4 pattern, and the URL
        // itself serves as the failure message.
        assertTrue(poster, poster.contains("ArticleGuid=p-3&PatternName=A4"));
    }
}
