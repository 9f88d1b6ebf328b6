/*
 * Opens the sub menu, checks its title and entry count, waits for an entry's icon to load, and
 * checks that tapping the entry starts that feature.
 */
package de.rennemex.mlfbase.features.submenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.honestly.HonestlyActivity;

/**
 * J5: the sub menu lists the Subfeatures of its module with their icons and opens each one.
 */
public class SubMenuTest extends StandInTest {

    @Test
    public void listsTheSubfeaturesAndOpensOne() throws Exception {
        startApp(false);
        Activity menu = Robolectric.buildActivity(SubMenuActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "SubMenu")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mehr", menu.getTitle().toString());
        ListView list = ((ListFragment) menu.getFragmentManager().findFragmentById(R.id.submenu_frame_placeholder)).getListView();
        // Twenty subfeatures are listed; position 18 is the one labelled "Feedback".
        assertEquals(20, list.getAdapter().getCount());

        View honestly = list.getAdapter().getView(18, null, list);
        assertEquals("Feedback", ((TextView) honestly.findViewById(R.id.fragment_dashboard_table_text)).getText().toString());
        ImageView icon = (ImageView) honestly.findViewById(R.id.fragment_dashboard_table_image);
        // The icon is filled in asynchronously, so the test waits for a drawable before checking
        // visibility.
        waitFor(() -> icon.getDrawable() != null);
        assertEquals(View.VISIBLE, icon.getVisibility());

        honestly.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HonestlyActivity.class.getName(), opened.getComponent().getClassName());
        // The started screen receives the feature name "Honestly", not the "Feedback" label shown
        // in the row.
        assertEquals("Honestly", opened.getStringExtra("CALLER_FEATURENAME"));
    }
}
