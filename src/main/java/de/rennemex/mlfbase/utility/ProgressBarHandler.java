/*
 * Lays an indeterminate large spinner over the activity's whole window. The spinner starts hidden
 * and is switched on and off without being recreated.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over the activity's window, shown while data loads.
 */
public class ProgressBarHandler {

    private ProgressBar mProgressBar;

    public ProgressBarHandler(Context context) {
        // The context must be an Activity. The spinner is added to the window's decor view, so it
        // sits above the content view.
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setIndeterminate(true);
        // The centre gravity keeps the spinner in the middle of the window at its own size.
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hide();
    }

    public void show() {
        // Posting queues the change on the view's UI thread, so show and hide can be called from
        // any thread, and a series of calls takes effect in call order.
        mProgressBar.post(() -> mProgressBar.setVisibility(View.VISIBLE));
    }

    public void hide() {
        mProgressBar.post(() -> mProgressBar.setVisibility(View.GONE));
    }
}
