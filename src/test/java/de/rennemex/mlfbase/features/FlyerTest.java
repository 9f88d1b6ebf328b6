package de.rennemex.mlfbase.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.flyer.FlyerActivity;

public class FlyerTest extends ContentTest {

    @Test
    public void gridShowsThePagesUnderTheHeadingAndATapOpensTheSlideshowAtThatPage() throws Exception {
        startApp(true);
        FlyerActivity screen = open(FlyerActivity.class, "Flyer");
        assertEquals("Prospekt der Woche", text(screen, R.id.textHeading));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textHeading).getVisibility());
        GridView grid = screen.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());

        // The click goes on the cell's image view, not on the cell itself, and the looper is idled
        // so that work posted by the click has run before the pager is read.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = screen.findViewById(R.id.pager);
        // Index 1 is the second of the three pages, the same position as the tapped cell.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(screen.findViewById(R.id.indicator));
        // The shown page is expected to be loaded at width 800 and matched by its ImageId.
        assertTrue(loadedImage("ImageId=flyer-page-2&Width=800") != null);
    }

    @Test
    public void offlineWithAnUnusableFlyerShowsTheNoDataView() {
        startApp(true);
        CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
        CacheModel flyer = dao.queryBuilder().where(CacheModelDao.Properties.FeatureName.eq("Flyer")).list().get(0);
        // The cached flyer is replaced by an empty object and the active network is cleared, so
        // the screen has no usable flyer and no way to fetch one.
        flyer.setValue("{}");
        dao.update(flyer);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        FlyerActivity screen = open(FlyerActivity.class, "Flyer");
        assertNotNull(screen.findViewById(R.id.fragment_no_data_text));
    }
}
