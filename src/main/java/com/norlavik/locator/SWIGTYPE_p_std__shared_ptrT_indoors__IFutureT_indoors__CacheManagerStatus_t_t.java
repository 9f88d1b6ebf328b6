/*
 * Opaque holder for a native shared pointer to a future of a cache manager status. It only stores
 * the address and frees nothing, and the no-argument constructor gives pointer 0.
 */
package com.norlavik.locator;

public class SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t {
  private long swigCPtr;
  
  protected SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
