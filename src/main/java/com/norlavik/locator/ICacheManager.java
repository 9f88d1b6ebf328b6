/*
 * Wraps a native cache manager that works per building id: it reports whether a building is
 * available, loads it (optionally in the background) and gives its path, and it also returns the
 * cache directory. Every query passes the held address to indoorslocatorJNI. There is no public
 * constructor, so instances come only from the protected one with an address supplied by package
 * code or a subclass.
 */
package com.norlavik.locator;

public class ICacheManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ICacheManager(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ICacheManager obj) {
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
        indoorslocatorJNI.delete_ICacheManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ICacheManager) && ((ICacheManager) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public boolean isBuildingAvailable(final long buildingId) {
    return indoorslocatorJNI.ICacheManager_isBuildingAvailable(swigCPtr, this, buildingId);
  }

  public CacheManagerStatus loadBuilding(final long buildingId, final boolean background) {
    // The native call returns an int, which swigToEnum maps to a CacheManagerStatus.
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.ICacheManager_loadBuilding(swigCPtr, this, buildingId,
            background));
  }

  public String getBuildingPath(final long buildingId) {
    return indoorslocatorJNI.ICacheManager_getBuildingPath(swigCPtr, this, buildingId);
  }

  public String getCacheDirectory() {
    return indoorslocatorJNI.ICacheManager_getCacheDirectory(swigCPtr, this);
  }
}
