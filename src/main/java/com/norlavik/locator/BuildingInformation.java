/*
 * Java handle over a native object that collects recordings for a building and builds per-floor
 * heatmaps from them; every call is forwarded through indoorstoolkitJNI with the stored pointer.
 * It is created from an InputManager, a NetworkManager and a recording count. Ground truths and
 * finished recordings are fed in, updateHeatmaps recomputes the maps, and getHeatmapDTO,
 * calculateCoverage and suggestNext read results for a given floor level. The nested HeatmapDTO
 * wraps a native heatmap result and exposes its grid of doubles.
 */
package com.norlavik.locator;

public class BuildingInformation {
  private long nativePointer;
  protected boolean swigCMemOwn;
  
  protected BuildingInformation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }
  
  protected static long getCPtr(BuildingInformation obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_BuildingInformation(nativePointer);
      }
      nativePointer = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof BuildingInformation) && (((BuildingInformation)obj).nativePointer == nativePointer);
  }
  
  public int hashCode() {
    return (int)nativePointer;
  }
  
  /**
   * Null managers reach native code as pointer 0 via getCPtr. The new native object is owned by
   * this handle.
   */
  public BuildingInformation(InputManager man, NetworkManager netMan, int numberOfRecordings) {
    this(indoorstoolkitJNI.new_BuildingInformation(InputManager.getCPtr(man), man, NetworkManager.getCPtr(netMan), netMan, numberOfRecordings), true);
  }
  
  /**
   * A zero native pointer means there is no suggestion and becomes null. Otherwise the Suggestion
   * takes ownership of the returned native object.
   */
  public Suggestion suggestNext(Coordinate2D coord, int floorLevel) {
    long cPtr = indoorstoolkitJNI.BuildingInformation_suggestNext(nativePointer, this, Coordinate2D.getCPtr(coord), coord, floorLevel);
    return (cPtr == 0) ? null : new Suggestion(cPtr, true);
  }
  
  public void setHeatmapGranularity(double value) {
    indoorstoolkitJNI.BuildingInformation_setHeatmapGranularity(nativePointer, this, value);
  }
  
  public double getHeatmapGranularity() {
    return indoorstoolkitJNI.BuildingInformation_getHeatmapGranularity(nativePointer, this);
  }
  
  public void addGroundTruth(MapLocation location) {
    indoorstoolkitJNI.BuildingInformation_addGroundTruth(nativePointer, this, MapLocation.getCPtr(location), location);
  }
  
  public void finishRecording(String recNum) {
    indoorstoolkitJNI.BuildingInformation_finishRecording(nativePointer, this, recNum);
  }
  
  public void updateHeatmaps() {
    indoorstoolkitJNI.BuildingInformation_updateHeatmaps(nativePointer, this);
  }
  
  /**
   * Returns a new owning wrapper on every call, so each DTO is freed by its own delete or
   * finalizer.
   */
  public HeatmapDTO getHeatmapDTO(int floorLevel) {
    return new HeatmapDTO(indoorstoolkitJNI.BuildingInformation_getHeatmapDTO(nativePointer, this, floorLevel), true);
  }
  
  public boolean fetchRecordingData() {
    return indoorstoolkitJNI.BuildingInformation_fetchRecordingData(nativePointer, this);
  }
  
  public double calculateCoverage(int floorLevel) {
    return indoorstoolkitJNI.BuildingInformation_calculateCoverage(nativePointer, this, floorLevel);
  }
  
  public int getValidRecordingCount() {
    return indoorstoolkitJNI.BuildingInformation_getValidRecordingCount(nativePointer, this);
  }
  
  /**
   * Nested handle with the same ownership rules as the outer class. Its no-argument constructor
   * allocates and owns a fresh native DTO.
   */
  public static class HeatmapDTO {
    private long nativePointer;
    protected boolean swigCMemOwn;
    
    protected HeatmapDTO(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      nativePointer = cPtr;
    }
    
    protected static long getCPtr(HeatmapDTO obj) {
      return (obj == null) ? 0 : obj.nativePointer;
    }
    
    protected void finalize() {
      delete();
    }
    
    /**
     * Ownership is cleared before the native free and the pointer is zeroed after, so repeated
     * calls do nothing.
     */
    public synchronized void delete() {
      if (nativePointer != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          indoorstoolkitJNI.delete_BuildingInformation_HeatmapDTO(nativePointer);
        }
        nativePointer = 0;
      }
    }
    
    public boolean equals(Object obj) {
      return (obj instanceof HeatmapDTO) && (((HeatmapDTO)obj).nativePointer == nativePointer);
    }
    
    public int hashCode() {
      return (int)nativePointer;
    }
    
    public HeatmapDTO() {
      this(indoorstoolkitJNI.new_BuildingInformation_HeatmapDTO(), true);
    }
    
    /**
     * The vector is passed by pointer; a null vector reaches native code as pointer 0.
     */
    public void setData(CppVectorOfVectorOfDouble value) {
      indoorstoolkitJNI.BuildingInformation_HeatmapDTO_data_set(nativePointer, this, CppVectorOfVectorOfDouble.getCPtr(value), value);
    }
    
    /**
     * The wrapper is created without ownership, so deleting it never frees the vector. The
     * vector's memory stays with this DTO, so the wrapper should not outlive it. A zero pointer
     * yields null.
     */
    public CppVectorOfVectorOfDouble getData() {
      long cPtr = indoorstoolkitJNI.BuildingInformation_HeatmapDTO_data_get(nativePointer, this);
      return (cPtr == 0) ? null : new CppVectorOfVectorOfDouble(cPtr, false);
    }
    
  }
  
}
