/*
 * Java mirror of a native sensor accuracy level, from HIGH as 3 down to UNKNOWN as -1.
 */
package com.norlavik.locator;

public enum SensorAccuracy {
  HIGH(3),
  MEDIUM(2),
  LOW(1),
  UNRELIABLE(0),
  UNKNOWN(-1);

  public final int swigValue() {
    return swigValue;
  }

  public static SensorAccuracy swigToEnum(int swigValue) {
    SensorAccuracy[] swigValues = SensorAccuracy.class.getEnumConstants();
    // The index shortcut never matches here, because no constant's code equals its position. For
    // 0, swigValues[0] is HIGH with code 3, so the loop returns UNRELIABLE; -1 fails the bounds
    // check and the loop returns UNKNOWN.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SensorAccuracy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SensorAccuracy.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SensorAccuracy(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
