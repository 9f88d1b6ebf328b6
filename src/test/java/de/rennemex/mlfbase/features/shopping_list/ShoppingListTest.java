/*
 * Tests the shopping list screen against entries written straight into the app's DAO, then read
 * back after each action. The open helper builds the activity with the DONOTLINKITEMS extra, add
 * inserts an entry, items loads all entries in stored order, row builds a fresh row view, and
 * answer fills in and confirms the latest dialog. The scan helper chains three screens: the list
 * starts ShoppingListScanBarcodeActivity for a result, which starts BarcodeCaptureActivity for a
 * result. Each result is handed back by hand, first to the scanner and then to the list.
 */
package de.rennemex.mlfbase.features.shopping_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;
import de.rennemex.mlfbase.features.barcodereader.BarcodeCaptureActivity;

public class ShoppingListTest extends StandInTest {

    /**
     * With doNotLinkItems true, tapping an article row's handle opens nothing, as the linking test
     * shows.
     */
    private ShoppingListActivity open(boolean doNotLinkItems) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingListActivity.class)
                .putExtra("CALLER_FEATURENAME", "ShoppingList").putExtra("DONOTLINKITEMS", doNotLinkItems);
        return Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get();
    }

    private static ShoppingListModel add(String name, Integer quantity, String origin, String guid, String module) {
        // The same quantity fills three of the model's slots, so passing null leaves all three
        // null; such an entry shows its name without a number in front.
        ShoppingListModel item = new ShoppingListModel(null, name, quantity, quantity, 9999, quantity, null, origin, 1, guid, module, null);
        App.getInstance().getDaoSession().getShoppingListModelDao().insert(item);
        return item;
    }

    private static List<ShoppingListModel> items() {
        // Tests index the result by insertion order: get(0) is the first entry added.
        return App.getInstance().getDaoSession().getShoppingListModelDao().loadAll();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // A new view is built on every call, so it reflects the entries' state after each action;
        // the tests call row again rather than reusing an older view.
        return list.getAdapter().getView(position, null, list);
    }

    /** Types the text into the dialog's field and confirms it. */
    private static void answer(String text) {
        // The latest dialog's custom view is the text field the user types into.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed dialog's work land before the test reads the entries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entriesAreStruckDeletedAddedAndEdited() {
        startApp(true);
        add("Brot", null, null, null, null);
        add("Äpfel Elstar", 1, "Offers", "o-1", "Offers");
        ShoppingListActivity list = open(false);
        assertEquals(View.GONE, list.findViewById(R.id.textViewEmpty).getVisibility());

        // Tapping a row strikes it: its cellMode becomes 2, and its text gets the strike-through
        // paint flag.
        row(list, 0).performClick();
        assertEquals(2, (int) items().get(0).getCellMode());
        TextView struck = row(list, 0).findViewById(R.id.mainText);
        assertTrue((struck.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // On a struck row the handle deletes the entry, leaving only the apples, shown as "1 Äpfel
        // Elstar" with the quantity in front.
        row(list, 0).findViewById(R.id.drag_handle).performClick();
        assertEquals(1, items().size());
        assertEquals("1 Äpfel Elstar", ((TextView) row(list, 0).findViewById(R.id.mainText)).getText().toString());

        shadowOf(list).clickMenuItem(R.id.action_createentry);
        answer("Milch");
        // A new entry goes to the end of the list (index 1) with no origin.
        assertEquals("Milch", items().get(1).getItemName());
        assertNull(items().get(1).getOrigin());
        // On a free-text row that is not struck, the handle opens the edit dialog, and the new
        // name replaces the old one.
        row(list, 1).findViewById(R.id.drag_handle).performClick();
        answer("Hafermilch");
        assertEquals("Hafermilch", items().get(1).getItemName());
    }

    @Test
    public void mailListsTheOpenEntriesAndDeleteAllEmptiesTheList() {
        startApp(true);
        add("Äpfel Elstar", 2, "Offers", "o-1", "Offers");
        add("Brot, hell", null, null, null, null);
        add("Salz", 1, null, null, null).setCellMode(2);
        App.getInstance().getDaoSession().getShoppingListModelDao().update(items().get(2));
        ShoppingListActivity list = open(false);

        // Sharing starts a chooser; the mail intent is carried inside it as EXTRA_INTENT.
        shadowOf(list).clickMenuItem(R.id.action_share);
        Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Meine Einkaufsliste", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only entries that are not struck are listed, one per line, with the quantity in front
        // when it is set. So the struck "Salz" is left out, and "Brot, hell" appears without a
        // number.
        assertEquals("2 Äpfel Elstar\nBrot, hell", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // Delete all asks for confirmation first; confirming it empties the store and brings back
        // the empty-list text.
        shadowOf(list).clickMenuItem(R.id.action_deleteall);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(items().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewEmpty).getVisibility());
    }

    @Test
    public void organizeStepsTheQuantitiesOfArticleEntriesOnly() {
        startApp(true);
        add("Äpfel Elstar", 1, "Offers", "o-1", "Offers");
        add("Brot", null, null, null, null);
        ShoppingListActivity list = open(false);
        // Organize mode shows a plus and minus stepper only on rows that came from an article.
        shadowOf(list).clickMenuItem(R.id.action_organize);

        View apples = row(list, 0);
        assertEquals(View.VISIBLE, apples.findViewById(R.id.llleft).getVisibility());
        // At quantity 1 the minus button is disabled, so the quantity cannot drop below one.
        assertFalse(apples.findViewById(R.id.minus).isEnabled());
        // In organize mode the handle raises the quantity: here 1 becomes 2, and minus brings it
        // back to 1.
        apples.findViewById(R.id.drag_handle).performClick();
        assertEquals(2, (int) items().get(0).getQuantity());
        row(list, 0).findViewById(R.id.minus).performClick();
        assertEquals(1, (int) items().get(0).getQuantity());
        // The free-text row has no origin, so both stepper sides stay hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.llleft).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.llright).getVisibility());

        // finishing shows the items again only as the switches allow: no back camera, no scan
        shadowOf(list).clickMenuItem(R.id.action_organize_finish);
        shadowOf(Looper.getMainLooper()).idle();
        // The options menu is read from the activity's "menu" field by reflection.
        Menu menu = ReflectionHelpers.getField(list, "menu");
        assertFalse(menu.findItem(R.id.action_organize_finish).isVisible());
        assertTrue(menu.findItem(R.id.action_organize).isVisible());
        assertFalse(menu.findItem(R.id.action_scanbarcode).isVisible());
    }

    @Test
    public void entriesLinkBackToTheirArticleUnlessLinkingIsOff() {
        startApp(true);
        add("Äpfel Elstar", 1, "Offers", "o-1", "Offers");
        add("Bio-Haferflocken", 1, "Barcode_Poster", "f-1###Bio-Haferflocken", null);
        ShoppingListActivity list = open(false);

        // The scanned poster entry has no module, so its handle opens nothing; the Offers entry
        // opens the article detail for that feature type.
        row(list, 1).findViewById(R.id.drag_handle).performClick();
        // Started activities are read from the application, since the row starts the detail from
        // there.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row(list, 0).findViewById(R.id.drag_handle).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("Offers", link.getStringExtra("CALLER_FEATURETYPE"));
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, link).setup().get();
        assertEquals("Äpfel Elstar", ((TextView) detail.findViewById(R.id.textMaintitle)).getText().toString());

        // The same Offers row in a list opened with linking off starts nothing.
        row(open(true), 0).findViewById(R.id.drag_handle).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Scans the code (null: the user cancels) from the list's menu, as the capture screen answers. */
    private void scan(ShoppingListActivity list, String code) throws Exception {
        // The menu starts the scanner for a result, and the scanner in turn starts the capture
        // screen for a result.
        shadowOf(list).clickMenuItem(R.id.action_scanbarcode);
        ShadowActivity.IntentForResult toScan = shadowOf(list).getNextStartedActivityForResult();
        final ShoppingListScanBarcodeActivity scanner = Robolectric.buildActivity(ShoppingListScanBarcodeActivity.class, toScan.intent).setup().get();
        ShadowActivity.IntentForResult toCapture = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), toCapture.intent.getComponent().getClassName());
        assertEquals("Barcode in den Rahmen halten", toCapture.intent.getStringExtra("FREE_TEXT"));
        Intent data = null;
        // A code is sent back as a Barcode under "Barcode" with RESULT_OK; null sends
        // RESULT_CANCELED with no data, as a cancelled capture would.
        if (code != null) {
            Barcode barcode = new Barcode();
            barcode.rawValue = code;
            data = new Intent().putExtra("Barcode", barcode);
        }
        shadowOf(scanner).receiveResult(toCapture.intent, code != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        // The scanner sets its result and finishes only after handling the code, so the test waits
        // for it to finish before reading that result.
        waitFor(scanner::isFinishing);
        // The scanner's result code and intent are handed to the list as its activity result.
        shadowOf(list).receiveResult(toScan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedArticleIsAddedThenRaisedAndOnlyAFailedLookupIsReported() throws Exception {
        startApp(true);
        // Camera permission is granted before scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShoppingListActivity list = open(false);
        scan(list, "4000000000017");
        // Scanning the same code twice gives a single entry with quantity 2 rather than two
        // entries.
        scan(list, "4000000000017");
        assertEquals(1, items().size());
        ShoppingListModel item = items().get(0);
        assertEquals("Bio-Haferflocken", item.getItemName());
        assertEquals("Barcode_Poster", item.getOrigin());
        assertEquals(2, (int) item.getQuantity());
        assertEquals(View.GONE, list.findViewById(R.id.textViewEmpty).getVisibility());

        // An unknown code adds nothing and shows the "not found" toast.
        scan(list, "4000000000099");
        assertEquals("Artikel nicht gefunden", ShadowToast.getTextOfLatestToast());
        // A cancelled scan must show no further toast and leave the list unchanged.
        int toasts = ShadowToast.shownToastCount();
        scan(list, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, items().size());
    }
}
