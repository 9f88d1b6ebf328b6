/*
 * Exposes named native string constants through static getters, each reading one value via
 * indoorslocatorJNI without needing an instance. A public constructor allocates a native
 * parameters object owned by the proxy. Instances carry only that pointer and the shared release
 * logic: delete, also run from finalize, frees the native object only while owned and then zeroes
 * the pointer so later calls do nothing.
 */
package com.norlavik.locator;

public class LocatorParams {
  /**
   * True while this proxy must free the native object. It is cleared before the free happens.
   */
  protected boolean swigCMemOwn;
  /**
   * Zero once released. getCPtr also returns 0 for a null proxy.
   */
  private long nativePtr;

  protected LocatorParams(long ptr, boolean own) {
    swigCMemOwn = own;
    nativePtr = ptr;
  }

  protected static long getCPtr(LocatorParams obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The flag is cleared before the native delete, so a repeat call cannot free the object
        // twice.
        indoorslocatorJNI.delete_LocatorParams(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object other) {
    // Two proxies are equal when they wrap the same native address, whatever their ownership
    // flags.
    return other instanceof LocatorParams && ((LocatorParams)other).nativePtr == this.nativePtr;
  }

  public int hashCode() {
    return (int)nativePtr;
  }

  /**
   * Each static getter calls the indoorslocatorJNI method named LocatorParams_<constant>_get, so
   * renaming either side breaks compilation of the matching getter. None of them reads nativePtr.
   */
  public static String getKRadioDataWriterPath() {
    return indoorslocatorJNI.LocatorParams_kRadioDataWriterPath_get();
  }

  /**
   * Nothing is cached on the Java side, so each call crosses into native code again.
   */
  public static String getKSensorDataAccelerationWriterPath() {
    return indoorslocatorJNI.LocatorParams_kSensorDataAccelerationWriterPath_get();
  }

  public static String getKSensorDataRotationEulerWriterPath() {
    return indoorslocatorJNI.LocatorParams_kSensorDataRotationEulerWriterPath_get();
  }

  public static String getKSensorDataStepDetectorWriterPath() {
    return indoorslocatorJNI.LocatorParams_kSensorDataStepDetectorWriterPath_get();
  }

  public static String getKLocationWriterPath() {
    return indoorslocatorJNI.LocatorParams_kLocationWriterPath_get();
  }

  public static String getKLocatorRecordingPath() {
    return indoorslocatorJNI.LocatorParams_kLocatorRecordingPath_get();
  }

  public static String getKProximityThreshold() {
    return indoorslocatorJNI.LocatorParams_kProximityThreshold_get();
  }

  /**
   * Names that read like switches, such as this one, still return String. This class converts none
   * of them to boolean.
   */
  public static String getKEnableKalman() {
    return indoorslocatorJNI.LocatorParams_kEnableKalman_get();
  }

  public static String getKStrictAvoidDeadzoneFilter() {
    return indoorslocatorJNI.LocatorParams_kStrictAvoidDeadzoneFilter_get();
  }

  public static String getKFOVSigma() {
    return indoorslocatorJNI.LocatorParams_kFOVSigma_get();
  }

  public static String getKFOVGamma() {
    return indoorslocatorJNI.LocatorParams_kFOVGamma_get();
  }

  public static String getKEnableFOV() {
    return indoorslocatorJNI.LocatorParams_kEnableFOV_get();
  }

  public static String getKAccuracyFilterVariance() {
    return indoorslocatorJNI.LocatorParams_kAccuracyFilterVariance_get();
  }

  public static String getKAccuracyFilterIterations() {
    return indoorslocatorJNI.LocatorParams_kAccuracyFilterIterations_get();
  }

  public static String getKOverscanTime() {
    return indoorslocatorJNI.LocatorParams_kOverscanTime_get();
  }

  public static String getKEmulatedScanRate() {
    return indoorslocatorJNI.LocatorParams_kEmulatedScanRate_get();
  }

  public static String getKEnableDeadZoneFilter() {
    return indoorslocatorJNI.LocatorParams_kEnableDeadZoneFilter_get();
  }

  public static String getKStabilizationSignificantRange() {
    return indoorslocatorJNI.LocatorParams_kStabilizationSignificantRange_get();
  }

  public static String getKStabilizationSignificantRangeNotMoving() {
    return indoorslocatorJNI.LocatorParams_kStabilizationSignificantRangeNotMoving_get();
  }

  public static String getKForceLoadAllClusters() {
    return indoorslocatorJNI.LocatorParams_kForceLoadAllClusters_get();
  }

  public static String getKSnapToBeaconThreshold() {
    return indoorslocatorJNI.LocatorParams_kSnapToBeaconThreshold_get();
  }

  /**
   * getKForceMapLocationMode and the None, Always and Improvement getters below are four separate
   * native reads. The code shows no link between them beyond the shared prefix.
   */
  public static String getKForceMapLocationMode() {
    return indoorslocatorJNI.LocatorParams_kForceMapLocationMode_get();
  }

  public static String getKForceMapLocationModeNone() {
    return indoorslocatorJNI.LocatorParams_kForceMapLocationModeNone_get();
  }

  public static String getKForceMapLocationModeAlways() {
    return indoorslocatorJNI.LocatorParams_kForceMapLocationModeAlways_get();
  }

  public static String getKForceMapLocationModeImprovement() {
    return indoorslocatorJNI.LocatorParams_kForceMapLocationModeImprovement_get();
  }

  public static String getKEnableGPSFallback() {
    return indoorslocatorJNI.LocatorParams_kEnableGPSFallback_get();
  }

  /**
   * Names that read like numbers, such as these GPS thresholds and the two weighter getters
   * further down, also return String. No parsing happens in this class.
   */
  public static String getKGPSFallbackThreshold() {
    return indoorslocatorJNI.LocatorParams_kGPSFallbackThreshold_get();
  }

  public static String getKGPSAccuracyThreshold() {
    return indoorslocatorJNI.LocatorParams_kGPSAccuracyThreshold_get();
  }

  public static String getKGPSFloorLevel() {
    return indoorslocatorJNI.LocatorParams_kGPSFloorLevel_get();
  }

  /**
   * URL and path getters return plain Strings, and this class does no checking or joining of them.
   */
  public static String getKRecordingServerBaseUrl() {
    return indoorslocatorJNI.LocatorParams_kRecordingServerBaseUrl_get();
  }

  public static String getKClampAccuracyEnabled() {
    return indoorslocatorJNI.LocatorParams_kClampAccuracyEnabled_get();
  }

  public static String getKUseClassicKNN() {
    return indoorslocatorJNI.LocatorParams_kUseClassicKNN_get();
  }

  public static String getKTXStatisticsGeneratorWeighterOffset() {
    return indoorslocatorJNI.LocatorParams_kTXStatisticsGeneratorWeighterOffset_get();
  }

  public static String getKTXStatisticsGeneratorWeighterSteepness() {
    return indoorslocatorJNI.LocatorParams_kTXStatisticsGeneratorWeighterSteepness_get();
  }

  public static String getKEnableLESMode() {
    return indoorslocatorJNI.LocatorParams_kEnableLESMode_get();
  }

  public static String getKUseFootrule() {
    return indoorslocatorJNI.LocatorParams_kUseFootrule_get();
  }

  public static String getKUseKalmanFilter() {
    return indoorslocatorJNI.LocatorParams_kUseKalmanFilter_get();
  }

  public static String getKUseStabilizationFilter() {
    return indoorslocatorJNI.LocatorParams_kUseStabilizationFilter_get();
  }

  public static String getKContextDetectionFilterMovementSearchRange() {
    return indoorslocatorJNI.LocatorParams_kContextDetectionFilterMovementSearchRange_get();
  }

  /**
   * Like every getter here, it takes no argument and needs no LocatorParams instance.
   */
  public static String getKSimulationFilePath() {
    return indoorslocatorJNI.LocatorParams_kSimulationFilePath_get();
  }

  public static String getKSlamServerUrl() {
    return indoorslocatorJNI.LocatorParams_kSlamServerUrl_get();
  }

  /**
   * Allocates a native object owned by this proxy. None of the static getters above needs one.
   */
  public LocatorParams() {
    this(indoorslocatorJNI.new_LocatorParams(), true);
  }

}
