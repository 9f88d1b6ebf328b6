/*
 * Native pair of a map point and a reachability flag, held by address. The fields are named memOwn
 * and cPtr, but they follow the same ownership and single-release rules as the other wrappers.
 */
package com.norlavik.locator;

public class Suggestion {
  private boolean memOwn;
  private long cPtr;
  
  protected Suggestion(long cPtr, boolean memoryOwn) {
    memOwn = memoryOwn;
    this.cPtr = cPtr;
  }
  
  protected static long getCPtr(Suggestion obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clears memOwn before the native free, so a repeated call or finalize after delete frees
   * nothing.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        indoorstoolkitJNI.delete_Suggestion(cPtr);
      }
      cPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof Suggestion) && (((Suggestion)obj).cPtr == cPtr);
  }
  
  public int hashCode() {
    return (int)cPtr;
  }
  
  public Suggestion(boolean reachable, Coordinate2D map_point) {
    // map_point is passed as an address plus its object; a null point becomes address 0.
    this(indoorstoolkitJNI.new_Suggestion(reachable, Coordinate2D.getCPtr(map_point), map_point), true);
  }
  
  public void setMap_point(Coordinate2D value) {
    indoorstoolkitJNI.Suggestion_map_point_set(cPtr, this, Coordinate2D.getCPtr(value), value);
  }
  
  public Coordinate2D getMap_point() {
    // The local cPtr shadows the field, so this.cPtr is used for the native call.
    long cPtr = indoorstoolkitJNI.Suggestion_map_point_get(this.cPtr, this);
    // The coordinate is wrapped with ownership false, so deleting it leaves this suggestion's
    // storage alone; address 0 gives null.
    return (cPtr == 0) ? null : new Coordinate2D(cPtr, false);
  }
  
  public void setReachable(boolean value) {
    indoorstoolkitJNI.Suggestion_reachable_set(cPtr, this, value);
  }
  
  public boolean getReachable() {
    return indoorstoolkitJNI.Suggestion_reachable_get(cPtr, this);
  }
  
}
