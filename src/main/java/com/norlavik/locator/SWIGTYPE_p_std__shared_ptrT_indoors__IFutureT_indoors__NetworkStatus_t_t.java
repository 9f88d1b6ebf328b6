/*
 * Opaque holder for a native shared pointer to a future of a network status. getCPtr maps null to
 * 0, and the wrapper never releases the object it points to.
 */
package com.norlavik.locator;

public class SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t {
  private long swigCPtr;
  
  protected SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
