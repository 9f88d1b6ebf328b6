/*
 * Sensor kinds exchanged with native code as integers. They are numbered in declaration order from
 * 0 by a counter that each constructor increments, so SENSOR_SIZE_OF_ENUM gets 26, the number of
 * kinds declared before it.
 */
package com.norlavik.locator;

public enum SensorType {
  SENSOR_ACCELERATION_VECTOR,
  SENSOR_ACCELERATION,
  SENSOR_MAGNETIC_FIELD,
  SENSOR_ORIENTATION,
  SENSOR_GYROSCOPE,
  SENSOR_LIGHT,
  SENSOR_PRESSURE,
  SENSOR_PROXIMITY,
  SENSOR_GRAVITY,
  SENSOR_LINEAR_ACCELERATION,
  SENSOR_ROTATION_QUATERNION,
  SENSOR_ROTATION_EULER,
  SENSOR_RELATIVE_HUMIDITY,
  SENSOR_AMBIENT_TEMPERATURE,
  SENSOR_MAGNETIC_FIELD_UNCALIBRATED,
  SENSOR_GAME_ROTATION_VECTOR,
  SENSOR_GYROSCOPE_UNCALIBRATED,
  SENSOR_SIGNIFICANT_MOTION,
  SENSOR_STEP_DETECTOR,
  SENSOR_STEP_COUNTER,
  SENSOR_RESAMPLED_ACCELERATION,
  SENSOR_MOVEMENT,
  SENSOR_WALKING,
  SENSOR_BUTTERWORTH_FILTERED_ACCELERATION,
  SENSOR_DEVICE_ORIENTATION,
  SENSOR_HEADING,
  SENSOR_SIZE_OF_ENUM;
  
  public final int swigValue() {
    return swigValue;
  }
  
  /**
   * The fast path indexes the constants array when a value matches its position, so 4 returns
   * SENSOR_GYROSCOPE. The scan handles any mismatch, and a value outside 0..26 throws
   * IllegalArgumentException.
   */
  public static SensorType swigToEnum(int swigValue) {
    SensorType[] swigValues = SensorType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SensorType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SensorType.class + " with value " + swigValue);
  }
  
  private SensorType() {
    this.swigValue = SwigNext.next++;
  }
  
  private final int swigValue;
  
  /**
   * The counter lives in a nested holder because enum constructors cannot read the enum's own
   * static fields; it starts at 0 when the first constant is built.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
