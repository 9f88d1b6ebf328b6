/*
 * Java view of native HTTP header objects. Four static getters each fetch a header from a native
 * global and wrap it without ownership, and getName and the typed equals forward to native code.
 * With no public constructor and no finalizer, proxies are only made from native pointers.
 */
package com.norlavik.locator;

public class IndoorsHttpHeader {
  protected boolean swigCMemOwn;
  private long nativePtr;

  protected IndoorsHttpHeader(long ptr, boolean own) {
    swigCMemOwn = own;
    nativePtr = ptr;
  }

  protected static long getCPtr(IndoorsHttpHeader obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Reached only while owned, and the flag is cleared first, so a retry skips to zeroing the
        // pointer. Proxies from the static getters are made with false, so they never reach this
        // throw.
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object other) {
    return other instanceof IndoorsHttpHeader && ((IndoorsHttpHeader)other).nativePtr == this.nativePtr;
  }

  public int hashCode() {
    return (int)nativePtr;
  }

  public static IndoorsHttpHeader getAPI_KEY() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_API_KEY_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public static IndoorsHttpHeader getMOBILE_UID() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_MOBILE_UID_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public static IndoorsHttpHeader getREQUEST_UUID() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_REQUEST_UUID_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public static IndoorsHttpHeader getCLIENT_TIME() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_CLIENT_TIME_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public String getName() {
    return indoorslocatorJNI.IndoorsHttpHeader_getName(nativePtr, this);
  }

  /**
   * Overload of equals(Object) that is chosen when the argument's static type is
   * IndoorsHttpHeader. It compares through native code instead of by pointer.
   */
  public boolean equals(IndoorsHttpHeader other) {
    return indoorslocatorJNI.IndoorsHttpHeader_equals(nativePtr, this, IndoorsHttpHeader.getCPtr(other), other);
  }

}
