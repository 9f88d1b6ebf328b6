package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

public class StringUtils {

    public static String emptyIfNull(String string)
    {
        // Lets callers concatenate or compare without null checks.
        return string == null ? "" : string;
    }

    public static String iif(String stringA, String stringB)
    {
        // Returns stringB whenever stringA is null or empty.
        return TextUtils.isEmpty(stringA) ? stringB : stringA;
    }
}
