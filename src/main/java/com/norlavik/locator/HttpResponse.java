/*
 * Wraps a native HTTP response that holds a status code, headers, body and download file name,
 * each read and written through indoorslocatorJNI using the held address. delete frees the native
 * object only when this wrapper owns it, and then zeroes the address so later calls and
 * finalization do nothing.
 */
package com.norlavik.locator;

public class HttpResponse {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected HttpResponse(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final HttpResponse obj) {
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
        indoorslocatorJNI.delete_HttpResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof HttpResponse) && ((HttpResponse) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public HttpResponse() {
    // Owning instance: deleting it or letting it be collected frees the native response.
    this(indoorslocatorJNI.new_HttpResponse(), true);
  }

  public void setCode(final int value) {
    // The code is a plain int, not an HttpStatus, so any number is passed through unchanged.
    indoorslocatorJNI.HttpResponse_code_set(swigCPtr, this, value);
  }

  public int getCode() {
    return indoorslocatorJNI.HttpResponse_code_get(swigCPtr, this);
  }

  public void setHeaders(final CppMapOfStringsAndStrings value) {
    indoorslocatorJNI.HttpResponse_headers_set(swigCPtr, this, CppMapOfStringsAndStrings.getCPtr(value), value);
  }

  public CppMapOfStringsAndStrings getHeaders() {
    final long cPtr = indoorslocatorJNI.HttpResponse_headers_get(swigCPtr, this);
    // The headers wrapper is created without ownership, so its delete leaves the map alone. An
    // address of 0 gives null.
    return (cPtr == 0) ? null : new CppMapOfStringsAndStrings(cPtr, false);
  }

  public void setBody(final String value) {
    indoorslocatorJNI.HttpResponse_body_set(swigCPtr, this, value);
  }

  public String getBody() {
    return indoorslocatorJNI.HttpResponse_body_get(swigCPtr, this);
  }

  public void setDownload_file_name(final String value) {
    indoorslocatorJNI.HttpResponse_download_file_name_set(swigCPtr, this, value);
  }

  public String getDownload_file_name() {
    return indoorslocatorJNI.HttpResponse_download_file_name_get(swigCPtr, this);
  }
}
