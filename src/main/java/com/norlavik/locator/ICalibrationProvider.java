/*
 * Lets a Java subclass act as a native calibration provider: the public constructor allocates the
 * native object and connects it back to this Java object. Operations forward to native code and
 * turn the returned int into an ErrorStatus through swigToEnum. Ownership of the native object can
 * be handed over to native code or taken back, and that decides whether delete frees it.
 */
package com.norlavik.locator;

/**
 * The public constructor connects this provider, so native calls reach Java overrides. Results are
 * ErrorStatus codes.
 */
public class ICalibrationProvider {
  private long swigCPtr;
  /**
   * Decides whether delete frees the native object; both ownership methods change it.
   */
  protected boolean swigCMemOwn;

  protected ICalibrationProvider(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ICalibrationProvider obj) {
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
        indoorslocatorJNI.delete_ICalibrationProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership first, so the delete that follows only zeroes the address and never frees the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Clears the Java flag and tells native code the Java side no longer owns the object, so delete
   * and finalize stop freeing it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.ICalibrationProvider_change_ownership(this, swigCPtr, false);
  }

  /**
   * The reverse of swigReleaseOwnership: from here on, delete and finalize free the native object
   * again.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ICalibrationProvider_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ICalibrationProvider) && ((ICalibrationProvider) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public ErrorStatus initialize() {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_initialize(swigCPtr, this));
  }

  public ErrorStatus addListener(final ICalibrationProviderListener listener) {
    // The listener goes by address, with null sent as 0; the int result is mapped through
    // ErrorStatus.swigToEnum.
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_addListener(swigCPtr, this,
            ICalibrationProviderListener.getCPtr(listener), listener));
  }

  public ErrorStatus removeListener(final ICalibrationProviderListener listener) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_removeListener(swigCPtr, this,
            ICalibrationProviderListener.getCPtr(listener), listener));
  }

  public ErrorStatus fetchCalibrationFromServer(final String device, final String manufacturer, final boolean force) {
    // force is passed through unchanged; device and manufacturer go as Java strings.
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_fetchCalibrationFromServer(swigCPtr, this,
            device, manufacturer, force));
  }

  public String getPathToCacheFile() {
    return indoorslocatorJNI.ICalibrationProvider_getPathToCacheFile(swigCPtr, this);
  }

  public ICalibrationProvider() {
    // this(...) allocates the native provider and sets ownership to true, so the connect call
    // below receives true as its ownership argument.
    this(indoorslocatorJNI.new_ICalibrationProvider(), true);
    // Connects after this(...) has set swigCPtr, so native calls reach Java overrides.
    indoorslocatorJNI.ICalibrationProvider_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
