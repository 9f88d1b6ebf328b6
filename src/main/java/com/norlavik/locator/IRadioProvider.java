/*
 * Java side of a native radio provider that initializes, adds and removes IRadioProviderListener
 * objects, and sets a priority per radio type, with each call returning a RadioStatus mapped from
 * the native int. The public constructor creates the native object and connects it to this
 * instance, so subclasses may override these methods for native callers. Ownership decides whether
 * delete frees the native object.
 */
package com.norlavik.locator;

public class IRadioProvider {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IRadioProvider(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IRadioProvider obj) {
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
        indoorslocatorJNI.delete_IRadioProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so delete only drops the address.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IRadioProvider_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IRadioProvider_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IRadioProvider) && ((IRadioProvider) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public RadioStatus initialize() {
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_initialize(swigCPtr, this));
  }

  public RadioStatus addListener(final IRadioProviderListener listener) {
    // A null listener is sent as address 0.
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_addListener(swigCPtr, this,
            IRadioProviderListener.getCPtr(listener), listener));
  }

  public RadioStatus removeListener(final IRadioProviderListener listener) {
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_removeListener(swigCPtr, this,
            IRadioProviderListener.getCPtr(listener), listener));
  }

  public RadioStatus setRadioPriority(final RadioType type, final RadioPriority priority) {
    // A null type or priority throws NullPointerException at swigValue() before the native call.
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_setRadioPriority(swigCPtr, this, type.swigValue(),
            priority.swigValue()));
  }

  public IRadioProvider() {
    // The native object has to exist before director_connect receives its address.
    this(indoorslocatorJNI.new_IRadioProvider(), true);
    indoorslocatorJNI.IRadioProvider_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
