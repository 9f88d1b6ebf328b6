/*
 * Opaque holder for a native SlamJob pointer with no delete, so it never frees what it points to;
 * the second constructor argument is ignored.
 */
package com.norlavik.locator;

public class SWIGTYPE_p_indoors__SlamJob {
  private long swigCPtr;
  
  protected SWIGTYPE_p_indoors__SlamJob(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_indoors__SlamJob() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_indoors__SlamJob obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
