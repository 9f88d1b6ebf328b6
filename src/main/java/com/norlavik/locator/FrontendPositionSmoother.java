/*
 * Java handle for a native position smoother created around an IFrontendPositionReceiver. Callers
 * pass a single position or a path of Coordinate2D points, each with a floor and an accuracy, via
 * setTo and animTo. They can then read back the current and aim positions and the current
 * accuracy, and they tune the smoother with setJumpThreshold and stop(). The handle owns its
 * native object and frees it once, through delete() or finalization.
 */
package com.norlavik.locator;

public class FrontendPositionSmoother {
    private long swigCPtr;
    /**
     * True for smoothers built by the public constructor, so only those release the native object.
     */
    protected boolean swigCMemOwn;
    
    protected FrontendPositionSmoother(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }
    
    protected static long getCPtr(FrontendPositionSmoother obj) {
        long l = obj == null ? 0 : obj.swigCPtr;
        return l;
    }
    
    protected void finalize() {
        this.delete();
    }
    
    public synchronized void delete() {
        // A zero pointer means the smoother was already released, so repeat calls are harmless.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                indoorslocatorJNI.delete_FrontendPositionSmoother(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof FrontendPositionSmoother) {
            boolean result = ((FrontendPositionSmoother)obj).swigCPtr == this.swigCPtr;
            return result;
        }
        return false;
    }
    
    public int hashCode() {
        return (int)this.swigCPtr;
    }
    
    public FrontendPositionSmoother(IFrontendPositionReceiver receiver) {
        // The receiver is passed both as its native address and as the Java object, so it is
        // reachable for the call; a null receiver arrives natively as address 0.
        this(indoorslocatorJNI.new_FrontendPositionSmoother(IFrontendPositionReceiver.getCPtr(receiver), receiver), true);
    }
    
    public void setJumpThreshold(double threshold) {
        indoorslocatorJNI.FrontendPositionSmoother_setJumpThreshold(this.swigCPtr, this, threshold);
    }
    
    public void stop() {
        indoorslocatorJNI.FrontendPositionSmoother_stop(this.swigCPtr, this);
    }
    
    public void setTo(Coordinate2D position, int floor, double accuracy) {
        indoorslocatorJNI.FrontendPositionSmoother_setTo(this.swigCPtr, this, Coordinate2D.getCPtr(position), position, floor, accuracy);
    }
    
    public void animTo(Coordinate2D position, int floor, double accuracy) {
        indoorslocatorJNI.FrontendPositionSmoother_animTo__SWIG_0(this.swigCPtr, this, Coordinate2D.getCPtr(position), position, floor, accuracy);
    }
    
    public void animTo(CppVectorOfCoordinate2D path, int floor, double accuracy) {
        // Overload that takes a whole native vector of points instead of one point; the vector is
        // passed by address and stays owned by the caller.
        indoorslocatorJNI.FrontendPositionSmoother_animTo__SWIG_1(this.swigCPtr, this, CppVectorOfCoordinate2D.getCPtr(path), path, floor, accuracy);
    }
    
    public float getCurrentAccuracy() {
        float f = indoorslocatorJNI.FrontendPositionSmoother_getCurrentAccuracy(this.swigCPtr, this);
        return f;
    }
    
    public Coordinate2D getCurrentPosition() {
        // Built with ownership true, so this Coordinate2D frees its native result when deleted or
        // finalized, and each call yields a separate wrapper.
        return new Coordinate2D(indoorslocatorJNI.FrontendPositionSmoother_getCurrentPosition(this.swigCPtr, this), true);
    }
    
    public Coordinate2D getAimPosition() {
        // Like getCurrentPosition, the returned wrapper owns the native value it holds.
        return new Coordinate2D(indoorslocatorJNI.FrontendPositionSmoother_getAimPosition(this.swigCPtr, this), true);
    }
}
