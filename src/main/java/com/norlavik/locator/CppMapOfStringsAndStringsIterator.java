/*
 * Walks the keys of a native string map. hasNext() asks native code whether keys remain, and
 * next() fetches one only after that check, so the iteration state lives on the native side.
 * remove() is not overridden, so the Iterator default throws UnsupportedOperationException.
 */
package com.norlavik.locator;

/**
 * Iterates over the keys of a CppMapOfStringsAndStrings.
 */
public class CppMapOfStringsAndStringsIterator implements java.util.Iterator<String> {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppMapOfStringsAndStringsIterator(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppMapOfStringsAndStringsIterator obj) {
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
        indoorslocatorJNI.delete_CppMapOfStringsAndStringsIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppMapOfStringsAndStringsIterator) && ((CppMapOfStringsAndStringsIterator) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppMapOfStringsAndStringsIterator(final CppMapOfStringsAndStrings map) {
    // Creates an owned native iterator over map; a null map is sent as address 0.
    this(indoorslocatorJNI.new_CppMapOfStringsAndStringsIterator(CppMapOfStringsAndStrings.getCPtr(map), map), true);
  }

  @Override
  public boolean hasNext() {
    return indoorslocatorJNI.CppMapOfStringsAndStringsIterator_hasNext(swigCPtr, this);
  }

  @Override
  public String next() {
    // Checking first makes an exhausted iterator throw NoSuchElementException, as the Iterator
    // contract requires, instead of reaching nextImpl.
    if (!hasNext()) {
      throw new java.util.NoSuchElementException();
    }
    return indoorslocatorJNI.CppMapOfStringsAndStringsIterator_nextImpl(swigCPtr, this);
  }
}
