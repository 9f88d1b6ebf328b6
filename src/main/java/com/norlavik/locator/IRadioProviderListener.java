/*
 * Wraps a native listener that a radio provider reports to. A provider passes scan data along with
 * the int receiverId of the receiver that produced it. The same id is used when a scan finishes, a
 * receiver goes away or switches radio priority, and receiverAvailable carries a RadioReceiver
 * handle.
 */
package com.norlavik.locator;

/**
 * Native listener handed to a Java radio provider. Calls go straight to native code.
 */
public class IRadioProviderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IRadioProviderListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IRadioProviderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Frees the native listener only when owned; the flag is cleared first so a later finalize
    // frees nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IRadioProviderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IRadioProviderListener) && ((IRadioProviderListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void gotData(final RadioData data, final int receiverId) {
    // The data goes by address, with null sent as 0, and receiverId is passed unchanged.
    indoorslocatorJNI.IRadioProviderListener_gotData(swigCPtr, this, RadioData.getCPtr(data), data, receiverId);
  }

  public void receiverAvailable(final RadioReceiver receiver) {
    // The receiver goes by address; a null receiver is sent as 0.
    indoorslocatorJNI.IRadioProviderListener_receiverAvailable(swigCPtr, this, RadioReceiver.getCPtr(receiver), receiver);
  }

  public void scanFinished(final int receiverId) {
    indoorslocatorJNI.IRadioProviderListener_scanFinished(swigCPtr, this, receiverId);
  }

  public void receiverUnavailable(final int receiverId) {
    indoorslocatorJNI.IRadioProviderListener_receiverUnavailable(swigCPtr, this, receiverId);
  }

  public void receiverSwitchedRadioPriority(final RadioPriority priority, final int receiverId) {
    // priority.swigValue() is read first, so a null priority throws NullPointerException before
    // the native call.
    indoorslocatorJNI.IRadioProviderListener_receiverSwitchedRadioPriority(swigCPtr, this, priority.swigValue(), receiverId);
  }
}
