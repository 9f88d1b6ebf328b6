/*
 * Status codes exchanged with native code as integers. Each constructor takes the next value from
 * a shared counter, so SENSOR_OK is 0 and SENSOR_FAIL_PERMANENT is 3.
 */
package com.norlavik.locator;

public enum SensorStatus {
  SENSOR_OK,
  SENSOR_FAIL_NO_SUCH_TYPE,
  SENSOR_FAIL_RETRY,
  SENSOR_FAIL_PERMANENT;
  
  public final int swigValue() {
    return swigValue;
  }
  
  /**
   * Indexes directly when possible, so 2 returns SENSOR_FAIL_RETRY; otherwise it scans, and -1 or
   * 4 throws IllegalArgumentException.
   */
  public static SensorStatus swigToEnum(int swigValue) {
    SensorStatus[] swigValues = SensorStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SensorStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SensorStatus.class + " with value " + swigValue);
  }
  
  private SensorStatus() {
    this.swigValue = SwigNext.next++;
  }
  
  private final int swigValue;
  
  private static class SwigNext {
    private static int next = 0;
  }
}
