/*
 * Converts between the three location outcomes and the integers native code uses.
 */
package com.norlavik.locator;

/**
 * Native values follow declaration order, from LOCATION_OK = 0 to LOCATION_FAIL_PERMANENT = 2.
 */
public enum LocationStatus {
  LOCATION_OK,
  LOCATION_FAIL_RETRY,
  LOCATION_FAIL_PERMANENT;

  public final int swigValue() {
    return swigValue;
  }

  public static LocationStatus swigToEnum(int swigValue) {
    LocationStatus[] swigValues = LocationStatus.class.getEnumConstants();
    // Value 1 passes the range check and constant 1 carries 1, so LOCATION_FAIL_RETRY returns at
    // once; value 5 fails the check, the scan matches nothing and the call throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LocationStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LocationStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LocationStatus() {
    // A nested class holds the counter because enum constructors may not read the enum's own
    // non-constant statics.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
