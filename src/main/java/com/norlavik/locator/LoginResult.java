/*
 * Mirrors a native login result as a Java enum whose integer codes are assigned in declaration
 * order, 0 to 2, and mapped back with swigToEnum.
 */
package com.norlavik.locator;

public enum LoginResult {
  LOGIN_SUCCESS,
  LOGIN_FAILED,
  REQUEST_FAILED;

  public final int swigValue() {
    return swigValue;
  }

  public static LoginResult swigToEnum(int swigValue) {
    LoginResult[] swigValues = LoginResult.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LoginResult swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LoginResult.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LoginResult() {
    // The counter lives in a nested class because an enum constructor may not read the enum's own
    // static fields. LOGIN_SUCCESS gets 0 and REQUEST_FAILED gets 2.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
