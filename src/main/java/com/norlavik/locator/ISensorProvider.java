/*
 * Wraps a native sensor-provider object behind a raw pointer. Each sensor call goes to
 * indoorslocatorJNI with both the pointer and this proxy, and the returned int is mapped to
 * SensorStatus. The public constructor creates a native object owned by this proxy and registers
 * this Java object with it through director_connect, so native calls can reach Java overrides.
 * Native memory is freed at most once, by delete, whether it is called explicitly or from
 * finalize.
 */
package com.norlavik.locator;

public class ISensorProvider {
  protected boolean swigCMemOwn;
  private long nativePtr;

  protected ISensorProvider(long ptr, boolean own) {
    swigCMemOwn = own;
    nativePtr = ptr;
  }

  protected static long getCPtr(ISensorProvider obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a second delete or the later finalize
        // never frees the same object twice.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ISensorProvider(nativePtr);
      }
      nativePtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so the delete that follows only zeroes the pointer and leaves the
   * native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.ISensorProvider_change_ownership(this, nativePtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ISensorProvider_change_ownership(this, nativePtr, true);
  }

  public boolean equals(Object other) {
    return other instanceof ISensorProvider && ((ISensorProvider)other).nativePtr == this.nativePtr;
  }

  public int hashCode() {
    return (int)nativePtr;
  }

  public SensorStatus initialize(ISensorProviderListener listener) {
    // A null listener is passed to native code as pointer 0.
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_initialize(nativePtr, this, ISensorProviderListener.getCPtr(listener), listener));
  }

  public SensorStatus enableSensor(SensorType sensorType, int positionID, int updateRateMS) {
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_enableSensor(nativePtr, this, sensorType.swigValue(), positionID, updateRateMS));
  }

  public SensorStatus removeListener(ISensorProviderListener listener) {
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_removeListener(nativePtr, this, ISensorProviderListener.getCPtr(listener), listener));
  }

  public SensorStatus disableSensor(SensorType sensorType) {
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_disableSensor(nativePtr, this, sensorType.swigValue()));
  }

  public SensorStatus disableAllSensors() {
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_disableAllSensors(nativePtr, this));
  }

  public boolean hasSensor(SensorType sensorType) {
    return indoorslocatorJNI.ISensorProvider_hasSensor(nativePtr, this, sensorType.swigValue());
  }

  public ISensorProvider() {
    this(indoorslocatorJNI.new_ISensorProvider(), true);
    // Runs after the native object exists and passes the current ownership flag, which the line
    // above set to true.
    indoorslocatorJNI.ISensorProvider_director_connect(this, nativePtr, swigCMemOwn, true);
  }

}
