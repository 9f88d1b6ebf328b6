/*
 * Holds a native recorder factory built from an input manager, a network manager and an api key.
 * Setters push device, OS and SDK details and identifiers into it, and getters hand out recorder
 * objects. Each call passes the stored address to indoorstoolkitJNI; getters return owned
 * wrappers, or null on a zero address.
 */
package com.norlavik.locator;

public class ToolkitRecorderFactory {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ToolkitRecorderFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ToolkitRecorderFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_ToolkitRecorderFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof ToolkitRecorderFactory) && (((ToolkitRecorderFactory)obj).swigCPtr == swigCPtr);
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public ToolkitRecorderFactory(InputManager input_manager, NetworkManager network_manager, String api_key) {
    // Both managers are passed as addresses plus objects, and the api key as a Java string.
    this(indoorstoolkitJNI.new_ToolkitRecorderFactory(InputManager.getCPtr(input_manager), input_manager, NetworkManager.getCPtr(network_manager), network_manager, api_key), true);
  }
  
  /**
   * The setters forward their string to native code with no checks in Java.
   */
  public void setOSVersion(String os_version) {
    indoorstoolkitJNI.ToolkitRecorderFactory_setOSVersion(swigCPtr, this, os_version);
  }
  
  public void setDeviceName(String device_name) {
    indoorstoolkitJNI.ToolkitRecorderFactory_setDeviceName(swigCPtr, this, device_name);
  }
  
  public void setSDKVersion(String sdk_version) {
    indoorstoolkitJNI.ToolkitRecorderFactory_setSDKVersion(swigCPtr, this, sdk_version);
  }
  
  public void setAPIKey(String api_key) {
    indoorstoolkitJNI.ToolkitRecorderFactory_setAPIKey(swigCPtr, this, api_key);
  }
  
  public void setMobileUID(String mob_uid) {
    indoorstoolkitJNI.ToolkitRecorderFactory_setMobileUID(swigCPtr, this, mob_uid);
  }
  
  public BeaconMeasureController getBeaconMeasureController() {
    long cPtr = indoorstoolkitJNI.ToolkitRecorderFactory_getBeaconMeasureController(swigCPtr, this);
    // A zero address gives null; otherwise the controller is wrapped with ownership true, so its
    // delete frees the native controller.
    return (cPtr == 0) ? null : new BeaconMeasureController(cPtr, true);
  }
  
  public OnDemandRecorder getOnDemandRecorder() {
    long cPtr = indoorstoolkitJNI.ToolkitRecorderFactory_getOnDemandRecorder(swigCPtr, this);
    // Follows the same rule: null on a zero address, otherwise an owned wrapper.
    return (cPtr == 0) ? null : new OnDemandRecorder(cPtr, true);
  }
  
}
