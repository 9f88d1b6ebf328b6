/*
 * Owns a native locator built from an InputManager and a CacheManager. It exposes strategies,
 * location and context listeners, route snapping, duty cycle, string parameters, a building
 * override, the clock and start/stop control. Every method forwards the native pointer and this
 * proxy to indoorslocatorJNI. Object arguments travel as their own pointer plus proxy, with null
 * becoming 0.
 */
package com.norlavik.locator;

public class Locator {
  protected boolean swigCMemOwn;
  private long nativePtr;

  protected Locator(long ptr, boolean own) {
    swigCMemOwn = own;
    nativePtr = ptr;
  }

  protected static long getCPtr(Locator obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so a repeat delete or finalize cannot free
        // the locator twice.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Locator(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object other) {
    return other instanceof Locator && ((Locator)other).nativePtr == this.nativePtr;
  }

  public int hashCode() {
    // Keeps only the low 32 bits of the pointer, for example 4294967312 (0x100000010) hashes to
    // 16. Equal pointers always hash alike, which keeps this consistent with equals.
    return (int)nativePtr;
  }

  public Locator(InputManager im, CacheManager cm) {
    // The new native object is owned by this proxy. im and cm are only handed to native code; no
    // field here keeps them.
    this(indoorslocatorJNI.new_Locator(InputManager.getCPtr(im), im, CacheManager.getCPtr(cm), cm), true);
  }

  public CppVectorOfILocatorStrategyPtrs getStrategies() {
    // Wraps the result in a new proxy with ownership set to true, unlike getParameters, which
    // passes false.
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.Locator_getStrategies(nativePtr, this), true);
  }

  public void setStrategies(CppVectorOfILocatorStrategyPtrs strategies) {
    // A null vector is passed to native code as pointer 0.
    indoorslocatorJNI.Locator_setStrategies(nativePtr, this, CppVectorOfILocatorStrategyPtrs.getCPtr(strategies), strategies);
  }

  public void addListener(ILocationListener listener) {
    indoorslocatorJNI.Locator_addListener(nativePtr, this, ILocationListener.getCPtr(listener), listener);
  }

  public void removeListener(ILocationListener listener) {
    indoorslocatorJNI.Locator_removeListener(nativePtr, this, ILocationListener.getCPtr(listener), listener);
  }

  public void addContextListener(IContextListener listener) {
    indoorslocatorJNI.Locator_addContextListener(nativePtr, this, IContextListener.getCPtr(listener), listener);
  }

  public void removeContextListener(IContextListener listener) {
    indoorslocatorJNI.Locator_removeContextListener(nativePtr, this, IContextListener.getCPtr(listener), listener);
  }

  public void setLoopFinishedListener(LoopFinishedListener lfl) {
    // Only one loop-finished listener is set through this call, unlike the add and remove pairs
    // above.
    indoorslocatorJNI.Locator_setLoopFinishedListener(nativePtr, this, LoopFinishedListener.getCPtr(lfl), lfl);
  }

  public void enableRouteSnapping(CppVectorOfCoordinate3D corners) {
    // Corners go to native code as a vector of 3D coordinates. setRouteSnappingThreshold takes a
    // double distance, and disableRouteSnapping takes no arguments.
    indoorslocatorJNI.Locator_enableRouteSnapping(nativePtr, this, CppVectorOfCoordinate3D.getCPtr(corners), corners);
  }

  public void setRouteSnappingThreshold(double distanceInM) {
    indoorslocatorJNI.Locator_setRouteSnappingThreshold(nativePtr, this, distanceInM);
  }

  public void disableRouteSnapping() {
    indoorslocatorJNI.Locator_disableRouteSnapping(nativePtr, this);
  }

  public int getDutyCycle() {
    return indoorslocatorJNI.Locator_getDutyCycle(nativePtr, this);
  }

  public void setDutyCycle(int ms) {
    // The int is passed unchanged, and getDutyCycle reads it back from native code.
    indoorslocatorJNI.Locator_setDutyCycle(nativePtr, this, ms);
  }

  public CppMapOfStringsAndStrings getParameters() {
    // Creates a new map proxy on each call, with ownership set to false.
    return new CppMapOfStringsAndStrings(indoorslocatorJNI.Locator_getParameters(nativePtr, this), false);
  }

  public void setParameters(CppMapOfStringsAndStrings params) {
    indoorslocatorJNI.Locator_setParameters(nativePtr, this, CppMapOfStringsAndStrings.getCPtr(params), params);
  }

  public void setParameter(String key, String value) {
    // Sets a single key and value, while setParameters passes a whole map proxy.
    indoorslocatorJNI.Locator_setParameter(nativePtr, this, key, value);
  }

  public void forceBuilding(long buildingId) {
    indoorslocatorJNI.Locator_forceBuilding(nativePtr, this, buildingId);
  }

  public void start() {
    indoorslocatorJNI.Locator_start(nativePtr, this);
  }

  public void stop() {
    indoorslocatorJNI.Locator_stop(nativePtr, this);
  }

  public void onAppPause() {
    indoorslocatorJNI.Locator_onAppPause(nativePtr, this);
  }

  public void onAppResume() {
    indoorslocatorJNI.Locator_onAppResume(nativePtr, this);
  }

  public boolean isRunning() {
    return indoorslocatorJNI.Locator_isRunning(nativePtr, this);
  }

  public void setClock(IClock clock) {
    // A null clock is passed as pointer 0. useRealClock, below, takes no clock argument.
    indoorslocatorJNI.Locator_setClock(nativePtr, this, IClock.getCPtr(clock), clock);
  }

  public void useRealClock() {
    indoorslocatorJNI.Locator_useRealClock(nativePtr, this);
  }

  public void enablePredefinedRouteSnapping() {
    // The predefined route-snapping calls have their own enable, threshold, disable and query
    // methods, separate from the corner-based snapping above.
    indoorslocatorJNI.Locator_enablePredefinedRouteSnapping(nativePtr, this);
  }

  public void setPredefinedRouteSnappingThreshold(double realWorldDistanceMeters) {
    indoorslocatorJNI.Locator_setPredefinedRouteSnappingThreshold(nativePtr, this, realWorldDistanceMeters);
  }

  public void disablePredefinedRouteSnapping() {
    indoorslocatorJNI.Locator_disablePredefinedRouteSnapping(nativePtr, this);
  }

  public boolean isPredefinedRouteSnappingEnabled() {
    return indoorslocatorJNI.Locator_isPredefinedRouteSnappingEnabled(nativePtr, this);
  }

  public void setRecorderFactory(RecorderFactory factory) {
    // A null factory is passed as pointer 0, like the other object arguments.
    indoorslocatorJNI.Locator_setRecorderFactory(nativePtr, this, RecorderFactory.getCPtr(factory), factory);
  }

}
