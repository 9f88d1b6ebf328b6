/*
 * Translates between these constants and the int codes that native code uses. swigToEnum throws
 * IllegalArgumentException for a code that no constant carries.
 */
package com.norlavik.locator;

/**
 * Outcome of a cache request. Native values follow declaration order, from SUCCESS = 0 to
 * FAIL_STORAGE = 4.
 */
public enum CacheManagerStatus {
  SUCCESS,
  CANCELED,
  FAIL_NO_CONNECTION,
  FAIL_NOT_FOUND,
  FAIL_STORAGE;

  public final int swigValue() {
    return swigValue;
  }

  public static CacheManagerStatus swigToEnum(int swigValue) {
    CacheManagerStatus[] swigValues = CacheManagerStatus.class.getEnumConstants();
    // Codes equal declaration indices, so 3 hits FAIL_NOT_FOUND on this fast path. A code of 7
    // fails the bounds test and the scan finds nothing, so the throw below runs.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CacheManagerStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CacheManagerStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CacheManagerStatus() {
    // A nested class holds the counter because an enum constructor may not read its own enum's
    // non-constant static fields. Constants are built in declaration order, so they get 0 to 4.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
