/*
 * Wraps a native network manager built from a library version string. After construction, init
 * hands it an INetworkProvider, and the setters store a default base URL, API key, credentials and
 * UID on the native side. Each instance call passes its own native pointer plus the Java proxy,
 * and delete frees the native object once, only when this wrapper owns it.
 */
package com.norlavik.locator;

public class NetworkManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected NetworkManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(NetworkManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_NetworkManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof NetworkManager)
      equal = ((NetworkManager)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public NetworkManager(String lib_version) {
    this(indoorslocatorJNI.new_NetworkManager(lib_version), true);
  }
  
  public boolean init(INetworkProvider provider) {
    // A null provider is sent as pointer 0; the boolean is whatever the native init reports.
    return indoorslocatorJNI.NetworkManager_init(swigCPtr, this, INetworkProvider.getCPtr(provider), provider);
  }
  
  public void setDefaultBaseUrl(String base_url) {
    indoorslocatorJNI.NetworkManager_setDefaultBaseUrl(swigCPtr, this, base_url);
  }
  
  public void setDefaultApiKey(String apiKey) {
    indoorslocatorJNI.NetworkManager_setDefaultApiKey(swigCPtr, this, apiKey);
  }
  
  public void setDefaultAuth(String username, String password) {
    indoorslocatorJNI.NetworkManager_setDefaultAuth(swigCPtr, this, username, password);
  }
  
  public void setDefaultUID(String uid) {
    indoorslocatorJNI.NetworkManager_setDefaultUID(swigCPtr, this, uid);
  }
}
