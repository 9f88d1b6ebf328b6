/*
 * Checks that the Honestly screen hands off to the feedback library's activities and finishes
 * itself each time: first the form, started for a result, and after a successful result the
 * ratings overview. Both starts carry the StoreId store-1 from the module data. The second screen
 * is built from the same intent, so only the earlier feedback result decides that it opens the
 * overview.
 */
package de.rennemex.mlfbase.features.honestly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.rennemex.mlfbase.StandInTest;
import de.rennotia.android.sdk.HonestlyFormActivity;
import de.rennotia.android.sdk.HonestlyRatingsOverviewActivity;

/**
 * J17: the Honestly feature opens the feedback form for the module's store, and once feedback was
 * given, the ratings overview.
 */
public class HonestlyTest extends StandInTest {

    @Test
    public void opensTheFormAndAfterFeedbackTheRatingsOverview() {
        startApp(false);
        Intent feature = new Intent().putExtra("CALLER_FEATURENAME", "Honestly");

        Activity first = Robolectric.buildActivity(HonestlyActivity.class, feature).setup().get();
        ShadowActivity.IntentForResult form = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(HonestlyFormActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals("store-1", form.intent.getStringExtra("StoreId"));
        // A RESULT_OK with a FeedbackResponse makes the screen show that text as a toast and
        // finish.
        shadowOf(first).receiveResult(form.intent, Activity.RESULT_OK, new Intent().putExtra("FeedbackResponse", "Vielen Dank!"));
        assertEquals("Vielen Dank!", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        // Nothing but the earlier result separates this run from the first, so the feedback state
        // must outlast the first activity.
        Activity second = Robolectric.buildActivity(HonestlyActivity.class, feature).setup().get();
        Intent overview = shadowOf(second).getNextStartedActivity();
        assertEquals(HonestlyRatingsOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals("Meine Bewertungen", overview.getStringExtra("Title"));
        assertEquals("store-1", overview.getStringExtra("StoreId"));
        assertTrue(second.isFinishing());
    }
}
