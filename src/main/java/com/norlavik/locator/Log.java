/*
 * Wraps a native logging object and forwards static configuration and message calls to
 * indoorslocatorJNI. The static methods need no instance; an instance only carries a native
 * pointer and an ownership flag. delete, called directly or from finalize, frees the native object
 * once, and only when this wrapper owns it. Setters such as setLogDir and setMinLogLevel pass
 * their values through unchanged, and init is a separate call.
 */
package com.norlavik.locator;

public class Log {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected Log(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Log obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized and repeatable: the first call zeroes swigCPtr, so later calls, including the one
   * from finalize, do nothing. The native delete runs only when the wrapper owns the object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Log(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Log)
      equal = ((Log)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public static void init() {
    indoorslocatorJNI.Log_init();
  }
  
  public static void setLogToStdErr(boolean logToStdErr) {
    indoorslocatorJNI.Log_setLogToStdErr(logToStdErr);
  }
  
  public static void setStdErrThreshold(long level) {
    indoorslocatorJNI.Log_setStdErrThreshold(level);
  }
  
  public static void setMinLogLevel(long level) {
    indoorslocatorJNI.Log_setMinLogLevel(level);
  }
  
  public static void setLogDir(String dir) {
    indoorslocatorJNI.Log_setLogDir(dir);
  }
  
  public static void setVerboseLevel(long value) {
    indoorslocatorJNI.Log_setVerboseLevel(value);
  }
  
  public static void debug(String file, String fn, int line, String message) {
    indoorslocatorJNI.Log_debug(file, fn, line, message);
  }
  
  public static void info(String file, String fn, int line, String message) {
    indoorslocatorJNI.Log_info(file, fn, line, message);
  }
  
  public static void warning(String file, String fn, int line, String message) {
    indoorslocatorJNI.Log_warning(file, fn, line, message);
  }
  
  public static void error(String file, String fn, int line, String message) {
    indoorslocatorJNI.Log_error(file, fn, line, message);
  }
  
  public Log() {
    this(indoorslocatorJNI.new_Log(), true);
  }
}
