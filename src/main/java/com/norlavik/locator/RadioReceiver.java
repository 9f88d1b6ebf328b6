/*
 * Wraps a native receiver description with an id, a name and two enum-typed fields. The enums
 * cross the native boundary as integers: setters send value.swigValue() and getters map the stored
 * integer back through the enum's swigToEnum, so both sides must agree on numbering. The
 * no-argument constructor makes an owned, empty description that the setters fill.
 */
package com.norlavik.locator;

/**
 * Describes one receiver that a radio provider announces to its listeners.
 */
public class RadioReceiver {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected RadioReceiver(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final RadioReceiver obj) {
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
        indoorslocatorJNI.delete_RadioReceiver(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof RadioReceiver) && ((RadioReceiver) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public RadioReceiver() {
    this(indoorslocatorJNI.new_RadioReceiver(), true);
  }

  public void setReceiverId(final int value) {
    indoorslocatorJNI.RadioReceiver_receiverId_set(swigCPtr, this, value);
  }

  public int getReceiverId() {
    return indoorslocatorJNI.RadioReceiver_receiverId_get(swigCPtr, this);
  }

  public void setRadioType(final RadioType value) {
    // value is dereferenced before the native call, so passing null throws NullPointerException
    // and leaves the stored type unchanged.
    indoorslocatorJNI.RadioReceiver_radioType_set(swigCPtr, this, value.swigValue());
  }

  public RadioType getRadioType() {
    // Converted on every call from the integer stored natively; scanType follows the same path
    // through RadioScanType.
    return RadioType.swigToEnum(indoorslocatorJNI.RadioReceiver_radioType_get(swigCPtr, this));
  }

  public void setScanType(final RadioScanType value) {
    indoorslocatorJNI.RadioReceiver_scanType_set(swigCPtr, this, value.swigValue());
  }

  public RadioScanType getScanType() {
    return RadioScanType.swigToEnum(indoorslocatorJNI.RadioReceiver_scanType_get(swigCPtr, this));
  }

  public void setReceiverName(final String value) {
    indoorslocatorJNI.RadioReceiver_receiverName_set(swigCPtr, this, value);
  }

  public String getReceiverName() {
    return indoorslocatorJNI.RadioReceiver_receiverName_get(swigCPtr, this);
  }
}
