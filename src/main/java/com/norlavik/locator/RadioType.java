/*
 * Java mirror of a native radio type with explicit, non-contiguous codes 0, 4 and 5.
 */
package com.norlavik.locator;

public enum RadioType {
  RADIO_WIFI(0),
  RADIO_BLUETOOTH_LE(4),
  RADIO_IBEACON(5);

  public final int swigValue() {
    return swigValue;
  }

  public static RadioType swigToEnum(int swigValue) {
    RadioType[] swigValues = RadioType.class.getEnumConstants();
    // Code 0 is found by index. Code 4 fails the length check against 3 and is found by the loop
    // as RADIO_BLUETOOTH_LE, while code 3 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RadioType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RadioType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
