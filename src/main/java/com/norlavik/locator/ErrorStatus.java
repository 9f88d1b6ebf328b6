/*
 * Maps native error codes to Java constants. Values are assigned in declaration order from 0, so
 * OK is 0 and FAIL_UNKNOWN is 9, and swigToEnum reverses that mapping.
 */
package com.norlavik.locator;

public enum ErrorStatus {
    OK,
    FAIL_RETRY,
    FAIL_PARAMETERS,
    FAIL_NO_SUCH_TYPE,
    FAIL_NO_AUTH,
    FAIL_NO_CONNECTION,
    FAIL_NOT_IN_CACHE,
    FAIL_PERMANENT,
    FAIL_NOT_INITIALIZED,
    FAIL_UNKNOWN;
    
    private final int swigValue;
    
    public final int swigValue() {
        return this.swigValue;
    }
    
    public static ErrorStatus swigToEnum(int value) {
        ErrorStatus[] values = (ErrorStatus[])ErrorStatus.class.getEnumConstants();
        ErrorStatus errorStatus;
        // Because each value equals its position, any code from 0 to 9 is found by index here, for
        // example 4 giving FAIL_NO_AUTH. Other codes fall through to the scan and then throw.
        if (value < values.length && value >= 0 && values[value].swigValue == value) {
            errorStatus = values[value];
            return errorStatus;
        }
        ErrorStatus[] candidates = values;
        int n = candidates.length;
        for (int i = 0; i < n; ++i) {
            errorStatus = candidates[i];
            if (errorStatus.swigValue != value) continue;
            return errorStatus;
        }
        throw new IllegalArgumentException("No enum " + ErrorStatus.class + " with value " + value);
    }
    
    private ErrorStatus() {
        // An enum constructor may not read the enum's own non-constant static fields, so the
        // running counter lives in a nested holder class.
        this.swigValue = SwigValueCounter.next++;
    }
    
    private static class SwigValueCounter {
        private static int next = 0;
        
        private SwigValueCounter() {
        }
    }
}
