/*
 * Java side of a native cache-manager listener that receives building-available, tiles-available
 * and download-progress events keyed by building id. The public constructor creates the native
 * object and connects it to this instance, so native code can call these methods, and subclasses
 * may override them. delete, swigDirectorDisconnect and the two ownership methods together decide
 * which side frees the native object.
 */
package com.norlavik.locator;

public class ICacheManagerListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ICacheManagerListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ICacheManagerListener obj) {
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
        indoorslocatorJNI.delete_ICacheManagerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clearing ownership first makes delete only forget the address, without freeing.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Once released, neither delete nor finalize frees the native object.
    swigCMemOwn = false;
    indoorslocatorJNI.ICacheManagerListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ICacheManagerListener_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ICacheManagerListener) && ((ICacheManagerListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void handleBuildingAvailableEvent(final long buildingId) {
    indoorslocatorJNI.ICacheManagerListener_handleBuildingAvailableEvent(swigCPtr, this, buildingId);
  }

  public void handleTilesAvailableEvent(final long buildingId) {
    indoorslocatorJNI.ICacheManagerListener_handleTilesAvailableEvent(swigCPtr, this, buildingId);
  }

  public void onDownloadProgressUpdate(final long done, final long total, final long buildingId, final String message) {
    // done, total, building id and message are all passed through unchanged.
    indoorslocatorJNI.ICacheManagerListener_onDownloadProgressUpdate(swigCPtr, this, done, total, buildingId, message);
  }

  public ICacheManagerListener() {
    // Connection needs the address created just above, so the order matters.
    this(indoorslocatorJNI.new_ICacheManagerListener(), true);
    indoorslocatorJNI.ICacheManagerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
