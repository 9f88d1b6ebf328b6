/*
 * Maps native HTTP method codes to Java constants. The explicit values 0 to 4 match declaration
 * order, so HTTP_NO_METHOD is 0 and HTTP_PUT is 4.
 */
package com.norlavik.locator;

public enum HttpMethod {
    HTTP_NO_METHOD(0),
    HTTP_GET(1),
    HTTP_HEAD(2),
    HTTP_POST(3),
    HTTP_PUT(4);
    
    private final int swigValue;
    
    public final int swigValue() {
        return this.swigValue;
    }
    
    public static HttpMethod swigToEnum(int value) {
        HttpMethod[] values = (HttpMethod[])HttpMethod.class.getEnumConstants();
        HttpMethod httpMethod;
        // Because each value equals its position, every known code resolves here; 3, for example,
        // returns HTTP_POST without a scan.
        if (value < values.length && value >= 0 && values[value].swigValue == value) {
            httpMethod = values[value];
            return httpMethod;
        }
        HttpMethod[] candidates = values;
        int n = candidates.length;
        for (int i = 0; i < n; ++i) {
            httpMethod = candidates[i];
            if (httpMethod.swigValue != value) continue;
            return httpMethod;
        }
        // Reached only for codes outside 0 to 4, such as -1 or 5, after the scan also fails.
        throw new IllegalArgumentException("No enum " + HttpMethod.class + " with value " + value);
    }
    
    private HttpMethod(int swigValue) {
        this.swigValue = swigValue;
        // Records the value that follows this constant in the counter shared through the nested
        // class.
        SwigValueCounter.next = swigValue + 1;
    }
    
    private static class SwigValueCounter {
        private static int next = 0;
        
        private SwigValueCounter() {
        }
    }
}
