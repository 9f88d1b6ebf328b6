/*
 * Java handle to a native SLAM manager built from an input manager, a network manager and an
 * application id. Job calls forward the stored address to indoorstoolkitJNI. delete() or
 * finalize() frees the native manager once, and only when this wrapper owns it.
 */
package com.norlavik.locator;

public class SlamManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SlamManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SlamManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_SlamManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof SlamManager) && (((SlamManager)obj).swigCPtr == swigCPtr);
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public SlamManager(InputManager input_manager, NetworkManager network_manager, int appId) {
    // Each manager is passed as an address plus its object, and a null manager becomes address 0.
    this(indoorstoolkitJNI.new_SlamManager(InputManager.getCPtr(input_manager), input_manager, NetworkManager.getCPtr(network_manager), network_manager, appId), true);
  }
  
  public boolean startSlamJob() {
    return indoorstoolkitJNI.SlamManager_startSlamJob(swigCPtr, this);
  }
  
  public boolean getSlamJobsList() {
    return indoorstoolkitJNI.SlamManager_getSlamJobsList(swigCPtr, this);
  }
  
  public SWIGTYPE_p_indoors__SlamJob getLatestSlamJob() {
    // The result is wrapped with ownership true and no zero check, so a zero address still yields
    // a non-null object.
    return new SWIGTYPE_p_indoors__SlamJob(indoorstoolkitJNI.SlamManager_getLatestSlamJob(swigCPtr, this), true);
  }
  
}
