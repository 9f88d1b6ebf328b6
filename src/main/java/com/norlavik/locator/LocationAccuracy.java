/*
 * Maps native int codes to four accuracy levels, numbered 0 to 3 in declaration order by a counter
 * the constructor increments.
 */
package com.norlavik.locator;

public enum LocationAccuracy {
  LOCATION_OPPORTUNISTIC,
  LOCATION_LOW,
  LOCATION_MEDIUM,
  LOCATION_HIGH;

  public final int swigValue() {
    return swigValue;
  }

  public static LocationAccuracy swigToEnum(int swigValue) {
    LocationAccuracy[] swigValues = LocationAccuracy.class.getEnumConstants();
    // Index lookup, for example 2 gives LOCATION_MEDIUM. A value such as 7 fails both this check
    // and the scan below, so it throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LocationAccuracy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LocationAccuracy.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LocationAccuracy() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because an enum constructor may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
