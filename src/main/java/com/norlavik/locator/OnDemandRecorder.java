/*
 * Drives a native on-demand recorder through indoorstoolkitJNI. A caller sets a listener, attaches
 * key-value metadata and toggles radio types, then calls start, stop, finish or cancel; each call
 * is forwarded with this wrapper's native pointer. getAvailableData returns a nested AvailableData
 * wrapper of boolean flags saying which kinds of data are present, and that wrapper owns and frees
 * its own native copy. The outer class frees its native recorder in delete only when the
 * constructor's second argument was true.
 */
package com.norlavik.locator;

public class OnDemandRecorder {
  private long swigCPtr;
  /**
   * Holds the ownership flag passed to the constructor. When it is true, delete clears it and then
   * calls the native destructor, so a repeated delete or finalize does not call it again.
   */
  private boolean disable_finallisations = false;
  
  protected OnDemandRecorder(long cPtr, boolean cMemoryOwn) {
    disable_finallisations = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(OnDemandRecorder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (disable_finallisations) {
        disable_finallisations = false;
        indoorstoolkitJNI.delete_OnDemandRecorder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof OnDemandRecorder)
      equal = ((OnDemandRecorder)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void setListener(IOnDemandRecorderListener listener) {
    indoorstoolkitJNI.OnDemandRecorder_setListener(swigCPtr, this, IOnDemandRecorderListener.getCPtr(listener), listener);
  }
  
  public void addMetadata(String key, String value) {
    indoorstoolkitJNI.OnDemandRecorder_addMetadata(swigCPtr, this, key, value);
  }
  
  /**
   * The native side writes into the string behind value, and a null value is passed as pointer 0.
   * The boolean is the native call's result.
   */
  public boolean getMetadata(String key, SWIGTYPE_p_std__string value) {
    return indoorstoolkitJNI.OnDemandRecorder_getMetadata(swigCPtr, this, key, SWIGTYPE_p_std__string.getCPtr(value));
  }
  
  public void start() {
    indoorstoolkitJNI.OnDemandRecorder_start(swigCPtr, this);
  }
  
  public void stop() {
    indoorstoolkitJNI.OnDemandRecorder_stop(swigCPtr, this);
  }
  
  public void finish() {
    indoorstoolkitJNI.OnDemandRecorder_finish(swigCPtr, this);
  }
  
  public void cancel() {
    indoorstoolkitJNI.OnDemandRecorder_cancel(swigCPtr, this);
  }
  
  public AvailableData getAvailableData() {
    // The wrapper is created with ownership, so deleting or collecting it frees the native
    // AvailableData returned here.
    return new AvailableData(indoorstoolkitJNI.OnDemandRecorder_getAvailableData(swigCPtr, this), true);
  }
  
  public void setRadioTypeEnabled(RadioType type, boolean enabled) {
    // The enum's code is sent, for example RADIO_BLUETOOTH_LE as 4. A null type throws
    // NullPointerException before any native call.
    indoorstoolkitJNI.OnDemandRecorder_setRadioTypeEnabled(swigCPtr, this, type.swigValue(), enabled);
  }
  
  public String getRandomId() {
    return indoorstoolkitJNI.OnDemandRecorder_getRandomId(swigCPtr, this);
  }
  
  /**
   * Each flag is read and written through a native getter and setter pair, and this class holds no
   * Java copy of any flag. An instance made with the public constructor owns its native object.
   */
  public static class AvailableData {
    private long swigCPtr;
    protected boolean swigCMemOwn;
    
    protected AvailableData(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
    
    protected static long getCPtr(AvailableData obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    protected void finalize() {
      delete();
    }
    
    /**
     * Same single-shot release as the outer class: the pointer is zeroed on the first call, and
     * the native delete runs only for an owning wrapper.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          indoorstoolkitJNI.delete_OnDemandRecorder_AvailableData(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
    
    public boolean equals(Object obj) {
      boolean equal = false;
      if (obj instanceof AvailableData)
        equal = ((AvailableData)obj).swigCPtr == this.swigCPtr;
      return equal;
    }
    
    public int hashCode() {
      // Only the low 32 bits of the native address are used, so distinct objects can share a hash
      // code while equals compares the full address.
      return (int)swigCPtr;
    }
    
    public void setRadio_data_available(boolean value) {
      indoorstoolkitJNI.OnDemandRecorder_AvailableData_radio_data_available_set(swigCPtr, this, value);
    }
    
    public boolean getRadio_data_available() {
      return indoorstoolkitJNI.OnDemandRecorder_AvailableData_radio_data_available_get(swigCPtr, this);
    }
    
    public void setGround_truth_available(boolean value) {
      indoorstoolkitJNI.OnDemandRecorder_AvailableData_ground_truth_available_set(swigCPtr, this, value);
    }
    
    public boolean getGround_truth_available() {
      return indoorstoolkitJNI.OnDemandRecorder_AvailableData_ground_truth_available_get(swigCPtr, this);
    }
    
    public void setRotation_data_available(boolean value) {
      indoorstoolkitJNI.OnDemandRecorder_AvailableData_rotation_data_available_set(swigCPtr, this, value);
    }
    
    public boolean getRotation_data_available() {
      return indoorstoolkitJNI.OnDemandRecorder_AvailableData_rotation_data_available_get(swigCPtr, this);
    }
    
    public void setSteps_available(boolean value) {
      indoorstoolkitJNI.OnDemandRecorder_AvailableData_steps_available_set(swigCPtr, this, value);
    }
    
    public boolean getSteps_available() {
      return indoorstoolkitJNI.OnDemandRecorder_AvailableData_steps_available_get(swigCPtr, this);
    }
    
    public void setAcceleration_available(boolean value) {
      indoorstoolkitJNI.OnDemandRecorder_AvailableData_acceleration_available_set(swigCPtr, this, value);
    }
    
    public boolean getAcceleration_available() {
      return indoorstoolkitJNI.OnDemandRecorder_AvailableData_acceleration_available_get(swigCPtr, this);
    }
    
    public void setAll_available(boolean value) {
      indoorstoolkitJNI.OnDemandRecorder_AvailableData_all_available_set(swigCPtr, this, value);
    }
    
    public boolean getAll_available() {
      return indoorstoolkitJNI.OnDemandRecorder_AvailableData_all_available_get(swigCPtr, this);
    }
    
    public AvailableData() {
      this(indoorstoolkitJNI.new_OnDemandRecorder_AvailableData(), true);
    }
  }
}
