/*
 * Java handle over a native controller that scans for beacons and records where they sit on the
 * map; each method forwards to indoorstoolkitJNI with the stored pointer. Scanning is started and
 * stopped explicitly, and listeners are added or removed by passing both their native pointer and
 * the Java object. Beacons are attached to map locations either directly or by picking the
 * strongest one seen. Results come back as owning vector and list wrappers, upload and cancel end
 * the work, and native status codes are mapped to ErrorStatus.
 */
package com.norlavik.locator;

public class BeaconMeasureController {
  private long nativePointer;
  private boolean memOwn;
  
  /**
   * This protected constructor is the only constructor, so instances come from a native pointer
   * handed over by other code.
   */
  protected BeaconMeasureController(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    nativePointer = cPtr;
  }
  
  protected static long getCPtr(BeaconMeasureController obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (nativePointer != 0) {
      if (memOwn) {
        memOwn = false;
        indoorstoolkitJNI.delete_BeaconMeasureController(nativePointer);
      }
      nativePointer = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof BeaconMeasureController) && (((BeaconMeasureController)obj).nativePointer == nativePointer);
  }
  
  public int hashCode() {
    return (int)nativePointer;
  }
  
  public ErrorStatus startScanning() {
    return ErrorStatus.swigToEnum(indoorstoolkitJNI.BeaconMeasureController_startScanning(nativePointer, this));
  }
  
  public ErrorStatus stopScanning() {
    return ErrorStatus.swigToEnum(indoorstoolkitJNI.BeaconMeasureController_stopScanning(nativePointer, this));
  }
  
  /**
   * Both the listener's native pointer and the Java object are passed; a null listener reaches
   * native code as pointer 0.
   */
  public ErrorStatus registerListener(IBeaconMeasureControllerListener listener) {
    return ErrorStatus.swigToEnum(indoorstoolkitJNI.BeaconMeasureController_registerListener(nativePointer, this, IBeaconMeasureControllerListener.getCPtr(listener), listener));
  }
  
  public ErrorStatus unregisterListener(IBeaconMeasureControllerListener listener) {
    return ErrorStatus.swigToEnum(indoorstoolkitJNI.BeaconMeasureController_unregisterListener(nativePointer, this, IBeaconMeasureControllerListener.getCPtr(listener), listener));
  }
  
  /**
   * Returns a plain boolean rather than an ErrorStatus, so it reports only success or failure.
   */
  public boolean addStrongestBeaconAt(MapLocation location) {
    return indoorstoolkitJNI.BeaconMeasureController_addStrongestBeaconAt(nativePointer, this, MapLocation.getCPtr(location), location);
  }
  
  /**
   * A null location or beacon is passed to native code as pointer 0 through getCPtr.
   */
  public ErrorStatus addBeaconAt(MapLocation location, Beacon beacon) {
    return ErrorStatus.swigToEnum(indoorstoolkitJNI.BeaconMeasureController_addBeaconAt(nativePointer, this, MapLocation.getCPtr(location), location, Beacon.getCPtr(beacon), beacon));
  }
  
  public ErrorStatus removeBeacon(Beacon beacon) {
    return ErrorStatus.swigToEnum(indoorstoolkitJNI.BeaconMeasureController_removeBeacon(nativePointer, this, Beacon.getCPtr(beacon), beacon));
  }
  
  /**
   * Each call wraps a new native vector with ownership set, so each result is freed by its own
   * delete or finalization, independently of the controller.
   */
  public CppVectorOfBeacons getLiveBeaconVector() {
    return new CppVectorOfBeacons(indoorstoolkitJNI.BeaconMeasureController_getLiveBeaconVector(nativePointer, this), true);
  }
  
  /**
   * Same ownership as getLiveBeaconVector, but the vector comes from a separate native call.
   */
  public CppVectorOfBeacons getRawLiveBeaconVector() {
    return new CppVectorOfBeacons(indoorstoolkitJNI.BeaconMeasureController_getRawLiveBeaconVector(nativePointer, this), true);
  }
  
  /**
   * The returned list wrapper also owns its native memory.
   */
  public SWIGTYPE_p_std__listT_indoors__MapLocation_t getAllBeaconLocations() {
    return new SWIGTYPE_p_std__listT_indoors__MapLocation_t(indoorstoolkitJNI.BeaconMeasureController_getAllBeaconLocations(nativePointer, this), true);
  }
  
  public void upload() {
    indoorstoolkitJNI.BeaconMeasureController_upload(nativePointer, this);
  }
  
  public void cancel() {
    indoorstoolkitJNI.BeaconMeasureController_cancel(nativePointer, this);
  }
  
}
