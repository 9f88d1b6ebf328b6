/*
 * Wraps a native vector whose elements are themselves native vectors of doubles. Unlike the
 * coordinate vectors, it calls indoorstoolkitJNI rather than indoorslocatorJNI. The handle holds
 * one native address and an ownership flag: owning wrappers free the native vector once, through
 * delete() or finalization, and each other method passes the address through unchanged.
 */
package com.norlavik.locator;

public class CppVectorOfVectorOfDouble {
    private long swigCPtr;
    /**
     * Set by the public constructors; delete() calls the native delete only while this is true.
     */
    protected boolean swigCMemOwn;
    
    protected CppVectorOfVectorOfDouble(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }
    
    protected static long getCPtr(CppVectorOfVectorOfDouble obj) {
        // Returns 0 for null, so an absent wrapper can still be passed as a native argument.
        long l = obj == null ? 0 : obj.swigCPtr;
        return l;
    }
    
    protected void finalize() {
        this.delete();
    }
    
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                // Cleared first so a later finalize() after an explicit delete() finds nothing
                // left to release.
                this.swigCMemOwn = false;
                indoorstoolkitJNI.delete_CppVectorOfVectorOfDouble(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof CppVectorOfVectorOfDouble) {
            boolean result = ((CppVectorOfVectorOfDouble)obj).swigCPtr == this.swigCPtr;
            return result;
        }
        return false;
    }
    
    public int hashCode() {
        // Only the low 32 bits of the address survive the cast, so distinct wrappers can share a
        // hash while equals tells them apart.
        return (int)this.swigCPtr;
    }
    
    public CppVectorOfVectorOfDouble() {
        this(indoorstoolkitJNI.new_CppVectorOfVectorOfDouble__SWIG_0(), true);
    }
    
    public CppVectorOfVectorOfDouble(long count) {
        this(indoorstoolkitJNI.new_CppVectorOfVectorOfDouble__SWIG_1(count), true);
    }
    
    public long size() {
        long l = indoorstoolkitJNI.CppVectorOfVectorOfDouble_size(this.swigCPtr, this);
        return l;
    }
    
    public long capacity() {
        long l = indoorstoolkitJNI.CppVectorOfVectorOfDouble_capacity(this.swigCPtr, this);
        return l;
    }
    
    public void reserve(long n) {
        indoorstoolkitJNI.CppVectorOfVectorOfDouble_reserve(this.swigCPtr, this, n);
    }
    
    public boolean isEmpty() {
        boolean result = indoorstoolkitJNI.CppVectorOfVectorOfDouble_isEmpty(this.swigCPtr, this);
        return result;
    }
    
    public void clear() {
        indoorstoolkitJNI.CppVectorOfVectorOfDouble_clear(this.swigCPtr, this);
    }
    
    public void add(CppVectorOfDoubles element) {
        // The inner vector is handed over by native address along with its wrapper, which stays
        // reachable for the call.
        indoorstoolkitJNI.CppVectorOfVectorOfDouble_add(this.swigCPtr, this, CppVectorOfDoubles.getCPtr(element), element);
    }
    
    public CppVectorOfDoubles get(int index) {
        // The inner vector comes back in a CppVectorOfDoubles created with ownership false, so
        // deleting that wrapper leaves the native storage alone.
        return new CppVectorOfDoubles(indoorstoolkitJNI.CppVectorOfVectorOfDouble_get(this.swigCPtr, this, index), false);
    }
    
    public void set(int index, CppVectorOfDoubles element) {
        indoorstoolkitJNI.CppVectorOfVectorOfDouble_set(this.swigCPtr, this, index, CppVectorOfDoubles.getCPtr(element), element);
    }
}
