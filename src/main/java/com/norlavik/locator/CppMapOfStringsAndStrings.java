/*
 * Wraps a native string-to-string map. Constructors create owned maps, either empty or built
 * natively from another map, and get, set, del and has_key pass the key straight to native code.
 * iterator() hands out an owned key iterator that reads this map's native storage.
 */
package com.norlavik.locator;

/**
 * Java handle to a native map from string to string.
 */
public class CppMapOfStringsAndStrings {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppMapOfStringsAndStrings(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppMapOfStringsAndStrings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * An owned map is freed once: the flag drops before the native delete, and the zeroed pointer
   * turns later calls into no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppMapOfStringsAndStrings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppMapOfStringsAndStrings) && ((CppMapOfStringsAndStrings) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppMapOfStringsAndStrings() {
    this(indoorslocatorJNI.new_CppMapOfStringsAndStrings__SWIG_0(), true);
  }

  public CppMapOfStringsAndStrings(final CppMapOfStringsAndStrings other) {
    // A null other is sent to native code as address 0 through getCPtr.
    this(indoorslocatorJNI.new_CppMapOfStringsAndStrings__SWIG_1(CppMapOfStringsAndStrings.getCPtr(other), other), true);
  }

  public long size() {
    return indoorslocatorJNI.CppMapOfStringsAndStrings_size(swigCPtr, this);
  }

  public boolean empty() {
    return indoorslocatorJNI.CppMapOfStringsAndStrings_empty(swigCPtr, this);
  }

  public void clear() {
    indoorslocatorJNI.CppMapOfStringsAndStrings_clear(swigCPtr, this);
  }

  public String get(final String key) {
    // Keys and values cross the boundary as Java strings. What comes back for an absent key is
    // decided in native code, so check has_key first when that matters.
    return indoorslocatorJNI.CppMapOfStringsAndStrings_get(swigCPtr, this, key);
  }

  public void set(final String key, final String value) {
    indoorslocatorJNI.CppMapOfStringsAndStrings_set(swigCPtr, this, key, value);
  }

  public void del(final String key) {
    indoorslocatorJNI.CppMapOfStringsAndStrings_del(swigCPtr, this, key);
  }

  public boolean has_key(final String key) {
    return indoorslocatorJNI.CppMapOfStringsAndStrings_has_key(swigCPtr, this, key);
  }

  /**
   * Iterates over the keys. The map must stay alive while the iterator is used.
   */
  public java.util.Iterator<String> iterator() {
    // Passing true gives the iterator ownership of its native state, so its own delete() or
    // finalize() frees that state apart from the map.
    return new CppMapOfStringsAndStringsIterator(indoorslocatorJNI.CppMapOfStringsAndStrings_iterator(swigCPtr, this), true);
  }
}
