// Stand-in for the Google Analytics SDK v3 Fields: the parameter names of a hit.
package com.google.analytics.tracking.android;

public class Fields {

    public static String customDimension(int index) {
        if (index < 1 || index > 200) {
            throw new IllegalArgumentException("custom dimension index out of range: " + index);
        }
        return "&cd" + index;
    }
}
