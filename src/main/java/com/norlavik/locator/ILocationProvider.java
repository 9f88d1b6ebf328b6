/*
 * Lets a Java subclass act as a native location provider: the public constructor allocates the
 * native object and connects it back to this Java object. Callers initialize it, switch OS
 * localization on or off at a chosen accuracy, and register listeners that receive locations.
 * Status-returning operations map a native int through LocationStatus.swigToEnum, while the two
 * queries return plain booleans. The ownership methods decide whether delete and finalize free the
 * native provider.
 */
package com.norlavik.locator;

/**
 * The public constructor connects this provider, so native calls reach Java overrides. Each
 * operation maps its native result to a LocationStatus.
 */
public class ILocationProvider {
  private long swigCPtr;
  /**
   * Decides whether delete frees the native provider; both ownership methods change it.
   */
  protected boolean swigCMemOwn;

  protected ILocationProvider(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ILocationProvider obj) {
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
        indoorslocatorJNI.delete_ILocationProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means the following delete only zeroes the address.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Native code is told the Java side no longer owns the provider, and delete and finalize stop
    // freeing it.
    swigCMemOwn = false;
    indoorslocatorJNI.ILocationProvider_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Delete and finalize free the native provider again after this.
    swigCMemOwn = true;
    indoorslocatorJNI.ILocationProvider_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ILocationProvider) && ((ILocationProvider) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public LocationStatus initialize() {
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_initialize(swigCPtr, this));
  }

  public LocationStatus enableOSLocalization(final LocationAccuracy accuracy) {
    // accuracy.swigValue() is read first, so a null accuracy throws NullPointerException before
    // any native call.
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_enableOSLocalization(swigCPtr, this,
            accuracy.swigValue()));
  }

  public LocationStatus disableOSLocalization() {
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_disableOSLocalization(swigCPtr, this));
  }

  public boolean isOSLocalizationEnabled() {
    // Returned as a plain boolean, with no mapping through LocationStatus.
    return indoorslocatorJNI.ILocationProvider_isOSLocalizationEnabled(swigCPtr, this);
  }

  public boolean isOSLocalizationAvailable() {
    return indoorslocatorJNI.ILocationProvider_isOSLocalizationAvailable(swigCPtr, this);
  }

  public LocationStatus registerListener(final ILocationProviderListener listener) {
    // The listener goes by address, with null sent as 0; deregisterListener passes it the same
    // way.
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_registerListener(swigCPtr, this,
            ILocationProviderListener.getCPtr(listener), listener));
  }

  public LocationStatus deregisterListener(final ILocationProviderListener listener) {
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_deregisterListener(swigCPtr, this,
            ILocationProviderListener.getCPtr(listener), listener));
  }

  public ILocationProvider() {
    // this(...) sets ownership to true, so the connect call below passes true as its ownership
    // argument.
    this(indoorslocatorJNI.new_ILocationProvider(), true);
    // Connects after this(...) has set swigCPtr, so native calls reach Java overrides.
    indoorslocatorJNI.ILocationProvider_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
