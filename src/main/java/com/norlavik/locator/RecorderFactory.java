/*
 * Builds location recorders from a native factory constructed over an InputManager, a
 * NetworkManager and a randomizer string. Setters pass the OS version, device name, SDK version,
 * API key and mobile UID to the native factory, and getLocationRecorder wraps what the factory
 * produces. delete frees the native factory once, and only when this wrapper owns it.
 */
package com.norlavik.locator;

public class RecorderFactory {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected RecorderFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(RecorderFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_RecorderFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof RecorderFactory)
      equal = ((RecorderFactory)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public RecorderFactory(InputManager input_manager, NetworkManager network_manager, String unique_randomizer) {
    // Null managers are passed as pointer 0. The Java manager objects are passed as well, which
    // keeps them reachable for the duration of this call.
    this(indoorslocatorJNI.new_RecorderFactory(InputManager.getCPtr(input_manager), input_manager, NetworkManager.getCPtr(network_manager), network_manager, unique_randomizer), true);
  }
  
  public void setOSVersion(String osVersion) {
    indoorslocatorJNI.RecorderFactory_setOSVersion(swigCPtr, this, osVersion);
  }
  
  public void setDeviceName(String deviceName) {
    indoorslocatorJNI.RecorderFactory_setDeviceName(swigCPtr, this, deviceName);
  }
  
  public void setSDKVersion(String sdkVersion) {
    indoorslocatorJNI.RecorderFactory_setSDKVersion(swigCPtr, this, sdkVersion);
  }
  
  public void setAPIKey(String apikey) {
    indoorslocatorJNI.RecorderFactory_setAPIKey(swigCPtr, this, apikey);
  }
  
  public void setMobileUID(String uid) {
    indoorslocatorJNI.RecorderFactory_setMobileUID(swigCPtr, this, uid);
  }
  
  public LocationRecorder getLocationRecorder() {
    // A zero pointer from native code becomes null; otherwise the returned LocationRecorder owns
    // and frees the native recorder.
    long cPtr = indoorslocatorJNI.RecorderFactory_getLocationRecorder(swigCPtr, this);
    return (cPtr == 0) ? null : new LocationRecorder(cPtr, true);
  }
}
