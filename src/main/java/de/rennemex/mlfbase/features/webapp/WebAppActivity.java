/*
 * Shows a module's configured URL in a web view, or, for PDF URLs on devices that can display
 * PDFs, downloads the file after a storage-permission grant and opens it in an external viewer.
 * onCreate reads the feature name from the launching intent and picks either the PDF path
 * (continueLoading, then PdfOpener, then tryDownloadingAndOpenPDF) or runWebView. shouldRunWebView
 * records which path is active: it is false while a PDF download runs and set back to true if the
 * download fails, so onPostExecute can fall back to the web view. Page errors show a dialog that
 * either closes the activity or opens wireless settings, whose return relaunches the activity with
 * the same feature name.
 */
package de.rennemex.mlfbase.features.webapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.FileDownloadHelper;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PermissionUtils;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.google_analytics.GA;

import java.io.File;
import java.util.ArrayList;

public class WebAppActivity extends BaseActivity implements AdvancedWebView.Listener {
    
    /**
     * Request code for the wireless-settings screen; its result relaunches this activity.
     */
    public static final int REQUEST_CODE_NETWORK = 98745;
    /**
     * Request code for the external PDF viewer started from tryDownloadingAndOpenPDF.
     */
    private static final int REQUEST_CODE_PDF_INTENT = 199;
    
    private AdvancedWebView webView;
    private AlertDialog alertDialog;
    
    private String featureName;
    private ProgressDialog progressDialog;
    private String currentUrl = "";
    /**
     * volatile because PdfOpener writes it on its background thread while onActivityResult and
     * onBackPressed read it on the main thread.
     */
    private volatile boolean shouldRunWebView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_webapp);
        
        // The extra must name a configured module, since every getModuleByString result here is
        // used without a null check.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        
		// Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("Title"));
        
        webView = (AdvancedWebView) findViewById(R.id.webView);
        
        final String initUrl = PEConfigReader.getModuleByString(featureName).getString("Url");
        
        shouldRunWebView = true;
        // The PDF path needs a URL containing "pdf=true" or ending in ".pdf", ignoring case, and a
        // device that can display PDFs. Any other URL, including a PDF URL on a device that
        // cannot, goes to runWebView, which wraps PDF URLs in the Docs viewer.
        if ((initUrl.toLowerCase().contains("pdf=true") || initUrl.toLowerCase().endsWith(".pdf")) && CheckUtil.canDisplayPdf(WebAppActivity.this)) {
            
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    continueLoading();
                }
                
                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(WebAppActivity.this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
                    // Without the storage permission the download cannot start, so the activity
                    // closes.
                    WebAppActivity.this.finish();
                }
            };
            
            PermissionUtils.checkWriteExternalStoragePermission(WebAppActivity.this, permissionlistener);
            
        } else {
            runWebView(initUrl);
        }
        
    }
    
    /**
     * Creates the ProgressDialog and starts the PdfOpener task which downloads and opens the PDF file.
     */
    private void continueLoading() {
        // The URL is read from the module config again, giving the same value as initUrl in
        // onCreate.
        final PdfOpener downloadTask = new PdfOpener(PEConfigReader.getModuleByString(featureName).getString("Url"));
        
        progressDialog = new ProgressDialog(WebAppActivity.this);
        progressDialog.setMessage(getString(R.string.file_is_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With cancel(true), AsyncTask skips onPostExecute, so a cancelled download does not
        // trigger the web-view fallback.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
        
        // Set before execute so that back presses and onActivityResult treat the activity as being
        // in PDF mode from the start.
        this.shouldRunWebView = false;
        downloadTask.execute();
    }
	
	private void runWebView(String initUrl) {
		// This activity receives the AdvancedWebView.Listener callbacks; of these, only
		// onPageError does anything.
		webView.setListener(WebAppActivity.this, WebAppActivity.this);
		// *** WebView Callback-Listener *** //
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load links itself. This client is replaced by
				// the one set after loadUrl below.
				return false;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		if (initUrl.toLowerCase().contains("pdf=true") || initUrl.toLowerCase().endsWith(".pdf")) {
			// The original URL is passed through Uri.encode so its reserved characters survive as
			// the viewer's url parameter.
			initUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(initUrl);
		}
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		webView.loadUrl(initUrl);
		// currentUrl is kept so up navigation can skip Docs-viewer pages.
		this.currentUrl = initUrl;
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {

				WebAppActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A PDF link reached while browsing is reloaded through the Docs
							// viewer. The prefix check stops an already-wrapped page from being
							// wrapped again on every finish.
							if (url.toLowerCase().endsWith(".pdf") && !url.toLowerCase().startsWith("https://docs.google.com/gview?embedded=true&url=")) {
								currentUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
								webView.loadUrl(currentUrl);
							}

							webView.setVisibility(View.VISIBLE);
							PushUtils.startPushBroadcast(WebAppActivity.this);
						} catch (Exception e) {
							Logger.LogError(e.getMessage());
						}
						// Placed outside the try so the progress bar is hidden even when the work
						// above throws.
						findViewById(R.id.progressBar1).setVisibility(View.GONE);
					}
				});
			}
		});
		
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The finish at the end runs for every request code, so the activity closes after any
        // result it receives.
        if(requestCode == REQUEST_CODE_PDF_INTENT) {
            if (!shouldRunWebView) {
                finish();
            }
        } else if(requestCode == REQUEST_CODE_NETWORK){
            // After the settings screen, a fresh instance with the same feature name retries the
            // load.
            Intent intentNet = new Intent(this, WebAppActivity.class);
            intentNet.putExtra("CALLER_FEATURENAME", getIntent().getStringExtra("CALLER_FEATURENAME"));
            startActivity(intentNet);
        }
        finish();
    }
    
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }
    
    @Override
    public void onPageFinished(String url) {
    }
    
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        if(webView != null){
            // The failed content is replaced with a blank page, and open dialogs are dismissed so
            // only the new error dialog is visible.
            webView.loadUrl("about:blank");
        }
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog.hide();
        }
        if(alertDialog != null){
            alertDialog.dismiss();
        }
        showErrorDialog();
    }
    
    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }
    
    @Override
    public void onExternalPageRequest(String url) {
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up is handled here only for a non-empty, non-Docs-viewer URL with a parent
                // activity; every other case falls through to the superclass.
                if (!TextUtils.isEmpty(currentUrl) && !currentUrl.toLowerCase().startsWith("https://docs.google.com/gview?embedded=true&url=") && navigatetUp()) {
                    return true;
                }
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    private boolean navigatetUp() {
        // Returns false when no parent activity is declared, letting callers fall back to default
        // handling.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // The screen view is tracked again each time the activity comes back to the foreground.
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("Title"));
    }
    
    @Override
    protected void onDestroy() {
        // Clearing webView makes a PdfOpener that finishes after destroy skip its web-view
        // fallback.
        webView = null;
        alertDialog = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Ignore back while the PDF download dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        
        // Web history is only walked back in web mode; otherwise up navigation is tried before the
        // default back action.
        if (shouldRunWebView && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (!navigatetUp()) {
            super.onBackPressed();
        }
    }
    
    public void showErrorDialog() {
        // Connectivity is read once when the dialog is built, and the listener uses that captured
        // value.
        final boolean isOnlline = NetworkStateUtil.isOnline(WebAppActivity.this);
        DialogResultListener listener = result -> {
            // Only a YES answer while offline opens wireless settings; every other outcome closes
            // the activity.
            if (result == DialogResult.YES && !isOnlline) {
                startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_CODE_NETWORK);
            } else {
                finish();
            }
        };
        // Online gets a single OK button; offline gets a settings button plus OK. Both show the
        // same message text.
        if(isOnlline) {
            alertDialog = AlertDialogHelper.createDialog(WebAppActivity.this, listener, null, PEConfigReader.getModuleByString(featureName).getString("ErrorNoInternetText"), PEConfigReader.getAppModule().getString("OkButtonText"), null);
        } else {
            alertDialog = AlertDialogHelper.createDialog(WebAppActivity.this, listener, null, PEConfigReader.getModuleByString(featureName).getString("ErrorNoInternetText"), PEConfigReader.getAppModule().getString("SettingsButtonText"), PEConfigReader.getAppModule().getString("OkButtonText"));
        }
        if(alertDialog != null)
            alertDialog.show();
    }
    
    // *** PDF Handling *** //
    /**
     * Tries to download the pdf file and opens it with the default pdf-reader.
     */
    private void tryDownloadingAndOpenPDF(String fileUrl) {
        // Runs on PdfOpener's background thread, so both the download and the viewer launch start
        // from there.
        FileDownloadHelper fileDownloadHelper = new FileDownloadHelper();
        File pdfFile = fileDownloadHelper.tryDownloadingPDF(this, fileUrl);
        if (pdfFile != null && pdfFile.exists()) {
            // The viewer's return arrives in onActivityResult under REQUEST_CODE_PDF_INTENT. It
            // reads the file through the app's FileProvider.
            Intent i = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pdfFile));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(i, REQUEST_CODE_PDF_INTENT);
        } else {
            // The exception signals failure to doInBackground, which turns it into a false result.
            throw new IllegalStateException("PDF file could not be downloaded");
        }
    }
    
    /**
     * This class runs tryDownloadingAndOpenPDF Method and detect the exceptions which can throws by downloading and storing the pdf
     */
    private class PdfOpener extends AsyncTask<Void, Integer, Boolean> {
        private String url;
        
        public PdfOpener(String url) {
            this.url = url;
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;
            try {
                tryDownloadingAndOpenPDF(url);
            } catch (Exception e) {
                result = false;
            }
            
            // A failed download sets shouldRunWebView back to true, so back presses use web
            // history and a returning result does not finish early.
            WebAppActivity.this.shouldRunWebView = !result;
            
            return result;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is created in continueLoading before execute, which this call depends
            // on.
            progressDialog.show();
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(progress[0]);
        }
        
        @Override
        protected void onPostExecute(Boolean params) {
            // The dialog is dismissed in every outcome; only a failed download with a live web
            // view falls back to showing the URL.
            progressDialog.dismiss();
            if(!params && webView != null){
                // The fallback URL is wrapped in the Docs viewer when it ends in ".pdf" or
                // contains "pdf=true".
                runWebView(url);
            }
        }
    }
}
