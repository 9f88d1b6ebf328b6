/*
 * Java mirror of a native radio scan mode, numbered 0 for RADIO_NO_SCANS, 1 for estimated scans
 * and 2 for platform scans.
 */
package com.norlavik.locator;

public enum RadioScanType {
  RADIO_NO_SCANS,
  RADIO_ESTIMATED_SCANS,
  RADIO_PLATFORM_SCANS;

  public final int swigValue() {
    return swigValue;
  }

  public static RadioScanType swigToEnum(int swigValue) {
    RadioScanType[] swigValues = RadioScanType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RadioScanType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioScanType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RadioScanType() {
    // Each constant takes the shared counter and advances it, so inserting a constant renumbers
    // every later one.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
