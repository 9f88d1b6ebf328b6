/*
 * Java handle over a native Application object reached through indoorstoolkitJNI. It stores the
 * native pointer and forwards each getter as a native call with that pointer. delete frees the
 * native object only when swigCMemOwn says this handle owns it. Equality and hashing follow the
 * pointer, so two handles on the same native object are equal.
 */
package com.norlavik.locator;

public class Application {
  private long nativePointer;
  protected boolean swigCMemOwn;
  
  protected Application(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }
  
  protected static long getCPtr(Application obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized and idempotent: ownership is cleared before the native free and the pointer is
   * zeroed afterwards, so a second call or the finalizer frees nothing more.
   */
  public synchronized void delete() {
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_Application(nativePointer);
      }
      nativePointer = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof Application) && (((Application)obj).nativePointer == nativePointer);
  }
  
  /**
   * Truncates the 64-bit pointer to its low 32 bits.
   */
  public int hashCode() {
    return (int)nativePointer;
  }
  
  public Application() {
    this(indoorstoolkitJNI.new_Application__SWIG_0(), true);
  }
  
  public Application(int id, String apiKey, String name) {
    this(indoorstoolkitJNI.new_Application__SWIG_1(id, apiKey, name), true);
  }
  
  public String getApiKey() {
    return indoorstoolkitJNI.Application_getApiKey(nativePointer, this);
  }
  
  public String getName() {
    return indoorstoolkitJNI.Application_getName(nativePointer, this);
  }
  
  public int getId() {
    return indoorstoolkitJNI.Application_getId(nativePointer, this);
  }
  
}
