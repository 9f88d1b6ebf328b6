/*
 * Opens HonestlyFormActivity for a store id, waits until the store's form is built, fills its
 * sections, and checks what the backend stores once the form is sent. Sections are found by the
 * start of their label text. Each section is a box whose first child is the label and whose second
 * child is the input (a RatingBar, Spinner or EditText), which the helpers cast as needed. Further
 * tests hold the store load in a queue while the activity is stopped, and read the loaded store
 * back from the cache with no server reachable.
 */
package de.rennotia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Feedback;

/**
 * J18: the form of a store loads from the stand-in, its conditions and required answers act, and a
 * sent rating reaches the stand-in and ends the activity with RESULT_OK.
 */
public class FeedbackFormTest extends FeedbackTestBase {

	private HonestlyFormActivity open(String storeId) throws Exception {
		Intent intent = new Intent().putExtra("StoreId", storeId);
		ActivityController<HonestlyFormActivity> controller = Robolectric.buildActivity(HonestlyFormActivity.class, intent).setup();
		final HonestlyFormActivity activity = controller.get();
		// The Freundlichkeit section only exists once the store's form is built, so its presence
		// marks the end of loading.
		waitFor(() -> section(activity, "Freundlichkeit") != null);
		return activity;
	}

	/** The box of the section whose label starts with the text, or null. */
	static ViewGroup section(Activity activity, String label) {
		List<TextView> found = find(activity.getWindow().getDecorView(), TextView.class, label);
		// Prefix matching still finds a label after " *" is appended to mark it required; the
		// first match in depth-first order wins, and its parent is the section.
		return found.isEmpty() ? null : (ViewGroup) found.get(0).getParent();
	}

	/**
	 * Throws if the section is missing or if its second child is not a RatingBar.
	 */
	private static void rate(Activity activity, String label, int stars) {
		((RatingBar) section(activity, label).getChildAt(1)).setRating(stars);
	}

	private static void click(Activity activity, int text) {
		// Matches the button by the start of its text in the current language, and clicks only the
		// first match.
		find(activity.getWindow().getDecorView(), Button.class, activity.getString(text)).get(0).performClick();
	}

	private static void send(Activity activity) {
		click(activity, R.string.hy__store_send);
	}

	/** Picks an image as the gallery would hand it back: a content Uri whose _data is a PNG file. */
	private static void attachImage(Activity activity) throws Exception {
		click(activity, R.string.hy__store_attach_image);
		// The attach button must have started an activity for result; the result is then delivered
		// for the pick intent returned here.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real 64 × 48 PNG on disk, so the path the cursor hands out points at a readable image.
		File png = File.createTempFile("picked", ".png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri uri = Uri.parse("content://de.rennotia.test.gallery/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{png.getPath()}});
		// The resolver returns this cursor for the Uri; its single row holds the file path in the
		// DATA column.
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void sendsTheFilledForm() throws Exception {
		final HonestlyFormActivity activity = open("store-1");
		assertEquals("Konsum Dresden-Neustadt", activity.getSupportActionBar().getTitle());
		rate(activity, "Gesamtbewertung", 4);
		((Spinner) section(activity, "Wie haben Sie eingekauft?").getChildAt(1)).setSelection(1);
		rate(activity, "Freundlichkeit", 5);
		((EditText) section(activity, "Ihr Kommentar").getChildAt(1)).setText("Alles gut");
		attachImage(activity);

		send(activity);
		waitFor(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Vielen Dank für Ihr Feedback!", shadowOf(activity).getResultIntent().getStringExtra("FeedbackResponse"));
		JsonObject rating = backend.store.list("feedback.ratings").get(0);
		assertEquals("store-1", rating.get("StoreId").getAsString());
		assertEquals(4, rating.get("Value").getAsInt());
		assertEquals("Alles gut", rating.get("Text").getAsString());
		assertTrue(rating.get("HasImage").getAsBoolean());
		// Spinner position 1 is sent as value 111 of question 11 and friendliness 5 as question
		// 14; the overall rating 4 and the comment go into Value and Text instead.
		assertEquals("[{\"Id\":11,\"PossibleValueIds\":[111]},{\"Id\":14,\"Value\":5}]", rating.get("Values").toString());
	}

	@Test
	public void conditionsShowSectionsAndRequiredAnswersAreChecked() throws Exception {
		final HonestlyFormActivity activity = open("store-1");
		ViewGroup pickup = section(activity, "Wartezeit bei der Abholung");
		// The pickup section is built but stays hidden until the shopping answer calls for it.
		assertEquals(View.GONE, pickup.getVisibility());
		((Spinner) section(activity, "Wie haben Sie eingekauft?").getChildAt(1)).setSelection(2);
		// Position 2 of the same spinner shows the section, and it is later sent as value 112.
		waitFor(() -> pickup.getVisibility() == View.VISIBLE);

		// the shown section is required, as are the overall rating and friendliness
		rate(activity, "Gesamtbewertung", 2);
		rate(activity, "Freundlichkeit", 4);
		send(activity);
		// The first required section left empty is named in a toast, and nothing is sent.
		assertEquals("Bitte beantworten Sie: Wartezeit bei der Abholung", ShadowToast.getTextOfLatestToast());

		// a low friendliness makes the comment on it mandatory
		rate(activity, "Wartezeit bei der Abholung", 3);
		rate(activity, "Freundlichkeit", 2);
		// Friendliness 2 makes the complaint field required, which shows as " *" on its label.
		assertEquals("Was hat Ihnen nicht gefallen? *", ((TextView) section(activity, "Was hat Ihnen nicht gefallen?").getChildAt(0)).getText().toString());
		send(activity);
		assertEquals("Bitte beantworten Sie: Was hat Ihnen nicht gefallen?", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.store.list("feedback.ratings").isEmpty());

		((EditText) section(activity, "Was hat Ihnen nicht gefallen?").getChildAt(1)).setText("Lange Schlange");
		send(activity);
		waitFor(() -> activity.isFinishing());
		assertEquals("[{\"Id\":11,\"PossibleValueIds\":[112]},{\"Id\":12,\"Value\":3},{\"Id\":14,\"Value\":2},{\"Id\":15,\"Text\":\"Lange Schlange\"}]",
				backend.store.list("feedback.ratings").get(0).get("Values").toString());
	}

	@Test
	public void aStoreLoadedWhileStoppedIsShownOnReturn() throws Exception {
		// the load is held until the activity is stopped
		final List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTasks are handed to this list instead of running, so the test decides when the
		// store load runs.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent intent = new Intent().putExtra("StoreId", "store-1");
		ActivityController<HonestlyFormActivity> controller = Robolectric.buildActivity(HonestlyFormActivity.class, intent).setup();
		final HonestlyFormActivity activity = controller.get();
		waitFor(() -> !find(activity.getWindow().getDecorView(), TextView.class, activity.getString(R.string.hy__store_loading_message)).isEmpty());
		controller.pause().stop();
		// The held load runs while the activity is stopped, and the title is still set then.
		loads.remove(0).run();
		waitFor(() -> "Konsum Dresden-Neustadt".equals(activity.getSupportActionBar().getTitle()));

		// On return, the form sections are built from the store that was loaded while the activity
		// was stopped.
		controller.restart().resume();
		waitFor(() -> section(activity, "Freundlichkeit") != null);
	}

	@Test
	public void aLoadedStoreIsReadFromItsCacheWhenOffline() throws Exception {
		final HonestlyFormActivity activity = open("store-1");
		// After one successful load, the SDK is pointed at an address with no server, so getStores
		// can only answer from its cache.
		SdkConfig.setBaseHost("http://127.0.0.1:1" + Feedback.PATH);
		List<Store> stores = new ApiClient().getStores(activity, activity.getStore());
		assertEquals(1, stores.size());
		assertEquals("Konsum Dresden-Neustadt", stores.get(0).getName());
	}
}
