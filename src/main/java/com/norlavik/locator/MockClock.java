/*
 * Wraps a native clock whose time is driven from Java and which is usable wherever an IClock is
 * expected. It stores the derived pointer in its own swigCPtr while IClock keeps the base one, and
 * delete() frees the native object through the derived pointer before handing over to the base
 * class. Time can be set outright with setNowInMilliseconds or controlled through start, stop,
 * reset, tick and setSpeed, and is read back through nowInMilliseconds.
 */
package com.norlavik.locator;

/**
 * A clock whose time is set or advanced by hand, optionally running at a given speed. The
 * constructor pointer is converted to its IClock base for the superclass.
 */
public class MockClock extends IClock {
  private long swigCPtr;

  protected MockClock(final long cPtr, final boolean cMemoryOwn) {
    // A base pointer in C++ may differ from the derived one, so IClock methods use the converted
    // value while the methods here use swigCPtr.
    super(indoorslocatorJNI.MockClock_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final MockClock obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_MockClock(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after swigCMemOwn, inherited from IClock, has been set false, so the base class never
    // sees this object as owned.
    super.delete();
  }

  @Override
  public boolean equals(final Object obj) {
    // Compares derived pointers only; a plain IClock wrapper is never equal through this method
    // because it is not a MockClock instance.
    return ((obj instanceof MockClock) && ((MockClock) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  /**
   * Reads a native constant on each call; nothing is stored in Java.
   */
  public static String getNAME() {
    return indoorslocatorJNI.MockClock_NAME_get();
  }

  public MockClock(final double speed) {
    this(indoorslocatorJNI.new_MockClock__SWIG_0(speed), true);
  }

  public MockClock() {
    this(indoorslocatorJNI.new_MockClock__SWIG_1(), true);
  }

  @Override
  public java.math.BigInteger nowInMilliseconds() {
    // The time comes back as a BigInteger while setNowInMilliseconds takes a long, so a value read
    // here must be narrowed, for example with longValueExact(), before it is set again.
    return indoorslocatorJNI.MockClock_nowInMilliseconds(swigCPtr, this);
  }

  @Override
  public String getClockName() {
    return indoorslocatorJNI.MockClock_getClockName(swigCPtr, this);
  }

  public void setNowInMilliseconds(final long now) {
    indoorslocatorJNI.MockClock_setNowInMilliseconds(swigCPtr, this, now);
  }

  public void start(final double speed) {
    indoorslocatorJNI.MockClock_start__SWIG_0(swigCPtr, this, speed);
  }

  public void start() {
    indoorslocatorJNI.MockClock_start__SWIG_1(swigCPtr, this);
  }

  public void stop() {
    indoorslocatorJNI.MockClock_stop(swigCPtr, this);
  }

  public void reset() {
    indoorslocatorJNI.MockClock_reset(swigCPtr, this);
  }

  public void tick() {
    indoorslocatorJNI.MockClock_tick(swigCPtr, this);
  }

  public void setSpeed(final double speed) {
    indoorslocatorJNI.MockClock_setSpeed(swigCPtr, this, speed);
  }

  public double getSpeed() {
    return indoorslocatorJNI.MockClock_getSpeed(swigCPtr, this);
  }
}
