package de.rennemex.mlfbase.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports page starts, finishes, errors and downloads to a Listener. The listener
 * keeps being called after the caller sets its own WebViewClient: that client is wrapped, and
 * every callback goes to it as well.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private WebViewClient customClient = new WebViewClient();

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setWebViewClient(new ListeningClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    /**
     * The activity is the screen that hosts this view; the listener gets its callbacks.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given client beside the listener instead of replacing it.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        customClient = client != null ? client : new WebViewClient();
    }

    /**
     * Hands every page callback to the caller's client and then to the listener.
     */
    private class ListeningClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return customClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            customClient.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            customClient.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            customClient.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished(url);
            }
        }

        /**
         * Older WebViews report the page's own failures through this method only.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            customClient.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onPageError(errorCode, description, failingUrl);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            customClient.onReceivedError(view, request, error);
            if (listener != null && request.isForMainFrame()) {
                listener.onPageError(error.getErrorCode(), error.getDescription() != null ? error.getDescription().toString() : null, request.getUrl().toString());
            }
        }
    }
}
