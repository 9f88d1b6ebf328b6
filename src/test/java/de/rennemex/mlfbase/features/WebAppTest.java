/*
 * Checks the web-app screen. It loads the module's URL in a WebView, hides the spinner and
 * broadcasts the push-dialog action when the page finishes, and steps back through WebView history
 * before finishing. It shows an error dialog when a load fails, and passes a PDF URL to a docs
 * viewer when no PDF app is registered. The WebViewClient callbacks are called by hand, and the
 * looper is idled afterwards.
 */
package de.rennemex.mlfbase.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;

public class WebAppTest extends ContentTest {

    @Test
    public void loadsTheModuleUrlAndBackGoesThroughTheHistory() {
        startApp(true);
        WebAppActivity screen = open(WebAppActivity.class, "WebApp");
        WebView web = screen.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        String url = backend.url() + "/image?ImageId=webapp&Width=400&Height=400";
        assertEquals(url, shadow.getLastLoadedUrl());
        // The spinner is visible right after the load starts, before any page-finished callback.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());

        // the page as the WebView reports it: the spinner goes and the push dialog may show
        shadow.getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("de.rennemex.intent.action.MESSAGE_SHOWPUSHDIALOG",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());

        // With two history entries, the first back press moves back one page and leaves the screen
        // open. The second has no page left to go back to, so it finishes the screen.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(url + "&page=2");
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedPageShowsTheErrorDialog() {
        startApp(true);
        WebAppActivity screen = open(WebAppActivity.class, "WebApp");
        WebView web = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://unreachable/");
        shadowOf(Looper.getMainLooper()).idle();

        // On a failed load the view is expected to be blanked with about:blank, and then the
        // dialog is shown.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Keine Internetverbindung.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPdfUrlWithoutAPdfAppOpensInTheDocsViewer() {
        serveConfigWith("WebApp", "Url", "{{BASE}}/files/prospekt.pdf?pdf=true&lang=de");
        startApp(true);
        WebAppActivity screen = open(WebAppActivity.class, "WebApp");
        String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        // With no PDF viewer registered, the whole URL, query included, is percent-encoded with
        // Uri.encode and appended as the url parameter of the docs viewer address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(backend.url() + "/files/prospekt.pdf?pdf=true&lang=de"), url);
    }
}
