/*
 * Owns a native input manager built from radio, sensor, location and cache providers. After
 * construction, init and the setting and emulated-scan-rate calls all forward to indoorslocatorJNI
 * with the native pointer. delete, also run from finalize, frees the native object once and then
 * zeroes the pointer.
 */
package com.norlavik.locator;

public class InputManager {
  protected boolean swigCMemOwn;
  private long nativePtr;

  protected InputManager(long ptr, boolean own) {
    swigCMemOwn = own;
    nativePtr = ptr;
  }

  protected static long getCPtr(InputManager obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_InputManager(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object other) {
    return other instanceof InputManager && ((InputManager)other).nativePtr == this.nativePtr;
  }

  public int hashCode() {
    return (int)nativePtr;
  }

  public InputManager(IRadioProvider rp, ISensorProvider sp, ILocationProvider lp, ICacheManager cm) {
    // Any null provider is passed as pointer 0. The provider proxies themselves are not stored in
    // this class.
    this(indoorslocatorJNI.new_InputManager(IRadioProvider.getCPtr(rp), rp, ISensorProvider.getCPtr(sp), sp, ILocationProvider.getCPtr(lp), lp, ICacheManager.getCPtr(cm), cm), true);
  }

  public void init() {
    indoorslocatorJNI.InputManager_init(nativePtr, this);
  }

  public void writeSetting(String key, String value) {
    indoorslocatorJNI.InputManager_writeSetting(nativePtr, this, key, value);
  }

  public void setEmulatedScanRate(int ms) {
    // The int is passed through unchanged, and getEmulatedScanRate reads the value back from
    // native code.
    indoorslocatorJNI.InputManager_setEmulatedScanRate(nativePtr, this, ms);
  }

  public int getEmulatedScanRate() {
    return indoorslocatorJNI.InputManager_getEmulatedScanRate(nativePtr, this);
  }

}
