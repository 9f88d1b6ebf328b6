package com.norlavik.locator;

/**
 * Test hook into the locator stand-in (stubs/locator/locator.c, the stand-in for
 * libIndoorsLocator.so): gives the native locator the input that radios and sensors would give on
 * a device. Usable once the library is loaded and a locator runs.
 */
public final class LocatorStandIn {

    private LocatorStandIn() {
    }

    /**
     * Every running locator reports this position to each of its listeners, as a LocationUpdate in
     * metres with the given floor level, error and current zone names. Returns the number of
     * listeners reached.
     */
    public static native int pushLocation(double xM, double yM, int level, double errM, String[] zones);

    /** Every information hub reports this heading to its orientation listeners. */
    public static native int pushOrientation(float radians);
}
