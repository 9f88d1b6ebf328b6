/*
 * Bridges Java and the native indoor-location library through JNI in both directions. Static
 * upcall methods receive a Java implementation plus raw native addresses, wrap non-zero addresses
 * in non-owning proxy objects, call the Java method and turn any returned enum back into its int
 * value. The native declarations take each C++ object as a long address, usually followed by its
 * Java proxy, and cover coordinates, containers, HTTP plumbing, caching, sensors, radios and the
 * locator. The static initializer runs native module setup before any of this is used. The
 * constructor signatures fix a build order: NetworkManager before CacheManager, the providers
 * before InputManager, and InputManager with CacheManager before Locator.
 */
package com.norlavik.locator;

import java.math.BigInteger;

/**
 * The class has no fields and only static members, so all runtime state lives in the native
 * objects the long addresses refer to; the Java side carries only those addresses and the proxy
 * objects that hold them.
 */
public class indoorslocatorJNI {
  static {
    // Runs native module setup while the class initializes, before any upcall or native method
    // here can be reached. Nothing in this class loads a library, so the native module must
    // already be loaded when this class is first touched. Otherwise this call fails with
    // UnsatisfiedLinkError, and every later use of the class fails with NoClassDefFoundError.
    swig_module_init();
  }

  // Upcalls from the native library into the Java implementations of director classes.
  public static int SwigDirector_ICalibrationProvider_initialize(ICalibrationProvider self) {
    // Runs the Java implementation and hands native code only the int from swigValue(). The
    // implementation must return a non-null status. A null result throws NullPointerException
    // here, inside a call that native code started, and no status value reaches the native side.
    return self.initialize().swigValue();
  }

  public static int SwigDirector_ICalibrationProvider_addListener(ICalibrationProvider self, long listenerPtr) {
    // A zero address stands for a null native listener and is passed on as Java null, so
    // implementations must accept null. Any other address is wrapped with the flag false. By
    // SWIG's proxy constructor convention, that flag means the wrapper does not own the native
    // listener and will not delete it when the wrapper is dropped.
    return self.addListener(listenerPtr == 0L ? null : new ICalibrationProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_ICalibrationProvider_removeListener(ICalibrationProvider self, long listenerPtr) {
    // Each upcall builds a fresh wrapper, so the object seen here is never the same Java reference
    // that addListener received for the same native listener. An implementation that stores
    // listeners and removes them by reference comparison finds no match. It has to compare the
    // wrapped address, or use an equals that does.
    return self.removeListener(listenerPtr == 0L ? null : new ICalibrationProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_ICalibrationProvider_fetchCalibrationFromServer(ICalibrationProvider self, String jarg1, String jarg2, boolean jarg3) {
    // Both strings and the boolean cross from native code unchanged, with no null check, so a null
    // string from native code reaches the implementation as null.
    return self.fetchCalibrationFromServer(jarg1, jarg2, jarg3).swigValue();
  }

  public static String SwigDirector_ICalibrationProvider_getPathToCacheFile(ICalibrationProvider self) {
    // The returned String goes back to native code as it is, with no enum conversion, unlike the
    // status-returning upcalls around it.
    return self.getPathToCacheFile();
  }

  public static int SwigDirector_ILocationProvider_initialize(ILocationProvider self) {
    // Follows the same status contract as the calibration initialize upcall: a null enum from the
    // implementation throws before any value reaches native code.
    return self.initialize().swigValue();
  }

  public static int SwigDirector_ILocationProvider_enableOSLocalization(ILocationProvider self, int accuracy) {
    // The native int is turned into a LocationAccuracy constant with swigToEnum before the call,
    // so the implementation sees the enum type and not the raw number. The returned status goes
    // back the other way through swigValue().
    return self.enableOSLocalization(LocationAccuracy.swigToEnum(accuracy)).swigValue();
  }

  public static int SwigDirector_ILocationProvider_disableOSLocalization(ILocationProvider self) {
    return self.disableOSLocalization().swigValue();
  }

  public static boolean SwigDirector_ILocationProvider_isOSLocalizationEnabled(ILocationProvider self) {
    // Boolean queries need no conversion in either direction and pass straight through to the
    // caller.
    return self.isOSLocalizationEnabled();
  }

  public static boolean SwigDirector_ILocationProvider_isOSLocalizationAvailable(ILocationProvider self) {
    return self.isOSLocalizationAvailable();
  }

  public static int SwigDirector_ILocationProvider_registerListener(ILocationProvider self, long listenerPtr) {
    // Registration follows the calibration listener pattern. Zero becomes null, and other
    // addresses become non-owning wrappers. deregisterListener receives a different wrapper object
    // than registerListener did for the same native listener.
    return self.registerListener(listenerPtr == 0L ? null : new ILocationProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_ILocationProvider_deregisterListener(ILocationProvider self, long listenerPtr) {
    return self.deregisterListener(listenerPtr == 0L ? null : new ILocationProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_IRadioProvider_initialize(IRadioProvider self) {
    return self.initialize().swigValue();
  }

  public static int SwigDirector_IRadioProvider_addListener(IRadioProvider self, long listenerPtr) {
    // Radio listener addresses are wrapped exactly as calibration listener addresses are, so the
    // same rules on zero addresses and wrapper identity apply to addListener and removeListener
    // here.
    return self.addListener(listenerPtr == 0L ? null : new IRadioProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_IRadioProvider_removeListener(IRadioProvider self, long listenerPtr) {
    return self.removeListener(listenerPtr == 0L ? null : new IRadioProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_IRadioProvider_setRadioPriority(IRadioProvider self, int radioType, int radioPriority) {
    // The two ints are converted independently, radioType with RadioType.swigToEnum and
    // radioPriority with RadioPriority.swigToEnum. Because both arrive as plain ints, the
    // parameter order must match the native call; swapping them would convert each value with the
    // wrong enum.
    return self.setRadioPriority(RadioType.swigToEnum(radioType), RadioPriority.swigToEnum(radioPriority)).swigValue();
  }

  public static int SwigDirector_ISensorProvider_initialize(ISensorProvider self, long listenerPtr) {
    // Unlike the other providers, the sensor provider receives its listener through initialize
    // rather than through an add call, and the listener leaves through removeListener below. A
    // zero address reaches initialize as null.
    return self.initialize(listenerPtr == 0L ? null : new ISensorProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_ISensorProvider_enableSensor(ISensorProvider self, int sensorType, int jarg2, int jarg3) {
    // Only the first int is mapped to an enum. The two trailing ints pass through unchanged, so
    // their meaning and range are decided by the implementation and its native caller.
    return self.enableSensor(SensorType.swigToEnum(sensorType), jarg2, jarg3).swigValue();
  }

  public static int SwigDirector_ISensorProvider_removeListener(ISensorProvider self, long listenerPtr) {
    return self.removeListener(listenerPtr == 0L ? null : new ISensorProviderListener(listenerPtr, false)).swigValue();
  }

  public static int SwigDirector_ISensorProvider_disableSensor(ISensorProvider self, int sensorType) {
    // Disables a single sensor type after its int is mapped to SensorType; disableAllSensors below
    // takes no type at all.
    return self.disableSensor(SensorType.swigToEnum(sensorType)).swigValue();
  }

  public static int SwigDirector_ISensorProvider_disableAllSensors(ISensorProvider self) {
    return self.disableAllSensors().swigValue();
  }

  public static boolean SwigDirector_ISensorProvider_hasSensor(ISensorProvider self, int sensorType) {
    // Returns the implementation's boolean unchanged; the sensor type is the only argument that is
    // converted.
    return self.hasSensor(SensorType.swigToEnum(sensorType));
  }

  public static boolean SwigDirector_INetworkProvider_checkInternetConnectivity(INetworkProvider self) {
    // Like every upcall here, this runs on whichever thread native code calls from, because no
    // thread switch happens in between. An implementation that touches thread-bound state must
    // handle that itself.
    return self.checkInternetConnectivity();
  }

  public static long SwigDirector_INetworkProvider_httpRequest(INetworkProvider self, long requestPtr, long responsePtr, long progressListenerPtr, long resultPtr) {
    // Request, response and async result are wrapped without a zero check, so native code must
    // pass real objects for them; only the progress listener may be zero and arrive as null. All
    // four wrappers are non-owning. The native side of the async result accepts an int status
    // through CppAsyncResultOfNetworkStatus_set. The long the implementation returns goes back to
    // native code unchanged.
    return self.httpRequest(new HttpRequest(requestPtr, false), new HttpResponse(responsePtr, false),
        progressListenerPtr == 0L ? null : new IProgressListener(progressListenerPtr, false), new CppAsyncResultOfNetworkStatus(resultPtr, false));
  }

  public static void SwigDirector_INetworkProvider_cancelRequest(INetworkProvider self, long jarg1) {
    // The long argument passes through untouched. The upcall returns nothing, so native code gets
    // no status back for the cancel.
    self.cancelRequest(jarg1);
  }

  public static void SwigDirector_ICacheManagerListener_handleBuildingAvailableEvent(ICacheManagerListener self, long jarg1) {
    // No wrapper is built for cache events, so the implementation receives the raw long itself
    // rather than a proxy object.
    self.handleBuildingAvailableEvent(jarg1);
  }

  public static void SwigDirector_ICacheManagerListener_handleTilesAvailableEvent(ICacheManagerListener self, long jarg1) {
    self.handleTilesAvailableEvent(jarg1);
  }

  public static void SwigDirector_ICacheManagerListener_onDownloadProgressUpdate(ICacheManagerListener self, long jarg1, long jarg2, long jarg3, String jarg4) {
    // The three longs and the string are forwarded by position. All three numbers share the type
    // long, so reordering the Java parameters would swap values without any compile or runtime
    // error.
    self.onDownloadProgressUpdate(jarg1, jarg2, jarg3, jarg4);
  }

  public static void SwigDirector_IOrientationListener_onOrientationChange(IOrientationListener self, float orientation) {
    // The orientation float is forwarded without scaling or range checks.
    self.onOrientationChange(orientation);
  }

  public static void SwigDirector_IContextListener_update(IContextListener self, int contextType, boolean jarg2, boolean jarg3) {
    // The context type is mapped with ContextType.swigToEnum, and the two booleans are forwarded
    // in their native order.
    self.update(ContextType.swigToEnum(contextType), jarg2, jarg3);
  }

  public static void SwigDirector_IDebugStreamListener_valueAdded(IDebugStreamListener self, String jarg1, String jarg2) {
    // Two strings are forwarded in order, with no conversion.
    self.valueAdded(jarg1, jarg2);
  }

  public static void SwigDirector_ILocationListener_update(ILocationListener self, long updatePtr) {
    // The update is wrapped without ownership, so the Java object is usable only while native code
    // keeps the underlying LocationUpdate alive. An implementation that needs the values later
    // should copy them out during the call.
    self.update(new LocationUpdate(updatePtr, false));
  }

  public static void SwigDirector_LoopFinishedListener_onLoopFinished(LoopFinishedListener self) {
    self.onLoopFinished();
  }

  public static void SwigDirector_IFrontendPositionReceiver_onStart(IFrontendPositionReceiver self) {
    // onStart, onUpdate and onStop arrive as separate upcalls. Any ordering among them is set by
    // the native caller and is not enforced here.
    self.onStart();
  }

  public static void SwigDirector_IFrontendPositionReceiver_onUpdate(IFrontendPositionReceiver self, long positionPtr, int jarg2, int jarg3) {
    // The position becomes a non-owning Coordinate2D wrapper built without a zero check, so native
    // code must pass a real coordinate. The two ints are forwarded unchanged.
    self.onUpdate(new Coordinate2D(positionPtr, false), jarg2, jarg3);
  }

  public static void SwigDirector_IFrontendPositionReceiver_onStop(IFrontendPositionReceiver self) {
    self.onStop();
  }

  /**
   * The native declarations start here. Each takes C++ objects as long addresses. Where a Java
   * proxy type follows an address, the proxy is passed too, which keeps that Java object reachable
   * for the length of the call. IndoorsNativeCore_init takes no argument and returns nothing.
   */
  public final static native void IndoorsNativeCore_init();
  /**
   * Maps an int to a String produced in native code. Being static with an int parameter, it
   * overloads Object.toString rather than overriding it.
   */
  public final static native String toString(int jarg1);
  /**
   * Each constant getter crosses into native code on every call. Callers that read these values
   * often can keep the returned double in a Java field.
   */
  public final static native double EARTH_MINOR_RADIUS_get();
  public final static native double EARTH_MAJOR_RADIUS_get();
  public final static native double EARTH_MEAN_RADIUS_get();
  public final static native double EARTH_FLATTENING_get();
  public final static native double EARTH_ECCENTRICITY_SQUARED_get();
  public final static native double MILLIMETER_TO_METER_get();
  public final static native double METER_TO_MILLIMETER_get();
  /**
   * Constructors return the address of a newly allocated native object, and the receiver owns it.
   * The receiver must release it exactly once through delete_Coordinate2D, since a second delete,
   * or a use after the delete, acts on freed memory.
   */
  public final static native long new_Coordinate2D__SWIG_0();
  public final static native long new_Coordinate2D__SWIG_1(double jarg2, double jarg4);
  /**
   * Accessors share one shape: the object's address followed by its proxy. The address must belong
   * to a live object, not one already released through delete_Coordinate2D.
   */
  public final static native double Coordinate2D_getY(long jarg1, Coordinate2D jarg1_);
  public final static native double Coordinate2D_getX(long jarg1, Coordinate2D jarg1_);
  /**
   * distance takes two address/proxy pairs, one per point, and both objects must be live for the
   * call.
   */
  public final static native double Coordinate2D_distance(long jarg1, Coordinate2D jarg1_, long jarg2, Coordinate2D jarg2_);
  /**
   * rotate and the two coordinate-form conversions return an address rather than numbers, so their
   * result comes back as a native object that needs its own wrapper and its own release.
   */
  public final static native long Coordinate2D_rotate(long jarg1, Coordinate2D jarg1_, double jarg2);
  public final static native long Coordinate2D_toPolarCoordinate(long jarg1, Coordinate2D jarg1_);
  public final static native long Coordinate2D_toCartesianCoordinate(long jarg1, Coordinate2D jarg1_);
  public final static native boolean Coordinate2D_equals(long jarg1, Coordinate2D jarg1_, long jarg2, Coordinate2D jarg2_);
  /**
   * Returns the address of the same object viewed as its C++ base class. Under multiple
   * inheritance the base address can differ from the derived one, which is why the conversion is
   * done in native code instead of reusing the long as it is.
   */
  public final static native long Coordinate2D_SWIGUpcast(long jarg1);
  public final static native void delete_Coordinate2D(long jarg1);
  public final static native long new_Coordinate3D__SWIG_0();
  /**
   * Coordinate3D mirrors Coordinate2D with a third axis, its own equals, its own upcast and its
   * own delete.
   */
  public final static native long new_Coordinate3D__SWIG_1(double jarg2, double jarg4, double jarg6);
  public final static native double Coordinate3D_getZ(long jarg1, Coordinate3D jarg1_);
  public final static native double Coordinate3D_getY(long jarg1, Coordinate3D jarg1_);
  public final static native double Coordinate3D_getX(long jarg1, Coordinate3D jarg1_);
  public final static native boolean Coordinate3D_equals(long jarg1, Coordinate3D jarg1_, long jarg2, Coordinate3D jarg2_);
  public final static native long Coordinate3D_SWIGUpcast(long jarg1);
  public final static native void delete_Coordinate3D(long jarg1);
  public final static native long new_CppCoordinateND_2();
  /**
   * getData returns an address, not a Java array, so reading the values needs a further wrapper.
   */
  public final static native long CppCoordinateND_2_getData(long jarg1, CppCoordinateND_2 jarg1_);
  public final static native void delete_CppCoordinateND_2(long jarg1);
  public final static native long new_CppCoordinateND_3();
  public final static native long CppCoordinateND_3_getData(long jarg1, CppCoordinateND_3 jarg1_);
  public final static native void delete_CppCoordinateND_3(long jarg1);
  public final static native long new_MapLocation__SWIG_0();
  /**
   * The four MapLocation constructors take, in turn: nothing; five values including one long; four
   * values including one long; or an existing Coordinate3D as address and proxy. The __SWIG_n
   * suffix tells the overloads apart.
   */
  public final static native long new_MapLocation__SWIG_1(double jarg2, double jarg4, double jarg6, long jarg8, double jarg10);
  public final static native long new_MapLocation__SWIG_2(double jarg2, double jarg4, double jarg6, long jarg8);
  public final static native long new_MapLocation__SWIG_3(long jarg2, Coordinate3D jarg2_);
  public final static native long MapLocation_toCoord3D(long jarg1, MapLocation jarg1_);
  public final static native boolean MapLocation_equals(long jarg1, MapLocation jarg1_, long jarg2, MapLocation jarg2_);
  public final static native double MapLocation_x_get(long jarg1, MapLocation jarg1_);
  /**
   * Public native fields are reached through get/set pairs. Each set writes straight into the
   * native object, so every proxy holding the same address sees the change at once.
   */
  public final static native void MapLocation_x_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_y_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_y_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_z_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_z_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_accuracy_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_accuracy_set(long jarg1, MapLocation jarg1_, double jarg2);
  /**
   * The timestamp field travels as a Java long; these declarations do not fix its unit.
   */
  public final static native long MapLocation_timestamp_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_timestamp_set(long jarg1, MapLocation jarg1_, long jarg2);
  public final static native double MapLocation_x_error_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_x_error_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_y_error_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_y_error_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native double MapLocation_z_error_get(long jarg1, MapLocation jarg1_);
  public final static native void MapLocation_z_error_set(long jarg1, MapLocation jarg1_, double jarg2);
  public final static native void delete_MapLocation(long jarg1);
  /**
   * GlobalLocation has only a no-argument constructor, so every field starts from native defaults
   * and is filled through the setters that follow.
   */
  public final static native long new_GlobalLocation();
  public final static native double GlobalLocation_latpos_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_latpos_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_longpos_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_longpos_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_altitude_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_altitude_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_accuracy_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_accuracy_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_altitudeAccuracy_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_altitudeAccuracy_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_heading_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_heading_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_speed_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_speed_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native double GlobalLocation_speedAccuracy_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_speedAccuracy_set(long jarg1, GlobalLocation jarg1_, double jarg2);
  public final static native long GlobalLocation_timestamp_get(long jarg1, GlobalLocation jarg1_);
  public final static native void GlobalLocation_timestamp_set(long jarg1, GlobalLocation jarg1_, long jarg2);
  public final static native void delete_GlobalLocation(long jarg1);
  /**
   * toDegrees and toRadians take and return plain doubles with no object address, so they need no
   * GeoLocationUtil instance.
   */
  public final static native double GeoLocationUtil_toDegrees(double jarg1);
  public final static native double GeoLocationUtil_toRadians(double jarg1);
  public final static native long new_GeoLocationUtil();
  /**
   * Takes a Coordinate3D and a GlobalLocation, each as address and proxy, plus two ints and a
   * float. It returns the address of the result object.
   */
  public final static native long GeoLocationUtil_toGlobalLocation(long jarg1, Coordinate3D jarg1_, long jarg2, GlobalLocation jarg2_, int jarg3, int jarg4, float jarg5);
  public final static native long GeoLocationUtil_toDeltaEastNorth(long jarg1, Coordinate2D jarg1_);
  public final static native long GeoLocationUtil_toDistanceBearing(long jarg1, Coordinate2D jarg1_);
  /**
   * The three transform functions share one signature, a GlobalLocation followed by a
   * Coordinate2D, and differ only in the native routine they run. Switching between them changes
   * nothing at the call site except the name.
   */
  public final static native long GeoLocationUtil_transformFlat(long jarg1, GlobalLocation jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native long GeoLocationUtil_transformCosine(long jarg1, GlobalLocation jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native long GeoLocationUtil_transformSphere(long jarg1, GlobalLocation jarg1_, long jarg2, Coordinate2D jarg2_);
  /**
   * distanceFlat has a two-location overload and a second one with a trailing boolean, and both
   * return an address. distanceHaversine and distanceCosine instead return a double directly.
   */
  public final static native long GeoLocationUtil_distanceFlat__SWIG_0(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_);
  public final static native long GeoLocationUtil_distanceFlat__SWIG_1(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_, boolean jarg3);
  public final static native double GeoLocationUtil_distanceHaversine(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_);
  public final static native double GeoLocationUtil_distanceCosine(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_);
  /**
   * getRadiiOfCurvature takes one double and no object, and returns an address.
   */
  public final static native long GeoLocationUtil_getRadiiOfCurvature(double jarg1);
  /**
   * retransformFlat and toBuildingCoordinate each take two GlobalLocations, followed by a trailing
   * boolean or a float respectively.
   */
  public final static native long GeoLocationUtil_retransformFlat(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_, boolean jarg3);
  public final static native long GeoLocationUtil_toBuildingCoordinate(long jarg1, GlobalLocation jarg1_, long jarg2, GlobalLocation jarg2_, float jarg3);
  public final static native void delete_GeoLocationUtil(long jarg1);
  /**
   * The vector wrappers share one layout: construct empty or from a long, query isEmpty, size and
   * capacity, reserve, clear, and read or write by index. size and capacity come back as long
   * while get and set take int. A caller looping up to size must narrow it to int, and indexes
   * beyond Integer.MAX_VALUE cannot be reached.
   */
  public final static native long new_CppVectorOfStrings__SWIG_0();
  public final static native long new_CppVectorOfStrings__SWIG_1(long jarg2);
  public final static native boolean CppVectorOfStrings_isEmpty(long jarg1, CppVectorOfStrings jarg1_);
  public final static native void CppVectorOfStrings_reserve(long jarg1, CppVectorOfStrings jarg1_, long jarg2);
  public final static native void CppVectorOfStrings_clear(long jarg1, CppVectorOfStrings jarg1_);
  /**
   * Index access has no Java-side bounds check; any range checking happens in native code.
   */
  public final static native String CppVectorOfStrings_get(long jarg1, CppVectorOfStrings jarg1_, int jarg3);
  public final static native long CppVectorOfStrings_capacity(long jarg1, CppVectorOfStrings jarg1_);
  /**
   * add appends a String by value. In the object vectors below, add and set take an address plus a
   * proxy instead.
   */
  public final static native void CppVectorOfStrings_add(long jarg1, CppVectorOfStrings jarg1_, String jarg3);
  public final static native long CppVectorOfStrings_size(long jarg1, CppVectorOfStrings jarg1_);
  public final static native void CppVectorOfStrings_set(long jarg1, CppVectorOfStrings jarg1_, int jarg3, String jarg4);
  public final static native void delete_CppVectorOfStrings(long jarg1);
  public final static native long new_CppVectorOfCoordinate2D__SWIG_0();
  public final static native long new_CppVectorOfCoordinate2D__SWIG_1(long jarg2);
  public final static native boolean CppVectorOfCoordinate2D_isEmpty(long jarg1, CppVectorOfCoordinate2D jarg1_);
  public final static native void CppVectorOfCoordinate2D_reserve(long jarg1, CppVectorOfCoordinate2D jarg1_, long jarg2);
  public final static native void CppVectorOfCoordinate2D_clear(long jarg1, CppVectorOfCoordinate2D jarg1_);
  /**
   * get returns an address rather than a Coordinate2D proxy, so the caller has to wrap it. Whether
   * that address points into the vector or to a separate object is decided in native code, so a
   * kept wrapper should not be assumed to outlive the vector.
   */
  public final static native long CppVectorOfCoordinate2D_get(long jarg1, CppVectorOfCoordinate2D jarg1_, int jarg2);
  public final static native long CppVectorOfCoordinate2D_capacity(long jarg1, CppVectorOfCoordinate2D jarg1_);
  public final static native void CppVectorOfCoordinate2D_add(long jarg1, CppVectorOfCoordinate2D jarg1_, long jarg2, Coordinate2D jarg2_);
  public final static native long CppVectorOfCoordinate2D_size(long jarg1, CppVectorOfCoordinate2D jarg1_);
  public final static native void CppVectorOfCoordinate2D_set(long jarg1, CppVectorOfCoordinate2D jarg1_, int jarg2, long jarg3, Coordinate2D jarg3_);
  public final static native void delete_CppVectorOfCoordinate2D(long jarg1);
  public final static native long new_CppVectorOfCoordinate3D__SWIG_0();
  public final static native long new_CppVectorOfCoordinate3D__SWIG_1(long jarg2);
  public final static native boolean CppVectorOfCoordinate3D_isEmpty(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native void CppVectorOfCoordinate3D_reserve(long jarg1, CppVectorOfCoordinate3D jarg1_, long jarg2);
  public final static native void CppVectorOfCoordinate3D_clear(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native long CppVectorOfCoordinate3D_get(long jarg1, CppVectorOfCoordinate3D jarg1_, int jarg2);
  public final static native long CppVectorOfCoordinate3D_capacity(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native void CppVectorOfCoordinate3D_add(long jarg1, CppVectorOfCoordinate3D jarg1_, long jarg2, Coordinate3D jarg2_);
  public final static native long CppVectorOfCoordinate3D_size(long jarg1, CppVectorOfCoordinate3D jarg1_);
  public final static native void CppVectorOfCoordinate3D_set(long jarg1, CppVectorOfCoordinate3D jarg1_, int jarg2, long jarg3, Coordinate3D jarg3_);
  public final static native void delete_CppVectorOfCoordinate3D(long jarg1);
  public final static native long new_CppVectorOfDoubles__SWIG_0();
  public final static native long new_CppVectorOfDoubles__SWIG_1(long jarg2);
  public final static native boolean CppVectorOfDoubles_isEmpty(long jarg1, CppVectorOfDoubles jarg1_);
  public final static native void CppVectorOfDoubles_reserve(long jarg1, CppVectorOfDoubles jarg1_, long jarg2);
  public final static native void CppVectorOfDoubles_clear(long jarg1, CppVectorOfDoubles jarg1_);
  /**
   * Double and float vectors pass elements by value, so get returns the number itself, with no
   * address to wrap.
   */
  public final static native double CppVectorOfDoubles_get(long jarg1, CppVectorOfDoubles jarg1_, int jarg2);
  public final static native long CppVectorOfDoubles_capacity(long jarg1, CppVectorOfDoubles jarg1_);
  public final static native void CppVectorOfDoubles_add(long jarg1, CppVectorOfDoubles jarg1_, double jarg2);
  public final static native long CppVectorOfDoubles_size(long jarg1, CppVectorOfDoubles jarg1_);
  public final static native void CppVectorOfDoubles_set(long jarg1, CppVectorOfDoubles jarg1_, int jarg2, double jarg3);
  public final static native void delete_CppVectorOfDoubles(long jarg1);
  public final static native long new_CppVectorOfFloats__SWIG_0();
  public final static native long new_CppVectorOfFloats__SWIG_1(long jarg2);
  public final static native boolean CppVectorOfFloats_isEmpty(long jarg1, CppVectorOfFloats jarg1_);
  public final static native void CppVectorOfFloats_reserve(long jarg1, CppVectorOfFloats jarg1_, long jarg2);
  public final static native void CppVectorOfFloats_clear(long jarg1, CppVectorOfFloats jarg1_);
  public final static native float CppVectorOfFloats_get(long jarg1, CppVectorOfFloats jarg1_, int jarg2);
  public final static native long CppVectorOfFloats_capacity(long jarg1, CppVectorOfFloats jarg1_);
  public final static native void CppVectorOfFloats_add(long jarg1, CppVectorOfFloats jarg1_, float jarg2);
  public final static native long CppVectorOfFloats_size(long jarg1, CppVectorOfFloats jarg1_);
  public final static native void CppVectorOfFloats_set(long jarg1, CppVectorOfFloats jarg1_, int jarg2, float jarg3);
  public final static native void delete_CppVectorOfFloats(long jarg1);
  public final static native long new_CppMapOfStringsAndStrings__SWIG_0();
  /**
   * The string map can be built empty or from another map given as address and proxy.
   */
  public final static native long new_CppMapOfStringsAndStrings__SWIG_1(long jarg2, CppMapOfStringsAndStrings jarg2_);
  public final static native long CppMapOfStringsAndStrings_size(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native boolean CppMapOfStringsAndStrings_empty(long jarg1, CppMapOfStringsAndStrings jarg1_);
  /**
   * Keys and values are Java Strings converted at the boundary. get, set, del and has_key all take
   * the key as a String.
   */
  public final static native String CppMapOfStringsAndStrings_get(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg3);
  public final static native void CppMapOfStringsAndStrings_set(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg3, String jarg4);
  public final static native void CppMapOfStringsAndStrings_del(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg3);
  public final static native boolean CppMapOfStringsAndStrings_has_key(long jarg1, CppMapOfStringsAndStrings jarg1_, String jarg3);
  public final static native void CppMapOfStringsAndStrings_clear(long jarg1, CppMapOfStringsAndStrings jarg1_);
  /**
   * iterator returns the address of a native iterator, which is released separately through
   * delete_CppMapOfStringsAndStringsIterator.
   */
  public final static native long CppMapOfStringsAndStrings_iterator(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native void delete_CppMapOfStringsAndStrings(long jarg1);
  /**
   * The iterator can also be constructed directly from a map's address and proxy. nextImpl hands
   * back a String on each call.
   */
  public final static native long new_CppMapOfStringsAndStringsIterator(long jarg1, CppMapOfStringsAndStrings jarg1_);
  public final static native boolean CppMapOfStringsAndStringsIterator_hasNext(long jarg1, CppMapOfStringsAndStringsIterator jarg1_);
  public final static native String CppMapOfStringsAndStringsIterator_nextImpl(long jarg1, CppMapOfStringsAndStringsIterator jarg1_);
  public final static native void delete_CppMapOfStringsAndStringsIterator(long jarg1);
  /**
   * HttpRequest fields follow the get/set pattern. headers travels as a map address, with a proxy
   * on set. method travels as an int, so it crosses the boundary as an enum's numeric value.
   */
  public final static native long HttpRequest_headers_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_headers_set(long jarg1, HttpRequest jarg1_, long jarg2, CppMapOfStringsAndStrings jarg2_);
  public final static native int HttpRequest_method_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_method_set(long jarg1, HttpRequest jarg1_, int jarg2);
  public final static native String HttpRequest_url_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_url_set(long jarg1, HttpRequest jarg1_, String jarg2);
  public final static native String HttpRequest_body_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_body_set(long jarg1, HttpRequest jarg1_, String jarg2);
  public final static native String HttpRequest_upload_file_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_upload_file_set(long jarg1, HttpRequest jarg1_, String jarg2);
  public final static native String HttpRequest_download_path_get(long jarg1, HttpRequest jarg1_);
  public final static native void HttpRequest_download_path_set(long jarg1, HttpRequest jarg1_, String jarg2);
  /**
   * HttpRequest and HttpResponse each have only a no-argument constructor, so a request or
   * response is filled field by field after it is built.
   */
  public final static native long new_HttpRequest();
  public final static native void delete_HttpRequest(long jarg1);
  public final static native long HttpResponse_headers_get(long jarg1, HttpResponse jarg1_);
  public final static native void HttpResponse_headers_set(long jarg1, HttpResponse jarg1_, long jarg2, CppMapOfStringsAndStrings jarg2_);
  /**
   * The response code is an int field, while body and download_file_name are Strings.
   */
  public final static native int HttpResponse_code_get(long jarg1, HttpResponse jarg1_);
  public final static native void HttpResponse_code_set(long jarg1, HttpResponse jarg1_, int jarg2);
  public final static native String HttpResponse_body_get(long jarg1, HttpResponse jarg1_);
  public final static native void HttpResponse_body_set(long jarg1, HttpResponse jarg1_, String jarg2);
  public final static native String HttpResponse_download_file_name_get(long jarg1, HttpResponse jarg1_);
  public final static native void HttpResponse_download_file_name_set(long jarg1, HttpResponse jarg1_, String jarg2);
  public final static native long new_HttpResponse();
  public final static native void delete_HttpResponse(long jarg1);
  public final static native void IProgressListener_onProgressUpdate(long jarg1, IProgressListener jarg1_, long jarg2, long jarg3);
  public final static native void delete_IProgressListener(long jarg1);
  /**
   * Futures can be built empty or from an address. valid, wait_for, get and wait_complete all act
   * on the native future. wait_for takes a long and returns an int.
   */
  public final static native long new_CppFutureOfNetworkStatus__SWIG_0();
  public final static native long new_CppFutureOfNetworkStatus__SWIG_1(long jarg2);
  public final static native boolean CppFutureOfNetworkStatus_valid(long jarg1, CppFutureOfNetworkStatus jarg1_);
  public final static native int CppFutureOfNetworkStatus_wait_for(long jarg1, CppFutureOfNetworkStatus jarg1_, long jarg2);
  public final static native int CppFutureOfNetworkStatus_get(long jarg1, CppFutureOfNetworkStatus jarg1_);
  public final static native void CppFutureOfNetworkStatus_wait_complete(long jarg1, CppFutureOfNetworkStatus jarg1_);
  public final static native void delete_CppFutureOfNetworkStatus(long jarg1);
  /**
   * set stores an int status into the async result. This is the one call declared on it besides
   * delete.
   */
  public final static native void CppAsyncResultOfNetworkStatus_set(long jarg1, CppAsyncResultOfNetworkStatus jarg1_, int jarg2);
  public final static native void delete_CppAsyncResultOfNetworkStatus(long jarg1);
  /**
   * These call the native INetworkProvider by address, in the opposite direction to the Java
   * upcalls at the top of the class.
   */
  public final static native boolean INetworkProvider_checkInternetConnectivity(long jarg1, INetworkProvider jarg1_);
  public final static native long INetworkProvider_httpRequest(long jarg1, INetworkProvider jarg1_, long jarg2, HttpRequest jarg2_, long jarg3, HttpResponse jarg3_, long jarg4, IProgressListener jarg4_, long jarg5, CppAsyncResultOfNetworkStatus jarg5_);
  public final static native void INetworkProvider_cancelRequest(long jarg1, INetworkProvider jarg1_, long jarg2);
  public final static native long new_INetworkProvider();
  /**
   * change_ownership moves responsibility for the native director object. take_or_release chooses
   * whether Java takes ownership or releases it to native code.
   */
  public final static native void INetworkProvider_change_ownership(INetworkProvider obj, long cptr, boolean take_or_release);
  /**
   * director_connect ties a Java object to its native director, so native virtual calls reach the
   * static upcalls above. mem_own records who deletes the native object, and weak_global chooses a
   * weak or a strong global reference to the Java object. With a weak reference, the Java object
   * can be collected while native code still holds the director.
   */
  public final static native void INetworkProvider_director_connect(INetworkProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_INetworkProvider(long jarg1);
  /**
   * The header getters take no argument and return the addresses of native header objects. equals
   * compares two of them, and getName returns a header's String.
   */
  public final static native long IndoorsHttpHeader_MOBILE_UID_get();
  public final static native long IndoorsHttpHeader_CLIENT_TIME_get();
  public final static native long IndoorsHttpHeader_REQUEST_UUID_get();
  public final static native long IndoorsHttpHeader_API_KEY_get();
  public final static native boolean IndoorsHttpHeader_equals(long jarg1, IndoorsHttpHeader jarg1_, long jarg2, IndoorsHttpHeader jarg2_);
  public final static native String IndoorsHttpHeader_getName(long jarg1, IndoorsHttpHeader jarg1_);
  /**
   * NetworkManager is built from one String and connected to a provider through init, which
   * returns a boolean. The provider must exist before init is called.
   */
  public final static native long new_NetworkManager(String jarg1);
  public final static native boolean NetworkManager_init(long jarg1, NetworkManager jarg1_, long jarg2, INetworkProvider jarg2_);
  /**
   * The default setters each take Strings; setDefaultAuth takes two of them.
   */
  public final static native void NetworkManager_setDefaultUID(long jarg1, NetworkManager jarg1_, String jarg2);
  public final static native void NetworkManager_setDefaultApiKey(long jarg1, NetworkManager jarg1_, String jarg2);
  public final static native void NetworkManager_setDefaultBaseUrl(long jarg1, NetworkManager jarg1_, String jarg2);
  public final static native void NetworkManager_setDefaultAuth(long jarg1, NetworkManager jarg1_, String jarg2, String jarg4);
  public final static native void delete_NetworkManager(long jarg1);
  /**
   * Log configuration calls take no instance, and the numeric levels travel as long.
   */
  public final static native void Log_setLogDir(String jarg1);
  public final static native void Log_setMinLogLevel(long jarg1);
  public final static native void Log_setStdErrThreshold(long jarg1);
  public final static native void Log_setLogToStdErr(boolean jarg1);
  public final static native void Log_setVerboseLevel(long jarg1);
  public final static native long new_Log();
  /**
   * info, warning, error and debug share one shape: two Strings, an int, then a final String.
   */
  public final static native void Log_info(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void Log_warning(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void Log_error(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void Log_debug(String jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void Log_init();
  public final static native void delete_Log(long jarg1);
  /**
   * Each StrategyFactory function takes only an InputManager, given as address and proxy, and
   * returns an address.
   */
  public final static native long StrategyFactory_getGroundTruthDebugStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getProximityOnlyStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getKNNOnlyStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getFingerprintingStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getBufferCombinerStrategies(long jarg1, InputManager jarg1_);
  public final static native long StrategyFactory_getEvaluationStrategy(long jarg1, InputManager jarg1_);
  public final static native long new_StrategyFactory();
  public final static native void delete_StrategyFactory(long jarg1);
  /**
   * nowInMilliseconds returns BigInteger, the type SWIG uses for an unsigned 64-bit result. A
   * value above Long.MAX_VALUE (9223372036854775807) would turn negative in a long, and
   * BigInteger.longValue() wraps it the same way.
   */
  public final static native BigInteger IClock_nowInMilliseconds(long jarg1, IClock jarg1_);
  public final static native String IClock_getClockName(long jarg1, IClock jarg1_);
  public final static native void delete_IClock(long jarg1);
  /**
   * MockClock exposes a native String constant, and its two constructors take either a double or
   * nothing.
   */
  public final static native String MockClock_NAME_get();
  public final static native long new_MockClock__SWIG_0(double jarg1);
  public final static native long new_MockClock__SWIG_1();
  public final static native BigInteger MockClock_nowInMilliseconds(long jarg1, MockClock jarg1_);
  public final static native String MockClock_getClockName(long jarg1, MockClock jarg1_);
  /**
   * setNowInMilliseconds takes a signed long while nowInMilliseconds returns BigInteger, so a
   * value set here reads back through the wider type.
   */
  public final static native void MockClock_setNowInMilliseconds(long jarg1, MockClock jarg1_, long jarg2);
  /**
   * start has a double overload and a no-argument overload. setSpeed and getSpeed also carry
   * doubles.
   */
  public final static native void MockClock_start__SWIG_0(long jarg1, MockClock jarg1_, double jarg2);
  public final static native void MockClock_start__SWIG_1(long jarg1, MockClock jarg1_);
  public final static native void MockClock_stop(long jarg1, MockClock jarg1_);
  public final static native void MockClock_reset(long jarg1, MockClock jarg1_);
  public final static native void MockClock_tick(long jarg1, MockClock jarg1_);
  public final static native void MockClock_setSpeed(long jarg1, MockClock jarg1_, double jarg2);
  public final static native double MockClock_getSpeed(long jarg1, MockClock jarg1_);
  /**
   * The upcast gives the address to pass where an IClock is expected, such as Locator_setClock,
   * instead of reusing the MockClock address.
   */
  public final static native long MockClock_SWIGUpcast(long jarg1);
  public final static native void delete_MockClock(long jarg1);
  /**
   * LoopFinishedListener has director wiring, so a Java subclass can receive onLoopFinished
   * through the upcall near the top of this class.
   */
  public final static native void LoopFinishedListener_onLoopFinished(long jarg1, LoopFinishedListener jarg1_);
  public final static native long new_LoopFinishedListener();
  public final static native void LoopFinishedListener_change_ownership(LoopFinishedListener obj, long cptr, boolean take_or_release);
  public final static native void LoopFinishedListener_director_connect(LoopFinishedListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_LoopFinishedListener(long jarg1);
  /**
   * Each LocatorParams getter returns a native String constant. Locator_setParameter takes String
   * pairs and Locator_setParameters takes a String-to-String map, which is the shape these names
   * fit.
   */
  public final static native String LocatorParams_kStrictAvoidDeadzoneFilter_get();
  public final static native String LocatorParams_kEnableFOV_get();
  public final static native String LocatorParams_kFOVSigma_get();
  public final static native String LocatorParams_kFOVGamma_get();
  public final static native String LocatorParams_kEnableLESMode_get();
  public final static native String LocatorParams_kEnableGPSFallback_get();
  public final static native String LocatorParams_kEnableDeadZoneFilter_get();
  public final static native String LocatorParams_kEnableKalman_get();
  public final static native String LocatorParams_kAccuracyFilterIterations_get();
  public final static native String LocatorParams_kAccuracyFilterVariance_get();
  public final static native String LocatorParams_kOverscanTime_get();
  public final static native String LocatorParams_kSnapToBeaconThreshold_get();
  public final static native String LocatorParams_kProximityThreshold_get();
  public final static native String LocatorParams_kUseKalmanFilter_get();
  public final static native String LocatorParams_kUseClassicKNN_get();
  public final static native String LocatorParams_kUseFootrule_get();
  public final static native String LocatorParams_kLocationWriterPath_get();
  public final static native String LocatorParams_kSensorDataStepDetectorWriterPath_get();
  public final static native String LocatorParams_kSensorDataAccelerationWriterPath_get();
  public final static native String LocatorParams_kSensorDataRotationEulerWriterPath_get();
  public final static native String LocatorParams_kRadioDataWriterPath_get();
  public final static native String LocatorParams_kLocatorRecordingPath_get();
  public final static native String LocatorParams_kUseStabilizationFilter_get();
  public final static native String LocatorParams_kStabilizationSignificantRange_get();
  public final static native String LocatorParams_kStabilizationSignificantRangeNotMoving_get();
  public final static native String LocatorParams_kTXStatisticsGeneratorWeighterOffset_get();
  public final static native String LocatorParams_kTXStatisticsGeneratorWeighterSteepness_get();
  public final static native String LocatorParams_kForceLoadAllClusters_get();
  public final static native String LocatorParams_kEmulatedScanRate_get();
  public final static native String LocatorParams_kGPSAccuracyThreshold_get();
  public final static native String LocatorParams_kGPSFloorLevel_get();
  public final static native String LocatorParams_kGPSFallbackThreshold_get();
  public final static native String LocatorParams_kRecordingServerBaseUrl_get();
  public final static native String LocatorParams_kSimulationFilePath_get();
  public final static native String LocatorParams_kContextDetectionFilterMovementSearchRange_get();
  public final static native String LocatorParams_kSlamServerUrl_get();
  public final static native String LocatorParams_kForceMapLocationMode_get();
  public final static native String LocatorParams_kForceMapLocationModeNone_get();
  public final static native String LocatorParams_kForceMapLocationModeAlways_get();
  public final static native String LocatorParams_kForceMapLocationModeImprovement_get();
  public final static native String LocatorParams_kClampAccuracyEnabled_get();
  /**
   * LocatorParams can be constructed and deleted, although every getter above is static and needs
   * no instance.
   */
  public final static native long new_LocatorParams();
  public final static native void delete_LocatorParams(long jarg1);
  /**
   * setTo and animTo take a target, an int and a double. animTo also has an overload that takes a
   * vector of Coordinate2D in place of a single point.
   */
  public final static native void FrontendPositionSmoother_setTo(long jarg1, FrontendPositionSmoother jarg1_, long jarg2, Coordinate2D jarg2_, int jarg3, double jarg4);
  public final static native void FrontendPositionSmoother_animTo__SWIG_0(long jarg1, FrontendPositionSmoother jarg1_, long jarg2, Coordinate2D jarg2_, int jarg3, double jarg4);
  public final static native void FrontendPositionSmoother_animTo__SWIG_1(long jarg1, FrontendPositionSmoother jarg1_, long jarg2, CppVectorOfCoordinate2D jarg2_, int jarg3, double jarg4);
  public final static native void FrontendPositionSmoother_stop(long jarg1, FrontendPositionSmoother jarg1_);
  /**
   * setJumpThreshold takes a double. The getters return an address for positions and a float for
   * accuracy.
   */
  public final static native void FrontendPositionSmoother_setJumpThreshold(long jarg1, FrontendPositionSmoother jarg1_, double jarg2);
  public final static native long FrontendPositionSmoother_getCurrentPosition(long jarg1, FrontendPositionSmoother jarg1_);
  public final static native float FrontendPositionSmoother_getCurrentAccuracy(long jarg1, FrontendPositionSmoother jarg1_);
  public final static native long FrontendPositionSmoother_getAimPosition(long jarg1, FrontendPositionSmoother jarg1_);
  /**
   * The smoother is constructed from an IFrontendPositionReceiver, so the receiver must exist
   * first. If native code keeps its address, its Java proxy has to stay reachable for as long.
   */
  public final static native long new_FrontendPositionSmoother(long jarg1, IFrontendPositionReceiver jarg1_);
  /**
   * These call the native receiver methods directly. A Java subclass connected through
   * director_connect gets the same events through the upcalls above.
   */
  public final static native void IFrontendPositionReceiver_onStart(long jarg1, IFrontendPositionReceiver jarg1_);
  public final static native void IFrontendPositionReceiver_onUpdate(long jarg1, IFrontendPositionReceiver jarg1_, long jarg2, Coordinate2D jarg2_, int jarg3, int jarg4);
  public final static native void IFrontendPositionReceiver_onStop(long jarg1, IFrontendPositionReceiver jarg1_);
  public final static native long new_IFrontendPositionReceiver();
  public final static native void IFrontendPositionReceiver_change_ownership(IFrontendPositionReceiver obj, long cptr, boolean take_or_release);
  public final static native void IFrontendPositionReceiver_director_connect(IFrontendPositionReceiver obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_IFrontendPositionReceiver(long jarg1);
  public final static native void delete_FrontendPositionSmoother(long jarg1);
  public final static native void delete_ICacheManager(long jarg1);
  /**
   * loadBuilding takes a building as long plus a boolean and returns an int status. The other
   * ICacheManager calls return a boolean or Strings.
   */
  public final static native int ICacheManager_loadBuilding(long jarg1, ICacheManager jarg1_, long jarg2, boolean jarg3);
  public final static native boolean ICacheManager_isBuildingAvailable(long jarg1, ICacheManager jarg1_, long jarg2);
  public final static native String ICacheManager_getBuildingPath(long jarg1, ICacheManager jarg1_, long jarg2);
  public final static native String ICacheManager_getCacheDirectory(long jarg1, ICacheManager jarg1_);
  public final static native void delete_ILocatorStrategy(long jarg1);
  public final static native void delete_CppVectorOfILocatorStrategyPtrs(long jarg1);
  /**
   * Strategy vectors hold addresses of ILocatorStrategy objects. add and set take an address plus
   * a proxy, and get returns an address.
   */
  public final static native void CppVectorOfILocatorStrategyPtrs_add(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, long jarg2, ILocatorStrategy jarg2_);
  public final static native long CppVectorOfILocatorStrategyPtrs_get(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, int jarg2);
  public final static native void CppVectorOfILocatorStrategyPtrs_set(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, int jarg2, long jarg3, ILocatorStrategy jarg3_);
  public final static native long CppVectorOfILocatorStrategyPtrs_size(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  public final static native boolean CppVectorOfILocatorStrategyPtrs_isEmpty(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  public final static native long new_CppVectorOfILocatorStrategyPtrs__SWIG_0();
  public final static native long new_CppVectorOfILocatorStrategyPtrs__SWIG_1(long jarg2);
  public final static native void CppVectorOfILocatorStrategyPtrs_clear(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  public final static native void CppVectorOfILocatorStrategyPtrs_reserve(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_, long jarg2);
  public final static native long CppVectorOfILocatorStrategyPtrs_capacity(long jarg1, CppVectorOfILocatorStrategyPtrs jarg1_);
  /**
   * SensorData fields: type and accuracy as int, timestamp as long, and values as a
   * CppVectorOfFloats address.
   */
  public final static native void SensorData_type_set(long jarg1, SensorData jarg1_, int jarg2);
  public final static native int SensorData_type_get(long jarg1, SensorData jarg1_);
  public final static native void SensorData_accuracy_set(long jarg1, SensorData jarg1_, int jarg2);
  public final static native int SensorData_accuracy_get(long jarg1, SensorData jarg1_);
  public final static native void SensorData_timestamp_set(long jarg1, SensorData jarg1_, long jarg2);
  public final static native long SensorData_timestamp_get(long jarg1, SensorData jarg1_);
  public final static native void SensorData_values_set(long jarg1, SensorData jarg1_, long jarg2, CppVectorOfFloats jarg2_);
  public final static native long SensorData_values_get(long jarg1, SensorData jarg1_);
  public final static native long new_SensorData__SWIG_0();
  /**
   * The full constructor takes two ints, a long and a float vector given as address and proxy.
   */
  public final static native long new_SensorData__SWIG_1(int jarg1, int jarg2, long jarg3, long jarg4, CppVectorOfFloats jarg4_);
  public final static native void delete_SensorData(long jarg1);
  /**
   * ZoneUpdate holds three string vectors. Each setter takes a vector address and proxy, and each
   * getter returns an address.
   */
  public final static native void ZoneUpdate_new_zones_set(long jarg1, ZoneUpdate jarg1_, long jarg2, CppVectorOfStrings jarg2_);
  public final static native long ZoneUpdate_new_zones_get(long jarg1, ZoneUpdate jarg1_);
  public final static native void ZoneUpdate_left_zones_set(long jarg1, ZoneUpdate jarg1_, long jarg2, CppVectorOfStrings jarg2_);
  public final static native long ZoneUpdate_left_zones_get(long jarg1, ZoneUpdate jarg1_);
  public final static native void ZoneUpdate_current_zones_set(long jarg1, ZoneUpdate jarg1_, long jarg2, CppVectorOfStrings jarg2_);
  public final static native long ZoneUpdate_current_zones_get(long jarg1, ZoneUpdate jarg1_);
  public final static native boolean ZoneUpdate_equals(long jarg1, ZoneUpdate jarg1_, long jarg2, ZoneUpdate jarg2_);
  public final static native long new_ZoneUpdate();
  public final static native void delete_ZoneUpdate(long jarg1);
  public final static native void delete_IDebugStreamListener(long jarg1);
  public final static native void IDebugStreamListener_valueAdded(long jarg1, IDebugStreamListener jarg1_, String jarg2, String jarg3);
  public final static native long new_IDebugStreamListener();
  public final static native void IDebugStreamListener_change_ownership(IDebugStreamListener obj, long cptr, boolean take_or_release);
  public final static native void IDebugStreamListener_director_connect(IDebugStreamListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void DebugStream_put(long jarg1, DebugStream jarg1_, String jarg2, String jarg3);
  public final static native void delete_DebugStream(long jarg1);
  /**
   * getInstance takes no argument and returns an address. Listeners are added and removed by
   * address and proxy, and put sends two Strings.
   */
  public final static native long DebugStream_getInstance();
  public final static native void DebugStream_addListener(long jarg1, DebugStream jarg1_, long jarg2, IDebugStreamListener jarg2_);
  public final static native void DebugStream_removeListener(long jarg1, DebugStream jarg1_, long jarg2, IDebugStreamListener jarg2_);
  /**
   * CacheManager pairs blocking operations with asynchronous ones. The blocking forms return an
   * int status. The async forms return an address and take a long[], which native code receives as
   * the array itself, so it can read or write its elements.
   */
  public final static native int CacheManager_loadBuildingAndTiles(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native long CacheManager_loadBuildingAndTilesAsync(long jarg1, CacheManager jarg1_, long jarg2, long[] jarg3_);
  public final static native int CacheManager_refreshBuildings(long jarg1, CacheManager jarg1_);
  public final static native long CacheManager_refreshBuildingsAsync(long jarg1, CacheManager jarg1_, long[] jarg2_);
  public final static native long CacheManager_listBuildings(long jarg1, CacheManager jarg1_);
  public final static native void CacheManager_cancelRequest(long jarg1, CacheManager jarg1_, long jarg2);
  /**
   * BuildingInfo fields follow the get/set pattern on the nested proxy type
   * CacheManager.BuildingInfo.
   */
  public final static native void CacheManager_BuildingInfo_building_id_set(long jarg1, CacheManager.BuildingInfo jarg1_, long jarg2);
  public final static native long CacheManager_BuildingInfo_building_id_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_name_set(long jarg1, CacheManager.BuildingInfo jarg1_, String jarg2);
  public final static native String CacheManager_BuildingInfo_name_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_description_set(long jarg1, CacheManager.BuildingInfo jarg1_, String jarg2);
  public final static native String CacheManager_BuildingInfo_description_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_rotation_set(long jarg1, CacheManager.BuildingInfo jarg1_, double jarg2);
  public final static native double CacheManager_BuildingInfo_rotation_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_latitude_set(long jarg1, CacheManager.BuildingInfo jarg1_, double jarg2);
  public final static native double CacheManager_BuildingInfo_latitude_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_longitude_set(long jarg1, CacheManager.BuildingInfo jarg1_, double jarg2);
  public final static native double CacheManager_BuildingInfo_longitude_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_is_cached_set(long jarg1, CacheManager.BuildingInfo jarg1_, boolean jarg2);
  public final static native boolean CacheManager_BuildingInfo_is_cached_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native void CacheManager_BuildingInfo_is_online_set(long jarg1, CacheManager.BuildingInfo jarg1_, boolean jarg2);
  public final static native boolean CacheManager_BuildingInfo_is_online_get(long jarg1, CacheManager.BuildingInfo jarg1_);
  public final static native long new_CacheManager_BuildingInfo();
  public final static native void delete_CacheManager_BuildingInfo(long jarg1);
  public final static native long new_CppVectorOfBuildingInfo__SWIG_0();
  public final static native long new_CppVectorOfBuildingInfo__SWIG_1(long jarg2);
  public final static native boolean CppVectorOfBuildingInfo_isEmpty(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native void CppVectorOfBuildingInfo_reserve(long jarg1, CppVectorOfBuildingInfo jarg1_, long jarg2);
  public final static native void CppVectorOfBuildingInfo_clear(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native long CppVectorOfBuildingInfo_get(long jarg1, CppVectorOfBuildingInfo jarg1_, int jarg2);
  public final static native long CppVectorOfBuildingInfo_capacity(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native void CppVectorOfBuildingInfo_add(long jarg1, CppVectorOfBuildingInfo jarg1_, long jarg2, CacheManager.BuildingInfo jarg2_);
  public final static native long CppVectorOfBuildingInfo_size(long jarg1, CppVectorOfBuildingInfo jarg1_);
  public final static native void CppVectorOfBuildingInfo_set(long jarg1, CppVectorOfBuildingInfo jarg1_, int jarg2, long jarg3, CacheManager.BuildingInfo jarg3_);
  public final static native void delete_CppVectorOfBuildingInfo(long jarg1);
  /**
   * Two native String constants, read without an instance.
   */
  public final static native String CacheManager_kPhaseDownloadingDb_get();
  public final static native String CacheManager_kPhaseDownloadingTiles_get();
  /**
   * CacheManager futures mirror the network ones: wait_for takes a long and get returns an int.
   */
  public final static native int CppFutureOfCacheManagerStatus_wait_for(long jarg1, CppFutureOfCacheManagerStatus jarg1_, long jarg2);
  public final static native int CppFutureOfCacheManagerStatus_get(long jarg1, CppFutureOfCacheManagerStatus jarg1_);
  public final static native long new_CppFutureOfCacheManagerStatus__SWIG_0();
  public final static native long new_CppFutureOfCacheManagerStatus__SWIG_1(long jarg2);
  public final static native boolean CppFutureOfCacheManagerStatus_valid(long jarg1, CppFutureOfCacheManagerStatus jarg1_);
  public final static native void CppFutureOfCacheManagerStatus_wait_complete(long jarg1, CppFutureOfCacheManagerStatus jarg1_);
  public final static native void delete_CppFutureOfCacheManagerStatus(long jarg1);
  public final static native void ICacheManagerListener_change_ownership(ICacheManagerListener obj, long cptr, boolean take_or_release);
  public final static native void ICacheManagerListener_director_connect(ICacheManagerListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ICacheManagerListener_handleBuildingAvailableEvent(long jarg1, ICacheManagerListener jarg1_, long jarg2);
  public final static native void ICacheManagerListener_handleTilesAvailableEvent(long jarg1, ICacheManagerListener jarg1_, long jarg2);
  public final static native void ICacheManagerListener_onDownloadProgressUpdate(long jarg1, ICacheManagerListener jarg1_, long jarg2, long jarg3, long jarg4, String jarg5);
  public final static native long new_ICacheManagerListener();
  public final static native void delete_ICacheManagerListener(long jarg1);
  /**
   * Listener registration takes the listener by address and proxy. Passing the proxy keeps it
   * reachable only for the duration of this call.
   */
  public final static native void CacheManager_addListener(long jarg1, CacheManager jarg1_, long jarg2, ICacheManagerListener jarg2_);
  public final static native void CacheManager_removeListener(long jarg1, CacheManager jarg1_, long jarg2, ICacheManagerListener jarg2_);
  /**
   * CacheManager needs a NetworkManager and a String at construction, so the network manager has
   * to be built first.
   */
  public final static native long new_CacheManager(long jarg1, NetworkManager jarg1_, String jarg2);
  /**
   * The query functions take a building as a long and return booleans or Strings.
   */
  public final static native boolean CacheManager_isBuildingCached(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native boolean CacheManager_areTilesCached(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native boolean CacheManager_isBuildingAvailable(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native String CacheManager_getBuildingName(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native void CacheManager_addMapDirectory(long jarg1, CacheManager jarg1_, String jarg2);
  public final static native String CacheManager_getBuildingPath(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native String CacheManager_getTilesPath(long jarg1, CacheManager jarg1_, long jarg2);
  public final static native String CacheManager_getCacheDirectory(long jarg1, CacheManager jarg1_);
  /**
   * loadBuildingAsync and loadTilesAsync pair with blocking loadBuilding and loadTiles, which take
   * a trailing boolean and return an int status.
   */
  public final static native long CacheManager_loadBuildingAsync(long jarg1, CacheManager jarg1_, long jarg2, long[] jarg3_);
  public final static native int CacheManager_loadBuilding(long jarg1, CacheManager jarg1_, long jarg2, boolean jarg3);
  public final static native long CacheManager_loadTilesAsync(long jarg1, CacheManager jarg1_, long jarg2, long[] jarg3_);
  public final static native int CacheManager_loadTiles(long jarg1, CacheManager jarg1_, long jarg2, boolean jarg3);
  public final static native long CacheManager_SWIGUpcast(long jarg1);
  public final static native void delete_CacheManager(long jarg1);
  public final static native void delete_IndoorsNativeCore(long jarg1);
  /**
   * The emulated scan rate is set and read as an int, and writeSetting takes two Strings.
   */
  public final static native void InputManager_setEmulatedScanRate(long jarg1, InputManager jarg1_, int jarg2);
  public final static native int InputManager_getEmulatedScanRate(long jarg1, InputManager jarg1_);
  public final static native void InputManager_init(long jarg1, InputManager jarg1_);
  public final static native void InputManager_writeSetting(long jarg1, InputManager jarg1_, String jarg2, String jarg3);
  /**
   * InputManager is built from four addresses with their proxies: radio, sensor, location and
   * cache manager, so all four must exist before it. Locator, InformationHub, RoutingManager,
   * RecorderFactory and the StrategyFactory functions all need an InputManager in turn.
   */
  public final static native long new_InputManager(long jarg1, IRadioProvider jarg1_, long jarg2, ISensorProvider jarg2_, long jarg3, ILocationProvider jarg3_, long jarg4, ICacheManager jarg4_);
  public final static native void delete_InputManager(long jarg1);
  /**
   * updateLocation has one overload for a GlobalLocation and one for a MapLocation.
   * notifyLocationStatus takes an int.
   */
  public final static native void ILocationProviderListener_updateLocation__SWIG_0(long jarg1, ILocationProviderListener jarg1_, long jarg2, GlobalLocation jarg2_);
  public final static native void ILocationProviderListener_updateLocation__SWIG_1(long jarg1, ILocationProviderListener jarg1_, long jarg2, MapLocation jarg2_);
  public final static native void ILocationProviderListener_notifyLocationStatus(long jarg1, ILocationProviderListener jarg1_, int jarg2);
  public final static native void delete_ILocationProviderListener(long jarg1);
  /**
   * These call the native ILocationProvider directly, passing ints where the upcalls above use
   * enums.
   */
  public final static native int ILocationProvider_initialize(long jarg1, ILocationProvider jarg1_);
  public final static native int ILocationProvider_enableOSLocalization(long jarg1, ILocationProvider jarg1_, int jarg2);
  public final static native int ILocationProvider_disableOSLocalization(long jarg1, ILocationProvider jarg1_);
  public final static native boolean ILocationProvider_isOSLocalizationEnabled(long jarg1, ILocationProvider jarg1_);
  public final static native boolean ILocationProvider_isOSLocalizationAvailable(long jarg1, ILocationProvider jarg1_);
  public final static native int ILocationProvider_registerListener(long jarg1, ILocationProvider jarg1_, long jarg2, ILocationProviderListener jarg2_);
  public final static native int ILocationProvider_deregisterListener(long jarg1, ILocationProvider jarg1_, long jarg2, ILocationProviderListener jarg2_);
  public final static native long new_ILocationProvider();
  public final static native void ILocationProvider_change_ownership(ILocationProvider obj, long cptr, boolean take_or_release);
  public final static native void ILocationProvider_director_connect(ILocationProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_ILocationProvider(long jarg1);
  /**
   * RadioData fields: bssid as long, rssi as int, ssid as String and timestamp as long.
   */
  public final static native void RadioData_bssid_set(long jarg1, RadioData jarg1_, long jarg2);
  public final static native long RadioData_bssid_get(long jarg1, RadioData jarg1_);
  public final static native void RadioData_rssi_set(long jarg1, RadioData jarg1_, int jarg2);
  public final static native int RadioData_rssi_get(long jarg1, RadioData jarg1_);
  public final static native void RadioData_ssid_set(long jarg1, RadioData jarg1_, String jarg2);
  public final static native String RadioData_ssid_get(long jarg1, RadioData jarg1_);
  public final static native void RadioData_timestamp_set(long jarg1, RadioData jarg1_, long jarg2);
  public final static native long RadioData_timestamp_get(long jarg1, RadioData jarg1_);
  public final static native long new_RadioData();
  public final static native void delete_RadioData(long jarg1);
  /**
   * RadioReceiver fields: receiverId, radioType and scanType as int, and receiverName as String.
   */
  public final static native void RadioReceiver_receiverId_set(long jarg1, RadioReceiver jarg1_, int jarg2);
  public final static native int RadioReceiver_receiverId_get(long jarg1, RadioReceiver jarg1_);
  public final static native void RadioReceiver_radioType_set(long jarg1, RadioReceiver jarg1_, int jarg2);
  public final static native int RadioReceiver_radioType_get(long jarg1, RadioReceiver jarg1_);
  public final static native void RadioReceiver_scanType_set(long jarg1, RadioReceiver jarg1_, int jarg2);
  public final static native int RadioReceiver_scanType_get(long jarg1, RadioReceiver jarg1_);
  public final static native void RadioReceiver_receiverName_set(long jarg1, RadioReceiver jarg1_, String jarg2);
  public final static native String RadioReceiver_receiverName_get(long jarg1, RadioReceiver jarg1_);
  public final static native long new_RadioReceiver();
  public final static native void delete_RadioReceiver(long jarg1);
  /**
   * gotData passes a RadioData together with an int. The remaining listener calls pass plain ints.
   */
  public final static native void IRadioProviderListener_gotData(long jarg1, IRadioProviderListener jarg1_, long jarg2, RadioData jarg2_, int jarg3);
  public final static native void IRadioProviderListener_receiverAvailable(long jarg1, IRadioProviderListener jarg1_, long jarg2, RadioReceiver jarg2_);
  public final static native void IRadioProviderListener_scanFinished(long jarg1, IRadioProviderListener jarg1_, int jarg2);
  public final static native void IRadioProviderListener_receiverUnavailable(long jarg1, IRadioProviderListener jarg1_, int jarg2);
  public final static native void IRadioProviderListener_receiverSwitchedRadioPriority(long jarg1, IRadioProviderListener jarg1_, int jarg2, int jarg3);
  public final static native void delete_IRadioProviderListener(long jarg1);
  public final static native int IRadioProvider_initialize(long jarg1, IRadioProvider jarg1_);
  public final static native int IRadioProvider_addListener(long jarg1, IRadioProvider jarg1_, long jarg2, IRadioProviderListener jarg2_);
  public final static native int IRadioProvider_removeListener(long jarg1, IRadioProvider jarg1_, long jarg2, IRadioProviderListener jarg2_);
  public final static native int IRadioProvider_setRadioPriority(long jarg1, IRadioProvider jarg1_, int jarg2, int jarg3);
  public final static native long new_IRadioProvider();
  public final static native void IRadioProvider_change_ownership(IRadioProvider obj, long cptr, boolean take_or_release);
  public final static native void IRadioProvider_director_connect(IRadioProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_IRadioProvider(long jarg1);
  /**
   * Context listeners are registered with an int ahead of the listener, while orientation
   * listeners take only the listener.
   */
  public final static native void InformationHub_registerContextListener(long jarg1, InformationHub jarg1_, int jarg2, long jarg3, IContextListener jarg3_);
  public final static native void InformationHub_deregisterContextListener(long jarg1, InformationHub jarg1_, long jarg2, IContextListener jarg2_);
  public final static native void IContextListener_update(long jarg1, IContextListener jarg1_, int jarg2, boolean jarg3, boolean jarg4);
  public final static native long new_IContextListener();
  public final static native void IContextListener_change_ownership(IContextListener obj, long cptr, boolean take_or_release);
  public final static native void IContextListener_director_connect(IContextListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_IContextListener(long jarg1);
  public final static native void InformationHub_registerOrientationListener(long jarg1, InformationHub jarg1_, long jarg2, IOrientationListener jarg2_);
  public final static native void InformationHub_deregisterOrientationListener(long jarg1, InformationHub jarg1_, long jarg2, IOrientationListener jarg2_);
  public final static native void IOrientationListener_onOrientationChange(long jarg1, IOrientationListener jarg1_, float jarg2);
  public final static native long new_IOrientationListener();
  public final static native void IOrientationListener_change_ownership(IOrientationListener obj, long cptr, boolean take_or_release);
  public final static native void IOrientationListener_director_connect(IOrientationListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_IOrientationListener(long jarg1);
  /**
   * InformationHub is built from an InputManager.
   */
  public final static native long new_InformationHub(long jarg1, InputManager jarg1_);
  public final static native void delete_InformationHub(long jarg1);
  public final static native void ISensorProviderListener_gotData(long jarg1, ISensorProviderListener jarg1_, long jarg2, SensorData jarg2_);
  public final static native void delete_ISensorProviderListener(long jarg1);
  /**
   * initialize takes the listener address and proxy together, matching the upcall that receives
   * the sensor listener at initialization.
   */
  public final static native int ISensorProvider_initialize(long jarg1, ISensorProvider jarg1_, long jarg2, ISensorProviderListener jarg2_);
  public final static native int ISensorProvider_enableSensor(long jarg1, ISensorProvider jarg1_, int jarg2, int jarg3, int jarg4);
  public final static native int ISensorProvider_removeListener(long jarg1, ISensorProvider jarg1_, long jarg2, ISensorProviderListener jarg2_);
  public final static native int ISensorProvider_disableSensor(long jarg1, ISensorProvider jarg1_, int jarg2);
  public final static native int ISensorProvider_disableAllSensors(long jarg1, ISensorProvider jarg1_);
  public final static native boolean ISensorProvider_hasSensor(long jarg1, ISensorProvider jarg1_, int jarg2);
  public final static native long new_ISensorProvider();
  public final static native void ISensorProvider_change_ownership(ISensorProvider obj, long cptr, boolean take_or_release);
  public final static native void ISensorProvider_director_connect(ISensorProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_ISensorProvider(long jarg1);
  /**
   * notifyFetchDone sends three Strings, and notifyErrorStatus sends two Strings and an int.
   */
  public final static native void ICalibrationProviderListener_notifyFetchDone(long jarg1, ICalibrationProviderListener jarg1_, String jarg2, String jarg3, String jarg4);
  public final static native void ICalibrationProviderListener_notifyErrorStatus(long jarg1, ICalibrationProviderListener jarg1_, String jarg2, String jarg3, int jarg4);
  public final static native void delete_ICalibrationProviderListener(long jarg1);
  public final static native int ICalibrationProvider_initialize(long jarg1, ICalibrationProvider jarg1_);
  public final static native int ICalibrationProvider_addListener(long jarg1, ICalibrationProvider jarg1_, long jarg2, ICalibrationProviderListener jarg2_);
  public final static native int ICalibrationProvider_removeListener(long jarg1, ICalibrationProvider jarg1_, long jarg2, ICalibrationProviderListener jarg2_);
  public final static native int ICalibrationProvider_fetchCalibrationFromServer(long jarg1, ICalibrationProvider jarg1_, String jarg2, String jarg3, boolean jarg4);
  public final static native String ICalibrationProvider_getPathToCacheFile(long jarg1, ICalibrationProvider jarg1_);
  public final static native long new_ICalibrationProvider();
  public final static native void ICalibrationProvider_change_ownership(ICalibrationProvider obj, long cptr, boolean take_or_release);
  public final static native void ICalibrationProvider_director_connect(ICalibrationProvider obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_ICalibrationProvider(long jarg1);
  /**
   * The MapLocation vector follows the shared vector layout, with add and set taking an address
   * and a proxy.
   */
  public final static native void CppVectorOfMapLocations_add(long jarg1, CppVectorOfMapLocations jarg1_, long jarg2, MapLocation jarg2_);
  public final static native long CppVectorOfMapLocations_get(long jarg1, CppVectorOfMapLocations jarg1_, int jarg2);
  public final static native void CppVectorOfMapLocations_set(long jarg1, CppVectorOfMapLocations jarg1_, int jarg2, long jarg3, MapLocation jarg3_);
  public final static native long CppVectorOfMapLocations_size(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native boolean CppVectorOfMapLocations_isEmpty(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native long new_CppVectorOfMapLocations__SWIG_0();
  public final static native long new_CppVectorOfMapLocations__SWIG_1(long jarg2);
  public final static native void CppVectorOfMapLocations_clear(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native void CppVectorOfMapLocations_reserve(long jarg1, CppVectorOfMapLocations jarg1_, long jarg2);
  public final static native long CppVectorOfMapLocations_capacity(long jarg1, CppVectorOfMapLocations jarg1_);
  public final static native void delete_CppVectorOfMapLocations(long jarg1);
  public final static native long new_ILocationListener();
  public final static native void ILocationListener_change_ownership(ILocationListener obj, long cptr, boolean take_or_release);
  public final static native void ILocationListener_director_connect(ILocationListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ILocationListener_update(long jarg1, ILocationListener jarg1_, long jarg2, LocationUpdate jarg2_);
  public final static native void delete_ILocationListener(long jarg1);
  /**
   * There are three LocationUpdate constructors. The full form takes a Coordinate3D, a long, a
   * ZoneUpdate, three doubles and a boolean. The short form leaves out the doubles. The third is
   * built from another LocationUpdate.
   */
  public final static native long new_LocationUpdate__SWIG_0(long jarg1, Coordinate3D jarg1_, long jarg2, long jarg3, ZoneUpdate jarg3_, double jarg4, double jarg5, double jarg6, boolean jarg7);
  public final static native long new_LocationUpdate__SWIG_1(long jarg1, Coordinate3D jarg1_, long jarg2, long jarg3, ZoneUpdate jarg3_, boolean jarg4);
  public final static native long new_LocationUpdate__SWIG_2(long jarg1, LocationUpdate jarg1_);
  /**
   * The getters return coordinates and errors as doubles, the timestamp as long, and the zone
   * lists as addresses.
   */
  public final static native boolean LocationUpdate_isValidPosition(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getX(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getY(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getZ(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getErrorX(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getErrorY(long jarg1, LocationUpdate jarg1_);
  public final static native double LocationUpdate_getErrorZ(long jarg1, LocationUpdate jarg1_);
  public final static native long LocationUpdate_getTimestamp(long jarg1, LocationUpdate jarg1_);
  public final static native long LocationUpdate_getNewZones(long jarg1, LocationUpdate jarg1_);
  public final static native long LocationUpdate_getLeftZones(long jarg1, LocationUpdate jarg1_);
  public final static native long LocationUpdate_getCurrentZones(long jarg1, LocationUpdate jarg1_);
  public final static native void delete_LocationUpdate(long jarg1);
  /**
   * isRunning, start and stop take only the locator itself.
   */
  public final static native boolean Locator_isRunning(long jarg1, Locator jarg1_);
  public final static native void Locator_start(long jarg1, Locator jarg1_);
  public final static native void Locator_stop(long jarg1, Locator jarg1_);
  /**
   * getParameters returns an address. setParameter takes a String pair, and setParameters takes a
   * map by address and proxy.
   */
  public final static native long Locator_getParameters(long jarg1, Locator jarg1_);
  public final static native void Locator_setParameter(long jarg1, Locator jarg1_, String jarg2, String jarg3);
  public final static native void Locator_setParameters(long jarg1, Locator jarg1_, long jarg2, CppMapOfStringsAndStrings jarg2_);
  public final static native void Locator_setStrategies(long jarg1, Locator jarg1_, long jarg2, CppVectorOfILocatorStrategyPtrs jarg2_);
  public final static native long Locator_getStrategies(long jarg1, Locator jarg1_);
  /**
   * setRecorderFactory and setClock take their dependency by address and proxy, while useRealClock
   * takes none.
   */
  public final static native void Locator_setRecorderFactory(long jarg1, Locator jarg1_, long jarg2, RecorderFactory jarg2_);
  public final static native void Locator_setClock(long jarg1, Locator jarg1_, long jarg2, IClock jarg2_);
  public final static native void Locator_useRealClock(long jarg1, Locator jarg1_);
  public final static native void Locator_forceBuilding(long jarg1, Locator jarg1_, long jarg2);
  /**
   * The loop-finished listener is passed through a setter, while location and context listeners
   * use add/remove pairs.
   */
  public final static native void Locator_setLoopFinishedListener(long jarg1, Locator jarg1_, long jarg2, LoopFinishedListener jarg2_);
  public final static native void Locator_addListener(long jarg1, Locator jarg1_, long jarg2, ILocationListener jarg2_);
  public final static native void Locator_removeListener(long jarg1, Locator jarg1_, long jarg2, ILocationListener jarg2_);
  public final static native void Locator_addContextListener(long jarg1, Locator jarg1_, long jarg2, IContextListener jarg2_);
  public final static native void Locator_removeContextListener(long jarg1, Locator jarg1_, long jarg2, IContextListener jarg2_);
  /**
   * Route snapping takes a double threshold, and enableRouteSnapping takes a vector of
   * Coordinate3D by address and proxy.
   */
  public final static native void Locator_setRouteSnappingThreshold(long jarg1, Locator jarg1_, double jarg2);
  public final static native void Locator_enableRouteSnapping(long jarg1, Locator jarg1_, long jarg2, CppVectorOfCoordinate3D jarg2_);
  public final static native void Locator_disableRouteSnapping(long jarg1, Locator jarg1_);
  public final static native void Locator_onAppResume(long jarg1, Locator jarg1_);
  public final static native void Locator_onAppPause(long jarg1, Locator jarg1_);
  public final static native void Locator_setPredefinedRouteSnappingThreshold(long jarg1, Locator jarg1_, double jarg2);
  public final static native void Locator_enablePredefinedRouteSnapping(long jarg1, Locator jarg1_);
  public final static native void Locator_disablePredefinedRouteSnapping(long jarg1, Locator jarg1_);
  public final static native boolean Locator_isPredefinedRouteSnappingEnabled(long jarg1, Locator jarg1_);
  /**
   * The duty cycle is set and read as an int.
   */
  public final static native void Locator_setDutyCycle(long jarg1, Locator jarg1_, int jarg2);
  public final static native int Locator_getDutyCycle(long jarg1, Locator jarg1_);
  /**
   * Locator is built from an InputManager and a CacheManager, so both must exist before it.
   */
  public final static native long new_Locator(long jarg1, InputManager jarg1_, long jarg2, CacheManager jarg2_);
  public final static native void delete_Locator(long jarg1);
  /**
   * LocationRecorder takes a building as long and the upload interval as int.
   */
  public final static native void LocationRecorder_start(long jarg1, LocationRecorder jarg1_);
  public final static native void LocationRecorder_stop(long jarg1, LocationRecorder jarg1_);
  public final static native void LocationRecorder_setBuildingID(long jarg1, LocationRecorder jarg1_, long jarg2);
  public final static native void LocationRecorder_setUploadInterval(long jarg1, LocationRecorder jarg1_, int jarg2);
  public final static native void delete_LocationRecorder(long jarg1);
  /**
   * RecorderFactory needs an InputManager, a NetworkManager and a String.
   */
  public final static native long new_RecorderFactory(long jarg1, InputManager jarg1_, long jarg2, NetworkManager jarg2_, String jarg3);
  public final static native long RecorderFactory_getLocationRecorder(long jarg1, RecorderFactory jarg1_);
  public final static native void RecorderFactory_setAPIKey(long jarg1, RecorderFactory jarg1_, String jarg2);
  public final static native void RecorderFactory_setDeviceName(long jarg1, RecorderFactory jarg1_, String jarg2);
  public final static native void RecorderFactory_setMobileUID(long jarg1, RecorderFactory jarg1_, String jarg2);
  public final static native void RecorderFactory_setOSVersion(long jarg1, RecorderFactory jarg1_, String jarg2);
  public final static native void RecorderFactory_setSDKVersion(long jarg1, RecorderFactory jarg1_, String jarg2);
  public final static native void delete_RecorderFactory(long jarg1);
  /**
   * calculatePath takes two Coordinate3D points and returns an address.
   */
  public final static native long RoutingManager_calculatePath(long jarg1, RoutingManager jarg1_, long jarg2, Coordinate3D jarg2_, long jarg3, Coordinate3D jarg3_);
  /**
   * RoutingManager is built from an InputManager.
   */
  public final static native long new_RoutingManager(long jarg1, InputManager jarg1_);
  public final static native void delete_RoutingManager(long jarg1);

  /**
   * It is private and called only from the static initializer, so it runs once each time the class
   * is initialized.
   */
  private final static native void swig_module_init();
}
