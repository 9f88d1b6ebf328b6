/*
 * Maps native device orientation codes to Java constants through explicit values that run from -1
 * to 3. The swigToEnum lookup converts a native int back to a constant and throws for codes it
 * does not know.
 */
package com.norlavik.locator;

public enum DeviceOrientation {
    UNKNOWN(-1),
    PORTRAIT(0),
    LANDSCAPE_RIGHT(1),
    UPSIDE_DOWN(2),
    LANDSCAPE_LEFT(3);
    
    private final int swigValue;
    
    public final int swigValue() {
        return this.swigValue;
    }
    
    /**
     * Each orientation's value is one less than its position in the array (PORTRAIT is value 0 at
     * index 1), so the index shortcut never matches. Every lookup therefore ends in the scan: 2
     * tries values[2], which is LANDSCAPE_RIGHT with value 1, and the scan then finds UPSIDE_DOWN.
     * An input of -1 fails the bounds test and the scan returns UNKNOWN, while 7 matches nothing
     * and throws.
     */
    public static DeviceOrientation swigToEnum(int value) {
        DeviceOrientation[] values = (DeviceOrientation[])DeviceOrientation.class.getEnumConstants();
        DeviceOrientation deviceOrientation;
        if (value < values.length && value >= 0 && values[value].swigValue == value) {
            deviceOrientation = values[value];
            return deviceOrientation;
        }
        DeviceOrientation[] candidates = values;
        int n = candidates.length;
        for (int i = 0; i < n; ++i) {
            deviceOrientation = candidates[i];
            if (deviceOrientation.swigValue != value) continue;
            return deviceOrientation;
        }
        throw new IllegalArgumentException("No enum " + DeviceOrientation.class + " with value " + value);
    }
    
    private DeviceOrientation(int swigValue) {
        this.swigValue = swigValue;
        SwigValueCounter.next = swigValue + 1;
    }
    
    private static class SwigValueCounter {
        private static int next = 0;
        
        private SwigValueCounter() {
        }
    }
}
