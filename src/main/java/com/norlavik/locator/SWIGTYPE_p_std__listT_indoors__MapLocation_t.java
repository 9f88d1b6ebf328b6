package com.norlavik.locator;

/**
 * Opaque pointer to a native list of MapLocation, 0 after the no-argument constructor.
 */
public class SWIGTYPE_p_std__listT_indoors__MapLocation_t {
  private long swigCPtr;

  protected SWIGTYPE_p_std__listT_indoors__MapLocation_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__listT_indoors__MapLocation_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__listT_indoors__MapLocation_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
