/*
 * Native record of three string lists: new, current and left zones. Setters pass a vector's
 * address and object to indoorslocatorJNI. Getters return non-owning views, or null on address 0.
 * equals(ZoneUpdate) compares the records natively, while equals(Object) compares addresses only.
 */
package com.norlavik.locator;

public class ZoneUpdate {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ZoneUpdate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ZoneUpdate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ZoneUpdate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * equals(Object) compares addresses, and hashCode matches that.
   */
  public boolean equals(Object obj) {
    return (obj instanceof ZoneUpdate) && (((ZoneUpdate)obj).swigCPtr == swigCPtr);
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void setNew_zones(CppVectorOfStrings value) {
    indoorslocatorJNI.ZoneUpdate_new_zones_set(swigCPtr, this, CppVectorOfStrings.getCPtr(value), value);
  }
  
  public CppVectorOfStrings getNew_zones() {
    long cPtr = indoorslocatorJNI.ZoneUpdate_new_zones_get(swigCPtr, this);
    // The view is wrapped with ownership false, so deleting it leaves this record's list in place.
    return (cPtr == 0) ? null : new CppVectorOfStrings(cPtr, false);
  }
  
  public void setCurrent_zones(CppVectorOfStrings value) {
    indoorslocatorJNI.ZoneUpdate_current_zones_set(swigCPtr, this, CppVectorOfStrings.getCPtr(value), value);
  }
  
  public CppVectorOfStrings getCurrent_zones() {
    long cPtr = indoorslocatorJNI.ZoneUpdate_current_zones_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CppVectorOfStrings(cPtr, false);
  }
  
  public void setLeft_zones(CppVectorOfStrings value) {
    indoorslocatorJNI.ZoneUpdate_left_zones_set(swigCPtr, this, CppVectorOfStrings.getCPtr(value), value);
  }
  
  public CppVectorOfStrings getLeft_zones() {
    long cPtr = indoorslocatorJNI.ZoneUpdate_left_zones_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CppVectorOfStrings(cPtr, false);
  }
  
  /**
   * Java picks this overload only when the argument's static type is ZoneUpdate; collections call
   * equals(Object) and get address identity.
   */
  public boolean equals(ZoneUpdate other) {
    return indoorslocatorJNI.ZoneUpdate_equals(swigCPtr, this, ZoneUpdate.getCPtr(other), other);
  }
  
  public ZoneUpdate() {
    // The default constructor creates a native record that this wrapper owns.
    this(indoorslocatorJNI.new_ZoneUpdate(), true);
  }
  
}
