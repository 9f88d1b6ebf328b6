/*
 * Opens the legal notice screen for the LegalNotice feature and checks its title, its text with a
 * link span and a version line at the end. It then follows the licences menu item to the list of
 * licences for the bundled libraries. The licence screen is built from the very intent the notice
 * started, so the handoff between the two screens is covered.
 */
package de.rennemex.mlfbase.features.imprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.licenselist.LicenseActivity;

/**
 * J8: the legal notice shows the module's text with its links and the version; its menu opens the
 * licences of the libraries the app ships.
 */
public class LegalNoticeTest extends StandInTest {

    @Test
    public void legalNoticeShowsTextLinksAndVersionAndOpensTheLicences() {
        startApp(false);
        Activity notice = Robolectric.buildActivity(ImpressumActivity.class,
                new Intent().putExtra("CALLER_FEATURENAME", "LegalNotice")).setup().get();

        assertEquals("Impressum", notice.getTitle().toString());
        TextView text = (TextView) notice.findViewById(R.id.textViewImpressum);
        // The whole text is the failure message, so a mismatch shows the notice as it was
        // rendered.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Musterfirma eG\nMusterstraße 1\n01000 Musterstadt\nDatenschutz"));
        assertTrue(text.getText().toString().endsWith("Version: 18.11.1.1805041304"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // The first URLSpan in the text is the data protection link, so links survive into the
        // TextView's text.
        assertEquals("https://musterfirma.example/datenschutz", links[0].getURL());

        shadowOf(notice).clickMenuItem(R.id.action_licenses);
        Intent licences = shadowOf(notice).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licences.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(LicenseActivity.class, licences).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.license_list);
        // Seventeen rows; each row shows the library in the standard text1 view and its licence in
        // text2, checked here on row 3.
        assertEquals(17, rows.getAdapter().getCount());
        TextView first = (TextView) rows.getAdapter().getView(3, null, rows).findViewById(android.R.id.text1);
        TextView licence = (TextView) rows.getAdapter().getView(3, null, rows).findViewById(android.R.id.text2);
        assertEquals("Gson 2.8.5", first.getText().toString());
        assertEquals("Apache License 2.0", licence.getText().toString());
    }
}
