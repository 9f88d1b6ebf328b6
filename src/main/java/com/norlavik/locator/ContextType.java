/*
 * Converts the two context constants to and from the int codes passed to native code.
 */
package com.norlavik.locator;

/**
 * Context a listener registers for. Native values follow declaration order: CONTEXT_MOVING = 0,
 * CONTEXT_INDOORS = 1.
 */
public enum ContextType {
  CONTEXT_MOVING,
  CONTEXT_INDOORS;

  public final int swigValue() {
    return swigValue;
  }

  public static ContextType swigToEnum(int swigValue) {
    ContextType[] swigValues = ContextType.class.getEnumConstants();
    // Codes equal indices, so 1 returns CONTEXT_INDOORS here. A code of -1 or 2 fails this test
    // and the scan, then throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ContextType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ContextType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ContextType() {
    // Each constant takes the next counter value as it is built, giving 0 and then 1.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
