/*
 * Wraps a native hub created from an InputManager and forwards listener registration to it. Each
 * call passes this hub's pointer with the wrapper itself, and the listener's pointer with the
 * listener object. Context listeners register against a ContextType, sent as its integer value,
 * while orientation listeners take no type. Both kinds deregister by the listener alone.
 */
package com.norlavik.locator;

/**
 * Distributes orientation and context information derived from an InputManager.
 */
public class InformationHub {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected InformationHub(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final InformationHub obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_InformationHub(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof InformationHub) && ((InformationHub) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public InformationHub(final InputManager inputManager) {
    // The new native pointer is owned by this wrapper, so delete() or finalization frees it; the
    // InputManager is passed both as pointer and as object.
    this(indoorslocatorJNI.new_InformationHub(InputManager.getCPtr(inputManager), inputManager), true);
  }

  public void registerContextListener(final ContextType type, final IContextListener listener) {
    // type.swigValue() runs before the native call, so a null type throws NullPointerException in
    // Java, whereas a null listener reaches native code as pointer 0.
    indoorslocatorJNI.InformationHub_registerContextListener(swigCPtr, this, type.swigValue(),
            IContextListener.getCPtr(listener), listener);
  }

  public void deregisterContextListener(final IContextListener listener) {
    indoorslocatorJNI.InformationHub_deregisterContextListener(swigCPtr, this, IContextListener.getCPtr(listener), listener);
  }

  public void registerOrientationListener(final IOrientationListener listener) {
    indoorslocatorJNI.InformationHub_registerOrientationListener(swigCPtr, this, IOrientationListener.getCPtr(listener),
            listener);
  }

  public void deregisterOrientationListener(final IOrientationListener listener) {
    indoorslocatorJNI.InformationHub_deregisterOrientationListener(swigCPtr, this,
            IOrientationListener.getCPtr(listener), listener);
  }
}
