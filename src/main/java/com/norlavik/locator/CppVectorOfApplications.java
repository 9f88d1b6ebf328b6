package com.norlavik.locator;

/**
 * Java handle to a native vector of toolkit applications. Its native calls go through
 * indoorstoolkitJNI.
 */
public class CppVectorOfApplications {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppVectorOfApplications(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfApplications obj) {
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
        indoorstoolkitJNI.delete_CppVectorOfApplications(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfApplications) && ((CppVectorOfApplications) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public long size() {
    return indoorstoolkitJNI.CppVectorOfApplications_size(swigCPtr, this);
  }

  public Application get(final int index) {
    // The application stays inside the vector, so the wrapper does not own it.
    return new Application(indoorstoolkitJNI.CppVectorOfApplications_get(swigCPtr, this, index), false);
  }
}
