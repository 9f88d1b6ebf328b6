/*
 * Java handle over a native beacon record that holds major and minor values, UUID, name, RSSI and
 * radio type. Every getter and setter is forwarded through indoorstoolkitJNI with the stored
 * pointer, so the data lives only on the native side. delete frees the native object once, and
 * only when swigCMemOwn is set; finalize calls delete.
 */
package com.norlavik.locator;

public class Beacon {
  private long nativePointer;
  protected boolean swigCMemOwn;
  
  /**
   * Wraps an existing native pointer; cMemoryOwn decides whether delete will free it.
   */
  protected Beacon(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }
  
  /**
   * A null beacon maps to pointer 0, which is the value BeaconMeasureController passes when given
   * no beacon.
   */
  protected static long getCPtr(Beacon obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_Beacon(nativePointer);
      }
      nativePointer = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof Beacon) && (((Beacon)obj).nativePointer == nativePointer);
  }
  
  public int hashCode() {
    return (int)nativePointer;
  }
  
  public Beacon() {
    this(indoorstoolkitJNI.new_Beacon__SWIG_0(), true);
  }
  
  /**
   * Both public constructors create a native beacon and take ownership of it, so delete or
   * finalization frees it.
   */
  public Beacon(int major, int minor, String uuid, String name, int rssi) {
    this(indoorstoolkitJNI.new_Beacon__SWIG_1(major, minor, uuid, name, rssi), true);
  }
  
  public void setMajor_value(int value) {
    indoorstoolkitJNI.Beacon_major_value_set(nativePointer, this, value);
  }
  
  public int getMajor_value() {
    return indoorstoolkitJNI.Beacon_major_value_get(nativePointer, this);
  }
  
  public void setMinor_value(int value) {
    indoorstoolkitJNI.Beacon_minor_value_set(nativePointer, this, value);
  }
  
  public int getMinor_value() {
    return indoorstoolkitJNI.Beacon_minor_value_get(nativePointer, this);
  }
  
  public void setUuid(String value) {
    indoorstoolkitJNI.Beacon_uuid_set(nativePointer, this, value);
  }
  
  public String getUuid() {
    return indoorstoolkitJNI.Beacon_uuid_get(nativePointer, this);
  }
  
  public void setName(String value) {
    indoorstoolkitJNI.Beacon_name_set(nativePointer, this, value);
  }
  
  public String getName() {
    return indoorstoolkitJNI.Beacon_name_get(nativePointer, this);
  }
  
  public void setRssi(int value) {
    indoorstoolkitJNI.Beacon_rssi_set(nativePointer, this, value);
  }
  
  public int getRssi() {
    return indoorstoolkitJNI.Beacon_rssi_get(nativePointer, this);
  }
  
  /**
   * The enum crosses the native boundary as its integer swigValue and is mapped back with
   * RadioType.swigToEnum on read.
   */
  public void setRadio_type(RadioType value) {
    indoorstoolkitJNI.Beacon_radio_type_set(nativePointer, this, value.swigValue());
  }
  
  public RadioType getRadio_type() {
    return RadioType.swigToEnum(indoorstoolkitJNI.Beacon_radio_type_get(nativePointer, this));
  }
  
}
