/*
 * Java mirror of a native network status code, numbered in declaration order from NETWORK_OK as 0
 * to NETWORK_RESPONSE_FAIL as 4.
 */
package com.norlavik.locator;

public enum NetworkStatus {
  NETWORK_OK,
  NETWORK_NO_CONNECTION,
  NETWORK_REQUEST_FAIL,
  NETWORK_REQUEST_CANCELED,
  NETWORK_RESPONSE_FAIL;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the code as an array index first and falls back to a linear search. Any code outside 0
   * to 4 throws IllegalArgumentException.
   */
  public static NetworkStatus swigToEnum(int swigValue) {
    NetworkStatus[] swigValues = NetworkStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NetworkStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NetworkStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NetworkStatus() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
