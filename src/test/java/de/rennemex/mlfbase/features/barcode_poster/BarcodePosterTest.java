/*
 * Robolectric tests that drive the barcode poster list through its scan menu and check what each
 * scan leads to. The `scan` helper opens the scan screen from the list's menu and answers that
 * screen's capture request with a `Barcode`. It waits until the scan screen finishes, then hands
 * its result back to the list by hand. An article code opens the detail screen and a URL opens a
 * browser. An unknown code or a missing network ends in a toast. The history list then shows only
 * this feature's scans, newest first.
 */
package de.rennemex.mlfbase.features.barcode_poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BarcodePosterModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;

public class BarcodePosterTest extends StandInTest {

    /**
     * The "Barcode_Poster" feature name matters: the first test stores a row under another feature
     * name and expects the list to leave it out.
     */
    private ActivityController<BarcodePosterActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodePosterActivity.class).putExtra("CALLER_FEATURENAME", "Barcode_Poster");
        return Robolectric.buildActivity(BarcodePosterActivity.class, intent).setup();
    }

    /** Scans the code from the list's menu, as the capture screen answers; returns the finished scan screen. */
    private static Activity scan(Activity list, String code) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_scanbarcode);
        // This one intent is used twice: to build the scan screen, and later to route that
        // screen's result back to the list.
        ShadowActivity.IntentForResult toScan = shadowOf(list).getNextStartedActivityForResult();
        final Activity scanner = Robolectric.buildActivity(BarcodePosterScanBarcodeActivity.class, toScan.intent).setup().get();
        // On setup the scan screen at once starts its capture screen for a result, and the test
        // checks the prompt it passes.
        ShadowActivity.IntentForResult toCapture = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals("Barcode in den Rahmen halten", toCapture.intent.getStringExtra("FREE_TEXT"));
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        // Answering RESULT_OK with a `Barcode` under "Barcode" takes the place of a camera read,
        // so only `rawValue` needs to be set.
        shadowOf(scanner).receiveResult(toCapture.intent, Activity.RESULT_OK, new Intent().putExtra("Barcode", barcode));
        // The result code and intent are only read once the scan screen is finishing, so they are
        // set before they are forwarded.
        waitFor(scanner::isFinishing);
        // Robolectric does not route a finished activity's result to its caller, so it is passed
        // to the list here.
        shadowOf(list).receiveResult(toScan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    private static String title(ListView list, int position) {
        // Passing a null convertView builds a fresh row each time, so no recycled view is read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mainText)).getText().toString();
    }

    @Test
    public void scannedArticleOpensItsPosterAScannedUrlTheBrowserAndBothLandInTheHistory() throws Exception {
        startApp(true);
        // The grant comes before any scan, because `scan` expects the scan screen to go straight
        // on to the capture request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // another feature's scan is neither listed nor counted
        App.getInstance().getDaoSession().getBarcodePosterModelDao().insert(
                new BarcodePosterModel("x", "Other", "1", "Fremd", "https://www.example.com/x", null, 1L));
        ActivityController<BarcodePosterActivity> controller = open();
        BarcodePosterActivity list = controller.get();
        // The empty text shows because the only stored row belongs to another feature.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewEmpty).getVisibility());

        // The poster intent is read from the scan screen's own started activities, so that screen
        // opens the detail itself.
        Intent poster = shadowOf(scan(list, "4000000000017")).getNextStartedActivity();
        assertEquals(BarcodePosterDetailActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("f-1", poster.getStringExtra("ARTICLEGUID"));
        assertEquals("https://www.example.com/hafer", poster.getStringExtra("URL"));
        final ImageView image = Robolectric.buildActivity(BarcodePosterDetailActivity.class, poster).setup().get().findViewById(R.id.mainImageView);
        // The detail loads its image asynchronously, so the test polls until a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        Intent browser = shadowOf(scan(list, "https://www.example.com/aktion")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/aktion", browser.getDataString());

        // back on the list: newest first, this feature's scans only
        ListView history = list.findViewById(R.id.listView);
        // The lifecycle is cycled through stop and restart before the history is checked, so the
        // asserts see the list as rebuilt after returning to it.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, list.findViewById(R.id.textViewEmpty).getVisibility());
        // Two rows, one for each scan in this test; the "Other" row stays out of the count.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("https://www.example.com/aktion", title(history, 0));
        assertEquals("Bio-Haferflocken", title(history, 1));
        history.getAdapter().getView(1, null, history).performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("f-1", again.getStringExtra("ARTICLEGUID"));
    }

    @Test
    public void unknownArticleAndMissingNetworkAreReported() throws Exception {
        startApp(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity list = open().get();
        scan(list, "4000000000099");
        // "4000000000099" has no poster, so the scan ends in a toast and not a detail screen.
        assertEquals("Zu diesem Barcode gibt es kein Plakat.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the same code that opened a
        // poster above now gives the Wi-Fi toast.
        shadowOf(network).setActiveNetworkInfo(null);
        scan(list, "4000000000017");
        // the scan screen only closes; it opens no second list
        Intent started;
        // Every activity the list started is drained here, and none may be a second list.
        while ((started = shadowOf(list).getNextStartedActivity()) != null)
            assertNotEquals(BarcodePosterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(list.getString(R.string.wifi_not_reachable), ShadowToast.getTextOfLatestToast());
    }
}
