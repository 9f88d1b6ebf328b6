/*
 * Computes routes through a native routing manager built over an InputManager. calculatePath sends
 * two Coordinate3D endpoints and returns the native path as a CppVectorOfCoordinate3D. delete
 * frees the native manager once, and only when this wrapper owns it.
 */
package com.norlavik.locator;

public class RoutingManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected RoutingManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(RoutingManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_RoutingManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof RoutingManager)
      equal = ((RoutingManager)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public RoutingManager(InputManager input_manager) {
    this(indoorslocatorJNI.new_RoutingManager(InputManager.getCPtr(input_manager), input_manager), true);
  }
  
  public CppVectorOfCoordinate3D calculatePath(Coordinate3D start, Coordinate3D destination) {
    // The returned vector wrapper owns its native storage, so each call yields a separate object
    // to delete or leave for collection. Null endpoints are sent as pointer 0.
    return new CppVectorOfCoordinate3D(indoorslocatorJNI.RoutingManager_calculatePath(swigCPtr, this, Coordinate3D.getCPtr(start), start, Coordinate3D.getCPtr(destination), destination), true);
  }
}
