/*
 * Maps a native three-state status to Java constants. The values come from declaration order:
 * Deferred 0, Ready 1, Timeout 2.
 */
package com.norlavik.locator;

public enum FutureStatus {
    Deferred,
    Ready,
    Timeout;
    
    private final int swigValue;
    
    public final int swigValue() {
        return this.swigValue;
    }
    
    public static FutureStatus swigToEnum(int value) {
        FutureStatus[] values = (FutureStatus[])FutureStatus.class.getEnumConstants();
        FutureStatus futureStatus;
        // Values equal positions, so 1 returns Ready straight from the array; negative or larger
        // codes go to the scan, which finds none and throws.
        if (value < values.length && value >= 0 && values[value].swigValue == value) {
            futureStatus = values[value];
            return futureStatus;
        }
        FutureStatus[] candidates = values;
        int n = candidates.length;
        for (int i = 0; i < n; ++i) {
            futureStatus = candidates[i];
            if (futureStatus.swigValue != value) continue;
            return futureStatus;
        }
        throw new IllegalArgumentException("No enum " + FutureStatus.class + " with value " + value);
    }
    
    private FutureStatus() {
        // The counter sits in a nested class because an enum constructor cannot touch the enum's
        // own mutable static fields.
        this.swigValue = SwigValueCounter.next++;
    }
    
    private static class SwigValueCounter {
        private static int next = 0;
        
        private SwigValueCounter() {
        }
    }
}
