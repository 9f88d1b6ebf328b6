/*
 * Converts between five radio outcomes, one success and four failures, and the integers native
 * code returns.
 */
package com.norlavik.locator;

/**
 * Native values follow declaration order, from RADIO_OK = 0 to RADIO_FAIL_NO_SUCH_RADIO = 4.
 */
public enum RadioStatus {
  RADIO_OK,
  RADIO_FAIL_NOT_INITIALIZED,
  RADIO_FAIL_PERMANENT,
  RADIO_FAIL_ILLEGAL_PARAMETER,
  RADIO_FAIL_NO_SUCH_RADIO;

  public final int swigValue() {
    return swigValue;
  }

  public static RadioStatus swigToEnum(int swigValue) {
    RadioStatus[] swigValues = RadioStatus.class.getEnumConstants();
    // For input 3 the bound check passes and constant 3 carries 3, giving
    // RADIO_FAIL_ILLEGAL_PARAMETER directly; input -1 fails the check, the scan matches nothing,
    // and the call throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RadioStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RadioStatus() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
