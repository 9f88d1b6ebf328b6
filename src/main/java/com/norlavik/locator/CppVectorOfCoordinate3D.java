/*
 * Wraps a native vector of Coordinate3D values, and each call forwards this handle's native
 * pointer to indoorslocatorJNI. Wrappers made by the public constructors own the native vector and
 * free it exactly once, either through delete() or finalization. Elements go in by passing the
 * element's native pointer, and they come out as non-owning Coordinate3D wrappers.
 */
package com.norlavik.locator;

public class CppVectorOfCoordinate3D {
    private long swigCPtr;
    /**
     * Guards the native delete; a false value leaves the vector alive when this wrapper is
     * dropped.
     */
    protected boolean swigCMemOwn;
    
    protected CppVectorOfCoordinate3D(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }
    
    protected static long getCPtr(CppVectorOfCoordinate3D obj) {
        // Null becomes 0 instead of throwing, so native calls receive address 0 for a missing
        // wrapper.
        long l = obj == null ? 0 : obj.swigCPtr;
        return l;
    }
    
    protected void finalize() {
        this.delete();
    }
    
    public synchronized void delete() {
        // An already zeroed pointer makes repeated delete() calls do nothing.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                indoorslocatorJNI.delete_CppVectorOfCoordinate3D(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof CppVectorOfCoordinate3D) {
            // Two wrappers are equal exactly when they hold the same native address, even if only
            // one of them owns it.
            boolean result = ((CppVectorOfCoordinate3D)obj).swigCPtr == this.swigCPtr;
            return result;
        }
        return false;
    }
    
    public int hashCode() {
        return (int)this.swigCPtr;
    }
    
    public CppVectorOfCoordinate3D() {
        this(indoorslocatorJNI.new_CppVectorOfCoordinate3D__SWIG_0(), true);
    }
    
    public CppVectorOfCoordinate3D(long count) {
        // Pre-sizes the native vector with count elements; the new wrapper owns it.
        this(indoorslocatorJNI.new_CppVectorOfCoordinate3D__SWIG_1(count), true);
    }
    
    public long size() {
        long l = indoorslocatorJNI.CppVectorOfCoordinate3D_size(this.swigCPtr, this);
        return l;
    }
    
    public long capacity() {
        long l = indoorslocatorJNI.CppVectorOfCoordinate3D_capacity(this.swigCPtr, this);
        return l;
    }
    
    public void reserve(long n) {
        indoorslocatorJNI.CppVectorOfCoordinate3D_reserve(this.swigCPtr, this, n);
    }
    
    public boolean isEmpty() {
        boolean result = indoorslocatorJNI.CppVectorOfCoordinate3D_isEmpty(this.swigCPtr, this);
        return result;
    }
    
    public void clear() {
        indoorslocatorJNI.CppVectorOfCoordinate3D_clear(this.swigCPtr, this);
    }
    
    public void add(Coordinate3D element) {
        // The element is passed as its native address together with the Java object, which keeps
        // the element reachable during the call.
        indoorslocatorJNI.CppVectorOfCoordinate3D_add(this.swigCPtr, this, Coordinate3D.getCPtr(element), element);
    }
    
    public Coordinate3D get(int index) {
        // Built with ownership false, so dropping the returned wrapper never frees the element.
        return new Coordinate3D(indoorslocatorJNI.CppVectorOfCoordinate3D_get(this.swigCPtr, this, index), false);
    }
    
    public void set(int index, Coordinate3D element) {
        indoorslocatorJNI.CppVectorOfCoordinate3D_set(this.swigCPtr, this, index, Coordinate3D.getCPtr(element), element);
    }
}
