/*
 * Declares the static native entry points of the toolkit library and the Java upcalls its
 * listeners need. Downcalls follow one shape: delete_ natives take a raw pointer, new_ natives
 * return one, and every other method takes the receiver's pointer followed by its wrapper, then
 * each further object argument as a pointer and wrapper pair. Enum-like arguments travel as ints,
 * and overloads differ by a numbered suffix. The three listener types also carry director_connect
 * and change_ownership natives that receive the Java listener together with a pointer and flags.
 */
package com.norlavik.locator;

/**
 * JNI bridge for the optional native toolkit library (libIndoorsToolkit). Like indoorslocatorJNI,
 * natives bind by their mangled names and the SwigDirector_* statics are looked up by name and
 * signature from native code. NativeLoader loads the library only if it is present, so nothing may
 * touch this class unless it is.
 */
public class indoorstoolkitJNI {
  static {
    // Runs once when the class initializes, which Java triggers on the first call to any static
    // method here, so module setup completes before any native below is first invoked.
    swig_module_init();
  }

  // Upcalls from the native toolkit into the Java implementations of its director classes.
  public static void SwigDirector_IBeaconMeasureControllerListener_updateBeaconList(IBeaconMeasureControllerListener self, long beaconListPtr) {
    // The list is borrowed from native code for the duration of the call.
    self.updateBeaconList(beaconListPtr == 0L ? null : new CppVectorOfBeacons(beaconListPtr, false));
  }

  /**
   * Passes the native flag unchanged to the listener; a null self would throw NullPointerException
   * before any listener code runs.
   */
  public static void SwigDirector_IBeaconMeasureControllerListener_finishedUploads(IBeaconMeasureControllerListener self, boolean allUploaded) {
    self.finishedUploads(allUploaded);
  }

  /**
   * size arrives as a Java long and is forwarded unchanged; the finish upcall below carries the
   * same size plus a success flag.
   */
  public static void SwigDirector_IUploadMonitorListener_startedUpload(IUploadMonitorListener self, long size) {
    self.startedUpload(size);
  }

  public static void SwigDirector_IUploadMonitorListener_finishedUpload(IUploadMonitorListener self, long size, boolean success) {
    self.finishedUpload(size, success);
  }

  /**
   * Application is created empty or from an int and two strings, then read through three getters;
   * with no setters in this bridge, its values cannot be changed from Java after construction.
   */
  public final static native void delete_Application(long jarg1);
  public final static native long new_Application__SWIG_0();
  public final static native long new_Application__SWIG_1(int jarg1, String jarg2, String jarg3);
  public final static native String Application_getApiKey(long jarg1, Application jarg1_);
  public final static native String Application_getName(long jarg1, Application jarg1_);
  public final static native int Application_getId(long jarg1, Application jarg1_);
  /**
   * Beacon has two constructors, the second taking two ints, two strings and an int, and six
   * native fields, each with its own setter and getter.
   */
  public final static native void delete_Beacon(long jarg1);
  public final static native long new_Beacon__SWIG_0();
  public final static native long new_Beacon__SWIG_1(int jarg1, int jarg2, String jarg3, String jarg4, int jarg5);
  public final static native void Beacon_major_value_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_major_value_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_minor_value_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_minor_value_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_uuid_set(long jarg1, Beacon jarg1_, String jarg2);
  public final static native String Beacon_uuid_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_name_set(long jarg1, Beacon jarg1_, String jarg2);
  public final static native String Beacon_name_get(long jarg1, Beacon jarg1_);
  public final static native void Beacon_rssi_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_rssi_get(long jarg1, Beacon jarg1_);
  /**
   * radio_type crosses as a plain int, with no enum conversion in this class.
   */
  public final static native void Beacon_radio_type_set(long jarg1, Beacon jarg1_, int jarg2);
  public final static native int Beacon_radio_type_get(long jarg1, Beacon jarg1_);
  /**
   * BeaconMeasureController has no new_ native here, so Java gets its pointer from
   * ToolkitRecorderFactory_getBeaconMeasureController.
   */
  public final static native void delete_BeaconMeasureController(long jarg1);
  /**
   * Scanning control, registration, addBeaconAt and removeBeacon return int results, while
   * addStrongestBeaconAt returns a boolean.
   */
  public final static native int BeaconMeasureController_startScanning(long jarg1, BeaconMeasureController jarg1_);
  public final static native int BeaconMeasureController_stopScanning(long jarg1, BeaconMeasureController jarg1_);
  public final static native int BeaconMeasureController_registerListener(long jarg1, BeaconMeasureController jarg1_, long jarg2, IBeaconMeasureControllerListener jarg2_);
  public final static native int BeaconMeasureController_unregisterListener(long jarg1, BeaconMeasureController jarg1_, long jarg2, IBeaconMeasureControllerListener jarg2_);
  /**
   * Both add methods take a MapLocation as pointer and wrapper; only addBeaconAt also takes a
   * Beacon.
   */
  public final static native boolean BeaconMeasureController_addStrongestBeaconAt(long jarg1, BeaconMeasureController jarg1_, long jarg2, MapLocation jarg2_);
  public final static native int BeaconMeasureController_addBeaconAt(long jarg1, BeaconMeasureController jarg1_, long jarg2, MapLocation jarg2_, long jarg3, Beacon jarg3_);
  public final static native int BeaconMeasureController_removeBeacon(long jarg1, BeaconMeasureController jarg1_, long jarg2, Beacon jarg2_);
  /**
   * The three getters return raw pointers as longs; ownership of what they point to is not
   * expressed in this class.
   */
  public final static native long BeaconMeasureController_getLiveBeaconVector(long jarg1, BeaconMeasureController jarg1_);
  public final static native long BeaconMeasureController_getRawLiveBeaconVector(long jarg1, BeaconMeasureController jarg1_);
  public final static native long BeaconMeasureController_getAllBeaconLocations(long jarg1, BeaconMeasureController jarg1_);
  public final static native void BeaconMeasureController_upload(long jarg1, BeaconMeasureController jarg1_);
  public final static native void BeaconMeasureController_cancel(long jarg1, BeaconMeasureController jarg1_);
  public final static native void delete_BuildingInformation(long jarg1);
  /**
   * BuildingInformation needs both an InputManager and a NetworkManager plus an int, each manager
   * passed as pointer and object.
   */
  public final static native long new_BuildingInformation(long jarg1, InputManager jarg1_, long jarg2, NetworkManager jarg2_, int jarg3);
  /**
   * suggestNext takes a Coordinate2D and an int and returns a raw pointer, as getHeatmapDTO does
   * for its int argument.
   */
  public final static native long BuildingInformation_suggestNext(long jarg1, BuildingInformation jarg1_, long jarg2, Coordinate2D jarg2_, int jarg3);
  public final static native void BuildingInformation_setHeatmapGranularity(long jarg1, BuildingInformation jarg1_, double jarg2);
  public final static native double BuildingInformation_getHeatmapGranularity(long jarg1, BuildingInformation jarg1_);
  public final static native void BuildingInformation_addGroundTruth(long jarg1, BuildingInformation jarg1_, long jarg2, MapLocation jarg2_);
  public final static native void BuildingInformation_finishRecording(long jarg1, BuildingInformation jarg1_, String jarg2);
  public final static native void BuildingInformation_updateHeatmaps(long jarg1, BuildingInformation jarg1_);
  public final static native long BuildingInformation_getHeatmapDTO(long jarg1, BuildingInformation jarg1_, int jarg2);
  /**
   * fetchRecordingData reports a boolean, while calculateCoverage returns a double and
   * getValidRecordingCount an int.
   */
  public final static native boolean BuildingInformation_fetchRecordingData(long jarg1, BuildingInformation jarg1_);
  public final static native double BuildingInformation_calculateCoverage(long jarg1, BuildingInformation jarg1_, int jarg2);
  public final static native int BuildingInformation_getValidRecordingCount(long jarg1, BuildingInformation jarg1_);
  /**
   * HeatmapDTO is a nested native struct with one data field, a CppVectorOfVectorOfDouble
   * exchanged by pointer in both directions.
   */
  public final static native void delete_BuildingInformation_HeatmapDTO(long jarg1);
  public final static native long new_BuildingInformation_HeatmapDTO();
  public final static native void BuildingInformation_HeatmapDTO_data_set(long jarg1, BuildingInformation.HeatmapDTO jarg1_, long jarg2, CppVectorOfVectorOfDouble jarg2_);
  public final static native long BuildingInformation_HeatmapDTO_data_get(long jarg1, BuildingInformation.HeatmapDTO jarg1_);
  /**
   * Sizes and capacities come back as long while get and set index with int, so an element past
   * Integer.MAX_VALUE cannot be reached from Java.
   */
  public final static native void delete_CppVectorOfVectorOfDouble(long jarg1);
  public final static native long new_CppVectorOfVectorOfDouble__SWIG_0();
  public final static native long new_CppVectorOfVectorOfDouble__SWIG_1(long jarg1);
  public final static native long CppVectorOfVectorOfDouble_size(long jarg1, CppVectorOfVectorOfDouble jarg1_);
  public final static native long CppVectorOfVectorOfDouble_capacity(long jarg1, CppVectorOfVectorOfDouble jarg1_);
  /**
   * reserve takes a long count, the same width that size and capacity return.
   */
  public final static native void CppVectorOfVectorOfDouble_reserve(long jarg1, CppVectorOfVectorOfDouble jarg1_, long jarg2);
  public final static native boolean CppVectorOfVectorOfDouble_isEmpty(long jarg1, CppVectorOfVectorOfDouble jarg1_);
  public final static native void CppVectorOfVectorOfDouble_clear(long jarg1, CppVectorOfVectorOfDouble jarg1_);
  /**
   * add and set take an inner CppVectorOfDoubles as pointer and wrapper, and get returns an inner
   * vector as a raw pointer.
   */
  public final static native void CppVectorOfVectorOfDouble_add(long jarg1, CppVectorOfVectorOfDouble jarg1_, long jarg2, CppVectorOfDoubles jarg2_);
  public final static native long CppVectorOfVectorOfDouble_get(long jarg1, CppVectorOfVectorOfDouble jarg1_, int jarg2);
  public final static native void CppVectorOfVectorOfDouble_set(long jarg1, CppVectorOfVectorOfDouble jarg1_, int jarg2, long jarg3, CppVectorOfDoubles jarg3_);
  /**
   * Each listener type has delete, change_ownership, new and director_connect natives; the beacon
   * and upload listeners add downcalls for their callbacks, while IOnDemandRecorderListener has
   * none here.
   */
  public final static native void delete_IBeaconMeasureControllerListener(long jarg1);
  /**
   * change_ownership receives the Java object, its pointer and the single take_or_release flag.
   */
  public final static native void IBeaconMeasureControllerListener_change_ownership(IBeaconMeasureControllerListener obj, long cptr, boolean take_or_release);
  /**
   * These downcalls invoke the listener methods natively, the opposite direction to the
   * SwigDirector_ upcalls at the top.
   */
  public final static native void IBeaconMeasureControllerListener_updateBeaconList(long jarg1, IBeaconMeasureControllerListener jarg1_, long jarg2, CppVectorOfBeacons jarg2_);
  public final static native void IBeaconMeasureControllerListener_finishedUploads(long jarg1, IBeaconMeasureControllerListener jarg1_, boolean jarg2);
  public final static native long new_IBeaconMeasureControllerListener();
  /**
   * director_connect receives the Java listener itself, its pointer and two flags, mem_own and
   * weak_global, rather than the usual pointer and wrapper pair for a receiver.
   */
  public final static native void IBeaconMeasureControllerListener_director_connect(IBeaconMeasureControllerListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_IOnDemandRecorderListener(long jarg1);
  public final static native void IOnDemandRecorderListener_change_ownership(IOnDemandRecorderListener obj, long cptr, boolean take_or_release);
  public final static native long new_IOnDemandRecorderListener();
  public final static native void IOnDemandRecorderListener_director_connect(IOnDemandRecorderListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_IUploadMonitorListener(long jarg1);
  public final static native void IUploadMonitorListener_change_ownership(IUploadMonitorListener obj, long cptr, boolean take_or_release);
  public final static native void IUploadMonitorListener_startedUpload(long jarg1, IUploadMonitorListener jarg1_, long jarg2);
  public final static native void IUploadMonitorListener_finishedUpload(long jarg1, IUploadMonitorListener jarg1_, long jarg2, boolean jarg3);
  public final static native long new_IUploadMonitorListener();
  public final static native void IUploadMonitorListener_director_connect(IUploadMonitorListener obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * OnDemandRecorder also lacks a new_ native, so its pointer comes from
   * ToolkitRecorderFactory_getOnDemandRecorder.
   */
  public final static native void delete_OnDemandRecorder(long jarg1);
  public final static native void OnDemandRecorder_setListener(long jarg1, OnDemandRecorder jarg1_, long jarg2, IOnDemandRecorderListener jarg2_);
  /**
   * Metadata goes in as a string pair; getMetadata takes a string and a raw long and reports a
   * boolean.
   */
  public final static native void OnDemandRecorder_addMetadata(long jarg1, OnDemandRecorder jarg1_, String jarg2, String jarg3);
  public final static native boolean OnDemandRecorder_getMetadata(long jarg1, OnDemandRecorder jarg1_, String jarg2, long jarg3);
  /**
   * start, stop, finish and cancel are void commands that return nothing to Java.
   */
  public final static native void OnDemandRecorder_start(long jarg1, OnDemandRecorder jarg1_);
  public final static native void OnDemandRecorder_stop(long jarg1, OnDemandRecorder jarg1_);
  public final static native void OnDemandRecorder_finish(long jarg1, OnDemandRecorder jarg1_);
  public final static native void OnDemandRecorder_cancel(long jarg1, OnDemandRecorder jarg1_);
  /**
   * getAvailableData returns a raw pointer; the AvailableData natives below hold six boolean
   * flags, each with its own setter and getter.
   */
  public final static native long OnDemandRecorder_getAvailableData(long jarg1, OnDemandRecorder jarg1_);
  /**
   * setRadioTypeEnabled passes the radio type as an int next to its boolean.
   */
  public final static native void OnDemandRecorder_setRadioTypeEnabled(long jarg1, OnDemandRecorder jarg1_, int jarg2, boolean jarg3);
  public final static native String OnDemandRecorder_getRandomId(long jarg1, OnDemandRecorder jarg1_);
  public final static native void delete_OnDemandRecorder_AvailableData(long jarg1);
  public final static native void OnDemandRecorder_AvailableData_radio_data_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_radio_data_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_ground_truth_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_ground_truth_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_rotation_data_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_rotation_data_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_steps_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_steps_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_acceleration_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_acceleration_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native void OnDemandRecorder_AvailableData_all_available_set(long jarg1, OnDemandRecorder.AvailableData jarg1_, boolean jarg2);
  public final static native boolean OnDemandRecorder_AvailableData_all_available_get(long jarg1, OnDemandRecorder.AvailableData jarg1_);
  public final static native long new_OnDemandRecorder_AvailableData();
  public final static native void delete_SlamManager(long jarg1);
  /**
   * SlamManager takes the same InputManager, NetworkManager and int arguments as
   * BuildingInformation; starting a job and listing jobs report booleans, and getLatestSlamJob
   * returns a raw pointer.
   */
  public final static native long new_SlamManager(long jarg1, InputManager jarg1_, long jarg2, NetworkManager jarg2_, int jarg3);
  public final static native boolean SlamManager_startSlamJob(long jarg1, SlamManager jarg1_);
  public final static native boolean SlamManager_getSlamJobsList(long jarg1, SlamManager jarg1_);
  public final static native long SlamManager_getLatestSlamJob(long jarg1, SlamManager jarg1_);
  public final static native void delete_Suggestion(long jarg1);
  /**
   * Suggestion pairs a reachable flag with a Coordinate2D map point; both are set at construction
   * and can be changed through the setters.
   */
  public final static native long new_Suggestion(boolean jarg1, long jarg2, Coordinate2D jarg2_);
  public final static native void Suggestion_map_point_set(long jarg1, Suggestion jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native long Suggestion_map_point_get(long jarg1, Suggestion jarg1_);
  public final static native void Suggestion_reachable_set(long jarg1, Suggestion jarg1_, boolean jarg2);
  public final static native boolean Suggestion_reachable_get(long jarg1, Suggestion jarg1_);
  public final static native void delete_Toolkit(long jarg1);
  /**
   * Toolkit needs only a NetworkManager; login takes two strings and returns an int, and
   * getApplications returns a raw pointer.
   */
  public final static native long new_Toolkit(long jarg1, NetworkManager jarg1_);
  public final static native int Toolkit_login(long jarg1, Toolkit jarg1_, String jarg2, String jarg3);
  public final static native long Toolkit_getApplications(long jarg1, Toolkit jarg1_);
  public final static native void delete_ToolkitRecorderFactory(long jarg1);
  /**
   * ToolkitRecorderFactory takes both managers and a string. Its five string setters forward one
   * value each, and its two getters return raw pointers for the measure controller and the
   * recorder.
   */
  public final static native long new_ToolkitRecorderFactory(long jarg1, InputManager jarg1_, long jarg2, NetworkManager jarg2_, String jarg3);
  public final static native void ToolkitRecorderFactory_setOSVersion(long jarg1, ToolkitRecorderFactory jarg1_, String jarg2);
  public final static native void ToolkitRecorderFactory_setDeviceName(long jarg1, ToolkitRecorderFactory jarg1_, String jarg2);
  public final static native void ToolkitRecorderFactory_setSDKVersion(long jarg1, ToolkitRecorderFactory jarg1_, String jarg2);
  public final static native void ToolkitRecorderFactory_setAPIKey(long jarg1, ToolkitRecorderFactory jarg1_, String jarg2);
  public final static native void ToolkitRecorderFactory_setMobileUID(long jarg1, ToolkitRecorderFactory jarg1_, String jarg2);
  public final static native long ToolkitRecorderFactory_getBeaconMeasureController(long jarg1, ToolkitRecorderFactory jarg1_);
  public final static native long ToolkitRecorderFactory_getOnDemandRecorder(long jarg1, ToolkitRecorderFactory jarg1_);
  public final static native void delete_UploadMonitor(long jarg1);
  /**
   * UploadMonitor is built from a NetworkManager; triggerUpload and getPendingUploads both return
   * longs, and setListener takes an IUploadMonitorListener.
   */
  public final static native long new_UploadMonitor(long jarg1, NetworkManager jarg1_);
  public final static native long UploadMonitor_triggerUpload(long jarg1, UploadMonitor jarg1_);
  public final static native long UploadMonitor_getPendingUploads(long jarg1, UploadMonitor jarg1_);
  public final static native void UploadMonitor_setListener(long jarg1, UploadMonitor jarg1_, long jarg2, IUploadMonitorListener jarg2_);
  /**
   * CppVectorOfApplications and CppVectorOfBeacons expose only size, get and delete here, with no
   * constructor or mutators, so Java can read them but cannot build or change them through this
   * class.
   */
  public final static native long CppVectorOfApplications_size(long jarg1, CppVectorOfApplications jarg1_);
  /**
   * get takes an int index and returns a raw element pointer, while size returns a long.
   */
  public final static native long CppVectorOfApplications_get(long jarg1, CppVectorOfApplications jarg1_, int jarg2);
  public final static native void delete_CppVectorOfApplications(long jarg1);
  public final static native long CppVectorOfBeacons_size(long jarg1, CppVectorOfBeacons jarg1_);
  public final static native long CppVectorOfBeacons_get(long jarg1, CppVectorOfBeacons jarg1_, int jarg2);
  public final static native void delete_CppVectorOfBeacons(long jarg1);

  /**
   * Private, and called only from the static initializer above.
   */
  private final static native void swig_module_init();
}
