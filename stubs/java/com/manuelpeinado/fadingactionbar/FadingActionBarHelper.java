// Stand-in for FadingActionBar 3.x (com.manuelpeinado.fadingactionbar), which no registry serves
// as classes: puts the header layout above the content layout in a ScrollView and fades the
// activity's action bar background in as the header scrolls away.
package com.manuelpeinado.fadingactionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class FadingActionBarHelper {

    private int headerLayoutResId;
    private int contentLayoutResId;
    private boolean lightActionBar;

    public FadingActionBarHelper headerLayout(int layoutResId) {
        headerLayoutResId = layoutResId;
        return this;
    }

    public FadingActionBarHelper contentLayout(int layoutResId) {
        contentLayoutResId = layoutResId;
        return this;
    }

    /** A light action bar fades in white, a dark one black. */
    public FadingActionBarHelper lightActionBar(boolean value) {
        lightActionBar = value;
        return this;
    }

    public View createView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(column);

        final View header = inflater.inflate(headerLayoutResId, column, false);
        column.addView(header);
        column.addView(inflater.inflate(contentLayoutResId, column, false));

        // Here the action bar is found and set up inside createView from the inflater's context;
        // the library does this in initActionBar(Activity), which this stub lacks, and also lets
        // actionBarBackground(..) set the fading drawable instead of plain white or black.
        Activity activity = findActivity(context);
        final ActionBar actionBar = activity == null ? null : activity.getActionBar();
        if (actionBar != null) {
            final Drawable background = new ColorDrawable(lightActionBar ? Color.WHITE : Color.BLACK);
            background.setAlpha(0);
            actionBar.setBackgroundDrawable(background);
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int fadeHeight = Math.max(1, header.getHeight() - actionBar.getHeight());
                    background.setAlpha((int) (255 * Math.min(1f, Math.max(0, scrollY) / (float) fadeHeight)));
                }
            });
        }
        return scrollView;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
