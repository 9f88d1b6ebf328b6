/*
 * Java view of a native location record holding latitude, longitude, altitude, accuracies, speed,
 * heading and a timestamp. Each accessor reads or writes the native field directly through
 * indoorslocatorJNI, and nothing is cached on the Java side. A change made through one wrapper is
 * therefore seen by any other wrapper sharing the same native address. The public constructor
 * creates and owns a fresh native record.
 */
package com.norlavik.locator;

public class GlobalLocation {
    /**
     * Address of the native record; every accessor passes it with the wrapper itself.
     */
    private long swigCPtr;
    /**
     * True for records created here or returned as owned results, for example by GeoLocationUtil;
     * only then does delete() free the record.
     */
    protected boolean swigCMemOwn;
    
    protected GlobalLocation(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }
    
    /**
     * Lets other wrappers pass this record as a native argument; null becomes address 0.
     */
    protected static long getCPtr(GlobalLocation obj) {
        long l = obj == null ? 0 : obj.swigCPtr;
        return l;
    }
    
    protected void finalize() {
        this.delete();
    }
    
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                // Ownership is dropped before freeing, so a finalizer running after an explicit
                // delete() cannot free the record again.
                this.swigCMemOwn = false;
                indoorslocatorJNI.delete_GlobalLocation(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof GlobalLocation) {
            // Equality is by native address, so two wrappers around the same record are equal even
            // though only one may own it.
            boolean result = ((GlobalLocation)obj).swigCPtr == this.swigCPtr;
            return result;
        }
        return false;
    }
    
    public int hashCode() {
        return (int)this.swigCPtr;
    }
    
    public void setLatpos(double latpos) {
        // Writes straight into the native field, so the new value is visible at once to native
        // code holding this record.
        indoorslocatorJNI.GlobalLocation_latpos_set(this.swigCPtr, this, latpos);
    }
    
    public double getLatpos() {
        // Reads the current native value on every call rather than a Java copy.
        double d = indoorslocatorJNI.GlobalLocation_latpos_get(this.swigCPtr, this);
        return d;
    }
    
    public void setLongpos(double longpos) {
        indoorslocatorJNI.GlobalLocation_longpos_set(this.swigCPtr, this, longpos);
    }
    
    public double getLongpos() {
        double d = indoorslocatorJNI.GlobalLocation_longpos_get(this.swigCPtr, this);
        return d;
    }
    
    public void setAccuracy(double accuracy) {
        // Horizontal accuracy, kept in its own field apart from altitudeAccuracy and
        // speedAccuracy.
        indoorslocatorJNI.GlobalLocation_accuracy_set(this.swigCPtr, this, accuracy);
    }
    
    public double getAccuracy() {
        double d = indoorslocatorJNI.GlobalLocation_accuracy_get(this.swigCPtr, this);
        return d;
    }
    
    public void setAltitude(double altitude) {
        indoorslocatorJNI.GlobalLocation_altitude_set(this.swigCPtr, this, altitude);
    }
    
    public double getAltitude() {
        double d = indoorslocatorJNI.GlobalLocation_altitude_get(this.swigCPtr, this);
        return d;
    }
    
    public void setAltitudeAccuracy(double altitudeAccuracy) {
        indoorslocatorJNI.GlobalLocation_altitudeAccuracy_set(this.swigCPtr, this, altitudeAccuracy);
    }
    
    public double getAltitudeAccuracy() {
        double d = indoorslocatorJNI.GlobalLocation_altitudeAccuracy_get(this.swigCPtr, this);
        return d;
    }
    
    public void setSpeed(double speed) {
        indoorslocatorJNI.GlobalLocation_speed_set(this.swigCPtr, this, speed);
    }
    
    public double getSpeed() {
        double d = indoorslocatorJNI.GlobalLocation_speed_get(this.swigCPtr, this);
        return d;
    }
    
    public void setSpeedAccuracy(double speedAccuracy) {
        indoorslocatorJNI.GlobalLocation_speedAccuracy_set(this.swigCPtr, this, speedAccuracy);
    }
    
    public double getSpeedAccuracy() {
        double d = indoorslocatorJNI.GlobalLocation_speedAccuracy_get(this.swigCPtr, this);
        return d;
    }
    
    public void setHeading(double heading) {
        indoorslocatorJNI.GlobalLocation_heading_set(this.swigCPtr, this, heading);
    }
    
    public double getHeading() {
        double d = indoorslocatorJNI.GlobalLocation_heading_get(this.swigCPtr, this);
        return d;
    }
    
    public void setTimestamp(long timestamp) {
        // The only field held as a long; the other fields are doubles.
        indoorslocatorJNI.GlobalLocation_timestamp_set(this.swigCPtr, this, timestamp);
    }
    
    public long getTimestamp() {
        long l = indoorslocatorJNI.GlobalLocation_timestamp_get(this.swigCPtr, this);
        return l;
    }
    
    public GlobalLocation() {
        // Allocates a new native record that this wrapper owns and must release with delete() or
        // through finalization.
        this(indoorslocatorJNI.new_GlobalLocation(), true);
    }
}
