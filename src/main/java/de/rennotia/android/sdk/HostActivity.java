package de.rennotia.android.sdk;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of the SDK's screens: sets the layout, loads the screen's data in the background and offers
 * a retry/abort dialog when the connection fails.
 */
public abstract class HostActivity extends ActionBarActivity {

	/**
	 * Called from the connection error dialog with the payload it was shown for.
	 */
	public interface ErrorDialogListener {
		void onRetry(Object payload);

		void onAbort(Object payload);
	}

	protected HostActivity activity = this;

	/** retries offered in a row before only abort is left */
	private int retries = 0;

	/**
	 * Replaces super.onCreate for the subclasses, then shows the given layout.
	 */
	protected final void initLayout(int layout, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
	}

	/**
	 * Runs on the UI thread after loadInBackground returned.
	 */
	protected abstract void onLoadFinished();

	/**
	 * Runs on a background thread; a NetworkErrorException shows the connection error dialog.
	 */
	protected abstract void loadInBackground() throws NetworkErrorException;

	protected final void startLoad() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					loadInBackground();
					return true;
				} catch (NetworkErrorException e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean loaded) {
				if (isFinishing()) {
					return;
				}
				if (loaded) {
					retries = 0;
					onLoadFinished();
				} else if (activity instanceof ErrorDialogListener) {
					showConnectionError((ErrorDialogListener) activity, null);
				}
			}
		}.execute();
	}

	/**
	 * Asks whether to retry; after SdkConfig.retryLimit retries in a row only abort is offered.
	 */
	protected final void showConnectionError(final ErrorDialogListener listener, final Object payload) {
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.hy__connection_problem).setCancelable(false)
				.setNegativeButton(R.string.hy__abort, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						retries = 0;
						listener.onAbort(payload);
					}
				});
		if (retries < SdkConfig.retryLimit) {
			builder.setPositiveButton(R.string.hy__retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					retries++;
					listener.onRetry(payload);
				}
			});
		}
		builder.show();
	}
}
