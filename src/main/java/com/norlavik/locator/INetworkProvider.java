/*
 * Java side of a native network provider that checks connectivity, runs HTTP requests and cancels
 * them by id. The public constructor creates the native object and connects it to this instance,
 * so subclasses can override these methods for native callers. httpRequest hands over an
 * HttpRequest, an HttpResponse, an IProgressListener and an async result object. Ownership and
 * release follow the same flag-and-address rules as the other wrappers.
 */
package com.norlavik.locator;

public class INetworkProvider {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected INetworkProvider(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final INetworkProvider obj) {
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
        indoorslocatorJNI.delete_INetworkProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared before delete, so the native provider is left in place.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.INetworkProvider_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.INetworkProvider_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof INetworkProvider) && ((INetworkProvider) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public boolean checkInternetConnectivity() {
    return indoorslocatorJNI.INetworkProvider_checkInternetConnectivity(swigCPtr, this);
  }

  public long httpRequest(final HttpRequest request, final HttpResponse response, final IProgressListener progress,
          final CppAsyncResultOfNetworkStatus result) {
    // Each of the four objects is sent as its native address together with its reference, and null
    // becomes address 0. The long result from the native call is returned unchanged, and
    // cancelRequest takes such an id.
    return indoorslocatorJNI.INetworkProvider_httpRequest(swigCPtr, this, HttpRequest.getCPtr(request), request,
            HttpResponse.getCPtr(response), response, IProgressListener.getCPtr(progress), progress,
            CppAsyncResultOfNetworkStatus.getCPtr(result), result);
  }

  public void cancelRequest(final long requestId) {
    indoorslocatorJNI.INetworkProvider_cancelRequest(swigCPtr, this, requestId);
  }

  public INetworkProvider() {
    // Connecting needs the address created by the preceding native constructor.
    this(indoorslocatorJNI.new_INetworkProvider(), true);
    indoorslocatorJNI.INetworkProvider_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
