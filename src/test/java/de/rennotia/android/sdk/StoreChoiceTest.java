/*
 * Drives the feedback form for a store that has sub-stores. The form first shows a store-choice
 * dialog fragment; picking an entry loads that sub-store's form and title, and the dialog's
 * negative button finishes the form as cancelled with USER_ABORT. It also checks that a store with
 * info gets a two-tab action bar whose info texts appear once even after a stop and restart.
 * Finally, it checks that a chosen sub-store survives two recreations without the dialog coming
 * back.
 */
package de.rennotia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J19: a store with several sub-stores offers them for choice; the chosen one's form loads,
 * cancelling ends the form with USER_ABORT. Also the info tab of a highlighted store.
 */
public class StoreChoiceTest extends FeedbackTestBase {

	/**
	 * Returns null while no fragment tagged SelectStoreFragment is attached.
	 */
	private static StoreSelectDialog dialog(HonestlyFormActivity activity) {
		return (StoreSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("SelectStoreFragment");
	}

	private HonestlyFormActivity openWithChoice() throws Exception {
		Intent intent = new Intent().putExtra("StoreId", "store-2");
		final HonestlyFormActivity activity = Robolectric.buildActivity(HonestlyFormActivity.class, intent).setup().get();
		// The fragment can be found before its Dialog exists, so both are awaited before a test
		// reaches into the dialog's window.
		waitFor(() -> dialog(activity) != null && dialog(activity).getDialog() != null);
		return activity;
	}

	@Test
	public void choosesAStoreOrCancels() throws Exception {
		final HonestlyFormActivity activity = openWithChoice();
		// find is given no text here, and the first ListView it returns is the dialog's list;
		// entry 1 is the sub-store the tests pick.
		ListView list = find(dialog(activity).getDialog().getWindow().getDecorView(), ListView.class, null).get(0);
		assertEquals(2, list.getCount());
		assertEquals("Altstadt Fleischerei", ((Store) list.getItemAtPosition(1)).getName());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(() -> !find(activity.getWindow().getDecorView(), TextView.class, "Wie hat es Ihnen in der Fleischerei gefallen?").isEmpty());
		assertEquals("Altstadt Fleischerei", activity.getSupportActionBar().getTitle());
		assertFalse(activity.isFinishing());

		// A second, separate activity is needed because the first one has already moved on to the
		// chosen store's form.
		final HonestlyFormActivity other = openWithChoice();
		((AlertDialog) dialog(other).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertEquals(HonestlyFormActivity.HonestlyFormError.USER_ABORT, shadowOf(other).getResultIntent().getSerializableExtra("FormError"));
	}

	@Test
	public void highlightedStoreShowsItsInfoTabOnce() throws Exception {
		Intent intent = new Intent().putExtra("StoreId", "store-3");
		ActivityController<HonestlyFormActivity> controller = Robolectric.buildActivity(HonestlyFormActivity.class, intent).setup();
		final HonestlyFormActivity activity = controller.get();
		waitFor(() -> activity.getSupportActionBar().getTabCount() == 2);
		// Runs the activity back through onRestart, onStart and onResume; the later checks for two
		// tabs and single copies of each info text would fail if that pass added tabs or views a
		// second time.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> !find(activity.getWindow().getDecorView(), TextView.class, "Mo-Sa 7-21 Uhr").isEmpty());

		assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getSupportActionBar().getNavigationMode());
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		// the info screen fields as parseStore keeps them
		for (String text : new String[] {"Unser Markt mit Backshop", "Parkplatz am Haus", "0351 123456", "https://konsum.example/radebeul"}) {
			// The text doubles as the failure message, so a missing or doubled field names itself.
			assertEquals(text, 1, find(activity.getWindow().getDecorView(), TextView.class, text).size());
		}
	}

	@Test
	public void theChosenStoreOutlivesTwoRecreations() throws Exception {
		Intent intent = new Intent().putExtra("StoreId", "store-2");
		final ActivityController<HonestlyFormActivity> controller = Robolectric.buildActivity(HonestlyFormActivity.class, intent).setup();
		waitFor(() -> dialog(controller.get()) != null && dialog(controller.get()).getDialog() != null);
		// recreate replaces the activity, so every check goes through controller.get() rather than
		// a captured instance.
		controller.recreate();
		waitFor(() -> dialog(controller.get()) != null && dialog(controller.get()).getDialog() != null);
		ListView list = find(dialog(controller.get()).getDialog().getWindow().getDecorView(), ListView.class, null).get(0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(() -> !find(controller.get().getWindow().getDecorView(), TextView.class, "Wie hat es Ihnen in der Fleischerei gefallen?").isEmpty());

		controller.recreate();
		waitFor(() -> !find(controller.get().getWindow().getDecorView(), TextView.class, "Wie hat es Ihnen in der Fleischerei gefallen?").isEmpty());
		assertEquals("Altstadt Fleischerei", controller.get().getSupportActionBar().getTitle());
		// No dialog after the second recreation shows that the choice was kept rather than asked
		// for again.
		assertNull(dialog(controller.get()));
	}
}
