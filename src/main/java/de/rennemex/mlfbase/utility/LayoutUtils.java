package de.rennemex.mlfbase.utility;

import android.view.View;

public class LayoutUtils {

    /**
     * Sets the view's padding; a value of -1 keeps that side's current padding.
     */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left == -1 ? view.getPaddingLeft() : left,
                top == -1 ? view.getPaddingTop() : top,
                right == -1 ? view.getPaddingRight() : right,
                bottom == -1 ? view.getPaddingBottom() : bottom);
    }
}
