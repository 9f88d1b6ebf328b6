/*
 * Builds named sets of locator strategies for a given input manager. Each set comes back as a
 * native vector of strategy pointers, wrapped with ownership true and so left to the caller to
 * release. The builders are static and need no factory instance; the public constructor and
 * delete() only create and free a native factory object. Each builder passes the manager's address
 * and the manager itself to indoorslocatorJNI.
 */
package com.norlavik.locator;

public class StrategyFactory {
  /**
   * Address of the native factory; it is zero after delete.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected StrategyFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(StrategyFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is cleared before the native free, so repeated calls free nothing more.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_StrategyFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof StrategyFactory) && (((StrategyFactory)obj).swigCPtr == swigCPtr);
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public StrategyFactory() {
    this(indoorslocatorJNI.new_StrategyFactory(), true);
  }
  
  /**
   * A null inputMgr is sent as address 0. The vector is wrapped with ownership true and without a
   * zero check.
   */
  public static CppVectorOfILocatorStrategyPtrs getProximityOnlyStrategies(InputManager inputMgr) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getProximityOnlyStrategies(InputManager.getCPtr(inputMgr), inputMgr), true);
  }
  
  public static CppVectorOfILocatorStrategyPtrs getKNNOnlyStrategies(InputManager inputMgr) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getKNNOnlyStrategies(InputManager.getCPtr(inputMgr), inputMgr), true);
  }
  
  public static CppVectorOfILocatorStrategyPtrs getGroundTruthDebugStrategies(InputManager inputMgr) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getGroundTruthDebugStrategies(InputManager.getCPtr(inputMgr), inputMgr), true);
  }
  
  public static CppVectorOfILocatorStrategyPtrs getBufferCombinerStrategies(InputManager inputMgr) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getBufferCombinerStrategies(InputManager.getCPtr(inputMgr), inputMgr), true);
  }
  
  public static CppVectorOfILocatorStrategyPtrs getFingerprintingStrategies(InputManager inputMgr) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getFingerprintingStrategies(InputManager.getCPtr(inputMgr), inputMgr), true);
  }
  
  public static CppVectorOfILocatorStrategyPtrs getEvaluationStrategy(InputManager inputMgr) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getEvaluationStrategy(InputManager.getCPtr(inputMgr), inputMgr), true);
  }
  
}
