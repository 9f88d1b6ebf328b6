/*
 * Single-instance enum that computes once, at class initialization, whether android.os.Build can
 * be loaded and what the os.name system property holds.
 */
package com.norlavik.util;

public enum Platform {
    INSTANCE;

    public final boolean isAndroid = detectAndroid();
    public final String osName = readOsName();

    private static boolean detectAndroid() {
        boolean isAndroid = false;
        try {
            // Loading the class only tests for its presence; a ClassNotFoundException leaves the
            // result false.
            Class.forName("android.os.Build");
            isAndroid = true;
        } catch (@SuppressWarnings("unused") ClassNotFoundException e) {
        }
        return isAndroid;
    }

    private static String readOsName() {
        return System.getProperty("os.name");
    }
}
