/*
 * Java mirror of a native radio priority setting, with codes 0, 1 and 2 for OFF, NORMAL and HIGH
 * in declaration order.
 */
package com.norlavik.locator;

public enum RadioPriority {
  RADIO_PRIORITY_OFF,
  RADIO_PRIORITY_NORMAL,
  RADIO_PRIORITY_HIGH;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * For these contiguous codes the index check succeeds directly; for example, 1 returns
   * swigValues[1], RADIO_PRIORITY_NORMAL. Any other code throws.
   */
  public static RadioPriority swigToEnum(int swigValue) {
    RadioPriority[] swigValues = RadioPriority.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RadioPriority swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioPriority.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RadioPriority() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
