/*
 * Wraps a progress dialog with a message that the user cannot cancel. show and hide can be called
 * from any thread.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A modal spinner with a text, e.g. "sending…", shown while a request runs.
 */
public class ProgressBarWithTextHandler {

    private final Activity activity;
    private final ProgressDialog dialog;

    public ProgressBarWithTextHandler(Activity activity, String text) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        // Because it cannot be cancelled, the back key cannot close the dialog, so every show
        // needs a matching hide.
        dialog.setCancelable(false);
    }

    public void show() {
        activity.runOnUiThread(() -> {
            // Skips showing when the activity is already finishing, so no dialog is shown for a
            // screen that is going away.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        });
    }

    public void hide() {
        activity.runOnUiThread(() -> {
            // Dismisses only a showing dialog whose activity still exists, so a late hide after
            // the activity is destroyed does nothing.
            if (dialog.isShowing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        });
    }
}
