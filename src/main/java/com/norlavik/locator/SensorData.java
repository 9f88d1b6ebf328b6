/*
 * Wraps a native sensor reading (type, accuracy, timestamp and a vector of floats) in a Java
 * object that holds only an address and an ownership flag. Every accessor passes that address plus
 * this object to indoorslocatorJNI, so the reading is read and written in native memory. delete()
 * frees the native reading at most once, whether it is called directly or from finalize(), and
 * leaves the address at zero.
 */
package com.norlavik.locator;

public class SensorData {
  /**
   * Native address; zero means there is no object or it was already released.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; wrappers built with false only borrow it.
   */
  protected boolean swigCMemOwn;
  
  protected SensorData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null wrapper maps to address 0, so native calls receive a null pointer.
   */
  protected static long getCPtr(SensorData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The method is synchronized and clears the flag before the native free, so a second delete or a
   * later finalize frees nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_SensorData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    // Equality is by native address, so two wrappers of the same reading are equal.
    return (obj instanceof SensorData) && (((SensorData)obj).swigCPtr == swigCPtr);
  }
  
  public int hashCode() {
    // Uses the low 32 bits of the address, which keeps it consistent with equals.
    return (int)swigCPtr;
  }
  
  public SensorData() {
    this(indoorslocatorJNI.new_SensorData__SWIG_0(), true);
  }
  
  public SensorData(SensorType type, SensorAccuracy accuracy, long timestamp, CppVectorOfFloats values) {
    // The vector is passed both as an address and as an object, which keeps the Java wrapper
    // reachable during the call.
    this(indoorslocatorJNI.new_SensorData__SWIG_1(type.swigValue(), accuracy.swigValue(), timestamp, CppVectorOfFloats.getCPtr(values), values), true);
  }
  
  public void setType(SensorType value) {
    indoorslocatorJNI.SensorData_type_set(swigCPtr, this, value.swigValue());
  }
  
  public SensorType getType() {
    return SensorType.swigToEnum(indoorslocatorJNI.SensorData_type_get(swigCPtr, this));
  }
  
  public void setAccuracy(SensorAccuracy value) {
    indoorslocatorJNI.SensorData_accuracy_set(swigCPtr, this, value.swigValue());
  }
  
  public SensorAccuracy getAccuracy() {
    return SensorAccuracy.swigToEnum(indoorslocatorJNI.SensorData_accuracy_get(swigCPtr, this));
  }
  
  public void setTimestamp(long value) {
    indoorslocatorJNI.SensorData_timestamp_set(swigCPtr, this, value);
  }
  
  public long getTimestamp() {
    return indoorslocatorJNI.SensorData_timestamp_get(swigCPtr, this);
  }
  
  public void setValues(CppVectorOfFloats value) {
    indoorslocatorJNI.SensorData_values_set(swigCPtr, this, CppVectorOfFloats.getCPtr(value), value);
  }
  
  public CppVectorOfFloats getValues() {
    long cPtr = indoorslocatorJNI.SensorData_values_get(swigCPtr, this);
    // Wraps with ownership false, so deleting the returned vector leaves the reading's storage
    // alone; address 0 yields null.
    return (cPtr == 0) ? null : new CppVectorOfFloats(cPtr, false);
  }
  
}
