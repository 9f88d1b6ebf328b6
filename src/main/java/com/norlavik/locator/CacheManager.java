/*
 * Java wrapper over a native cache manager: every method forwards to indoorslocatorJNI with the
 * stored native pointer and this object. Ownership follows swigCMemOwn: delete() frees the native
 * object once, and finalize() calls delete() if the owner did not. The synchronous load calls
 * return a status mapped to CacheManagerStatus, while the Async variants return a future that owns
 * its native result. BuildingInfo wraps one native building record in the same way, without a base
 * class.
 */
package com.norlavik.locator;

/**
 * Downloads and caches building databases and their tiles. The constructor pointer is converted to
 * its ICacheManager base for the superclass. The Async calls write the id of the started request
 * into requestId[0], for cancelRequest.
 */
public class CacheManager extends ICacheManager {
  /**
   * Native address of this object; 0 once delete() has run.
   */
  private long swigCPtr;

  protected CacheManager(final long cPtr, final boolean cMemoryOwn) {
    // The base wrapper gets the address converted to ICacheManager, while this field keeps the
    // derived address for CacheManager calls.
    super(indoorslocatorJNI.CacheManager_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CacheManager obj) {
    // Null maps to 0, the value native code receives for a missing object.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    // Last chance to free the native object when delete() was never called.
    delete();
  }

  /**
   * Synchronized and idempotent: a second call finds swigCPtr 0 and frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so the object is freed at most once even
        // across repeated calls.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CacheManager(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The base wrapper releases its own state too, also on later calls.
    super.delete();
  }

  @Override
  public boolean equals(final Object obj) {
    // Two wrappers of the same native object are equal, even if they are different Java objects.
    return ((obj instanceof CacheManager) && ((CacheManager) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Truncating the address keeps equal wrappers at equal hash codes, as equals requires.
    return (int) swigCPtr;
  }

  public CacheManager(final NetworkManager networkManager, final String cacheDirectory) {
    // true makes this wrapper the owner, so delete() frees the native cache manager.
    this(indoorslocatorJNI.new_CacheManager(NetworkManager.getCPtr(networkManager), networkManager, cacheDirectory), true);
  }

  public static String getKPhaseDownloadingDb() {
    // Read from the native side on each call; the constant names the database download phase.
    return indoorslocatorJNI.CacheManager_kPhaseDownloadingDb_get();
  }

  public static String getKPhaseDownloadingTiles() {
    return indoorslocatorJNI.CacheManager_kPhaseDownloadingTiles_get();
  }

  public void addListener(final ICacheManagerListener listener) {
    // The listener goes over as native pointer and Java object together, so the native side can
    // call it back.
    indoorslocatorJNI.CacheManager_addListener(swigCPtr, this, ICacheManagerListener.getCPtr(listener), listener);
  }

  public void removeListener(final ICacheManagerListener listener) {
    indoorslocatorJNI.CacheManager_removeListener(swigCPtr, this, ICacheManagerListener.getCPtr(listener), listener);
  }

  public void addMapDirectory(final String directory) {
    indoorslocatorJNI.CacheManager_addMapDirectory(swigCPtr, this, directory);
  }

  public boolean isBuildingCached(final long buildingId) {
    // isBuildingCached and areTilesCached check building data and tiles separately, so a building
    // can be cached without its tiles.
    return indoorslocatorJNI.CacheManager_isBuildingCached(swigCPtr, this, buildingId);
  }

  public boolean areTilesCached(final long buildingId) {
    return indoorslocatorJNI.CacheManager_areTilesCached(swigCPtr, this, buildingId);
  }

  @Override
  public boolean isBuildingAvailable(final long buildingId) {
    return indoorslocatorJNI.CacheManager_isBuildingAvailable(swigCPtr, this, buildingId);
  }

  public String getBuildingName(final long buildingId) {
    return indoorslocatorJNI.CacheManager_getBuildingName(swigCPtr, this, buildingId);
  }

  @Override
  public String getBuildingPath(final long buildingId) {
    return indoorslocatorJNI.CacheManager_getBuildingPath(swigCPtr, this, buildingId);
  }

  public String getTilesPath(final long buildingId) {
    return indoorslocatorJNI.CacheManager_getTilesPath(swigCPtr, this, buildingId);
  }

  @Override
  public String getCacheDirectory() {
    return indoorslocatorJNI.CacheManager_getCacheDirectory(swigCPtr, this);
  }

  @Override
  public CacheManagerStatus loadBuilding(final long buildingId, final boolean background) {
    // swigToEnum turns the native status code into the Java enum.
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_loadBuilding(swigCPtr, this, buildingId, background));
  }

  public CppFutureOfCacheManagerStatus loadBuildingAsync(final long buildingId, final long[] requestId) {
    // requestId needs at least one element: with long[] id = new long[1], id[0] holds the request
    // id after the call and can be passed to cancelRequest.
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_loadBuildingAsync(swigCPtr, this, buildingId,
            requestId), true);
  }

  public CacheManagerStatus loadTiles(final long buildingId, final boolean background) {
    // Synchronous form of loadTilesAsync, returning the final status instead of a future.
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_loadTiles(swigCPtr, this, buildingId, background));
  }

  public CppFutureOfCacheManagerStatus loadTilesAsync(final long buildingId, final long[] requestId) {
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_loadTilesAsync(swigCPtr, this, buildingId,
            requestId), true);
  }

  public CacheManagerStatus loadBuildingAndTiles(final long buildingId) {
    // Loads both parts in one call; the Async form reports the id of this combined request.
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_loadBuildingAndTiles(swigCPtr, this, buildingId));
  }

  public CppFutureOfCacheManagerStatus loadBuildingAndTilesAsync(final long buildingId, final long[] requestId) {
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_loadBuildingAndTilesAsync(swigCPtr, this,
            buildingId, requestId), true);
  }

  public CacheManagerStatus refreshBuildings() {
    // Returns the status of a refresh of the building list; listBuildings then reads the result.
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_refreshBuildings(swigCPtr, this));
  }

  public CppFutureOfCacheManagerStatus refreshBuildingsAsync(final long[] requestId) {
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_refreshBuildingsAsync(swigCPtr, this,
            requestId), true);
  }

  /**
   * The returned vector is a copy owned by its wrapper.
   */
  public CppVectorOfBuildingInfo listBuildings() {
    return new CppVectorOfBuildingInfo(indoorslocatorJNI.CacheManager_listBuildings(swigCPtr, this), true);
  }

  public void cancelRequest(final long requestId) {
    // Takes an id written by one of the Async calls.
    indoorslocatorJNI.CacheManager_cancelRequest(swigCPtr, this, requestId);
  }

  /**
   * What the cache knows of one building. Latitude and longitude are in degrees.
   */
  public static class BuildingInfo {
    /**
     * Native address of the record, or 0 after delete().
     */
    private long swigCPtr;
    /**
     * True when this wrapper must free the native record.
     */
    protected boolean swigCMemOwn;

    protected BuildingInfo(final long cPtr, final boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(final BuildingInfo obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
      delete();
    }

    /**
     * Unlike CacheManager.delete() there is no base wrapper to release.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          indoorslocatorJNI.delete_CacheManager_BuildingInfo(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    @Override
    public boolean equals(final Object obj) {
      return ((obj instanceof BuildingInfo) && ((BuildingInfo) obj).swigCPtr == swigCPtr);
    }

    @Override
    public int hashCode() {
      return (int) swigCPtr;
    }

    public BuildingInfo() {
      // A record made here is owned by this wrapper and freed by delete().
      this(indoorslocatorJNI.new_CacheManager_BuildingInfo(), true);
    }
  
    public void setBuilding_id(final long value) {
      // Setters and getters go straight to the native record, so the Java object holds no field
      // values of its own.
      indoorslocatorJNI.CacheManager_BuildingInfo_building_id_set(swigCPtr, this, value);
    }
  
    public long getBuilding_id() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_building_id_get(swigCPtr, this);
    }
  
    public void setName(final String value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_name_set(swigCPtr, this, value);
    }
  
    public String getName() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_name_get(swigCPtr, this);
    }
  
    public void setDescription(final String value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_description_set(swigCPtr, this, value);
    }
  
    public String getDescription() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_description_get(swigCPtr, this);
    }
  
    public void setRotation(final double value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_rotation_set(swigCPtr, this, value);
    }
  
    public double getRotation() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_rotation_get(swigCPtr, this);
    }
  
    public void setLatitude(final double value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_latitude_set(swigCPtr, this, value);
    }
  
    public double getLatitude() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_latitude_get(swigCPtr, this);
    }
  
    public void setLongitude(final double value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_longitude_set(swigCPtr, this, value);
    }
  
    public double getLongitude() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_longitude_get(swigCPtr, this);
    }
  
    public void setIs_cached(final boolean value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_is_cached_set(swigCPtr, this, value);
    }
  
    public boolean getIs_cached() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_is_cached_get(swigCPtr, this);
    }
  
    public void setIs_online(final boolean value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_is_online_set(swigCPtr, this, value);
    }
  
    public boolean getIs_online() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_is_online_get(swigCPtr, this);
    }
  }
}
