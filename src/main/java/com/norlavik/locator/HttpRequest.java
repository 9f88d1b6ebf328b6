/*
 * Wraps a native HTTP request so Java code can set its method, URL, headers, body, upload file and
 * download path, for example before passing it to INetworkProvider.httpRequest. Each getter and
 * setter passes the held native address to indoorslocatorJNI, so the wrapper keeps no field values
 * of its own. The ownership flag decides whether delete, whether called directly or from finalize,
 * frees the native object or only forgets its address.
 */
package com.norlavik.locator;

public class HttpRequest {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected HttpRequest(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final HttpRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Repeat calls do nothing: the first call zeroes the address, so later calls and a later
   * finalize skip everything. The flag is cleared before the native free, so ownership is given up
   * only once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_HttpRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof HttpRequest) && ((HttpRequest) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Keeps only the low 32 bits of the address, so 0x100000010 hashes to 16. Equal addresses
    // still give equal hashes, which keeps this consistent with equals.
    return (int) swigCPtr;
  }

  public HttpRequest() {
    // Instances made through this constructor own their native object, so deleting them or letting
    // them be collected frees it.
    this(indoorslocatorJNI.new_HttpRequest(), true);
  }

  public void setMethod(final HttpMethod value) {
    // A null value throws NullPointerException at swigValue() before the native call is made.
    indoorslocatorJNI.HttpRequest_method_set(swigCPtr, this, value.swigValue());
  }

  public HttpMethod getMethod() {
    return HttpMethod.swigToEnum(indoorslocatorJNI.HttpRequest_method_get(swigCPtr, this));
  }

  public void setUrl(final String value) {
    indoorslocatorJNI.HttpRequest_url_set(swigCPtr, this, value);
  }

  public String getUrl() {
    return indoorslocatorJNI.HttpRequest_url_get(swigCPtr, this);
  }

  public void setHeaders(final CppMapOfStringsAndStrings value) {
    indoorslocatorJNI.HttpRequest_headers_set(swigCPtr, this, CppMapOfStringsAndStrings.getCPtr(value), value);
  }

  public CppMapOfStringsAndStrings getHeaders() {
    final long cPtr = indoorslocatorJNI.HttpRequest_headers_get(swigCPtr, this);
    // The returned wrapper does not own the map, so deleting it never frees the request's headers.
    // An address of 0 becomes null.
    return (cPtr == 0) ? null : new CppMapOfStringsAndStrings(cPtr, false);
  }

  public void setBody(final String value) {
    indoorslocatorJNI.HttpRequest_body_set(swigCPtr, this, value);
  }

  public String getBody() {
    return indoorslocatorJNI.HttpRequest_body_get(swigCPtr, this);
  }

  public void setUpload_file(final String value) {
    indoorslocatorJNI.HttpRequest_upload_file_set(swigCPtr, this, value);
  }

  public String getUpload_file() {
    return indoorslocatorJNI.HttpRequest_upload_file_get(swigCPtr, this);
  }

  public void setDownload_path(final String value) {
    indoorslocatorJNI.HttpRequest_download_path_set(swigCPtr, this, value);
  }

  public String getDownload_path() {
    return indoorslocatorJNI.HttpRequest_download_path_get(swigCPtr, this);
  }
}
