/*
 * Native toolkit bound to a network manager. Login and application listing forward the stored
 * address to indoorstoolkitJNI, and the ownership flag decides whether delete frees the native
 * object.
 */
package com.norlavik.locator;

public class Toolkit {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected Toolkit(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Toolkit obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_Toolkit(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof Toolkit) && (((Toolkit)obj).swigCPtr == swigCPtr);
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public Toolkit(NetworkManager networkManager) {
    // A null network manager is sent as address 0.
    this(indoorstoolkitJNI.new_Toolkit(NetworkManager.getCPtr(networkManager), networkManager), true);
  }
  
  public LoginResult login(String user, String password) {
    // The native result arrives as an int and is converted with LoginResult.swigToEnum; the
    // strings pass through unchanged.
    return LoginResult.swigToEnum(indoorstoolkitJNI.Toolkit_login(swigCPtr, this, user, password));
  }
  
  public CppVectorOfApplications getApplications() {
    // The returned vector is wrapped with ownership true and no zero check.
    return new CppVectorOfApplications(indoorstoolkitJNI.Toolkit_getApplications(swigCPtr, this), true);
  }
  
}
