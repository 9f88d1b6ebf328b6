/*
 * Wraps one native scan record with four fields, bssid, rssi, ssid and timestamp, each read and
 * written directly in native memory by its getter and setter. The single constructor creates an
 * empty owned record that the setters then fill. Nothing is cached in Java, so every access
 * crosses into native code.
 */
package com.norlavik.locator;

/**
 * One scan result of a radio receiver.
 */
public class RadioData {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected RadioData(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final RadioData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_RadioData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof RadioData) && ((RadioData) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public RadioData() {
    this(indoorslocatorJNI.new_RadioData(), true);
  }

  /**
   * bssid travels as a Java long and rssi as an int; no range check happens in Java before either
   * is stored.
   */
  public void setBssid(final long value) {
    indoorslocatorJNI.RadioData_bssid_set(swigCPtr, this, value);
  }

  public long getBssid() {
    return indoorslocatorJNI.RadioData_bssid_get(swigCPtr, this);
  }

  public void setRssi(final int value) {
    indoorslocatorJNI.RadioData_rssi_set(swigCPtr, this, value);
  }

  public int getRssi() {
    return indoorslocatorJNI.RadioData_rssi_get(swigCPtr, this);
  }

  /**
   * A null ssid is passed straight to native code with no check here.
   */
  public void setSsid(final String value) {
    indoorslocatorJNI.RadioData_ssid_set(swigCPtr, this, value);
  }

  public String getSsid() {
    return indoorslocatorJNI.RadioData_ssid_get(swigCPtr, this);
  }

  public void setTimestamp(final long value) {
    indoorslocatorJNI.RadioData_timestamp_set(swigCPtr, this, value);
  }

  public long getTimestamp() {
    return indoorslocatorJNI.RadioData_timestamp_get(swigCPtr, this);
  }
}
