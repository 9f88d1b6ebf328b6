/*
 * Opaque handle to a native string, passed to calls such as OnDemandRecorder.getMetadata; it owns
 * nothing and frees nothing.
 */
package com.norlavik.locator;

public class SWIGTYPE_p_std__string {
  private long swigCPtr;
  
  protected SWIGTYPE_p_std__string(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_std__string() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_std__string obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
